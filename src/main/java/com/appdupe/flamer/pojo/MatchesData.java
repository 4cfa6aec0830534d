package com.appdupe.flamer.pojo;

/**
 * One user of the findMatches answer, read by Gson. like_flag: -1 no action yet, 1 liked by you,
 * 2 disliked by you, 3 liked by both. islike 1: that user liked you and you have not acted.
 */
public class MatchesData {
	private String fbId;
	private String firstName;
	private String pPic;
	private int age;
	private int matchPercent;
	private int islike;
	private int like_flag;

	public String getFbId() {
		return fbId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getpPic() {
		return pPic;
	}

	public int getAge() {
		return age;
	}

	public int getMatchPercent() {
		return matchPercent;
	}

	public int getIslike() {
		return islike;
	}

	public int getLike_flag() {
		return like_flag;
	}
}
