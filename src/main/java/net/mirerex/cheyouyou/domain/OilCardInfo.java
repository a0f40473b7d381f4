/*
 * Holds one of the user's oil cards: its id, card number, oil type id and whether it is the
 * default card. It is Serializable, and the default flag can be set only from a string.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 用户的油卡信息
 */
public class OilCardInfo implements Serializable {

	private static final long serialVersionUID = -3062577205813211494L;
	
	private boolean isDefault; // 是否是默认的油卡
	
	private String oilCarId; // 油卡的编号
	
	private String oilCardNum; // 油卡的号码
	
	private String oilType; // 中油或者中石化的id

	public String getOilType() {
		return oilType;
	}

	public void setOilType(String oilType) {
		this.oilType = oilType;
	}

	public String getOilCarId() {
		return oilCarId;
	}

	public void setOilCarId(String oilCarId) {
		this.oilCarId = oilCarId;
	}

	public String getOilCardNum() {
		return oilCardNum;
	}

	public void setOilCardNum(String oilCardNum) {
		this.oilCardNum = oilCardNum;
	}
	
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Only "1" sets the flag; any other value, including null, clears it.
	 */
	public void setDefault(String isDefault) {
		if ("1".equals(isDefault))
			this.isDefault = true;
		else
			this.isDefault = false;
	}

}
