/*
 * Carries one appointment as plain strings, arrival and booking times, shop name, status and
 * mileage, with no parsing or checks.
 */
package net.mirerex.cheyouyou.domain;

/** 一条保养/换油预约记录 */
public class AppointInfo {

	private String arriveTime;
	private String addTime;
	private String shopName;
	/**
	 * Kept as the raw server string; no mapping to display text happens here.
	 */
	private String status;
	private String miles;

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}
}
