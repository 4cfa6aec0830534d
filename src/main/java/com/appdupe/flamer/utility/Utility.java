/*
 * Shows one app-wide, non-cancelable progress dialog held in a static field. It also encodes
 * bitmaps as Base64 JPEG text and copies the bytes at a URL into a file.
 */
package com.appdupe.flamer.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utility {
	/**
	 * Holds at most one dialog: showProcess closes the previous one first, and the field keeps the
	 * dialog, and with it its Context, until closeprocess clears it.
	 */
	private static ProgressDialog progressDialog;

	public static void showProcess(Context context, String msg) {
		closeprocess(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeprocess(Context context) {
		// dismiss runs only while the dialog is showing, but the field is cleared in every case.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * The bitmap as a JPEG, Base64 encoded.
	 */
	public static String getBase64String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100; NO_WRAP keeps the Base64 text on one line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Downloads the picture at url into file.
	 */
	public static void addBitmapToSdCardFromURL(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			// Both streams close even when a read or write fails, in which case the file keeps
			// whatever had been written.
			out.close();
			in.close();
		}
	}
}
