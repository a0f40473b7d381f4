/*
 * Holds one goods entry offered at a fuel machine, with its name, goods number, photo, price and
 * uuB value kept as unconverted strings. It is Serializable, and every field has a plain getter
 * and setter with no checks.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 各个加油机上面的加油列表
 */
public class MachineOilInfo implements Serializable{

	/**
	 * Changing this value breaks deserialization of entries serialized earlier.
	 */
	private static final long serialVersionUID = 2882721525562741306L;
	
	private String G_NAME;
	private String GOODS_NUMBER;
	private String G_PHOTO;
	private String G_PRICE;
	private String G_UUB;
	
	
	public String getG_PRICE() {
		return G_PRICE;
	}
	public void setG_PRICE(String g_PRICE) {
		G_PRICE = g_PRICE;
	}
	public String getG_NAME() {
		return G_NAME;
	}
	public void setG_NAME(String g_NAME) {
		G_NAME = g_NAME;
	}
	public String getGOODS_NUMBER() {
		return GOODS_NUMBER;
	}
	public void setGOODS_NUMBER(String gOODS_NUMBER) {
		GOODS_NUMBER = gOODS_NUMBER;
	}
	public String getG_PHOTO() {
		return G_PHOTO;
	}
	public void setG_PHOTO(String g_PHOTO) {
		G_PHOTO = g_PHOTO;
	}
	public String getG_UUB() {
		return G_UUB;
	}
	public void setG_UUB(String g_UUB) {
		G_UUB = g_UUB;
	}
	
	
}
