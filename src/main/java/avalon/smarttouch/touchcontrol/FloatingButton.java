package avalon.smarttouch.touchcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The button is a window overlay. A long press can unlock it for one drag, and taps are counted to
 * tell single from double clicks.
 */
public class FloatingButton extends ImageView implements View.OnTouchListener {

	private float downRawX, downRawY;
	private float rawX, rawY;
	private float touchOffsetX, touchOffsetY;
	private Context context;
	int tapCount = 0;
	WindowManager windowManager = null;
	WindowManager.LayoutParams layoutParams = null;
	private GestureDetector gestureDetector = null;
	SharedPreferences preferences;
	boolean positionLocked, longPressFired;
	Handler handler;
	SingleTapTask singleTapTask;
	LongPressTask longPressTask;
	PositionRestoreTask restorePositionTask;
	SmartTouchService service;
	
/////////////////////////////////////////////////////////////////////
	
	public FloatingButton(Context context, SmartTouchService service)
	{
		super(context);
		this.context = context;
		this.service = service;
		windowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = ((TCSTApplication)this.getContext().getApplicationContext()).getLayoutParams();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		handler = new Handler();
		// Starts locked: moving needs a long press first, and every ACTION_UP locks it again.
		positionLocked = true;
		singleTapTask = new SingleTapTask( this, this );
		longPressTask = new LongPressTask(this, this);
		restorePositionTask = new PositionRestoreTask(this, this);
		setOnTouchListener(this);
	}
	
	/**
	 * Keeps the finger at the same spot inside the button. Example: finger at raw x 300, touched
	 * 20 px from the left edge, gives layout x 280.
	 */
	final void updateLayoutPosition()
	{
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}
	
	private void scaleView( float scaleFactor )
	{
		this.setScaleX(scaleFactor);
		this.setScaleY(scaleFactor);	
	}
	
	private void saveLayoutPosition()
	{
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
        // Any orientation other than portrait, including undefined, is saved under the landscape
        // keys.
        if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
        {
        	prefsEditor.putInt("layout_x_port", layoutParams.x);
        	prefsEditor.putInt("layout_y_port", layoutParams.y);
        }
        else
        {
        	prefsEditor.putInt("layout_x_land", layoutParams.x);
        	prefsEditor.putInt("layout_y_land", layoutParams.y);
        }
		// commit writes synchronously, so PositionRestoreTask reads the new values right away.
		prefsEditor.commit();
	}
	
	/**
	 * The 50 px raw threshold matches the tap test in onTouch. A move of 50 px still counts as a
	 * tap, 51 px counts as a drag.
	 */
	final boolean hasDragged()
	{
		return (Math.abs(rawX - downRawX) > 50 || Math.abs(rawY - downRawY) > 50);
	}
	
	public boolean getPositionLocked()
	{
		return positionLocked;
	}

/////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			//shrink the button while pressed
			scaleView(0.85f);
			//schedule the long press check
			handler.postDelayed( longPressTask, 500 );
			// Reset on every press so an earlier long press cannot suppress this tap.
			longPressFired = false;
			
			//touch position relative to button's top-left corner
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			//current finger position on screen
			rawX = event.getRawX();
			rawY = event.getRawY();
			break;
			
		case MotionEvent.ACTION_MOVE:
			rawX = event.getRawX();
			rawY = event.getRawY();
			if ( !positionLocked )
				updateLayoutPosition();
			break;
			
		case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
			scaleView(1.0f);
			handler.removeCallbacks( longPressTask);
			
			//detect tap
			if ( positionLocked && Math.abs(event.getRawX() - downRawX) <= 50 && Math.abs(event.getRawY() - downRawY) <= 50 )
			{
				//if double click is not disabled
				if ( !service.doubleClickAction.equals("none") )
				{
					// Only the first tap schedules the check, so a second tap within 220 ms only
					// changes the count the pending task reads.
					if ( tapCount == 0 )
						handler.postDelayed( singleTapTask, 220);
					tapCount++;
					// Keeps the count at 1 or 2: a third quick tap becomes 1 again and a fourth
					// becomes 2.
					if ( tapCount % 2 == 0 )
						tapCount = 2;
					else tapCount = 1;
				}
				//if double click is disabled, perform single click action now
				else if ( !longPressFired ) //if longpress already done, then not of any use
					service.performAction(service.singleClickAction);
			}
			//button was moved: restore it later if the move is temporary, otherwise save the position
			if ( !positionLocked )
			{
				// With temporary moves the button returns to its saved position after 2 s, and
				// nothing is saved.
				if ( service.tempMoveEnabled == true )
					handler.postDelayed(restorePositionTask, 2000 );
				else
					saveLayoutPosition();
			}
			//just dragged, now lock position
			positionLocked = true;
			break;
		}
		
		// Returning true, with or without a detector, keeps the rest of the gesture (MOVE, UP)
		// coming to this listener.
		if ( gestureDetector != null )
			gestureDetector.onTouchEvent(event);
		return true;
	}
	
	public void setPositionLocked( boolean lock )
	{
		positionLocked = lock;
	}
	
	public void setSimpleOnGestureListener( GestureDetector.SimpleOnGestureListener listener )
	{
		// Replaces any earlier detector. Later touches are passed to it; onTouch consumes them
		// whatever it returns.
		gestureDetector = new GestureDetector( context, listener );
	}
}
