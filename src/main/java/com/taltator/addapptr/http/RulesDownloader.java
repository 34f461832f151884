package com.taltator.addapptr.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.module.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the ad rules: one request at a time off the main thread, until one has been answered
 * in this run. The answer is handed to the listener on the main thread.
 */
public class RulesDownloader {
	/**
	 * The rules url is a setting: the system property aatkit.rulesUrl, else this default.
	 */
	private static final String DEFAULT_RULES_URL = "http://localhost:8520/rules";

	public interface Listener {
		void onRulesDownloaded(String rules);

		void onUnknownBundleId();
	}

	private final AdRequestParams requestParams;
	private final Listener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Both flags are read and written only on the main thread. The worker hands its result back
	 * through mainHandler.
	 */
	private boolean downloading;
	private boolean answered;

	public RulesDownloader(AdRequestParams requestParams, Listener listener) {
		this.requestParams = requestParams;
		this.listener = listener;
	}

	/**
	 * Starts a download unless one is running or one was answered already; a failed one is tried
	 * again on the next call.
	 */
	public void downloadIfNeeded() {
		// Answered means a 200 or a 404. Other codes and IO errors leave it false, so the next
		// call tries again.
		if (downloading || answered) {
			return;
		}
		downloading = true;
		// The system property is read on each call, so it can change between tries. The bundle id
		// is form-encoded, so a space becomes +.
		String url = System.getProperty("aatkit.rulesUrl", DEFAULT_RULES_URL) + "?bundleId=" + encode(requestParams.getBundleId());
		if (requestParams.getTestId() != null) {
			url += "&testId=" + encode(requestParams.getTestId());
		}
		final String rulesUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 marks an IO failure that is already logged, so handleAnswer does not log it
				// twice.
				int responseCode = -1;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(rulesUrl).openConnection();
					responseCode = connection.getResponseCode();
					// Only a 200 body is read. Other codes reach handleAnswer without one.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						body = read(connection.getInputStream());
					}
					connection.disconnect();
				} catch (IOException e) {
					if (Logger.isLoggable(Log.WARN)) {
						Logger.w(RulesDownloader.this, "Rules download from " + rulesUrl + " failed: " + e);
					}
				}
				final int code = responseCode;
				final String rules = body;
				// Posted back to the main thread, so listener calls and flag changes never race
				// the caller.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handleAnswer(code, rules);
					}
				});
			}
		}).start();
	}

	private void handleAnswer(int responseCode, String rules) {
		downloading = false;
		if (responseCode == HttpURLConnection.HTTP_OK) {
			answered = true;
			// The rules are handed on as text. Parse errors are the listener's to handle.
			listener.onRulesDownloaded(rules);
		} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
			answered = true;
			listener.onUnknownBundleId();
		} else if (responseCode != -1 && Logger.isLoggable(Log.WARN)) {
			Logger.w(this, "Rules download answered " + responseCode + ", trying again on the next resume.");
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		// Decoded as UTF-8, whatever charset the server states.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
