package com.appdupe.flamer.pojo;

/**
 * Answer of inviteAction, read by Gson. errNum 55: the invitee liked you too, and uFbId, uName
 * and pPic describe them.
 */
public class InviteActionData {
	private int errNum;
	private String errMsg;
	private String uFbId;
	private String uName;
	private String pPic;

	public int getErrNum() {
		return errNum;
	}

	public String getuFbId() {
		return uFbId;
	}

	public String getuName() {
		return uName;
	}

	public String getpPic() {
		return pPic;
	}
}
