/*
 * Holds one gasoline purchase record as strings: amount, unit price, discount, savings, order
 * number and order amount, litres, pay time, month and cost type. Nothing is parsed, so any
 * arithmetic or date handling is left to callers. Many field names match OilAccountInfo, but the
 * two classes share no type, so moving data between them means copying field by field.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

public class GasolineRecordInfo implements Serializable {

	/**
	 * Changing this value makes records serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6521511479283681605L;

	private String MONEY; // 金额

	private String PRICE; // 单价

	private String R_DISCOUNT; // 折扣
	/**
	 * Kept as the raw string received; no date format is enforced here.
	 */
	private String PAY_TIME;
	private String MONTHLY; // 名字
	private String R_MONTH; // 月份
	private String SAVE; // 节省的金额
	private String ID;
	private String ORDER_SN;

	/**
	 * Stored as an opaque string; this class gives its values no meaning.
	 */
	private String COST_TYPE;
	private String UUB; // 里程数

	private String ORDER_MONRY; // 订单金额
	private String O_NUM; // 升数

	public String getMONEY() {
		return MONEY;
	}

	public void setMONEY(String mONEY) {
		MONEY = mONEY;
	}

	public String getCOST_TYPE() {
		return COST_TYPE;
	}

	public void setCOST_TYPE(String cOST_TYPE) {
		COST_TYPE = cOST_TYPE;
	}

	public String getPRICE() {
		return PRICE;
	}

	public void setPRICE(String pRICE) {
		PRICE = pRICE;
	}

	public String getR_DISCOUNT() {
		return R_DISCOUNT;
	}

	public void setR_DISCOUNT(String r_DISCOUNT) {
		R_DISCOUNT = r_DISCOUNT;
	}

	public String getSAVE() {
		return SAVE;
	}

	public void setSAVE(String sAVE) {
		SAVE = sAVE;
	}

	public String getORDER_SN() {
		return ORDER_SN;
	}

	public void setORDER_SN(String oRDER_SN) {
		ORDER_SN = oRDER_SN;
	}

	public String getMONTHLY() {
		return MONTHLY;
	}

	public void setMONTHLY(String mONTHLY) {
		MONTHLY = mONTHLY;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getR_MONTH() {
		return R_MONTH;
	}

	public void setR_MONTH(String r_MONTH) {
		R_MONTH = r_MONTH;
	}

	public String getPAY_TIME() {
		return PAY_TIME;
	}

	public void setPAY_TIME(String pAY_TIME) {
		PAY_TIME = pAY_TIME;
	}

	public String getUUB() {
		return UUB;
	}

	public void setUUB(String uUB) {
		UUB = uUB;
	}

	public String getORDER_MONRY() {
		return ORDER_MONRY;
	}

	public void setORDER_MONRY(String oRDER_MONRY) {
		ORDER_MONRY = oRDER_MONRY;
	}

	public String getO_NUM() {
		return O_NUM;
	}

	public void setO_NUM(String o_NUM) {
		O_NUM = o_NUM;
	}

}
