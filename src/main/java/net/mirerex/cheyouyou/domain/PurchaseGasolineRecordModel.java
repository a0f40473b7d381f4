/*
 * Mirrors a body object that wraps an orders list, read through public fields.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * myOrders 的返回数据：加油卡充值记录
 */
public class PurchaseGasolineRecordModel {
	public Body body;

	public static class Body {
		public List<GasolineRecordInfo> orders;
	}
}
