/*
 * Switches the floating button between the default opacity and a user-chosen one, persisting the
 * choice and locking the alpha seek bar while the default is in use.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class DefaultAlphaListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    DefaultAlphaListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
    {

        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isDefaultAlpha", isChecked);
        editor.commit();
        if(isChecked)
        {
            // Checking restores 255; unchecking keeps the current value and only re-enables the
            // bar.
            dialog.alpha_skbar.setProgress(255);
            dialog.saveIntPref("button_alpha",255);
            dialog.sendSizeAlphaChanged(1,255);
        }
        dialog.alpha_skbar.setEnabled(!isChecked);
    }
}
