/*
 * OK handler for the cover-by-input tip alert; its empty body leaves dismissing the alert to the
 * dialog itself.
 */
package avalon.smarttouch.touchcontrol;

import android.content.DialogInterface;

class CoverByInputTipOkListener implements DialogInterface.OnClickListener
{
    TouchAdjustDialog dialog;
    CoverByInputTipOkListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onClick(DialogInterface dialog,int which){}
}
