/*
 * Runnable that, when run, asks the accessibility service to open the recent-apps screen; as a
 * Runnable it can be posted to a handler.
 */
package avalon.smarttouch.touchcontrol;

import android.accessibilityservice.AccessibilityService;

class RecentsRunnable implements Runnable
{
    SmartTouchService self;
    RecentsRunnable(SmartTouchService self)
    {
        this.self=self;
    }
    @Override
    public void run()
    {
        self.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
    }
}
