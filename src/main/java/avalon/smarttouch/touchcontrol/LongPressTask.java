package avalon.smarttouch.touchcontrol;

class LongPressTask implements Runnable
{
	final FloatingButton button;
	final FloatingButton ownerButton;
	
	LongPressTask(FloatingButton ownerButton, FloatingButton button)
	{
		this.ownerButton = ownerButton;
		this.button = button;
	}
	
	/**
	 * Runs 500 ms after ACTION_DOWN if the finger is still down.
	 */
	@Override
	public void run() {
		
		//long press mapped to moving the floating button
		if ( button.service.longPressAction.equals("move_position") )
		{
			button.service.performAction(button.service.longPressAction);
			button.updateLayoutPosition();
		}
		//the button has been dragged: unlock it for moving
		//instead of performing the mapped long press action
		else if ( button.hasDragged() )
		{
			button.positionLocked = false;
			//move it to the touched location
			button.updateLayoutPosition();
		}
		else button.service.performAction(button.service.longPressAction);
		
		button.handler.removeCallbacks( button.longPressTask );
		// Tells ACTION_UP and SingleTapTask not to fire the single click action afterwards.
		button.longPressFired = true;
		// Clears any counted taps, so a pending SingleTapTask does nothing but reset.
		button.tapCount = 0;
	}
	
}
