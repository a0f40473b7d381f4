/*
 * Holds one purchasable variant of a brand good, keyed by B_ID and G_ID, with its price,
 * specification and uuB value kept as unparsed strings. It is Serializable and appears as the list
 * inside BrandGoodsModel.BrandGoodsInfo.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 品牌商品详情
 */
public class BrandGoodsDetailInfo implements Serializable {

	private static final long serialVersionUID = 1483816795535258537L;
	
	/**
	 * Kept as an int here, while BrandGoodsModel.BrandGoodsInfo keeps its B_ID as a String.
	 */
	private int B_ID;
	private String G_ID;
	private String G_PRICE; // 品牌商品的价格
	private String G_SPEC; // 品牌商品的规格
	private String G_UUB; // 品牌商品的uuB值
	
	public String goodNumber;

	public String getGoodNumber() {
		return goodNumber;
	}

	public void setGoodNumber(String goodNumber) {
		this.goodNumber = goodNumber;
	}

	public int getB_ID() {
		return B_ID;
	}

	public void setB_ID(int b_ID) {
		B_ID = b_ID;
	}

	public String getG_ID() {
		return G_ID;
	}

	public void setG_ID(String g_ID) {
		G_ID = g_ID;
	}

	public String getG_PRICE() {
		return G_PRICE;
	}

	public void setG_PRICE(String g_PRICE) {
		G_PRICE = g_PRICE;
	}

	public String getG_SPEC() {
		return G_SPEC;
	}

	public void setG_SPEC(String g_SPEC) {
		G_SPEC = g_SPEC;
	}

	public String getG_UUB() {
		return G_UUB;
	}

	public void setG_UUB(String g_UUB) {
		G_UUB = g_UUB;
	}

}
