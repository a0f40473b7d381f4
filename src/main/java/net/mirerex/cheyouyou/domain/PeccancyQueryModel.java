/*
 * Models a violation query response: a header with a status code and message, and a body with
 * has_wz and a list of wrappers that each hold one PeccancyQueryInfo.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

public class PeccancyQueryModel {
	public Header header;
	public Body body;

	public class Header {
		public String statusCode;
		public String msg;
	}

	public class Body {

		public String has_wz;

		public List<PeccancyQueryInfos> info;
		
	}

	public class PeccancyQueryInfos {
		
		PeccancyQueryInfo info;

		public PeccancyQueryInfo getInfo() {
			return info;
		}

		public void setInfo(PeccancyQueryInfo info) {
			this.info = info;
		}

	}

}
