/*
 * Acts on the start screen's privacy popup. One item opens the privacy policy screen, one opens
 * this app's store page, and one shares a plain-text message built from the tellafriend string
 * with the package name appended.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

class PrivacyMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final PrivacyIconClickListener listener;

	PrivacyMenuItemListener(PrivacyIconClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		Intent intent;
		if (item.getItemId() == R.id.privacy) {

			intent = new Intent(listener.activity,
					TCPrivacyPolicyActivity.class);
			listener.activity.startActivity(intent);
		} else if (item.getItemId() == R.id.rateus) {
			// The market: scheme has no handler when the store app is missing, so startActivity
			// throws and a toast is shown instead.
			try {
				Intent getPlayStoreLink = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ listener.activity.getPackageName()));
				listener.activity.startActivity(getPlayStoreLink);
			} catch (Exception e) {
				Toast.makeText(listener.activity.getApplicationContext(),
						"Playstore is Not Installed...!", 2).show();
			}
		} else if (item.getItemId() == R.id.tellfriend) {

			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at:");
			// For a package named a.b, the shared text is the tellafriend string followed directly
			// by a.b, with nothing in between.
			intent.putExtra(Intent.EXTRA_TEXT, listener.activity.getResources().getString(R.string.tellafriend)+ listener.activity.getPackageName());
			intent.setType("text/plain");
			listener.activity.startActivity(Intent.createChooser(intent,
					"Share using"));

		}
		// Returning true marks every click as handled, including ids that match no branch.
		return true;
	}

}
