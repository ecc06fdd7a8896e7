/*
 * Opens the main settings screen from the start image only when storage permissions are already
 * held; otherwise the request is raised and TCStartActivity's permission callback opens the screen
 * once both are granted.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Intent;
import android.view.View;

class StartClickListener implements View.OnClickListener {

	final TCStartActivity activity;

	StartClickListener(TCStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		Intent mainIntent = new Intent(activity, TCMainActivity.class);

		if (activity.requestStoragePermissions()) {
			activity.startActivity(mainIntent);
		}
	}

}
