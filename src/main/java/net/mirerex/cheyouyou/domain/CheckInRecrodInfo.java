/*
 * Holds one day's check-in state as a single boolean, false until set.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 签到记录：一个月中的一天是否已签到
 */
public class CheckInRecrodInfo {
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
