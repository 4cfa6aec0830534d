/*
 * Shows one matched user's name, age, photo and match percentage, all read from the launching
 * intent's extras, and lets the user like or dislike them, open their profile, or go back. A like
 * or dislike is posted to the invite-action endpoint by an AsyncTask. When the response's error
 * number is 55, the task saves the user's picture to app storage, writes a row to the local match
 * database and opens MatchFoundActivity; otherwise it starts MainActivity and closes this screen.
 * An ad banner is fetched on a background thread and rotated on the main thread through
 * counterHandler. The rotation is stopped in onPause and restarted in onResume once a first ad has
 * been shown.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.InviteActionData;
import com.appdupe.flamer.pojo.LikeMatcheddataForListview;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.appdupe.flamer.utility.SessionManager;
import com.appdupe.flamer.utility.Ultilities;
import com.appdupe.flamer.utility.Utility;
import com.appdupe.flamerchat.db.DatabaseHandler;
import com.google.gson.Gson;
import com.beldadex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewMatchUser extends Activity implements View.OnClickListener {
    public static String TAG = ViewMatchUser.class.getSimpleName();
    private TextView tvTitle;
    private Typeface topbartextviewFont;
    private SharedPreferences preferences;

    private ImageView iv_user;
    private ImageOptions options;
    private AQuery aQuery;
    private TextView tv_name_age;
    private TextView match_percent;
    private Bundle bundle;
    private String matchedUserFbid;


    private ConnectionDetector cd;

    /**
     * Position of the ad on screen, used as the index into both ads_img and ads_url and stored as
     * the tag of adImage.
     */
    public int ADS_INDEX = 0;
    /**
     * Parallel lists: an ad's image and its link sit at the same position, so one index selects
     * both.
     */
    ArrayList<String> ads_img = new ArrayList<String>();
    ArrayList<String> ads_url = new ArrayList<String>();

    private ImageView adImage;
    /**
     * Built during construction on the main thread, so the runnables it posts run on the main
     * thread and may touch views.
     */
    private Handler counterHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_match_user);

        cd = new ConnectionDetector(this);

        aQuery = new AQuery(this);

        options = new ImageOptions();
        options.fileCache = true;
        options.memCache = true;
        options.animation = AQuery.FADE_IN;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
        topbartextviewFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLTStd-Light.otf");
        tvTitle.setTypeface(topbartextviewFont);
        tvTitle.setTextColor(Color.rgb(255, 255, 255));
        tvTitle.setTextSize(20);
        iv_user = (ImageView) findViewById(R.id.iv_user_image_user_matches);
        tv_name_age = (TextView) findViewById(R.id.tv_name_age);
        match_percent = (TextView) findViewById(R.id.txtMatchPerCent);


        // The intent must carry extras; getInt gives 0 for a missing match_age or match_percent.
        bundle = getIntent().getExtras();
        matchedUserFbid = bundle.getString("friendfacebookid");
        // For example "Ana" and 27 display as "Ana, 27", and a percent of 85 displays as "85%".
        tv_name_age.setText(bundle.getString("match_name") + ", " + bundle.getInt("match_age"));
        aQuery.id(iv_user).image(bundle.getString("match_image"));
        match_percent.setText(bundle.getInt("match_percent") + "%");

        findViewById(R.id.matchedUserInfoButton).setOnClickListener(this);
        findViewById(R.id.likeButton).setOnClickListener(this);
        findViewById(R.id.dislikeButton).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
        // Both info buttons lead to the same profile screen.
        findViewById(R.id.button_user_info).setOnClickListener(this);


        adImage = (ImageView) findViewById(R.id.ad);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is only set once an ad image has been shown, so before that the
                    // unboxing throws and the click does nothing.
                    int id = (Integer) v.getTag();
                    AppLog.Log(TAG, "Ad Click Index : " + id);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads_url.get(id)));
                    startActivity(browserIntent);
                } catch (Exception e) {

                }
            }
        });

        // Ads are only requested when a connection is available; without one the tag stays null
        // and onResume never starts rotation.
        if (cd.isConnectingToInternet()) {
            AppLog.Log(TAG, "Load Ads Started");
            LoadAds();
        }

    }

    /**
     * Posts the current user's id from preferences and fills the ad lists from the reply on a
     * worker thread, then shows the first ad and schedules rotation on the UI thread.
     */
    private void LoadAds() {

        final HttpRequest httpRequest = new HttpRequest();
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));

        new Thread(new Runnable() {

            private JSONArray jArr;
            private JSONObject job;
            private int errorFlag;
            private String errorMsg;

            @Override
            public void run() {
                try {

                    String response = httpRequest.postData(Constant.advertise_list, nameValuePairs);
                    AppLog.Log(TAG, "Load Ads response:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    errorFlag = jsonObject.getInt("errFlag");
                    errorMsg = jsonObject.getString("errMsg");
                    // An errFlag of 0 means success; any other value leaves the lists empty and
                    // shows no ad.
                    if (errorFlag == 0) {
                        jArr = jsonObject.getJSONArray("advertise_list");
                        for (int i = 0; i < jArr.length(); i++) {
                            job = jArr.getJSONObject(i);
                            ads_img.add(job.getString("image_url"));
                            ads_url.add(job.getString("app_url"));
                        }

                        // Views may only be changed on the main thread, so showing the ad is
                        // handed back to it.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // If the returned list was empty, get throws, the exception is
                                    // caught and no rotation is scheduled.
                                    aQuery.id(adImage).image(ads_img.get(ADS_INDEX));
                                    adImage.setTag(ADS_INDEX);
                                    counterHandler.postDelayed(adChanger, Constant.ADS_INTERVAL);
                                } catch (Exception e) {

                                }

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Each call queues one delayed run of adChanger, which queues the next in turn, so rotation
     * continues until the callback is removed.
     */
    private void showNextAdLater() {
        counterHandler.postDelayed(adChanger, Constant.ADS_INTERVAL);
    }

    // Rotates to the next ad, wrapping back to the first one past the end of the list
    private Runnable adChanger = new Runnable() {
        public void run() {

            try {
                // With three ads, moving from index 2 to 3 makes get throw, and the catch block
                // restarts at index 0.
                ADS_INDEX++;
                AppLog.Log(TAG, "Ads : " + ads_img.get(ADS_INDEX));
                aQuery.id(adImage).image(ads_img.get(ADS_INDEX));
                adImage.setTag(ADS_INDEX);
                showNextAdLater();
            } catch (Exception e) {
                ADS_INDEX = 0;
                aQuery.id(adImage).image(ads_img.get(ADS_INDEX));
                adImage.setTag(ADS_INDEX);
                showNextAdLater();
            }

        }
    };

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.matchedUserInfoButton:
                matchUserInfo();
                break;
            case R.id.button_user_info:
                matchUserInfo();
                break;
            // The like and dislike buttons share one request path and differ only in the action
            // constant sent.
            case R.id.likeButton:
                likeMatchedUser(Constant.isLikde);
                break;
            case R.id.dislikeButton:
                likeMatchedUser(Constant.isDisliked);
                break;
            case R.id.button_back:
                finish();
                break;
        }

    }

    /**
     * Sends the current user's id, the matched id and the action, in that order, to the background
     * task; nothing is sent when the matched id is null or empty.
     */
    private void likeMatchedUser(String action) {

        String fbId = preferences.getString("facebookid", "");
        if (matchedUserFbid != null && matchedUserFbid.length() > 0) {
            String[] params = new String[]{fbId, matchedUserFbid, action};
            new BackGroundTaskForInviteAction().execute(params);
        }

    }

    /**
     * The matched id travels through SessionManager, not the intent; the extras carry only
     * isFromChatScreen set to false.
     */
    private void matchUserInfo() {

        SessionManager mSessionManager = new SessionManager(this);
        mSessionManager.setMatchedUserFacebookId(matchedUserFbid);

        Intent mIntent = new Intent(this, MatChedUserProfile.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constant.isFromChatScreen, false);
        mIntent.putExtras(bundle);
        startActivity(mIntent);

    }

    /**
     * Runs the like or dislike request off the main thread, showing a progress dialog until the
     * response has been handled.
     */
    private class BackGroundTaskForInviteAction extends AsyncTask<String, Void, Void> {
        private Ultilities mUltilities = new Ultilities();
        private List<NameValuePair> inviteactionparamlist;
        private String inviteActionResponse;
        private ProgressDialog mDialog;
        private InviteActionData mActionData;

        protected Void doInBackground(String... params) {
            try {
                inviteactionparamlist = mUltilities.getInviteActionParameter(params);
                inviteActionResponse = mUltilities.makeHttpRequest(Constant.inviteaction_url, "POST", inviteactionparamlist);
                Gson gson = new Gson();
                mActionData = gson.fromJson(inviteActionResponse, InviteActionData.class);
                // Only an error number of 55 takes the match path; any other parsed response skips
                // storage.
                if (mActionData != null && mActionData.getErrNum() == 55) {
                    File appDirectory = mUltilities.createAppDirectoy(getResources().getString(R.string.appdirectory));
                    File picDir = new File(appDirectory, getResources().getString(R.string.imagedirematchuserdirectory));
                    // The file name joins name and id with ".jpg" and is passed through
                    // toFileName, so "Ana" and "123" give "Ana123.jpg".
                    File imageFile = mUltilities.createFileInSideDirectory(picDir, toFileName(mActionData.getuName() + mActionData.getuFbId() + ".jpg"));
                    String imageurl = mActionData.getpPic();
                    // Spaces in the picture URL are encoded as %20 before downloading.
                    Utility.addBitmapToSdCardFromURL(imageurl.replaceAll(" ", "%20"), imageFile);

                    ArrayList<LikeMatcheddataForListview> matchlist = new ArrayList<LikeMatcheddataForListview>();
                    LikeMatcheddataForListview objMatchData = new LikeMatcheddataForListview();
                    objMatchData.setFacebookid(mActionData.getuFbId());
                    objMatchData.setFilePath(imageFile.getAbsolutePath());
                    objMatchData.setUserName(mActionData.getuName());
                    objMatchData.setFlag("3");
                    objMatchData.setImageUrl(mActionData.getpPic());
                    // The row's ladt field records the current GMT time from Ultilities.
                    String curenttime = mUltilities.getCurrentGmtTime();
                    objMatchData.setladt(curenttime);
                    matchlist.add(objMatchData);
                    DatabaseHandler objDatabaseHandler = new DatabaseHandler(ViewMatchUser.this);
                    SessionManager mSessionManager = new SessionManager(ViewMatchUser.this);
                    String userFaceBookid = mSessionManager.getFacebookId();
                    // The row is stored under the logged-in user's id taken from SessionManager.
                    boolean flagSuccess = objDatabaseHandler.insertMatchList(matchlist, userFaceBookid);
                    Log.i("", "BackGroundTaskForInviteAction flagSuccess....." + flagSuccess);

                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Shows a cancelable progress dialog before the request starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = mUltilities.GetProcessDialog(ViewMatchUser.this);
            mDialog.setMessage("Please wait..");
            mDialog.setCancelable(true);
            mDialog.show();
        }

        /**
         * Dismisses the dialog first. When the request or parsing failed, mActionData is null and
         * the user stays on this screen.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mDialog.dismiss();
            if (mActionData != null) {
                if (mActionData.getErrNum() == 55) {
                    // This screen stays open beneath MatchFoundActivity.
                    Intent matchIntent = new Intent(ViewMatchUser.this, MatchFoundActivity.class);
                    matchIntent.putExtra("SENDER_FB_ID", mActionData.getuFbId());
                    matchIntent.putExtra("SENDER_USERNAME", mActionData.getuName());
                    startActivity(matchIntent);
                } else {
                    // Any other response returns to MainActivity and closes this screen.
                    startActivity(new Intent(ViewMatchUser.this, MainActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending rotation so the ad does not change while the screen is hidden.
        counterHandler.removeCallbacks(adChanger);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the rotation again once the first ad has been shown.
        if (adImage.getTag() != null) {
            showNextAdLater();
        }
    }

    /**
     * Turns slashes and backslashes into underscores so the result names a single file inside the
     * directory, for example "a/b" becomes "a_b".
     */
    private static String toFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        // The names "." and ".." are changed to "_" and "__" so they cannot refer to the current
        // or parent directory.
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }


}
