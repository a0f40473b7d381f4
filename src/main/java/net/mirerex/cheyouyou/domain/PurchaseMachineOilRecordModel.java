/*
 * Mirrors a reply made of a header (statusCode and msg) and a body that holds a list of purchase
 * orders; each order keeps its fields as strings plus its own list of MachineOilInfo entries.
 * Header, Body and PurchaseRecordInfo are non-static inner classes, so each instance is tied to an
 * enclosing PurchaseMachineOilRecordModel. The fields of Header and Body are public as well as
 * having accessors.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

public class PurchaseMachineOilRecordModel {
	public Header header;
	public Body body;

    public class Header {

		public String statusCode;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String msg;

		public String getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}
    }

    public class Body {
    	/**
    	 * getMyOrders and setMyOrders read and write the public orders field, so the accessor name
    	 * and the field name differ.
    	 */
    	public List<PurchaseRecordInfo> getMyOrders() {
			return orders;
		}

		public void setMyOrders(List<PurchaseRecordInfo> myOrders) {
			orders = myOrders;
		}

		public List<PurchaseRecordInfo> orders;
    }
    
    /**
     * One order: TOTAL, ORDER_MONRY, PAY_STATUS, PAY_TIME and the EXPRESS_ fields all stay as
     * unparsed strings, so callers convert TOTAL or ORDER_MONRY themselves before doing
     * arithmetic.
     */
    public class PurchaseRecordInfo{
    	private String ACCEPT_GOOD;
    	private String ORDER_SN;
    	private String ID;
    	private String	TOTAL;
    	public String getORDER_SN() {
			return ORDER_SN;
		}

		public void setORDER_SN(String oRDER_SN) {
			ORDER_SN = oRDER_SN;
		}

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public List<MachineOilInfo> getList() {
			return list;
		}

		public void setList(List<MachineOilInfo> list) {
			this.list = list;
		}

		/**
		 * Entries belonging to this order; null until setList is called.
		 */
		private List<MachineOilInfo>list;

		public String getTOTAL() {
			return TOTAL;
		}

		public void setTOTAL(String tOTAL) {
			TOTAL = tOTAL;
		}

		public String getACCEPT_GOOD() {
			return ACCEPT_GOOD;
		}

		public void setACCEPT_GOOD(String aCCEPT_GOOD) {
			ACCEPT_GOOD = aCCEPT_GOOD;
		}

		public String getPAY_STATUS() {
			return PAY_STATUS;
		}

		public void setPAY_STATUS(String pAY_STATUS) {
			PAY_STATUS = pAY_STATUS;
		}

		public String getPAY_TIME() {
			return PAY_TIME;
		}

		public void setPAY_TIME(String pAY_TIME) {
			PAY_TIME = pAY_TIME;
		}

		public String getORDER_MONRY() {
			return ORDER_MONRY;
		}

		public void setORDER_MONRY(String oRDER_MONRY) {
			ORDER_MONRY = oRDER_MONRY;
		}

		public String getEXPRESS_SN() {
			return EXPRESS_SN;
		}

		public void setEXPRESS_SN(String eXPRESS_SN) {
			EXPRESS_SN = eXPRESS_SN;
		}

		public String getEXPRESS_NAME() {
			return EXPRESS_NAME;
		}

		public void setEXPRESS_NAME(String eXPRESS_NAME) {
			EXPRESS_NAME = eXPRESS_NAME;
		}

		private String PAY_STATUS;
    	private String PAY_TIME;
    	private String ORDER_MONRY;
    	private String EXPRESS_SN;
    	private String EXPRESS_NAME;
    }
}
