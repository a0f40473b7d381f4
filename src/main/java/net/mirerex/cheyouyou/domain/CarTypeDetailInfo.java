/*
 * Holds one model within a brand and its PaiLiangInfo entries, the next level down in car
 * selection. Like PaiLiangInfo it is Serializable, so it can be put into an Intent extra.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌下的一个车型
 */
public class CarTypeDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name; // 车型名称
	private String chanDi; // 产地
	private List<PaiLiangInfo> pailiangList; // 排量列表

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChanDi(String chanDi) {
		this.chanDi = chanDi;
	}

	public List<PaiLiangInfo> getPailiangList() {
		return pailiangList;
	}

	public void setPailiangList(List<PaiLiangInfo> pailiangList) {
		this.pailiangList = pailiangList;
	}
}
