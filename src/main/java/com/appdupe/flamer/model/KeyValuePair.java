/*
 * Holds one immutable name and value pair, the NameValuePair form field that HttpRequest.postData
 * receives in a list.
 */
package com.appdupe.flamer.model;

import org.apache.http.NameValuePair;

/**
 * One form field of a POST request.
 */
public class KeyValuePair implements NameValuePair {
	private final String name;
	private final String value;

	public KeyValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
