/*
 * Gson target for the myUb reply: body.list holds one record per entry, and add_time, number and
 * details all stay strings as sent, with no parsing here.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * myUb 的返回数据：U币收支记录
 */
public class UCoinRecordModel {
	public Body body;

	public static class Body {
		public List<UCoinRecordInfo> list;
	}

	public static class UCoinRecordInfo {
		private String add_time;
		private String number;
		private String details;

		public String getAdd_time() {
			return add_time;
		}

		public String getNumber() {
			return number;
		}

		public String getDetails() {
			return details;
		}
	}
}
