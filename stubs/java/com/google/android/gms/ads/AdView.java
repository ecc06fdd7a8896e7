/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a banner that inflates from
 * XML and, once asked to load, shows a plain placeholder where the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Only sets text, whereas the SDK banner requests an ad.
		setText("Ad");
	}
}
