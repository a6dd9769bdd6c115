package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's EasyTracker, which no package registry serves. Its tracker
 * logs each view and event that the screens report instead of sending it.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
	}

	public static class Tracker {
		public void trackView(String appScreen) {
			Log.i("EasyTracker", "view " + appScreen);
		}

		public void trackEvent(String category, String action, String label, Long value) {
			Log.i("EasyTracker", "event " + category + " " + action + " " + label + " " + value);
		}
	}
}
