package avalon.smarttouch.touchcontrol;

import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Shows a popup menu anchored on the start screen's privacy image and built from the privacy menu
 * resource; PrivacyMenuItemListener handles item taps and reaches the activity through this
 * listener.
 */
class PrivacyIconClickListener implements View.OnClickListener {

	final TCStartActivity activity;

	PrivacyIconClickListener(TCStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PopupMenu pm = new PopupMenu(activity, activity.privacyButton);
		pm.getMenuInflater().inflate(R.menu.privacy, pm.getMenu());
		pm.setOnMenuItemClickListener(new PrivacyMenuItemListener(this));
		pm.show();

	}

}
