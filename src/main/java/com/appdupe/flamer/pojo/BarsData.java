/*
 * Holds one bar's data with plain getters and setters. BarAdapter reads the name, address and url
 * for a row and filters on the name. Fields never set stay null, or 0 for barId.
 */
package com.appdupe.flamer.pojo;

public class BarsData {
	private int barId;
	private String barName;
	private String barAddress;
	private String barDesc;
	private String barEmail;
	private String barPhone;
	/**
	 * Used by BarAdapter as the row picture url; a null url makes the row hide its picture.
	 */
	private String barUrl;
	private String barCrowd;

	public int getBarId() {
		return barId;
	}

	public void setBarId(int barId) {
		this.barId = barId;
	}

	public String getBarName() {
		return barName;
	}

	public void setBarName(String barName) {
		this.barName = barName;
	}

	public String getBarAddress() {
		return barAddress;
	}

	public void setBarAddress(String barAddress) {
		this.barAddress = barAddress;
	}

	public String getBarDesc() {
		return barDesc;
	}

	public void setBarDesc(String barDesc) {
		this.barDesc = barDesc;
	}

	public String getBarEmail() {
		return barEmail;
	}

	public void setBarEmail(String barEmail) {
		this.barEmail = barEmail;
	}

	public String getBarPhone() {
		return barPhone;
	}

	public void setBarPhone(String barPhone) {
		this.barPhone = barPhone;
	}

	public String getBarUrl() {
		return barUrl;
	}

	public void setBarUrl(String barUrl) {
		this.barUrl = barUrl;
	}

	public String getBarCrowd() {
		return barCrowd;
	}

	public void setBarCrowd(String barCrowd) {
		this.barCrowd = barCrowd;
	}
}
