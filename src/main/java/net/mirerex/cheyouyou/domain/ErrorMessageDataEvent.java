/*
 * Carries an error message and an integer error type, both set by the constructor.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 错误信息事件
 */
public class ErrorMessageDataEvent {
	public String errInfo;

	public int errType;

	public ErrorMessageDataEvent(String errInfo, int errType) {
		this.errInfo = errInfo;
		this.errType = errType;
	}
}
