/*
 * Switch handler that keeps the service toggle in step with the accessibility service. Switching
 * on while the service is disabled, or off while it is enabled, asks the activity to show the
 * accessibility dialog with the matching flag.
 */
package avalon.smarttouch.touchcontrol;

import android.widget.CompoundButton;

class ServiceToggleListener implements CompoundButton.OnCheckedChangeListener
{
	TCMainActivity activity;
	final TCMainActivity ownerActivity;
	
	ServiceToggleListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ( isChecked == true )
		{
			//check if accessibility is on, otherwise show the dialog 
			if ( !activity.isAccessibilityServiceEnabled(activity.getApplicationContext()) )
				activity.showAccessibilityDialog( true );
		}
		else
		{
			if ( activity.isAccessibilityServiceEnabled(activity.getApplicationContext()) )
				activity.showAccessibilityDialog( false );
		}
	}	
}
