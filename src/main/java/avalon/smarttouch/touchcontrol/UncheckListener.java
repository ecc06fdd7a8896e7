/*
 * Dialog button handler that sets the activity's lock switch back to unchecked.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class UncheckListener implements DialogInterface.OnClickListener
{
 TCMainActivity activity;
 final TCMainActivity ownerActivity;
 
 UncheckListener(TCMainActivity ownerActivity)
 {
	 this.ownerActivity = ownerActivity ;
	 this.activity = ownerActivity ;
 }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sw_lock.setChecked(false);
	}
	
}
