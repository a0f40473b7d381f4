/*
 * Has getters only, so the province name, short plate name and city list cannot be set through
 * this class.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/** 省份的JSon数据 (wzcx.json)：省名、车牌简称和它的城市 */
public class ProvinceModel {

	private String NAME;
	private String N_NAME;
	private List<CitysModel> children;

	public String getNAME() {
		return NAME;
	}

	public String getN_NAME() {
		return N_NAME;
	}

	public List<CitysModel> getChildren() {
		return children;
	}
}
