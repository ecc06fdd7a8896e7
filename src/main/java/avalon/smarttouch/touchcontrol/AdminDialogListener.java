/*
 * Dialog button handler that closes the dialog. If this app is not yet an active device admin, it
 * then asks the activity to request admin rights.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class AdminDialogListener implements DialogInterface.OnClickListener
{
 TCMainActivity activity;
 final TCMainActivity ownerActivity;
 
 AdminDialogListener(TCMainActivity ownerActivity)
 {
	 this.ownerActivity = ownerActivity;
	 this.activity = ownerActivity;
 }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		//activate device admin
		if (!activity.DPM.isAdminActive(activity.adminName))
			activity.addDeviceAdmin();
	}
	
}
