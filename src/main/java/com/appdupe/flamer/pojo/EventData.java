/*
 * Holds one event's data with plain getters and setters. EventAdapter reads the name, place, start
 * date and url for a row and filters on the name. String fields never set stay null, and the int
 * fields stay 0.
 */
package com.appdupe.flamer.pojo;

public class EventData {
	private int eventId;
	private String eventName;
	private String eventUrl;
	private String eventDesc;
	private String eventPlace;
	/**
	 * The dates are kept as strings and shown as they are, with no parsing.
	 */
	private String eventStartdate;
	private String eventEnddate;
	/**
	 * A separate field from eventUrl; EventAdapter uses only eventUrl, as the row picture.
	 */
	private String eventweb;
	/**
	 * An int flag with no meaning given by this class; unset it stays 0.
	 */
	private int isAttend;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getEventPlace() {
		return eventPlace;
	}

	public void setEventPlace(String eventPlace) {
		this.eventPlace = eventPlace;
	}

	public String getEventStartdate() {
		return eventStartdate;
	}

	public void setEventStartdate(String eventStartdate) {
		this.eventStartdate = eventStartdate;
	}

	public String getEventEnddate() {
		return eventEnddate;
	}

	public void setEventEnddate(String eventEnddate) {
		this.eventEnddate = eventEnddate;
	}

	public String getEventweb() {
		return eventweb;
	}

	public void setEventweb(String eventweb) {
		this.eventweb = eventweb;
	}

	public int getIsAttend() {
		return isAttend;
	}

	public void setIsAttend(int isAttend) {
		this.isAttend = isAttend;
	}
}
