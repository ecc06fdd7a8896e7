/*
 * Wraps a SmartTouchService so its hideQuickSettings call can run later from anything that takes a
 * Runnable.
 */
package avalon.smarttouch.touchcontrol;

/**
 * Runnable form of hideQuickSettings, so it can be posted to a Handler.
 */
class HideQuickSettingsRunnable implements Runnable
{
    SmartTouchService self;
    HideQuickSettingsRunnable(SmartTouchService self)
    {
        this.self=self;
    }
    public void run()
    {
        self.hideQuickSettings();
    }
}
