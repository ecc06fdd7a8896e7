/*
 * Dialog button handler whose onClick does nothing. It is for buttons that should only close or
 * leave the dialog as it is.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	TCMainActivity activity;
	final TCMainActivity ownerActivity;
	NoOpClickListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
