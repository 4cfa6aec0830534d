/*
 * Collects an event's name, place, description, website, image and start and end dates, then posts
 * them to the server. Picking an image goes through the camera or the gallery. onActivityResult
 * downscales the image with resizeBitmap, Base64-encodes it and hands it to uploadImage, whose
 * background thread stores the returned URL in EventImageUrl. The add button starts AddEventTask
 * only once every text field is filled, EventImageUrl is non-empty and both date buttons show a
 * picked date, so the image upload has to succeed before an event can be sent. Both date listeners
 * write into one shared Calendar.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.appdupe.flamer.utility.Utility;
import com.beldadex.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches by view id for the back button, the image, both date buttons and the add
 * button, all registered in onCreate.
 */
public class AddEvent extends Activity implements View.OnClickListener {

	private TextView tvTitle;
	private Typeface topbartextviewFont;
	/**
	 * Made mutually exclusive in onCreate; the state of eventChekbox alone decides the type field
	 * that AddEventTask sends.
	 */
	private CheckBox eventChekbox, bdateChekbox;
	/**
	 * Their text doubles as state: while it equals the start_date or end_date string resource,
	 * onClick treats that date as not yet chosen, and otherwise the text is posted as the date
	 * itself.
	 */
	private Button startDate, endDate;
	// Date Picker Fields
	private Calendar mCalendar = Calendar.getInstance();
	private DatePickerDialog dateDialog;
	private AQuery aQuery;
	private ImageOptions options;
	private ConnectionDetector cd;
	private EditText edtEventNm, edtEventPlace, edtEventDesc, edtEventWeb;

	// image support
	private static final int CAMERA_REQUEST_CODE = 100;
	/**
	 * These request codes tell camera results from gallery results in onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 101;
	/**
	 * Path of the image to decode, set by getTempUri before the camera starts or derived from the
	 * gallery URI in onActivityResult.
	 */
	private String imagePath;
	/**
	 * Stays empty until an upload reply has errFlag 0; the add button refuses to submit while it
	 * is empty, and AddEventTask sends it as ent_event_photo.
	 */
	private String EventImageUrl = "";
	private ImageView eventImage;
	private File imageFile;
	private Uri imageUri;
	private static final String TAG = "AddEvent";
	/**
	 * Width in pixels that resizeBitmap scales photos toward.
	 */
	private int mobile_width = 480;
	/**
	 * Holds the last bitmap made by resizeBitmap, which is also its source when resizeBitmap is
	 * called with a null path.
	 */
	private Bitmap photoBitmap;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_events);

		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		topbartextviewFont = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaLTStd-Light.otf");
		tvTitle.setTypeface(topbartextviewFont);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(20);

		// AQuery lib
		aQuery = new AQuery(this);
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.animation = AQuery.FADE_IN;
		cd = new ConnectionDetector(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Initialisation
		edtEventNm = (EditText) findViewById(R.id.edtEventNm);
		edtEventPlace = (EditText) findViewById(R.id.edtEventPlace);
		edtEventDesc = (EditText) findViewById(R.id.edtEventDesc);
		edtEventWeb = (EditText) findViewById(R.id.edtEventWeb);
		eventChekbox = (CheckBox) findViewById(R.id.eventChekbox);
		bdateChekbox = (CheckBox) findViewById(R.id.bdateChekbox);
		startDate = (Button) findViewById(R.id.btnStartdate);
		endDate = (Button) findViewById(R.id.btnEnddate);

		// Date button Listener
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);

		// Checking either box clears the other, while unchecking does nothing, so both boxes may
		// end up unchecked.
		eventChekbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							bdateChekbox.setChecked(false);
						}
					}
				});
		bdateChekbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							eventChekbox.setChecked(false);
						}
					}
				});
		// Add event button
		findViewById(R.id.addEventBtn).setOnClickListener(this);

		eventImage = (ImageView) findViewById(R.id.eventImage);
		eventImage.setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.eventImage:
			ShowDialogForChoose();
			break;
		case R.id.btnStartdate:
			showDatePicker(0);
			break;
		case R.id.btnEnddate:
			showDatePicker(1);
			break;
		case R.id.addEventBtn:
			// The checks run top to bottom and stop at the first failure, so each tap reports only
			// one problem and sends nothing.
			if (edtEventNm.getText().toString().length() == 0) {
				edtEventNm.setError("Required field");
				edtEventNm.requestFocus();
			} else if (edtEventPlace.getText().toString().length() == 0) {
				edtEventPlace.setError("Required field");
				edtEventPlace.requestFocus();
			} else if (edtEventDesc.getText().toString().length() == 0) {
				edtEventDesc.setError("Required field");
				edtEventDesc.requestFocus();
			} else if (edtEventWeb.getText().toString().length() == 0) {
				edtEventWeb.setError("Required field");
				edtEventWeb.requestFocus();
			} else if (EventImageUrl.length() == 0) {
				Toast.makeText(this, "Please upload event image",
						Toast.LENGTH_LONG).show();
			} else if (startDate.getText().toString()
					.equals(getString(R.string.start_date))) {
				Toast.makeText(this, "Please select Start date",
						Toast.LENGTH_LONG).show();
			} else if (endDate.getText().toString()
					.equals(getString(R.string.end_date))) {
				Toast.makeText(this, "Please select End date",
						Toast.LENGTH_LONG).show();
			} else {
				cd = new ConnectionDetector(this);
				if (cd.isConnectingToInternet()) {
					// AddEventTask reads the widgets itself in doInBackground, so the values
					// present when it runs are the ones posted.
					new AddEventTask().execute();
				} else {
					Toast.makeText(this, "No internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	// Shows the date picker for the start (0) or end date
	private void showDatePicker(int state) {
		// Both dialogs open on mCalendar's date, which after any pick is the last date chosen in
		// either dialog; after choosing a start date, the end picker therefore opens on that same
		// day.
		if (state == 0) {
			dateDialog = new DatePickerDialog(this, setStartDate,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
			dateDialog.setTitle("Start date");
		} else {
			dateDialog = new DatePickerDialog(this, setEndDate,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
			dateDialog.setTitle("End date");
		}
		// Back presses and outside taps do not close the dialog, so the user has to use its own
		// buttons.
		dateDialog.setCancelable(false);
		dateDialog.setCanceledOnTouchOutside(false);
		dateDialog.show();

	}

	/*
	 * Date Set listeners that show the date selected in the date picker on
	 * the start and end date buttons as year-month-day.
	 */
	DatePickerDialog.OnDateSetListener setStartDate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// MONTH is zero-based, hence the +1, and nothing is zero-padded: monthOfYear 2 with
			// dayOfMonth 9 gives the year followed by -3-9.
			startDate.setText(""
					+ mCalendar.get(Calendar.YEAR)
					+ "-"
					+ (mCalendar.get(Calendar.MONTH) + 1)
					+		 "-" 
					+ mCalendar.get(Calendar.DAY_OF_MONTH));

		}
	};
	/**
	 * Identical to setStartDate except that it writes to the end button.
	 */
	DatePickerDialog.OnDateSetListener setEndDate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			endDate.setText(""
					+ mCalendar.get(Calendar.YEAR)
					+ "-"
					+ (mCalendar.get(Calendar.MONTH) + 1)
					+		 "-" 
					+ mCalendar.get(Calendar.DAY_OF_MONTH));
		}
	};

	/**
	 * Offers Camera (which 0) and Gallery (which 1); each starts an activity whose result comes
	 * back to onActivityResult under its own request code.
	 */
	private void ShowDialogForChoose() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, new String[] { "Camera",
								"Gallery" }), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							Intent cameraIntent = new Intent(
									android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							// getTempUri runs here so that imagePath is set before the camera app
							// starts; with EXTRA_OUTPUT the photo is written to that URI, which is
							// why onActivityResult decodes the file instead of reading the Intent.
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									getTempUri());
							startActivityForResult(cameraIntent,
									CAMERA_REQUEST_CODE);
						} else if (which == 1) {

							Intent i = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, RESULT_LOAD_IMAGE);
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	// create a file Uri for camara image
	private Uri getTempUri() {
		// A timestamp down to the second gives each capture its own name, in the form
		// Camera_yyyyMMdd_HHmmss.jpg.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dt = sdf.format(new Date());
		imageFile = new File(
				Environment.getExternalStorageDirectory() + "/PGPlayground/",
				"Camera_" + dt + ".jpg");
		AppLog.Log(TAG, "New Camera Image Path:- "
				+ Environment.getExternalStorageDirectory() + "/PGPlayground/"
				+ "Camera_" + dt + ".jpg");
		File file = new File(
				Environment.getExternalStorageDirectory() + "/PGPlayground");
		// mkdir creates only this one folder, which sits directly under external storage.
		if (!file.exists()) {
			file.mkdir();
		}
		// An empty file is created in advance; if that throws IOException, the error is only
		// printed and the URI is still returned.
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace(); 
			}
		}

		// Rebuilt from the same parts as imageFile, so it names the same file that the camera will
		// fill.
		imagePath = Environment.getExternalStorageDirectory()
				+ "/PGPlayground/" + "Camera_" + dt + ".jpg";
		imageUri = Uri.fromFile(imageFile);

		return imageUri;
	}

	// Upload image
	private void uploadImage(final String base64) {

		// The progress dialog opened here is closed on the UI thread on both the success path and
		// the failure path below.
		Utility.showProcess(this, "Uploding Image..");
		AppLog.Log(TAG, "base64" + base64);
		final HttpRequest httpRequest = new HttpRequest();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new KeyValuePair("ent_userimage", base64));
		// The network call runs on a plain thread, and its results reach the UI only through
		// runOnUiThread.
		new Thread(new Runnable() {
			private String errorMsg;
			private int errorFlag;

			@Override
			public void run() {
				try {
					final String json = httpRequest.postData(
							Constant.upload_image, nameValuePairs);
					AppLog.Log(TAG, "Upload image response:" + json);
					// A reply that is not JSON, or lacks errMsg or errFlag, throws and takes the
					// catch branch.
					JSONObject obj = new JSONObject(json);
					// errMsg is shown to the user whatever errFlag is, but only errFlag 0 stores
					// imageurl, which is what later lets the add button submit.
					errorMsg = obj.getString("errMsg");
					errorFlag = obj.getInt("errFlag");
					if (errorFlag == 0) {
						EventImageUrl = obj.getString("imageurl");
					}
					AppLog.Log(TAG, "Answer json:" + json);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utility.closeprocess(AddEvent.this);
							Toast.makeText(AddEvent.this, "" + errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					// A failed upload also closes the process dialog and tells the user.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utility.closeprocess(AddEvent.this);
							Toast.makeText(AddEvent.this, "Some Error Occured", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Bitmap bmp = null;
		// For the camera, the photo is read back from the imagePath that getTempUri set, and data
		// is not used.
		if (CAMERA_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			bmp = resizeBitmap(imagePath);
		} else if (requestCode == RESULT_LOAD_IMAGE
				&& resultCode == Activity.RESULT_OK) {
			// Let's read picked image from gallery and show it!
			if (data != null) {
				Uri contentURI = data.getData();
				// The content URI is turned into a file path because resizeBitmap decodes by path.
				imagePath = getRealPathFromURI(contentURI);
				bmp = resizeBitmap(imagePath);
			}
		}
		// Any RESULT_OK result continues to the upload; a null bitmap, whether from a failed
		// decode or missing gallery data, stops here.
		if (resultCode == RESULT_OK) {
			if (bmp == null) {
				Toast.makeText(this, "Some Error Occured", Toast.LENGTH_SHORT).show();
				return;
			}
			// Encoding comes before the connectivity check, and with no connection the image is
			// neither uploaded nor shown.
			final String imageBase64 = Utility.getBase64String(bmp);
			if (!cd.isConnectingToInternet()) {
				Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
				return;
			}
			uploadImage(imageBase64);
			// The preview appears at once, before the upload finishes, so seeing it does not mean
			// EventImageUrl has been set.
			aQuery.id(eventImage).image(bmp);
		} else {
			// Reached when the camera or gallery returns without RESULT_OK, for example when the
			// user cancels.
			AppLog.Log(TAG, "Sesstion is close");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Resize the Bitmap */
	private Bitmap resizeBitmap(String photoPath) {

		// With a path, the first decode reads only the bounds through inJustDecodeBounds, which
		// gives the size without loading pixels.
		int targetW = mobile_width;
		int photoW = 0;
		int photoH = 0;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		if (photoPath != null) {
			BitmapFactory.decodeFile(photoPath, bmOptions);
			photoW = bmOptions.outWidth;
			photoH = bmOptions.outHeight;
		} else {
			// With a null path the previous photoBitmap is rescaled instead, and with neither a
			// path nor a bitmap the method returns null.
			if (photoBitmap == null) {
				return null;
			}
			photoW = photoBitmap.getWidth();
			photoH = photoBitmap.getHeight();
		}

		// this calculation gives number of times photo is larger than our
		// required (scaled) size..

		int scaleFactor = (int) (((float) photoW / (float) targetW) + 0.5f);
		// The +0.5 rounds to the nearest whole number: a 1200 px wide photo gives 2.5 and so 3,
		// while anything under 240 px wide rounds to 0, which is forced to 1 so the later division
		// cannot fail.
		if (scaleFactor == 0) {
			scaleFactor = 1;
		}

		if (photoPath != null) {
			bmOptions.inJustDecodeBounds = false;
			// BitmapFactory rounds inSampleSize down to a power of two, so a factor of 3 decodes
			// at half size and the result is not exactly targetW wide.
			bmOptions.inSampleSize = scaleFactor;
			photoBitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
		} else {
			// The in-memory path scales exactly by integer division, so 1000x800 with factor 2
			// becomes 500x400.
			photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
					photoW / scaleFactor, photoH / scaleFactor, true);
		}
		return photoBitmap;
	}

	/**
	 * Queries the content resolver for the picked URI to find a file path that resizeBitmap can
	 * decode.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			// Only the first row's DATA column is read. A null cursor, or no first row or DATA
			// column, falls back to the URI's own path.
			cursor.moveToFirst();
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String str = cursor.getCount() > 0 && column_index >= 0 ? cursor.getString(column_index)
					: contentUri.getPath();
			cursor.close();
			return str;
		}
	}

	/*
	 * AsyncTask that posts the new event
	 */
	class AddEventTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		private String eventType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute on the UI thread and dismissed in onPostExecute whatever the
			// result.
			pd = new ProgressDialog(AddEvent.this);
			pd.setMessage("Loading...");
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Only the event box is read, so both boxes unchecked sends type 1, the same as a
			// checked birthday box.
			if (eventChekbox.isChecked()) {
				eventType = "0";
			} else {
				eventType = "1";
			}
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The user id, latitude and longitude come from default SharedPreferences and go as
			// empty strings when absent.
			nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			nameValuePairs.add(new KeyValuePair("ent_event_name", edtEventNm
					.getText().toString().trim()));
			nameValuePairs.add(new KeyValuePair("ent_event_photo",
					EventImageUrl));
			nameValuePairs.add(new KeyValuePair("ent_event_desc", edtEventDesc
					.getText().toString().trim()));
			// The dates go exactly as the button text shows them, which onClick has already
			// checked is not the placeholder.
			nameValuePairs.add(new KeyValuePair("ent_event_start_date",
					startDate.getText().toString()));
			nameValuePairs.add(new KeyValuePair("ent_event_end_date", endDate
					.getText().toString()));
			nameValuePairs.add(new KeyValuePair("ent_website", edtEventWeb
					.getText().toString().trim()));
			nameValuePairs.add(new KeyValuePair("ent_event_place", edtEventPlace
					.getText().toString().trim()));
			nameValuePairs.add(new KeyValuePair("type", eventType));
			nameValuePairs.add(new KeyValuePair("event_lat", preferences
					.getString("user_latitude", "")));
			nameValuePairs.add(new KeyValuePair("event_long", preferences
					.getString("user_longitude", "")));
			HttpRequest httpRequest = new HttpRequest();
			try {
				// Any exception leaves result null, which onPostExecute reports as a failure.
				result = httpRequest.postData(Constant.add_event,
						nameValuePairs);
				AppLog.Log(TAG, "Response : " + result);
			} catch (Exception e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without errFlag throws JSONException and ends in the same failure
					// toast as a non-zero flag.
					if (jsonObject.getInt("errFlag") == 0) {
						Toast.makeText(AddEvent.this,
								"Event added successfully", Toast.LENGTH_LONG)
								.show();
						// On success the activity starts a fresh copy of itself with a blank form
						// and finishes the current one.
						startActivity(new Intent(AddEvent.this, AddEvent.class));
						finish();
					} else {
						Toast.makeText(AddEvent.this,
								"Event addition Failed", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddEvent.this, "Event addition Failed",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(AddEvent.this, "Event addition Failed",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
