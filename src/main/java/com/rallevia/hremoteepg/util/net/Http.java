/*
 * Sends one HTTP request described by an HttpParameter on a new thread. post sends param1 as a
 * JSON body and get sends none; both append param2 as an encoded query string. The whole response
 * is read into memory as UTF-8 text while progress is reported. Exactly one of onNetFinished or
 * onNetError then reaches the listener. All callbacks run on the worker thread, so listeners must
 * hand any UI work to the main thread themselves.
 */
package com.rallevia.hremoteepg.util.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one request on its own thread and reports to the listener on that thread.
 */
public class Http {
	public interface NetActionListener {
		void onNetProgressChanged(float progress, HttpParameter parameter);

		void onNetFinished(String body, HttpParameter parameter);

		void onNetError(String message, HttpParameter parameter);
	}

	private final HttpParameter parameter;

	public Http(HttpParameter parameter) {
		this.parameter = parameter;
	}

	public void get() {
		start(null);
	}

	public void post() {
		// A null param1 becomes an empty body, because a non-null body is what selects POST in
		// request.
		start(parameter.param1 == null ? "" : parameter.param1);
	}

	private void start(final String body) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(body);
			}
		}).start();
	}

	private void request(String body) {
		String result = null;
		String error = null;
		try {
			StringBuilder url = new StringBuilder(parameter.url);
			if (parameter.param2 != null && !parameter.param2.isEmpty()) {
				char sep = '?';
				for (Map.Entry<String, String> e : parameter.param2.entrySet()) {
					// For example, {q: "a b"} on a base url u gives u?q=a+b, and any later keys
					// are joined with &.
					url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					sep = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				// A non-200 status reaches the listener as onNetError, with text such as
				// java.io.IOException: HTTP 404.
				throw new java.io.IOException("HTTP " + code);
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				data.write(buf, 0, n);
				if (length > 0 && parameter.listener != null) {
					// Progress is a fraction, not a percentage: 2048 of 8192 bytes reports 0.25.
					// No progress is reported when the server sends no length.
					parameter.listener.onNetProgressChanged((float) data.size() / length, parameter);
				}
			}
			in.close();
			conn.disconnect();
			result = data.toString("UTF-8");
		} catch (Exception e) {
			error = e.toString();
		}
		// Without a listener, the outcome is dropped.
		if (parameter.listener == null) {
			return;
		}
		if (error != null) {
			parameter.listener.onNetError(error, parameter);
		} else {
			parameter.listener.onNetFinished(result, parameter);
		}
	}
}
