package avalon.smarttouch.touchcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class SmartTouchReceiver extends BroadcastReceiver
{
	/**
	 * service and touchService are set from separate arguments; every branch below works only
	 * through touchService.
	 */
	final SmartTouchService service;
	final SmartTouchService touchService;
	
	SmartTouchReceiver(SmartTouchService ownerService, SmartTouchService touchService)
	{
		service = ownerService;
		this.touchService = touchService;
	}
	
	/**
	 * The action strings are compared independently, so an intent runs every branch whose action
	 * it matches. A null action would throw on the first equals call.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
    {
		//make floating button visible again
		if (intent.getAction().equals("show_float_button_again"))
		{
			// The receiver can get this broadcast before the button exists, so a missing button is
			// skipped.
			if ( touchService.floatButton != null )
				touchService.floatButton.setVisibility(View.VISIBLE);
		}
		
		//when gesture mapped functions changed in settings
		if ( intent.getAction().equals("action_jian_gesture_function_changed") )
		{
			String compKey = intent.getStringExtra("key_changed");
			String newVal = intent.getStringExtra("key_new_value");
			
			touchService.applyActionPreference(compKey, newVal);
		}
		
		//if these settings changed, update them accordingly
		if ( intent.getAction().equals("action_adj_dialog_setting_changed") )
		{
			final String key = intent.getStringExtra("key_changed");
			// A missing extra arrives as false and is applied as a real value.
			final boolean newVal = intent.getBooleanExtra("key_new_value", false);
			
			touchService.applyBooleanPreference(key, newVal);
		}
		
		//if icon size or alpha has been changed by user, update floating button
		if ( intent.getAction().equals("action_icon_size_alpha_changed") )
		{
			String controlKey = intent.getStringExtra("key_changed");
			// A missing extra arrives as 0 and is passed on as the new size or alpha.
			final int newVal = intent.getIntExtra("key_new_value", 0);
			
			touchService.applyIntPreference(controlKey, newVal);
		}
		
		// floatButton is used without a null check here, so the button must already exist when
		// this broadcast arrives.
		if ( intent.getAction().equals("update_button_icon") )
		{	
			//if custom floating button icon has been changed by the user, update the floating button icon
			if ( touchService.prefs.getBoolean("isCustomIconUsed", false) == true )
				touchService.floatButton.setImageDrawable(IconManager.getInstance().loadCustomIcon(touchService.getApplicationContext()));
			else
			{
				//if button icon resource has been changed by user, update  the floating button
				touchService.floatButton.setImageResource(IconManager.getInstance().getIconResource(touchService.prefs.getString("cur_def_icon", "icon0")));	
			}
		}
		
		// Always-on is switched off only when it was on; a screen-off with the flag clear changes
		// nothing.
		if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && touchService.screenAlwaysOn )
		{
			touchService.setScreenAlwaysOn(false);
		}
		
		// The home package list is rebuilt on every install so it takes newly added packages into
		// account.
		if ( intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			touchService.homePackages = touchService.getHomePackages(touchService.getApplicationContext());
    }
}
