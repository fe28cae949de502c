/*
 * Each call makes one blocking HTTP round trip, so callers run it off the main thread, as the
 * app's AsyncTasks do. The short form is a GET with no parameters. The long form sets 15-second
 * connect and read timeouts, writes a form body for POST, reads the whole reply as UTF-8 and
 * disconnects in finally. Any failure, from a bad URL to a timeout or a status of 400 or above,
 * comes back as null rather than an exception.
 */
package com.quatavel.thedollarbusiness.android.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the publisher's web services and returns the body of the answer.
 */
public class ServiceHandler {

	public static final int GET = 1;
	public static final int POST = 2;

	public String makeServiceCall(String url, int method) {
		return makeServiceCall(url, method, null);
	}

	/**
	 * GET sends no parameters, POST sends them form-encoded. Returns null when the call
	 * fails or the server answers with an error code.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any method value other than POST, GET included, sends a plain GET and ignores the
			// params.
			if (method == POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(encode(params).getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or above, such as 404 or 500, returns null without reading the error
			// body.
			if (connection.getResponseCode() >= 400) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Null params give an empty body, so a POST through the two-argument form sends zero bytes.
	 */
	private String encode(List<NameValuePair> params) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Names and values are URL-encoded as UTF-8 and joined with &; for example
				// question "a b?" gives question=a+b%3F, and a null value becomes an empty one.
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}
}
