/*
 * Preference click listener that calls showLongPressNotice on the TCMainActivity given at
 * construction; both fields point to that one activity, and the activity field is the one the
 * click uses.
 */
package avalon.smarttouch.touchcontrol;

import android.preference.Preference;

/**
 * Shows the long press notice on click.
 */
class LongPressPreferenceListener implements Preference.OnPreferenceClickListener
{
	TCMainActivity activity;
	final TCMainActivity ownerActivity;
	
	LongPressPreferenceListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showLongPressNotice();
		// Returning false keeps the preference's default click handling.
		return false;
	}
	
}
