/*
 * OK handler for the temporary-move tip alert; the empty body means OK only dismisses it.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class TempMoveTipOkListener implements DialogInterface.OnClickListener
{
    TouchAdjustDialog dialog;
    TempMoveTipOkListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onClick(DialogInterface dialog,int which)
    {}
}
