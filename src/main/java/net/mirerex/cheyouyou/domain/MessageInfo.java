/*
 * Carries one user message, with id, title, content, type and date as received, plus a boolean
 * isChecked.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 我的消息
 */
public class MessageInfo {
	private String messageId;
	private String messageTitle;
	private String messageContent;
	private String messageType;
	private String messageDate;
	/**
	 * Not part of the message itself; it starts false and changes only through setIsChecked.
	 */
	private boolean isChecked;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
