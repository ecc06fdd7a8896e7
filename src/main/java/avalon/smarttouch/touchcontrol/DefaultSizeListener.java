/*
 * Switches the button between the default size and a user-chosen one: checking saves and
 * broadcasts size 25 and disables the size seek bar, unchecking only re-enables it.
 */
package avalon.smarttouch.touchcontrol;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class DefaultSizeListener implements CompoundButton.OnCheckedChangeListener
{
    TouchAdjustDialog dialog;
    DefaultSizeListener(TouchAdjustDialog dialog)
    {
        this.dialog=dialog;
    }
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        SharedPreferences.Editor editor = dialog.sp.edit();
        editor.putBoolean("isDefaultSize", isChecked);
        editor.commit();
        if(isChecked) {
            dialog.size_skbar.setProgress(25);
            dialog.saveIntPref("button_size",25);
            // Key 0 selects button_size in the broadcast.
            dialog.sendSizeAlphaChanged(0,25);
        }
        dialog.size_skbar.setEnabled(!isChecked);
    }
}
