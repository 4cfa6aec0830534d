/*
 * Holds one guest's id, name and picture url; GuestAdapter shows the name and picture, and unset
 * fields stay null.
 */
package com.appdupe.flamer.pojo;

public class GuestData {
	private String guestFbId;
	private String guestName;
	private String guestImage;

	public String getGuestFbId() {
		return guestFbId;
	}

	public void setGuestFbId(String guestFbId) {
		this.guestFbId = guestFbId;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public String getGuestImage() {
		return guestImage;
	}

	public void setGuestImage(String guestImage) {
		this.guestImage = guestImage;
	}
}
