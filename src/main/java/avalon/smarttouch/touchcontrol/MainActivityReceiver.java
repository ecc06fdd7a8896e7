/*
 * Handles the two broadcast actions that TCMainActivity registers it for. One opens the gallery
 * picker with request code 169, which TCMainActivity.onActivityResult matches to import the chosen
 * image. The other tells the custom-icon dialog to refresh its icon.
 */
package avalon.smarttouch.touchcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

class MainActivityReceiver extends BroadcastReceiver {

	final TCMainActivity activity;
	final TCMainActivity owner;

	MainActivityReceiver(TCMainActivity activity, TCMainActivity owner) {
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("get_image_resource_from_gallery")) {

			Intent in = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			owner.startActivityForResult(in, 169);

		}
		
		if(intent.getAction().equals("ready_to_update_custom_icon")){
			
			owner.customIconDialog.setCustomIcon();
		}
	}
	
}
