/*
 * Click handler that forwards every click on its view to the owning activity, which shows the
 * custom icon dialog; both fields hold that same activity.
 */
package avalon.smarttouch.touchcontrol;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
	TCMainActivity activity;
	final TCMainActivity ownerActivity;
	
	ActionClickListener(TCMainActivity ownerActivity)
	{
		this.ownerActivity = ownerActivity;
		this.activity = ownerActivity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.showCustomIconDialog();
	}
	
	
}
