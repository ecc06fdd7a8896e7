/*
 * Long-pressing the Wi-Fi, Bluetooth or volume icon opens the matching system settings screen and
 * then hides the quick-settings panel; other icons are ignored.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class ControlPanelLongClickListener implements View.OnLongClickListener
{
    SmartTouchService self;
    ControlPanelLongClickListener(SmartTouchService self)
    {
        this.self=self;
    }
    @Override
    public boolean onLongClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_wifi:
                Intent wifi_settings=new Intent(Settings.ACTION_WIFI_SETTINGS);
                // The activity is started from the application context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed.
                wifi_settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                self.getApplicationContext().startActivity(wifi_settings);
                self.hideQuickSettings();
                break;
            case R.id.iv_bluetooth:
                Intent bluetooth_settings=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                bluetooth_settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                self.getApplicationContext().startActivity(bluetooth_settings);
                self.hideQuickSettings();
                break;

            case R.id.iv_volume:
                Intent sound_settings=new Intent(Settings.ACTION_SOUND_SETTINGS);
                sound_settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                self.getApplicationContext().startActivity(sound_settings);
                self.hideQuickSettings();
                break;
        }
        // Returning false leaves the long press unconsumed, so Android can still deliver the
        // ordinary click for the same view when the finger lifts.
        return false;
    }
}
