/*
 * Holds one displacement and model-year entry for a car model, the last step of car selection,
 * with its name, logo URL and origin. It is Serializable, so it can go into a Bundle or an Intent
 * extra.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 车型的一个排量/年款（车型选择的最后一级）
 */
public class PaiLiangInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id; // 车型id（服务器给的是字符串）
	private String name; // 车型名称
	private String pailiang; // 排量
	private String year; // 年款
	private String chanDi; // 产地，"2"为进口
	private String logoUrl; // 品牌图标

	public int getId() {
		return id;
	}

	public void setId(String id) {
		// Parses a decimal string with Integer.parseInt, so "305" gives 305; null or non-numeric
		// text throws NumberFormatException.
		this.id = Integer.parseInt(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPailiang() {
		return pailiang;
	}

	public void setPailiang(String pailiang) {
		this.pailiang = pailiang;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getChanDi() {
		return chanDi;
	}

	public void setChanDi(String chanDi) {
		this.chanDi = chanDi;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
