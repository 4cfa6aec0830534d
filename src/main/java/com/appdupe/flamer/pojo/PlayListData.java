/*
 * Holds one playlist row: playListId is the id the playlist table assigns, and name is the stored
 * name.
 */
package com.appdupe.flamer.pojo;

public class PlayListData {
	private int playListId;
	private String name;

	public int getPlayListId() {
		return playListId;
	}

	public void setPlayListId(int playListId) {
		this.playListId = playListId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
