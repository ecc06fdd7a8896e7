package avalon.smarttouch.touchcontrol;

import android.content.res.Configuration;

class PositionRestoreTask implements Runnable
{
	final FloatingButton button;
	final FloatingButton ownerButton;
	PositionRestoreTask(FloatingButton ownerButton, FloatingButton button)
	{
		this.ownerButton = ownerButton;
		this.button = button;
	}

	/**
	 * Reads the same keys saveLayoutPosition writes. With nothing saved, the button goes to the
	 * place it was created at: x = screen width, y centring the button on the screen.
	 */
	@Override
	public void run()
	{
        // Non-portrait orientations read the landscape keys, as they were saved.
        if ( button.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
        {
        	button.layoutParams.x = button.preferences.getInt("layout_x_port", button.service.screenWidth);
        	button.layoutParams.y = button.preferences.getInt("layout_y_port", (button.service.screenHeight - button.layoutParams.height)/2);
        }
        else
        {
        	button.layoutParams.x = button.preferences.getInt("layout_x_land", button.service.screenWidth);
        	button.layoutParams.y = button.preferences.getInt("layout_y_land", (button.service.screenHeight - button.layoutParams.height)/2);
        }
        
        // Applied to the existing view so the button jumps back without being re-added.
        button.windowManager.updateViewLayout(button, button.layoutParams);
        button.handler.removeCallbacks( button.restorePositionTask);
	}
	
}
