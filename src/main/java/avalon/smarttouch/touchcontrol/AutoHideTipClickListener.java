/*
 * Opens the auto-hide explanation alert when its tip view is tapped, by delegating to the owning
 * adjust dialog.
 */
package avalon.smarttouch.touchcontrol;

import android.view.View;

class AutoHideTipClickListener implements View.OnClickListener
{
    TouchAdjustDialog dialog;
    AutoHideTipClickListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onClick(View v)
    {
        dialog.showAutoHideTip();
    }
}
