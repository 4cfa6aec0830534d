/*
 * Holds one song as DatabaseHandler stores it in its music table. musicId is that table's primary
 * key, so storing a second song with the same id replaces the first. length is kept as text, just
 * as the table stores it.
 */
package com.appdupe.flamer.pojo;

public class MusicData {
	private int musicId;
	private String musicName;
	private String artist;
	private String musicUrl;
	private String musicImage;
	private String length;

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public String getMusicImage() {
		return musicImage;
	}

	public void setMusicImage(String musicImage) {
		this.musicImage = musicImage;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
