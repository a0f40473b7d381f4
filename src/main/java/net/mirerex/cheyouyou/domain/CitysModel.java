/*
 * Holds one city's record as seven strings, ID, NAME, EGN_LEN, FRM_LEN, IS_FRM, O_NAME and IS_AGN.
 * The constructor fills all of them, and each has its own getter and setter. Nothing is parsed or
 * validated.
 */
package net.mirerex.cheyouyou.domain;

/** 各个城市的JSon数据 */
public class CitysModel {

	private String ID;
	private String NAME;
	private String EGN_LEN;
	private String FRM_LEN;
	private String IS_FRM;
	private String O_NAME;
	private String IS_AGN;

	/**
	 * Every parameter is a String, so the compiler cannot catch arguments passed in the wrong
	 * order; a swap silently stores values under the wrong fields.
	 */
	public CitysModel(String iD, String nAME, String eGN_LEN, String fRM_LEN,
			String iS_FRM, String o_NAME, String iS_AGN) {
		super();
		ID = iD;
		NAME = nAME;
		EGN_LEN = eGN_LEN;
		FRM_LEN = fRM_LEN;
		IS_FRM = iS_FRM;
		O_NAME = o_NAME;
		IS_AGN = iS_AGN;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getEGN_LEN() {
		return EGN_LEN;
	}

	public void setEGN_LEN(String eGN_LEN) {
		EGN_LEN = eGN_LEN;
	}

	public String getFRM_LEN() {
		return FRM_LEN;
	}

	public void setFRM_LEN(String fRM_LEN) {
		FRM_LEN = fRM_LEN;
	}

	public String getIS_FRM() {
		return IS_FRM;
	}

	public void setIS_FRM(String iS_FRM) {
		IS_FRM = iS_FRM;
	}

	public String getO_NAME() {
		return O_NAME;
	}

	public void setO_NAME(String o_NAME) {
		O_NAME = o_NAME;
	}

	public String getIS_AGN() {
		return IS_AGN;
	}

	public void setIS_AGN(String iS_AGN) {
		IS_AGN = iS_AGN;
	}

}
