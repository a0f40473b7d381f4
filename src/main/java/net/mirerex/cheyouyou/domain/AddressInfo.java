/*
 * Holds one delivery address: its ids, recipient, phone and detail text, plus a flag for the
 * address currently selected.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 收货地址（myAddress 返回的一条）
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String username; // 收货人
	private String phonenumber;
	private String adressdetail;
	/**
	 * isdefault calls equals on the literal, so a null value reads as false and does not throw.
	 */
	private String defualt; // "1" 默认地址
	/**
	 * Lives only on the client; nothing in this class derives it from the default flag.
	 */
	private boolean checked; // 当前选中的地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getAdressdetail() {
		return adressdetail;
	}

	public void setAdressdetail(String adressdetail) {
		this.adressdetail = adressdetail;
	}

	public void setdefualt(String defualt) {
		this.defualt = defualt;
	}

	public boolean isdefault() {
		return "1".equals(defualt);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
