/*
 * Broadcasts the temporary-move checkbox change through the adjust dialog, then persists it under
 * isTempMoveEnabled so the setting outlives the dialog.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class TempMoveListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    TempMoveListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        dialog.sendSettingChanged(dialog.temp_move);
        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isTempMoveEnabled", isChecked);
        editor.commit();
    }
}
