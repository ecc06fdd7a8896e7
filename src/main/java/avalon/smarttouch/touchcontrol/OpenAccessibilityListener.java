/*
 * Dialog button handler that opens the system Accessibility settings screen from the owning
 * activity. There the user can turn the app's accessibility service on or off.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenAccessibilityListener implements DialogInterface.OnClickListener
{
	TCMainActivity activity;
	final TCMainActivity ownerActivity;
	OpenAccessibilityListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
	}
	
}
