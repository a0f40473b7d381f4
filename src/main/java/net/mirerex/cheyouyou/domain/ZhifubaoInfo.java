/*
 * Plain holder with getters and setters; ALiPayUtils.getOrderInfo reads partner, seller and
 * callBackUrl from it into the order string, while signing takes its key as a separate string
 * argument, not from this object.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 支付宝签约信息（payAction 返回）
 */
public class ZhifubaoInfo {

	private String partner;
	private String seller;
	private String privateKey;
	private String callBackUrl;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}
}
