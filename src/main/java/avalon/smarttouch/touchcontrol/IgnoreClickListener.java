/*
 * Dialog button handler with an empty body. Clicking it changes nothing beyond the dialog's own
 * button behavior.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener
{
 TCMainActivity activity;
 final TCMainActivity ownerActivity;
 
 IgnoreClickListener(TCMainActivity ownerActivity)
 {
	 this.ownerActivity = ownerActivity;
	 this.activity = ownerActivity;
 }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
}
