/*
 * Holds the user's annual card account as strings: bank details, oil card id, remaining amount,
 * card type, pay time, bonus amount, price, recharge time and order number. Every value stays
 * unparsed, so callers must convert amounts and times. It shares many field names with
 * GasolineRecordInfo, but unlike that class it is not Serializable.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 我的年卡信息
 */
public class OilAccountInfo {

	private String BANK_NAME; // 银行名字
	private String BANK_NUM; // 银行卡号
	/**
	 * COST_TYPE, ID and ORDER_SN are opaque strings; this class checks neither their values nor
	 * their format.
	 */
	private String COST_TYPE;
	private String OIL_CARD_ID; // 油卡编号
	private String ID;
	private String O_NUM; // 现在的剩余金额
	private String OIL_TYPE; // 年卡类型
	private String PAY_TIME; // 支付时间
	private String MONTHLY; // 名字
	private String USENUM; // 赠送金额
	private String ORDER_SN;

	private String PRICE; // 价格
	private String R_MONTH; // 充值的时间
	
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

	public String getCOST_TYPE() {
		return COST_TYPE;
	}

	public void setCOST_TYPE(String cOST_TYPE) {
		COST_TYPE = cOST_TYPE;
	}

	public String getOIL_CARD_ID() {
		return OIL_CARD_ID;
	}

	public void setOIL_CARD_ID(String oIL_CARD_ID) {
		OIL_CARD_ID = oIL_CARD_ID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getO_NUM() {
		return O_NUM;
	}

	public void setO_NUM(String o_NUM) {
		O_NUM = o_NUM;
	}

	public String getOIL_TYPE() {
		return OIL_TYPE;
	}

	public void setOIL_TYPE(String oIL_TYPE) {
		OIL_TYPE = oIL_TYPE;
	}

	public String getPAY_TIME() {
		return PAY_TIME;
	}

	public void setPAY_TIME(String pAY_TIME) {
		PAY_TIME = pAY_TIME;
	}

	public String getMONTHLY() {
		return MONTHLY;
	}

	public void setMONTHLY(String mONTHLY) {
		MONTHLY = mONTHLY;
	}

	public String getUSENUM() {
		return USENUM;
	}

	public void setUSENUM(String uSENUM) {
		USENUM = uSENUM;
	}

	public String getORDER_SN() {
		return ORDER_SN;
	}

	public void setORDER_SN(String oRDER_SN) {
		ORDER_SN = oRDER_SN;
	}

	public String getPRICE() {
		return PRICE;
	}

	public void setPRICE(String pRICE) {
		PRICE = pRICE;
	}

	public String getR_MONTH() {
		return R_MONTH;
	}

	public void setR_MONTH(String r_MONTH) {
		R_MONTH = r_MONTH;
	}

}
