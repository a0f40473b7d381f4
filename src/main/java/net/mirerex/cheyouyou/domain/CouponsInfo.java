/*
 * Holds one coupon the user owns, covering general coupon fields, gasoline coupon amounts and a
 * goods id, all as strings except the usage flag. It is Serializable. The flag is set either
 * directly as a boolean or by testing a string, and that string setter checks for "0" where
 * BankCardInfo and OilCardInfo check for "1".
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 用户的优惠券列表
 */
public class CouponsInfo implements Serializable{

	/**
	 * Changing this value makes coupons serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8676018902336779368L;
	
	/**
	 * Title, type and the gasoline money and price are plain strings that are never parsed here,
	 * so callers must format or convert them.
	 */
	private String couponsTitle;
	private String couponsType;
	private String gasolineCouponsMoney;
	private String gasolineCouponsPrice;
	

	private String couponsId;

	private String couponsContent; // 优惠券的内容
	private String couponsName; // 优惠券的名字
	private String uub; // UUB
	private String startTime; // 开始时间
	private String endTime; // 结束时间
	private boolean isUsed; // 是否能使用
	
	private String number; // 数量
	
	private String goodsId; // 汽油券商品id

	public String getCouponsTitle() {
		return couponsTitle;
	}

	public void setCouponsTitle(String couponsTitle) {
		this.couponsTitle = couponsTitle;
	}
	
	public String getCouponsType() {
		return couponsType;
	}

	public void setCouponsType(String couponsType) {
		this.couponsType = couponsType;
	}

	public String getGasolineCouponsMoney() {
		return gasolineCouponsMoney;
	}

	public void setGasolineCouponsMoney(String gasolineCouponsMoney) {
		this.gasolineCouponsMoney = gasolineCouponsMoney;
	}

	public String getGasolineCouponsPrice() {
		return gasolineCouponsPrice;
	}

	public void setGasolineCouponsPrice(String gasolineCouponsPrice) {
		this.gasolineCouponsPrice = gasolineCouponsPrice;
	}

	public String getCouponsId() {
		return couponsId;
	}

	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getCouponsContent() {
		return couponsContent;
	}

	public void setCouponsContent(String couponsContent) {
		this.couponsContent = couponsContent;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public String getUub() {
		return uub;
	}

	public void setUub(String uub) {
		this.uub = uub;
	}

	public boolean isUsed() {
		return isUsed;
	}

	/**
	 * Only the exact string "0" clears the flag; "1", any other text and null all set it, which is
	 * the reverse of the "1" test used by setDefault in the card classes.
	 */
	public void setUsed(String isUsed) {
		if ("0".equals(isUsed))
			this.isUsed = false;
		else
			this.isUsed = true;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCouponsName() {
		return couponsName;
	}

	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}
	
}
