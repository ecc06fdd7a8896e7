/*
 * Positive-button handler for TCMainActivity's long-press notice; its click does nothing, so
 * pressing the button only dismisses the dialog.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class LongPressNoticeListener implements DialogInterface.OnClickListener {

	final TCMainActivity activity;
	final TCMainActivity owner;
	
	LongPressNoticeListener(TCMainActivity activity, TCMainActivity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
