/*
 * Collects the backend's call URLs and values shared across the app. Each URL is the host address
 * with the call's name appended, so every call goes to one script with the name as its last path
 * segment.
 */
package com.appdupe.flamer.utility;

public class Constant {
	public static final String hostUrl = "http://www.server.example/app/process.php/";

	/**
	 * Adding a call means appending its name to hostUrl the same way; hostUrl already ends in a
	 * slash.
	 */
	public static final String add_bar = hostUrl + "add_bar";
	public static final String upload_image = hostUrl + "upload_image";
	public static final String add_event = hostUrl + "add_event";
	public static final String bar_list = hostUrl + "bar_list";
	public static final String add_bar_comment = hostUrl + "add_bar_comment";
	public static final String add_event_comment = hostUrl + "add_event_comment";
	public static final String comment_list = hostUrl + "comment_list";
	public static final String event_list = hostUrl + "event_list";
	public static final String music_list = hostUrl + "music_list";
	public static final String advertise_list = hostUrl + "advertise_list";
	public static final String findMatches_like = hostUrl + "findMatches";
	public static final String inviteaction_url = hostUrl + "inviteAction";
	public static final String get_profile = hostUrl + "getProfile";
	public static final String send_message = hostUrl + "sendMessage";
	public static final String chat_history = hostUrl + "chatHistory";

	/** Rows in one page of a list. */
	public static final int NO_OF_LIST = 10;
	/** Milliseconds each ad stays on screen. */
	public static final int ADS_INTERVAL = 5000;
	/** Bundle key: whether a profile screen was opened from the chat. */
	public static final String isFromChatScreen = "isFromChatScreen";
	/**
	 * Values sent as the action field of an invite call: "1" likes the other user and "2" dislikes
	 * them, matching getInviteActionParameter in Ultilities.
	 */
	public static final String isLikde = "1";
	public static final String isDisliked = "2";
}
