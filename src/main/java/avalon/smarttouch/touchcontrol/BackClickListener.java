/*
 * Routes a tap on the privacy screen's back image to the activity's own back handling, which
 * closes that screen.
 */
package avalon.smarttouch.touchcontrol;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final TCPrivacyPolicyActivity activity;

	BackClickListener(TCPrivacyPolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.onBackPressed();
	}

}
