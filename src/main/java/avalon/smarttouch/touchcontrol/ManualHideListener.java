/*
 * Broadcasts the manual-hide checkbox change through the adjust dialog and persists it under
 * isManualHideEnabled with a synchronous commit, so the stored value is written before the handler
 * returns.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ManualHideListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    ManualHideListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        dialog.sendSettingChanged(dialog.manual_hide);
        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isManualHideEnabled", isChecked);
        editor.commit();
    }
}
