/*
 * Click handler for the lock switch. Checking it shows the lock permission notice. Unchecking it
 * removes this app's device-admin rights, but only when they are active.
 */
package avalon.smarttouch.touchcontrol;

import android.view.View;

class AdminToggleListener implements View.OnClickListener
{
	TCMainActivity activity;
	final TCMainActivity ownerActivity;
	AdminToggleListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}
	
	@Override
	public void onClick(View v) {
		if ( activity.sw_lock.isChecked() == true )
			activity.showLockPermissionNotice();
			
		else if ( activity.DPM.isAdminActive(activity.adminName) )
			activity.DPM.removeActiveAdmin(activity.adminName);
	}
}
