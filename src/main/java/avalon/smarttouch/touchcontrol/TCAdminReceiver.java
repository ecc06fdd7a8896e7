package avalon.smarttouch.touchcontrol;

import android.app.admin.DeviceAdminReceiver;

/**
 * SmartTouchService checks isAdminActive on this class before calling lockNow.
 */
public class TCAdminReceiver extends DeviceAdminReceiver {
	
	// Device admin component used to lock the screen.
}
