/*
 * Holds one phone fee record as six plain strings (mOrderDate, mOrderNumber, mPhoneNumber,
 * mUCoinNumber, mCostNumber, mSaveNumber), each with a getter and setter that keeps the field's m
 * prefix in its name. No value is parsed or checked, so numbers stay as text. Implementing
 * Serializable lets a whole record be written and read back through Java serialization.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

public class PhoneFeeRecordInfo implements Serializable{
	private String mOrderDate;
	private String mOrderNumber;
	private String mPhoneNumber;
	private String mUCoinNumber;
	private String mCostNumber;
	private String mSaveNumber;

	public String getmOrderDate() {
		return mOrderDate;
	}

	public void setmOrderDate(String mOrderDate) {
		this.mOrderDate = mOrderDate;
	}

	public String getmOrderNumber() {
		return mOrderNumber;
	}

	public void setmOrderNumber(String mOrderNumber) {
		this.mOrderNumber = mOrderNumber;
	}

	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public String getmUCoinNumber() {
		return mUCoinNumber;
	}

	public void setmUCoinNumber(String mUCoinNumber) {
		this.mUCoinNumber = mUCoinNumber;
	}

	public String getmCostNumber() {
		return mCostNumber;
	}

	public void setmCostNumber(String mCostNumber) {
		this.mCostNumber = mCostNumber;
	}

	public String getmSaveNumber() {
		return mSaveNumber;
	}

	public void setmSaveNumber(String mSaveNumber) {
		this.mSaveNumber = mSaveNumber;
	}

}
