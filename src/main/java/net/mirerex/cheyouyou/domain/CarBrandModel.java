/*
 * Groups one car brand's name, initial letter and logo URL with its models, the first level of the
 * brand, model and displacement chain that goes on in CarTypeDetailInfo and PaiLiangInfo.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * 车型品牌
 */
public class CarBrandModel {

	private String id;
	private String brandName; // 品牌名称
	private String barndSort; // 品牌首字母
	private String logo_url; // 品牌图标
	private List<CarTypeDetailInfo> detailInfo; // 品牌下的车型

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBarndSort() {
		return barndSort;
	}

	public void setBarndSort(String barndSort) {
		this.barndSort = barndSort;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public List<CarTypeDetailInfo> getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(List<CarTypeDetailInfo> detailInfo) {
		this.detailInfo = detailInfo;
	}
}
