/*
 * Shows candidate matches near the user's location in a grid, with a rotating ad banner below,
 * inside a host activity that owns the title bar and the two sub-tab buttons. onCreateView checks
 * connectivity, starts a GPS lookup or asks the user to turn GPS on, wires up the grid and the tab
 * buttons, and then starts both the match request and the ad load. The match request runs in an
 * AsyncTask that reads mLatitude and mLongitude as they stand, parses the reply with Gson and
 * installs a new CustomGrid adapter, and the location callback sends the request again when the
 * first fix arrives. Ads are fetched on a plain thread into two parallel lists, then rotated on
 * counterHandler by adChanger until onDestroyView removes it.
 */
package com.android.slidingmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.appdupe.androidpushnotifications.ChatActivity;
import com.appdupe.flamer.adapter.CustomGrid;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.FindMatchData;
import com.appdupe.flamer.pojo.MatchesData;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.appdupe.flamer.utility.LocationFinder;
import com.appdupe.flamer.utility.SessionManager;
import com.appdupe.flamer.utility.Ultilities;
import com.google.gson.Gson;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the host activity's near-by and matches buttons and as the item
 * listener for the grid.
 */
public class FindMatchesNew extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private SharedPreferences preferences;
	private LocationFinder newLocationFinder;
	private TextView tvTitle,noMatchText;
	private GridView matchGrid;
	private Typeface topbartextviewFont;
	public static String TAG = "FindMatchesNew";
	private Button nearByButton,matchesButton;
	private CustomGrid matchedAdapter;
	private LinearLayout subTabLinear;
	/**
	 * Both are 0.0 until a fix arrives. They are written on the location callback's thread and
	 * again on the UI thread, and read by the match task's background thread.
	 */
	private double mLatitude,mLongitude;
	private MatchesData selectedMatch;
	private ImageView adImage;
	private AQuery aQuery;
	private ImageOptions options;
	/**
	 * Index into ads_img of the ad on screen. It is copied into the ad view's tag so a click opens
	 * the matching ads_url entry. Because it is static, every instance shares it and it survives
	 * when the view is made again.
	 */
	public static int ADS_INDEX = 0;
	private ConnectionDetector cd;
	/**
	 * Only adChanger is posted here, and it touches views, so the handler must deliver on the UI
	 * thread.
	 */
	private Handler counterHandler = new Handler();
	private AlertDialog gpsAlert;
	/**
	 * Parallel lists: entry i of ads_img is the banner image and entry i of ads_url is the link it
	 * opens. LoadAds always adds to both together, so their sizes match.
	 */
	ArrayList<String> ads_img = new ArrayList<String>();
	ArrayList<String> ads_url = new ArrayList<String>();
	
		
	/**
	 * Advances to the next ad and reposts itself, so one post keeps the rotation going until
	 * onDestroyView removes it.
	 */
	private Runnable adChanger = new Runnable(){
        public void run() {
        	try{	    
        		// Moving past the end makes get throw, and the catch wraps around. With 3 ads,
        		// index 2 becomes 3, get(3) throws, and index 0 is shown.
        		ADS_INDEX++;   
        		AppLog.Log(TAG, "Ads : "+ads_img.get(ADS_INDEX));
        		aQuery.id(adImage).image(ads_img.get(ADS_INDEX));
        		// The click listener reads this tag to pick the URL.
        		adImage.setTag(ADS_INDEX);
                showNextAdLater();  
        	}
        	catch (Exception e) {
				ADS_INDEX = 0;
				aQuery.id(adImage).image(ads_img.get(ADS_INDEX));
				adImage.setTag(ADS_INDEX);
	            showNextAdLater(); 		
			}
        }
    };
    
    //Getting Latitude & Longitude
 	LocationFinder.LocationResult mLocationResult = new LocationFinder.LocationResult() {

 		@Override
 		public void gotLocation(final double latitude, final double longitude) {

 			System.out.println("Got Location...Lat:" + latitude + "Long:"
 					+ longitude);
 				
 			// The coordinates are stored on the location callback's thread. The find-match request
 			// reads whatever values are there when it runs, and both are 0.0 until the first fix,
 			// so a request that went out without a fix is sent again once the first one comes.
 			final boolean firstFix = mLatitude == 0.0 && mLongitude == 0.0;
 			mLatitude = latitude;
 			mLongitude = longitude;
 			
 			// The fix may come after the screen has been left
 			if (latitude != 0.0 && longitude != 0.0 && getActivity() != null) {
 				getActivity().runOnUiThread(new Runnable() {
 					@Override
 					public void run() {
 						mLatitude = latitude;
 			 			mLongitude = longitude;
 			 			// A null grid means onCreateView took the no-internet path, so there is no
 			 			// screen to fill.
 			 			if (firstFix && matchGrid != null) {
 			 				findMatch();
 			 			}
 					}
 				});
 			}
 		} 
 	};	
	
	/**
	 * Without a connection, only a toast is shown and the bare layout is returned with none of the
	 * fields set up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.find_maches, null);
		cd = new ConnectionDetector(getActivity());
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
		} else {
			//For AQuery
			aQuery = new AQuery(getActivity());
	    	options =  new ImageOptions();
	    	options.fileCache = true;
	    	options.memCache = true;
	    	options.animation = AQuery.FADE_IN;
			
			// Both server requests send the "facebookid" value kept here, or an empty string if it
			// is missing.
			preferences = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
			LocationManager service = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			boolean enabled = service
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// Only the GPS provider is checked, so network-based location alone still triggers the
			// dialog.
			if (enabled) {
				
				newLocationFinder = new LocationFinder();
				newLocationFinder.getLocation(getActivity(), mLocationResult);

			} else {
				showGPSDisabledAlertToUser();
			}
			
			matchGrid = (GridView)view.findViewById(R.id.matched_grid);
			matchGrid.setOnItemClickListener(this);
			
			// These views come from the activity's layout, not this fragment's, so they must exist
			// in the host activity's layout.
			tvTitle = (TextView) getActivity().findViewById(R.id.activity_main_content_title);
			topbartextviewFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaLTStd-Light.otf");
			tvTitle.setTypeface(topbartextviewFont); 		
			tvTitle.setTextColor(Color.rgb(255, 255, 255));
			tvTitle.setTextSize(20);
			
			subTabLinear = (LinearLayout) getActivity().findViewById(R.id.subTabLinear);
			subTabLinear.setVisibility(View.VISIBLE);
			
			noMatchText = (TextView) view.findViewById(R.id.noMatchText);
			nearByButton = (Button) getActivity().findViewById(R.id.nearByButton);
			matchesButton = (Button) getActivity().findViewById(R.id.matchesButton);
			
			nearByButton.setOnClickListener(this);
			matchesButton.setOnClickListener(this);
			
			// Runs right after the location lookup is started, so the first request may go out
			// before a fix has arrived; mLocationResult then asks again.
			findMatch();
			
			adImage = (ImageView) view.findViewById(R.id.ad);
			adImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Until the first ad is shown the tag is unset, so unboxing it throws and
						// the empty catch turns the click into a no-op.
						int ad_tag = (Integer)v.getTag();
			        	AppLog.Log(TAG, "Ad Click Index : "+ad_tag);
			        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads_url.get(ad_tag)));
			        	startActivity(browserIntent);
					} catch (Exception e) {
						
					}
					
				}
			});
			
			if(cd.isConnectingToInternet())
            {
            	AppLog.Log(TAG, "Load Ads Started");
            	LoadAds();            	
            }
			
		}
			
		return view;
	}
	
	/**
	 * This method is used to findmatches and it displays the match users in the grid.
	 */
	private void findMatch() {
		// Each call starts a separate task, so the call from onCreateView and the one on the first
		// fix can both run, and whichever finishes last sets the adapter.
		Log.i(TAG, "*** Find Matches Called ***");
		new BackGroundTaskForFindMatch().execute();		
	}
	
	/**
	 * The request runs on a new thread because Android forbids network calls on the main thread.
	 * The thread fills both lists and then moves to the UI thread to show the first ad and
	 * schedule the rotation.
	 */
	private void LoadAds() {
		// A view made again loads the ads again, so the lists start empty
		ads_img.clear();
		ads_url.clear();
    	final HttpRequest httpRequest=new HttpRequest();
    	final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
    	
    	nameValuePairs.add(new KeyValuePair("ent_user_fbid",preferences.getString("facebookid", ""))); 

		new Thread(new Runnable() {
	    	
			private String errorMsg;
			private int errorFlag;
			private JSONObject job;
			private JSONArray jArr;

			@Override
	        public void run() {
				try {
					
					String response = httpRequest.postData(Constant.advertise_list, nameValuePairs);
					AppLog.Log(TAG, "Load Ads response:"+ response);
		        	JSONObject object = new JSONObject(response);
		        	// Only errFlag 0 fills the lists. Any other value leaves them empty and no ad
		        	// is shown.
		        	errorFlag = object.getInt("errFlag");
		            errorMsg=object.getString("errMsg");
		            if (errorFlag == 0) {
		            	
		            	jArr = object.getJSONArray("advertise_list");
		            	
		            	for(int i =0;i<jArr.length();i++) {
		            		
		            		job = jArr.getJSONObject(i);
		            		
		        		    // The lists are filled on this worker thread and read only after the
		        		    // hop to the UI thread.
		        		    ads_img.add(job.getString("image_url"));
		        		    ads_url.add(job.getString("app_url"));
		            	}	
		            	
		            	getActivity().runOnUiThread(new Runnable() {
		    	            @Override
		    	            public void run() {	
		    	            	try {
		    	            		// With an empty list get(0) throws here, and the catch means
		    	            		// adChanger is never posted.
		    	            		aQuery.id(adImage).image(ads_img.get(ADS_INDEX));
									adImage.setTag(ADS_INDEX);
									// The first change happens one ADS_INTERVAL after the first ad
									// appears.
									counterHandler.postDelayed(adChanger, Constant.ADS_INTERVAL);
								} 
		    	            	catch (Exception e) {
									
								}	            	
		    	            }
		    	        });				
		            }
				}
				catch (Exception e) {
					e.printStackTrace();
				}	        
			}
	    }
		).start();
    }
	
	/**
	 * Called from adChanger on both its paths, which keeps the rotation looping.
	 */
	private void showNextAdLater() {
    	counterHandler.postDelayed(adChanger, Constant.ADS_INTERVAL);
    }
	
	/**
	 * ask for gps
	 */
	private void showGPSDisabledAlertToUser() {
		// Both onCreateView and onResume can reach this, and the guard keeps a second dialog from
		// stacking on a visible one.
		if (gpsAlert != null && gpsAlert.isShowing()) {
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder
				.setMessage(getString(R.string.gpsenablemessage))
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the location settings. On return, onResume checks GPS
								// again.
								dialog.cancel();

								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Declining GPS closes the host activity as well.
						getActivity().finish();
					}
				});
		gpsAlert = alertDialogBuilder.create();
		gpsAlert.show();
	}

	@Override
	public void onDestroyView() {
		// Stops the ad rotation with the view, so a later Find Matches screen rotates alone.
		counterHandler.removeCallbacks(adChanger);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		// On first display both onCreateView and onResume run this GPS check, and the dialog
		// shows once. After the user returns from the location settings, it runs again and starts
		// the lookup if GPS is now on.
		super.onResume();
		
		LocationManager service = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (enabled) {

			// On first display this and onCreateView each start a lookup. Only a callback that
			// finds both coordinates still 0.0 sends the request again, so at most one extra
			// request follows.
			newLocationFinder = new LocationFinder();
			newLocationFinder.getLocation(getActivity(), mLocationResult);
		} else {
			showGPSDisabledAlertToUser();
		}	
	}
	
	@Override
	public void onClick(View v) {
		// Passes the string "0" for the near-by button and "1" for the matches button to the
		// adapter's filter, and highlights the pressed button.
		switch (v.getId()) {
		
		case R.id.nearByButton:
			matchesButton.setBackground(getResources().getDrawable(R.drawable.button_gray));
			nearByButton.setBackground(getResources().getDrawable(R.drawable.button_blue));
			// The adapter exists only once the match list has loaded
			if (matchedAdapter != null) {
				matchedAdapter.getFilter().filter("0");
			}
			
			break;
			
		case R.id.matchesButton:
			matchesButton.setBackground(getResources().getDrawable(R.drawable.button_blue));
			nearByButton.setBackground(getResources().getDrawable(R.drawable.button_gray));
			if (matchedAdapter != null) {
				matchedAdapter.getFilter().filter("1");
			}
			
			break;

		}	
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position is resolved through the adapter, so it refers to the currently filtered
		// list.
		selectedMatch = (MatchesData)matchedAdapter.getItem(position);
		
		AppLog.Log(TAG, "getIslike : "+selectedMatch.getIslike());
		AppLog.Log(TAG, "Like_flag : "+selectedMatch.getLike_flag());
		
		// Routing: an isLike of 1, or a like_flag of 2 or -1, opens ViewMatchUser with the same
		// extras. A like_flag of 1 opens the matched profile, and 3 opens chat. For example,
		// isLike 0 with like_flag 3 opens ChatActivity. Any other value does nothing.
		if(selectedMatch.getIslike() == 1)
		{
			Intent intent=new Intent(getActivity(),ViewMatchUser.class);
			intent.putExtra("friendfacebookid", selectedMatch.getFbId()); 
			intent.putExtra("match_name",selectedMatch.getFirstName());
			intent.putExtra("match_image",selectedMatch.getpPic());
			intent.putExtra("match_age",selectedMatch.getAge());
			intent.putExtra("match_percent",selectedMatch.getMatchPercent());
			startActivity(intent);
		}
		else
		{
			if(selectedMatch.getLike_flag()==2 || selectedMatch.getLike_flag()==-1){
				Intent intent=new Intent(getActivity(),ViewMatchUser.class);
				intent.putExtra("friendfacebookid", selectedMatch.getFbId()); 
				intent.putExtra("match_name",selectedMatch.getFirstName());
				intent.putExtra("match_image",selectedMatch.getpPic());
				intent.putExtra("match_age",selectedMatch.getAge());
				intent.putExtra("match_percent",selectedMatch.getMatchPercent());
				startActivity(intent);					
			}
			else if(selectedMatch.getLike_flag()==1){
				// The profile screen's bundle carries only the image URL and a flag, so the
				// matched user's id is handed over through the session.
				SessionManager mSessionManager = new SessionManager(getActivity());
				mSessionManager.setMatchedUserFacebookId(selectedMatch.getFbId());
		
				Intent mIntent = new Intent(getActivity(),MatChedUserProfile.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean(Constant.isFromChatScreen, false);
				bundle.putString("matchImageUrl", selectedMatch.getpPic());
				mIntent.putExtras(bundle);
				startActivity(mIntent);			
			}
			else if(selectedMatch.getLike_flag()==3){
				Intent intent=new Intent(getActivity(),ChatActivity.class);
				// Sent as "1" when chat is opened from this grid.
				intent.putExtra("check_for_push","1"); 
				intent.putExtra("friendfacebookid", selectedMatch.getFbId()); 
				intent.putExtra("friend_name",selectedMatch.getFirstName());
				intent.putExtra("friend_image",selectedMatch.getpPic());
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * This asyntask class is used for execute a background task.
	 *
	 */
	private class BackGroundTaskForFindMatch extends AsyncTask<String, Void, Void> {
		private String findMathchResponse,fbId;
		private List<NameValuePair> findMatchNameValuePairList;
		private ProgressDialog mdialog;
		private Ultilities mUltilities = new Ultilities();
		/**
		 * Starts true and is cleared only when doInBackground throws.
		 */
		private boolean success= true;
		private FindMatchData mFindMatchData;
		private MatchesData userData;
						
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog covers the screen until onPostExecute dismisses it.
			mdialog = mUltilities.GetProcessDialog(getActivity());
			mdialog.setCancelable(false);
			mdialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				AppLog.Log(TAG, "UserLat : "+mLatitude+", UserLong : "+mLongitude);
				fbId =  preferences.getString("facebookid","");
				// The coordinates go out as strings built by concatenation, so a request sent
				// before any fix carries "0.0" for both.
				String findMatchParamere[] = { fbId, mLatitude + "",
						mLongitude + "" };
				findMatchNameValuePairList = mUltilities.getFindMatchParameter(findMatchParamere);
				findMathchResponse = mUltilities.makeHttpRequest(Constant.findMatches_like, "POST", findMatchNameValuePairList);
				AppLog.Log(TAG, "BackGroundTaskForFindMatch   doInBackground findMathchResponse " + findMathchResponse );
				Gson gson = new Gson();
				// If parsing yields null, the getMatches call in onPostExecute throws and is only
				// logged.
				mFindMatchData = gson.fromJson(findMathchResponse, FindMatchData.class);
				Log.i(TAG, "*** GRID RESPONSE :: "+findMathchResponse);
			}
			catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return null; 		
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The activity may have gone while the matches loaded, and the dialog's window with it
			if (!isAdded()) {
				return;
			}
			// Dismissed before the result is handled, so a parse or adapter failure never leaves
			// it showing.
			mdialog.dismiss();
			try {
				if (success) {
					ArrayList<MatchesData> allUser = mFindMatchData.getMatches();
					
					// A new adapter replaces any earlier one, and onClick and onItemClick always
					// use the latest.
					matchedAdapter = new CustomGrid(getActivity(),allUser);
					matchGrid.setAdapter(matchedAdapter);
					
					// A fresh load starts on the "0" set, the same value the near-by button
					// applies.
					matchedAdapter.getFilter().filter("0");
					
					AppLog.Log(TAG, "Grid Response : "+allUser.size());
					AppLog.Log(TAG, "Grid Adapter : "+matchedAdapter.getCount());
					
				}
			} 
			catch (Exception e) {
				// On any failure the grid keeps its previous adapter, or stays empty if none was
				// set.
				AppLog.Log(TAG, "Exception :  "+e);
			}
		}
	
	}

}
