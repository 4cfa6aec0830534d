/*
 * Sends one form-encoded POST over HttpURLConnection and returns the whole response body decoded
 * as UTF-8 text.
 */
package com.appdupe.flamer.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequest {

	/**
	 * Posts the pairs form-encoded in UTF-8 and returns the response body.
	 */
	public String postData(String url, List<NameValuePair> nameValuePairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			// The separator goes before every pair but the first, giving a=1&b=2.
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are URL-encoded so that & and = inside them stay data; a null value
			// is sent as an empty value.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Reading the response completes the request; an HTTP error status makes
			// getInputStream throw IOException, which reaches the caller.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike, so the connection is released either way.
			connection.disconnect();
		}
	}
}
