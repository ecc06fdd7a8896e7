/*
 * Negative-button handler for the overlay-permission dialog: it finishes TCMainActivity, so
 * declining to grant the draw-over-apps permission closes the settings screen.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnClickListener {

	final TCMainActivity activity;
	final TCMainActivity owner;
	
	ExitOnCancelListener(TCMainActivity activity, TCMainActivity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}

}
