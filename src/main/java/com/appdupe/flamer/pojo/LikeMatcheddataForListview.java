/*
 * Holds one entry of the local match list as strings only, with plain getters and setters; unset
 * fields stay null.
 */
package com.appdupe.flamer.pojo;

/**
 * A matched user as stored in the local match list.
 */
public class LikeMatcheddataForListview {
	private String facebookid;
	private String userName;
	private String imageUrl;
	private String filePath;
	/**
	 * A string, not a number, so callers compare it as text.
	 */
	private String flag;
	private String ladt;

	public String getFacebookid() {
		return facebookid;
	}

	public void setFacebookid(String facebookid) {
		this.facebookid = facebookid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * The accessors for ladt are named getladt and setladt, all lower case, and callers must use
	 * these exact names.
	 */
	public String getladt() {
		return ladt;
	}

	public void setladt(String ladt) {
		this.ladt = ladt;
	}
}
