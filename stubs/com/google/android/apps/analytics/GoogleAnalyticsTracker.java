/*
 * Stand-in for the analytics service's tracker, which is not rebuilt here. It has only the members
 * that the app calls, and each of them writes its call to the log; nothing is sent anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "startNewSession " + accountId + " " + dispatchPeriod);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + " / " + action + " / " + label + " / " + value);
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
