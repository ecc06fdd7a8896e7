package avalon.smarttouch.touchcontrol;

/**
 * Runnable form of hideQuickSettings, so it can be posted to a Handler.
 */
class HideButtonRunnable implements Runnable
{
    SmartTouchService self;
    HideButtonRunnable(SmartTouchService self)
    {
        this.self=self;
    }
    public void run()
    {
        self.hideQuickSettings();
    }
}
