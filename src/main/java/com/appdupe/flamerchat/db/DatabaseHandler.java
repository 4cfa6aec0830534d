/*
 * Keeps one SQLite database through SQLiteOpenHelper. onCreate builds four tables, and any version
 * change drops and rebuilds all of them, losing their rows. Songs are stored in music by a
 * caller-supplied id, playlists get generated ids, and playlist_music links the two.
 * getPlaylistMusic therefore returns only linked songs that were also stored with insertMusic.
 * Each method opens the database through the helper, which reuses one open instance.
 */
package com.appdupe.flamerchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appdupe.flamer.pojo.LikeMatcheddataForListview;
import com.appdupe.flamer.pojo.MusicData;
import com.appdupe.flamer.pojo.PlayListData;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's local store: the songs seen in the music list, the user's playlists and their songs,
 * and the users matched with this user.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "flamer.db";
	/**
	 * Raising this makes onUpgrade run on existing installs, which deletes every stored song,
	 * playlist and match.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// music.id is not AUTOINCREMENT; the caller supplies it, and insertMusic replaces by it.
		db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY, name TEXT, artist TEXT, url TEXT, image TEXT, length TEXT)");
		db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		// The composite key lets a song appear at most once per playlist. No foreign keys are
		// declared, so a link may name a song never stored in music.
		db.execSQL("CREATE TABLE playlist_music (playlist_id INTEGER, music_id INTEGER, PRIMARY KEY (playlist_id, music_id))");
		// Rows are keyed by the signed-in user and the matched user, so each local user keeps
		// their own matches, and storing the same pair again replaces the row.
		db.execSQL("CREATE TABLE matches (user_fbid TEXT, facebookid TEXT, name TEXT, image_url TEXT, file_path TEXT, flag TEXT, ladt TEXT, PRIMARY KEY (user_fbid, facebookid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS music");
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS playlist_music");
		db.execSQL("DROP TABLE IF EXISTS matches");
		// Rebuilds the empty schema after the drops above.
		onCreate(db);
	}

	/** Stores the song, replacing the one with the same id. */
	public void insertMusic(MusicData music) {
		ContentValues values = new ContentValues();
		values.put("id", music.getMusicId());
		values.put("name", music.getMusicName());
		values.put("artist", music.getArtist());
		values.put("url", music.getMusicUrl());
		values.put("image", music.getMusicImage());
		values.put("length", music.getLength());
		// CONFLICT_REPLACE deletes any row with the same id and inserts this one, so every column
		// comes from music.
		getWritableDatabase().insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertPlaylist(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// The generated id is not returned; getPlaylist lists the newest playlist last, because it
		// orders rows by id.
		getWritableDatabase().insert("playlist", null, values);
	}

	public LinkedList<PlayListData> getPlaylist() {
		LinkedList<PlayListData> playlists = new LinkedList<PlayListData>();
		// Ordering by id gives creation order, since AUTOINCREMENT ids only increase.
		Cursor cursor = getReadableDatabase().query("playlist", new String[] { "id", "name" }, null, null, null,
				null, "id");
		while (cursor.moveToNext()) {
			PlayListData playlist = new PlayListData();
			playlist.setPlayListId(cursor.getInt(0));
			playlist.setName(cursor.getString(1));
			playlists.add(playlist);
		}
		cursor.close();
		return playlists;
	}

	/** Adds the song to the playlist; a song already in it stays once. */
	public void insertPlaylistMusic(int playlistId, int musicId) {
		ContentValues values = new ContentValues();
		values.put("playlist_id", playlistId);
		values.put("music_id", musicId);
		// A duplicate pair is ignored rather than raising an error, so the existing link keeps its
		// place in the playlist.
		getWritableDatabase().insertWithOnConflict("playlist_music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public LinkedList<MusicData> getPlaylistMusic(int playlistId) {
		LinkedList<MusicData> songs = new LinkedList<MusicData>();
		// ORDER BY p.rowid lists songs in the order they were linked, and the inner join drops
		// links whose song is missing from music.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT m.id, m.name, m.artist, m.url, m.image, m.length FROM music m"
						+ " JOIN playlist_music p ON p.music_id = m.id WHERE p.playlist_id = ? ORDER BY p.rowid",
				new String[] { String.valueOf(playlistId) });
		while (cursor.moveToNext()) {
			MusicData music = new MusicData();
			music.setMusicId(cursor.getInt(0));
			music.setMusicName(cursor.getString(1));
			music.setArtist(cursor.getString(2));
			music.setMusicUrl(cursor.getString(3));
			music.setMusicImage(cursor.getString(4));
			music.setLength(cursor.getString(5));
			songs.add(music);
		}
		cursor.close();
		return songs;
	}

	/** Stores the matches of the user userFacebookId; true when every row was stored. */
	public boolean insertMatchList(List<LikeMatcheddataForListview> matches, String userFacebookId) {
		// No transaction is used, so each insert commits on its own, and rows before a failed one
		// stay stored.
		SQLiteDatabase db = getWritableDatabase();
		boolean stored = true;
		for (LikeMatcheddataForListview match : matches) {
			ContentValues values = new ContentValues();
			values.put("user_fbid", userFacebookId);
			values.put("facebookid", match.getFacebookid());
			values.put("name", match.getUserName());
			values.put("image_url", match.getImageUrl());
			values.put("file_path", match.getFilePath());
			values.put("flag", match.getFlag());
			values.put("ladt", match.getladt());
			// insertWithOnConflict returns -1 on failure; &= keeps false once any row fails and
			// the loop still tries the rest. An empty list stores nothing and returns true.
			stored &= db.insertWithOnConflict("matches", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		}
		return stored;
	}
}
