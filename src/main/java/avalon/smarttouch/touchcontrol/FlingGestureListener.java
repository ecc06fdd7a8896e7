package avalon.smarttouch.touchcontrol;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
    SmartTouchService self;
    FlingGestureListener(SmartTouchService self)
    {
        this.self=self;
    }
    @Override
    public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY)
    {
        // Flings act only while the button position is locked.
        if(self.floatButton.getPositionLocked())
        {
            float up=e1.getY() - e2.getY();
            float down=e2.getY() - e1.getY();
            float left=e1.getX() - e2.getX();
            float right=e2.getX() - e1.getX();
            // Distances are in pixels; exactly 50 does nothing. Up to midY runs the swipe action,
            // beyond it hides the button when manual hide is on. With midY 600, up 300 swipes and
            // up 700 hides. At most one branch fires per fling.
            if(up > 50 && up <= self.midY && Math.abs(left) < up)
                self.performAction(self.swapUpAction);
            // ensure that the horizontal distance < vertical distance
            if(up > self.midY && Math.abs(left) < up && self.manualHideEnabled)
                self.showHiddenNotification(1);
            if(down > 50 && down <= self.midY && Math.abs(left) < down)
                self.performAction(self.swapDownAction);
            if(down > self.midY && Math.abs(left) < down && self.manualHideEnabled)
                self.showHiddenNotification(1);
            if(left > 50 && Math.abs(up) < left)
                self.performAction(self.swapLeftAction);
            if(right > 50 && Math.abs(up) < right)
                self.performAction(self.swapRightAction);
        }
        // SimpleOnGestureListener returns false here, so the fling is not reported as consumed.
        return super.onFling(e1,e2,velocityX,velocityY);
    }
}
