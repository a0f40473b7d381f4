/*
 * Carries display data for a slogan block as plain strings: a title, desrcibe text, a flag, and
 * two image URLs with their info text (discountImageUrl and discountInfo, promiseImageUrl and
 * primiseInfo), each behind a plain getter and setter.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

public class SloganInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after recompiling,
	 * as long as this value is left unchanged.
	 */
	private static final long serialVersionUID = -4630562636404221325L;
	private String discountImageUrl;
	private String discountInfo;
	private String promiseImageUrl;
	private String primiseInfo;
	private String title;
	private String desrcibe;
	private String flag;	
	
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Static accessor that only returns the constant above.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getDiscountImageUrl() {
		return discountImageUrl;
	}
	public void setDiscountImageUrl(String discountImageUrl) {
		this.discountImageUrl = discountImageUrl;
	}
	public String getDiscountInfo() {
		return discountInfo;
	}
	public void setDiscountInfo(String discountInfo) {
		this.discountInfo = discountInfo;
	}
	public String getPromiseImageUrl() {
		return promiseImageUrl;
	}
	public void setPromiseImageUrl(String promiseImageUrl) {
		this.promiseImageUrl = promiseImageUrl;
	}
	public String getPrimiseInfo() {
		return primiseInfo;
	}
	public void setPrimiseInfo(String primiseInfo) {
		this.primiseInfo = primiseInfo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesrcibe() {
		return desrcibe;
	}
	public void setDesrcibe(String desrcibe) {
		this.desrcibe = desrcibe;
	}
	
	
}
