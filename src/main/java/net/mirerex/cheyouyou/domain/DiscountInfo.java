/*
 * Holds one fuel discount plan from the server. Every value stays a string except isUse, which its
 * setter turns into a boolean.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 加油优惠方案（rule 返回的一条）
 */
public class DiscountInfo {

	/** 是否可用优优币抵扣，服务器给"1"表示可用 */
	private boolean isUse;
	/** 优优币可抵扣的百分比 */
	private String cut;
	/** 折扣，如 8.8 */
	private String discount;
	private String id;
	/** 分期的月数 */
	private String month;
	private String msg;
	/** 抵扣最多占原价的百分比 */
	private String cutAtMost;

	public boolean getIsUse() {
		return isUse;
	}

	/**
	 * Only the exact string "1" gives true; null, "0" or anything else gives false, and the raw
	 * value is not kept.
	 */
	public void setIsUse(String isUse) {
		this.isUse = "1".equals(isUse);
	}

	public String getCut() {
		return cut;
	}

	public void setCut(String cut) {
		this.cut = cut;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCutAtMost() {
		return cutAtMost;
	}

	public void setCutAtMost(String cutAtMost) {
		this.cutAtMost = cutAtMost;
	}
}
