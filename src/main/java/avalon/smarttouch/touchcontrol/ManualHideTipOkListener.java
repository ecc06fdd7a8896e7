/*
 * OK handler for the manual-hide tip alert; it is empty, so OK only closes the alert.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class ManualHideTipOkListener implements DialogInterface.OnClickListener
{
    TouchAdjustDialog dialog;
    ManualHideTipOkListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onClick(DialogInterface dialog,int which){}
}
