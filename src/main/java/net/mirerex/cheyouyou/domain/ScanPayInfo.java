/*
 * Holds the receipt of a scan payment, order number, pay time, payment, price, project, merchant
 * and uub, all as strings. It is Serializable, so it can go into an Intent extra.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 扫码支付结果（payment 返回）
 */
public class ScanPayInfo implements Serializable {

	/**
	 * Declared explicitly, so Java serialization does not compute a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String order_sn;
	private String pay_time;
	private String payment;
	private String price;
	private String project;
	private String merchant;
	private String uub;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getUub() {
		return uub;
	}

	public void setUub(String uub) {
		this.uub = uub;
	}
}
