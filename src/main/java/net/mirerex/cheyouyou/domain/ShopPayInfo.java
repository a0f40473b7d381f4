/*
 * Read-only holder, filled by deserialization rather than setters; money and both ids stay strings
 * exactly as received.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 扫描商户二维码得到的付款信息
 */
public class ShopPayInfo implements Serializable {

	/**
	 * Fixed so that a serialized copy stays readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String shopName;
	private String money;
	private String serviceId;
	private String shopid;

	public String getShopName() {
		return shopName;
	}

	public String getMoney() {
		return money;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getShopid() {
		return shopid;
	}
}
