/*
 * Runs a form for adding a bar. The user fills in text fields, ticks crowd checkboxes, and picks
 * an image from the camera or the gallery. The picked image is decoded at reduced size,
 * base64-encoded and uploaded on a background thread. A successful upload stores the returned URL
 * in BarImageUrl. The add button checks the fields in a fixed order and passes only once that URL
 * is set. AddBarTask then posts every field, together with the Facebook id and location kept in
 * default shared preferences, and on success reopens the activity with a blank form.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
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
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBar extends Activity implements View.OnClickListener {

	private ImageView barImage;
	private EditText edtBarNm, edtBarAddress, edtBarDesc;
	private EditText edtBarEmail, edtBarPhone;
	private EditText edtBarWeb;
	
	private CheckBox gayChekbox;
	private CheckBox lesbianChekbox;
	private CheckBox transChekbox;
	private CheckBox straightChekbox;

	/**
	 * Stays empty until an upload answers with errFlag 0. It is written from the upload thread and
	 * read by the validation on the UI thread.
	 */
	private String BarImageUrl = "";
	/**
	 * Rebuilt on every add click and read later by AddBarTask.doInBackground.
	 */
	private String crowd = "";
	private ConnectionDetector cd;
	private SharedPreferences preferences;

	/**
	 * The three fields below are filled by getTempUri before the camera starts. onActivityResult
	 * reads imagePath back for a camera result and overwrites it for a gallery pick.
	 */
	private Uri imageUri;
	private String imagePath;
	private File imageFile;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int CAMERA_REQUEST_CODE = 100;
	private static final int RESULT_LOAD_IMAGE = 101;

	private AQuery aQuery;
	private ImageOptions options;
	/**
	 * Target decode width. For a 1920-pixel-wide image, resizeBitmap computes (int)(1920/480 +
	 * 0.5) = 4.
	 */
	private int mobile_width = 480;
	/**
	 * Holds the last decoded bitmap. resizeBitmap falls back to it when it is given a null path.
	 */
	private Bitmap photoBitmap;

	private static final String TAG = "AddBar";

	private TextView tvTitle;
	private Typeface topbartextviewFont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_bars);
		
		// Customize Header (TextView) font, color and size.....

		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		topbartextviewFont = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaLTStd-Light.otf");
		tvTitle.setTypeface(topbartextviewFont);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(20);
		
		// Find the initial value 

		aQuery = new AQuery(this);
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.animation = AQuery.FADE_IN;

		cd = new ConnectionDetector(this);
		// Supplies the facebookid, user_latitude and user_longitude values that AddBarTask sends.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		edtBarNm = (EditText) findViewById(R.id.edtBarNm);
		edtBarAddress = (EditText) findViewById(R.id.edtBarAddress);
		edtBarDesc = (EditText) findViewById(R.id.edtBarDesc);
		edtBarEmail = (EditText) findViewById(R.id.edtBarEmail);
		edtBarPhone = (EditText) findViewById(R.id.edtBarPhone);
		edtBarWeb = (EditText) findViewById(R.id.edtBarWeb);
		
		gayChekbox = (CheckBox) findViewById(R.id.gayChekbox);
		lesbianChekbox = (CheckBox) findViewById(R.id.lesbianChekbox);
		transChekbox = (CheckBox) findViewById(R.id.transChekbox);
		straightChekbox = (CheckBox) findViewById(R.id.straightChekbox);

		findViewById(R.id.addBarBtn).setOnClickListener(this);
		barImage = (ImageView) findViewById(R.id.barImage);
		barImage.setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_back:
			finish();
			
			break;
		
		case R.id.barImage:

			ShowDialogForChoose();
			break;

		case R.id.addBarBtn:

			/*
			 * add an asyncTask for add bars details......
			 */

			// Condition for select crowds.........
			crowd = "";
			// Boxes are read in the order gay, lesbian, straight, trans, and the checked labels
			// are joined with commas. The string stays empty only when no box is checked, which
			// the check below relies on.
			if (gayChekbox.isChecked()) {

				crowd = gayChekbox.getText().toString();

			}
			if (lesbianChekbox.isChecked()) {

				crowd = crowd + "," + lesbianChekbox.getText().toString();

			}
			if (straightChekbox.isChecked()) {

				crowd = crowd + "," + straightChekbox.getText().toString();

			}
			if (transChekbox.isChecked()) {

				crowd = crowd + "," + transChekbox.getText().toString();

			}
			// Strips the leading comma left when the first box is unchecked. For example, with
			// only the second and fourth boxes ticked, ",B,D" becomes "B,D".
			if (crowd.startsWith(",")) {
				crowd = crowd.substring(1);
			}
			if (crowd.equals("")) {

				Toast.makeText(this, "Please select crowd", Toast.LENGTH_LONG)
						.show();

			}
			
			else if (edtBarNm.getText().toString().length() == 0) {
				edtBarNm.setError("Required field");
				edtBarNm.requestFocus();
			}
			else if (edtBarAddress.getText().toString().length() == 0) {
				edtBarAddress.setError("Required field");
				edtBarAddress.requestFocus();
			}
			else if (edtBarDesc.getText().toString().length() == 0) {
				edtBarDesc.setError("Required field");
				edtBarDesc.requestFocus();
			}
			else if (edtBarEmail.getText().toString().length() == 0) {
				edtBarEmail.setError("Required field");
				edtBarEmail.requestFocus();
			}
			else if (edtBarPhone.getText().toString().length() == 0) {
				edtBarPhone.setError("Required field");
				edtBarPhone.requestFocus();
			}
			else if (edtBarWeb.getText().toString().length() == 0) {
				edtBarWeb.setError("Required field");
				edtBarWeb.requestFocus();
			}
			
			else if (BarImageUrl.length() == 0) {

				Toast.makeText(this, "Please upload bar image",
						Toast.LENGTH_LONG).show();

			}

			else {
				cd = new ConnectionDetector(AddBar.this);
				if (cd.isConnectingToInternet()) {

					// No parameters are passed, since doInBackground reads everything from the
					// fields and preferences.
					new AddBarTask().execute();
				} else {
					Toast.makeText(AddBar.this, "No internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}

			
			break;

		default:
			break;
		}
	}

	/*
	 * AsyncTask is used to add the "Bar" details to the server using keyValues....
	 */

	class AddBarTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AddBar.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			keyValuePairs.add(new KeyValuePair("bar_name", edtBarNm.getText()
					.toString().trim()));
			keyValuePairs.add(new KeyValuePair("bar_image", BarImageUrl));
			keyValuePairs.add(new KeyValuePair("bar_address", edtBarAddress
					.getText().toString().trim()));
			keyValuePairs.add(new KeyValuePair("bar_email", edtBarEmail
					.getText().toString().trim()));
			keyValuePairs.add(new KeyValuePair("bar_phone", edtBarPhone
					.getText().toString().trim()));
			keyValuePairs.add(new KeyValuePair("bar_website", edtBarWeb
					.getText().toString().trim()));
			keyValuePairs.add(new KeyValuePair("bar_description", edtBarDesc
					.getText().toString().trim()));
			keyValuePairs.add(new KeyValuePair("bar_crowd", crowd));
			keyValuePairs.add(new KeyValuePair("bar_latitude", preferences
					.getString("user_latitude", "")));
			keyValuePairs.add(new KeyValuePair("bar_logitude", preferences
					.getString("user_longitude", "")));


			HttpRequest httpRequest = new HttpRequest();
			String response = null;
			try {

				// Constant.add_bar names the endpoint, and HttpRequest.postData returns the
				// response body as a string.
				response = httpRequest.postData(Constant.add_bar,
						keyValuePairs);
				AppLog.Log(TAG, "Response : " + response);
				return response;

			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed before the result is examined, so every outcome closes it.
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject jobj = new JSONObject(result);
					// errFlag 0 means success. Any other value, or a missing or non-numeric
					// errFlag, shows the failure toast.
					if (jobj.getInt("errFlag") == 0) {
						Toast.makeText(AddBar.this, "Bar added successfully",
								Toast.LENGTH_LONG).show();
						// Starting a new AddBar and finishing this one leaves the user on an empty
						// form.
						startActivity(new Intent(AddBar.this, AddBar.class));
						finish();
					} else {
						Toast.makeText(AddBar.this, "Bar addition Failed",
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddBar.this, "Bar addition Failed",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(AddBar.this, "Bar addition Failed",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * This method is used to show a dialog to pick image from Camera or Gallery
	 */

	private void ShowDialogForChoose() {
		// The dialog's item index matches the array order: 0 opens the camera and 1 opens the
		// gallery.
		AlertDialog.Builder builder = new AlertDialog.Builder(AddBar.this)
				.setAdapter(
						new ArrayAdapter<String>(AddBar.this,
								android.R.layout.simple_list_item_1,

								new String[] { "Camera", "Gallery" }),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full image to the file prepared by
									// getTempUri. The result intent is not read for camera
									// captures, and imagePath is set as a side effect of this
									// call.
									cameraIntent.putExtra(
											android.provider.MediaStore.EXTRA_OUTPUT,
											getTempUri());
									startActivityForResult(cameraIntent,
											CAMERA_REQUEST_CODE);
								}

								else if (which == 1) {

									Intent i = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(i,
											RESULT_LOAD_IMAGE);

								}

							}
						});
		builder.create().show();
	}

	/*
	 * This method is used to create Uri for temperary photo
	 */
	private Uri getTempUri() {
		// Timestamped names of the form Camera_yyyyMMdd_HHmmss.jpg keep successive captures from
		// colliding, unless two happen within the same second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dt = sdf.format(new Date());
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/PGPlayground/", "Camera_" + dt + ".jpg");
		AppLog.Log(TAG,"New Camera Image Path:- "
				+ Environment.getExternalStorageDirectory()
				+ "/PGPlayground/Camera_" + dt + ".jpg");
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/PGPlayground");
		// mkdir creates a single folder level under external storage. The folder must exist before
		// createNewFile, whose failure is only logged.
		if (!file.exists()) {
			file.mkdir();
		}

		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// imagePath is built from the same string as imageFile, so resizeBitmap later decodes the
		// file the camera wrote.
		imagePath = Environment.getExternalStorageDirectory()
				+ "/PGPlayground/Camera_" + dt + ".jpg";

		imageUri = Uri.fromFile(imageFile);
		return imageUri;
	}
	
	/**
	 * This method is used to upload selected photo on server
	 */

	private void uploadImage(final String base64) {
		Utility.showProcess(AddBar.this, "Uploding Image..");
		AppLog.Log(TAG,"base64" + base64);

		final HttpRequest httpRequest = new HttpRequest();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new KeyValuePair("ent_userimage", base64));

		new Thread(new Runnable() {
			// Kept as fields of the Runnable so that the UI-thread Runnable created inside run()
			// can read them.
			private int errorFlag;
			private String errorMsg;

			@Override
			public void run() {
				try {
					String json = null;
					json = httpRequest.postData(Constant.upload_image,
							nameValuePairs);
					AppLog.Log(TAG,"Upload image response:" + json);
					// A response that does not parse, or lacks errMsg or errFlag, throws and is
					// handled by the catch below.
					JSONObject object = new JSONObject(json);
					errorMsg = object.getString("errMsg");
					errorFlag = object.getInt("errFlag");
					if (errorFlag == 0) {
						BarImageUrl = object.getString("imageurl");
					}
					AppLog.Log(TAG,"Answer json:" + json);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utility.closeprocess(AddBar.this);
							Toast.makeText(AddBar.this, "" + errorMsg,
									Toast.LENGTH_SHORT).show();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// A failed upload also closes the process dialog and tells the user.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utility.closeprocess(AddBar.this);
							Toast.makeText(AddBar.this, "Some Error Occured",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();


	}
	
	/*
	 * This method is used to pick the result of Image
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// bitmap stays null for a cancelled pick, a gallery result without data, or an unknown
		// request code.
		Bitmap bitmap = null;
		if (CAMERA_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
			bitmap = resizeBitmap(imagePath);
		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			imagePath = getRealPathFromURI(selectedImage);
			bitmap = resizeBitmap(imagePath);
		}
		if (resultCode == RESULT_OK) {
			// With RESULT_OK but a failed decode, an error toast appears and nothing is uploaded.
			if (bitmap == null) {
				Toast.makeText(AddBar.this, "Some Error Occured",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String base64 = Utility.getBase64String(bitmap);
			// When offline, the method returns before the preview is set. The preview is therefore
			// shown only once an upload has started.
			if (cd.isConnectingToInternet()) {
				uploadImage(base64);
			} else {
				Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
				return;
			}
			// The preview appears immediately, before the upload thread reports back.
			aQuery.id(barImage).image(bitmap);
		} else {
			AppLog.Log(TAG,"Session is close");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/* 
	 * This method is used to decode the photo scaled down to the screen width
	 */
	private Bitmap resizeBitmap(String imagePath) {
		// Decodes in two passes. The first pass reads only the dimensions to choose a sample size,
		// and the second decodes the pixels at that size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int width = 0, height = 0;
		int ratio = 1;
		if (imagePath != null) {
			BitmapFactory.decodeFile(imagePath, options);
			width = options.outWidth;
			height = options.outHeight;
		} else {
			if (photoBitmap == null) {
				return null;
			}
			width = photoBitmap.getWidth();
			height = photoBitmap.getHeight();
		}
		// Rounds width/480 to the nearest whole number. For example, 1000 gives (int)(2.08 + 0.5)
		// = 2. Any width below 240 gives 0, which is raised to 1.
		ratio = (int) (((float) width / (float) mobile_width) + 0.5f);
		if (ratio == 0) {
			ratio = 1;
		}
		if (imagePath != null) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = ratio;
			photoBitmap = BitmapFactory.decodeFile(imagePath, options);
		} else {
			// In the in-memory branch a 1000×750 bitmap with ratio 2 is scaled to 500×375.
			width = width / ratio;
			height = height / ratio;
			photoBitmap = Bitmap.createScaledBitmap(photoBitmap, width, height,
					true);
		}
		return photoBitmap;
	}
	
	/*
	 * This method is used to get the file path of a picked content Uri
	 */
	
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		// With no cursor, or no first row or DATA column, the Uri's own path is used. Otherwise
		// the path is read from the DATA column of the first row.
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			// The return value of moveToFirst is not checked. The count and column checks below
			// decide whether the cursor's value is read.
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String result = cursor.getCount() > 0 && idx >= 0 ? cursor.getString(idx)
					: contentUri.getPath();
			cursor.close();
			return result;
		}
	}
}
