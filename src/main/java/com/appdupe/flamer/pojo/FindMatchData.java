package com.appdupe.flamer.pojo;

import java.util.ArrayList;

/**
 * Answer of findMatches, read by Gson.
 */
public class FindMatchData {
	private ArrayList<MatchesData> matches;

	public ArrayList<MatchesData> getMatches() {
		return matches;
	}
}
