/*
 * Holds one of the user's bank cards as strings plus a default flag. The flag can be set directly
 * as a boolean or derived from a string through setDefault.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 用户的银行列表
 */
public class BankCardInfo {
	
	private static final long serialVersionUID = -3062577205813211494L;
	
	private String BANK_NAME; // 银行名字
	
	private String BANK_NUM; // 银行编码
	
	private String ID; // ID
	
	private String NAME; // 银行卡的名字
	
	private String STATUS; // 状态
	
	private boolean isDefault;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getBANK_NAME() {
		return BANK_NAME;
	}

	public void setBANK_NAME(String bANK_NAME) {
		BANK_NAME = bANK_NAME;
	}

	public String getBANK_NUM() {
		return BANK_NUM;
	}

	public void setBANK_NUM(String bANK_NUM) {
		BANK_NUM = bANK_NUM;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	
	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * Only the exact string "1" marks the card as default; "0", any other text and null all clear
	 * it.
	 */
	public void setDefault(String isDefault) {
		if ("1".equals(isDefault))
			this.isDefault = true;
		else
			this.isDefault = false;
	}

}
