/*
 * Runs the floating button's tap action when the tap window closes: tapCount 1 means a single tap,
 * 2 means a double tap.
 */
package avalon.smarttouch.touchcontrol;

class SingleTapTask implements Runnable
{
	final FloatingButton button;
	final FloatingButton ownerButton;
	SingleTapTask(FloatingButton ownerButton, FloatingButton button)
	{
		this.ownerButton = ownerButton;
		this.button = button;
	}
	
	@Override
	public void run() 
	{
		if ( button.tapCount == 1)
		{
			// If a long press already handled this touch, the single-tap action is skipped.
			if ( !button.longPressFired )
				button.service.performAction( button.service.singleClickAction );
			button.handler.removeCallbacks(button.singleTapTask);
		}
		if ( button.tapCount == 2)
		{
			//double tap
			button.service.performAction( button.service.doubleClickAction );
			button.handler.removeCallbacks(button.singleTapTask);
		}
		button.tapCount = 0;
	}
	
}
