/*
 * Stand-in for Google Play services' analytics Tracker. It sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

	Tracker() {
	}
}
