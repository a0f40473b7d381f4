/*
 * Pairs one instalment's arrival month with its amount, both kept as strings without parsing.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 分期到账明细的一期：到账月份与金额
 */
public class InstallmentAccountInfo {
	private String date;
	private String money;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
