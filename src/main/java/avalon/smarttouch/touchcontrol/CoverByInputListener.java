/*
 * Broadcasts the new cover-by-input checkbox state through the adjust dialog, then persists it
 * under isCoverByInput; the broadcast carries the checked value itself, so it does not wait for
 * the commit.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class CoverByInputListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    CoverByInputListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
    {
        dialog.sendSettingChanged(dialog.cover_by_input);
        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isCoverByInput", isChecked);
        editor.commit();
    }
}
