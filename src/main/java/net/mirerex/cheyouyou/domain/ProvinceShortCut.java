/*
 * Wraps a list of province entries, each pairing a province string with its short_cut string.
 * ProvinceShortItem is a non-static inner class, so every item is tied to an enclosing
 * ProvinceShortCut instance.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

public class ProvinceShortCut {
	private List<ProvinceShortItem> shortList;

	public List<ProvinceShortItem> getShortList() {
		return shortList;
	}
	public void setShortList(List<ProvinceShortItem> shortList) {
		this.shortList = shortList;
	}
	
	public class ProvinceShortItem{
		private String province;
		private String short_cut;

		public String getProvince() {
			return province;
		}
		public void setProvince(String province) {
			this.province = province;
		}

		public String getShort_cut() {
			return short_cut;
		}
		public void setShort_cut(String short_cut) {
			this.short_cut = short_cut;
		}

		
	}
}
