package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

/**
 * handle user's response in a dialog/alert,
 * the dialog is used to confirm user the to-be-done action
 */
class AccessibilityCancelListener implements DialogInterface.OnClickListener {

	final TCMainActivity activity;
	final TCMainActivity owner;
	
	AccessibilityCancelListener(TCMainActivity activity, TCMainActivity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // switch main toggle back to the correct state
        owner.sw_all.setChecked(owner.isAccessibilityServiceEnabled(owner.getApplicationContext()));
	}

}
