/*
 * Stand-in for Google Play services' analytics entry point (com.google.android.gms.analytics),
 * which is not served whole. It only hands out trackers; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/** A tracker for a property id. */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	/** A tracker configured by an XML resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
