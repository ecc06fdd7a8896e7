/*
 * Click listener that, whenever its preference is clicked, calls showDoubleClickWarning on the
 * TCMainActivity passed to its constructor; both fields hold that same activity.
 */
package avalon.smarttouch.touchcontrol;

import android.preference.Preference;

/**
 * Shows the double click warning on click.
 */
class DoubleClickPreferenceListener implements Preference.OnPreferenceClickListener
{
	final TCMainActivity activity;
	final TCMainActivity ownerActivity;
	
	DoubleClickPreferenceListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		activity.showDoubleClickWarning();
		// Returning false lets the preference still run its normal click behaviour.
		return false;
	}
	
}
