/*
 * Holds one traffic violation record: place, handling agency, fine, handled state, penalty points,
 * time and violation type, all as the server's strings with no conversion.
 */
package net.mirerex.cheyouyou.domain;

/** 一条违章记录 */
public class PeccancyQueryInfo {

	private String address;
	private String agency;
	private String fine;
	/**
	 * Stays a string; this class maps it to no boolean.
	 */
	private String handled;
	private String point;
	private String time;
	private String violation_type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getFine() {
		return fine;
	}

	public void setFine(String fine) {
		this.fine = fine;
	}

	public String getHandled() {
		return handled;
	}

	public void setHandled(String handled) {
		this.handled = handled;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getViolation_type() {
		return violation_type;
	}

	public void setViolation_type(String violation_type) {
		this.violation_type = violation_type;
	}
}
