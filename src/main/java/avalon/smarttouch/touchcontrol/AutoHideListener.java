/*
 * Persists the auto-hide checkbox state under isAutoHideEnabled and broadcasts the change through
 * the shared adjust dialog, so the rest of the app sees it at once.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class AutoHideListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    AutoHideListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        dialog.sendSettingChanged(dialog.auto_hide);
        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isAutoHideEnabled", isChecked);
        editor.commit();
    }
}
