/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: an interstitial that takes its
 * unit id and request but never has an ad loaded, so show is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false, whereas the SDK returns true once loaded.
		return false;
	}

	public void show() {
	}
}
