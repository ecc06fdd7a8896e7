/*
 * Dialog click listener that, for any button, opens the system overlay permission screen for this
 * app; it builds the package URI from the owner activity and starts the screen from it, so the
 * owner must still be alive when the dialog is answered.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class OverlaySettingsListener implements DialogInterface.OnClickListener {

	final TCMainActivity activity;
	final TCMainActivity owner;

	OverlaySettingsListener(TCMainActivity activity, TCMainActivity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the system screen where the user lets this package draw over other apps.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + owner.getPackageName()));
		owner.startActivity(intent);
	}
}
