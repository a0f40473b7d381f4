package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 扫描商户二维码得到的付款信息
 */
public class ShopPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shopName;
	private String money;
	private String serviceId;
	private String shopid;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
}
