/*
 * Holds one comment on a bar with its star rating and the name and picture of the user who wrote
 * it.
 */
package com.appdupe.flamer.pojo;

public class Review {
	private String comment;
	/**
	 * A double, so an averaged or fractional rating such as 3.5 fits without rounding.
	 */
	private double rating;
	private String userName;
	private String userImage;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
}
