/*
 * Pairs two lists of BrandGoodsInfo, the recommended goods and the further recommended goods. It
 * stores the references it is given, so later changes to those lists show through here.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

public class MachineListBean {

	public List<BrandGoodsModel.BrandGoodsInfo> mRecommentGoodsInfoList;
	public List<BrandGoodsModel.BrandGoodsInfo>	mMoreRecommentGoodsInfoList;
	
	public MachineListBean(List<BrandGoodsModel.BrandGoodsInfo> mRecommentGoodsInfoList,List<BrandGoodsModel.BrandGoodsInfo>	mMoreRecommentGoodsInfoList){
		this.mRecommentGoodsInfoList = mRecommentGoodsInfoList;
		this.mMoreRecommentGoodsInfoList = mMoreRecommentGoodsInfoList;
	}
}
