/*
 * Enables the vibration-length seek bar only while haptic feedback is checked, broadcasts the new
 * state and persists it under isVibrateEnabled, matching the enabled state set when the dialog is
 * built.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class HapticFeedbackListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    HapticFeedbackListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        dialog.vibrate_skbar.setEnabled(isChecked);
        dialog.sendSettingChanged(dialog.haptic_feedback);
        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isVibrateEnabled", isChecked);
        editor.commit();
    }
}
