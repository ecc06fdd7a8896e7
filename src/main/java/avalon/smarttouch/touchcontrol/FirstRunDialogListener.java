/*
 * Dialog handler that does first-run setup only once. On Android M and later it asks for the
 * draw-over-apps permission if it is missing. It then records first_run as false, both in
 * preferences and on the activity.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

class FirstRunDialogListener implements DialogInterface.OnClickListener
{
	final TCMainActivity ownerActivity;
	final TCMainActivity activity;
	
	FirstRunDialogListener(TCMainActivity ownerActivity, TCMainActivity activity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if ( activity.firstRun )
		{
			//if OS version is greater than or equal to Marshmallow OS, ask for draw over apps permission
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
					&& !Settings.canDrawOverlays(activity.getApplicationContext()))
				activity.showOverlayPermissionDialog();
			
			// commit writes synchronously, so the flag is stored before the handler returns. Later
			// clicks skip this block.
			SharedPreferences.Editor prefsEditor = activity.prefs.edit();
			prefsEditor.putBoolean("first_run", false );
			prefsEditor.commit();
			activity.firstRun = false;
		}
	}
	
}
