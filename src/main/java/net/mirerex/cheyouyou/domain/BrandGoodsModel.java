/*
 * Models a brand-goods response as a header carrying a status code and message, plus a body. The
 * body offers goods in two forms: goodsall, which pairs a list with total_page, and the flat
 * goodsinfo list with a count. Each BrandGoodsInfo in turn lists its BrandGoodsDetailInfo
 * variants. The nested classes are inner rather than static, so creating one in code needs an
 * enclosing BrandGoodsModel instance.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌商品model
 */
public class BrandGoodsModel {
	public  Header header;
	public  Body body;

	public  class Header{
		public String statusCode;
		public String msg;
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}

	}
	public  class Body {

		public GoodsAll goodsall;

		public String count;
		
		public List<BrandGoodsInfo> goodsinfo;
		
	}
	
	public class GoodsAll{
		public String total_page;
		public List<BrandGoodsInfo> list;
		public String getTotal_page() {
			return total_page;
		}
		public void setTotal_page(String total_page) {
			this.total_page = total_page;
		}
		public List<BrandGoodsInfo> getList() {
			return list;
		}
		public void setList(List<BrandGoodsInfo> list) {
			this.list = list;
		}
		
	}
	
	public class BrandGoodsInfo implements Serializable {

		private static final long serialVersionUID = 6439398584559779070L;
		
		public String B_ID;
		public String D_GOODS_TYPE;
		public String G_DESC;
		public String G_NAME;
		public String G_PHOTO;
		public String G_TEST;
		
		public List<BrandGoodsDetailInfo> list;
		
		public List<BrandGoodsDetailInfo> getList() {
			return list;
		}
		/**
		 * Assigns the list field that getList reads.
		 */
		public void setItem(List<BrandGoodsDetailInfo> item) {
			this.list = item;
		}
		
	}

}
