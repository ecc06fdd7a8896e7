/*
 * Handles taps on the quick-settings panel icons, choosing the action by view id. Each branch
 * reads state from the shared SmartTouchService (ringerMode, screenAlwaysOn and the Wi-Fi,
 * Bluetooth and rotation queries), changes the matching system setting and updates the tapped
 * ImageView's icon. The ringer branch does not call hideQuickSettings; it cancels and re-posts
 * hideTask instead, while every other branch calls hideQuickSettings first. Ids not listed fall
 * through the switch with no effect.
 */
package avalon.smarttouch.touchcontrol;

import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

class ControlPanelClickListener implements View.OnClickListener
{
    /**
     * Service that owns the shared panel state, the handler and the system actions used by every
     * branch.
     */
    SmartTouchService self;
    ControlPanelClickListener(SmartTouchService self)
    {
        this.self=self;
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_ringmode:
                // Cancel any pending hideTask first, so repeated ringer taps restart the 3000 ms
                // delay instead of stacking several posts.
                self.handler.removeCallbacks(self.hideTask);
                // Cycles normal to vibrate to silent and back to normal; ringerMode is updated
                // alongside the system call so the next tap steps on from the new mode. A value
                // outside these three changes nothing but still reschedules hideTask.
                if( self.ringerMode == AudioManager.RINGER_MODE_NORMAL)
                {
                    AudioManager audioManager=(AudioManager)self.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    self.ringerMode=AudioManager.RINGER_MODE_VIBRATE;
                    ((ImageView)v).setImageResource(R.drawable.ic_qs_ringmode_vibrate);
                }
                else if(self.ringerMode == AudioManager.RINGER_MODE_VIBRATE)
                {
                    AudioManager audioManager=(AudioManager)self.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    self.ringerMode=AudioManager.RINGER_MODE_SILENT;
                    ((ImageView)v).setImageResource(R.drawable.ic_qs_ringmode_silent);
                }
                else if(self.ringerMode == AudioManager.RINGER_MODE_SILENT)
                {
                    AudioManager audioManager=(AudioManager)self.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    self.ringerMode=AudioManager.RINGER_MODE_NORMAL;
                    ((ImageView)v).setImageResource(R.drawable.ic_qs_ringmode_normal);
                }
                self.handler.postDelayed(self.hideTask, 3000);
                break;
            case R.id.iv_wifi:
                self.hideQuickSettings();
                ((ImageView)v).setImageResource(self.isWifiEnabled()?R.drawable.ic_qs_wifi_on:R.drawable.ic_qs_wifi_off);
                // isWifiEnabled is read before setWifiEnabled runs, so the toast names the change
                // about to happen: closing when Wi-Fi is on.
                Toast.makeText(self.getApplicationContext(),self.isWifiEnabled()?R.string.wifi_closing:R.string.wifi_opening,Toast.LENGTH_SHORT).show();
                WifiManager wifiManager = (WifiManager) self.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Requests the inverse of the current Wi-Fi state.
                wifiManager.setWifiEnabled(self.isWifiEnabled() ? false : true);
                break;
            case R.id.iv_bluetooth:
                self.hideQuickSettings();
                ((ImageView)v).setImageResource(self.isBluetoothEnabled()?R.drawable.ic_qs_bluetooth_on:R.drawable.ic_qs_bluetooth_off);
                // As with Wi-Fi, state is read before the adapter call, so the toast names the
                // pending change: bluetooth_closing when Bluetooth is on.
                Toast.makeText(self.getApplicationContext(),self.isBluetoothEnabled()?R.string.bluetooth_closing:R.string.bluetooth_opening,Toast.LENGTH_SHORT).show();
                // enable and disable on the default adapter start the change asynchronously, so
                // the adapter can still report the old state right after this call.
                if(self.isBluetoothEnabled())
                    BluetoothAdapter.getDefaultAdapter().disable();
                else BluetoothAdapter.getDefaultAdapter().enable();
                break;
            case R.id.iv_orientation:
                self.hideQuickSettings();
                // Before API 23 (M) the system rotation setting is written directly; from M on,
                // writing needs the user-granted access checked by canWrite, and without it the
                // user gets a toast and is sent to requestWriteSettings with nothing changed.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    ((ImageView)v).setImageResource(self.isAutoRotateEnabled() ? R.drawable.ic_qs_rotation_on : R.drawable.ic_qs_rotation_locked);
                    Toast.makeText(self.getApplicationContext(), self.isAutoRotateEnabled() ? R.string.auto_rotation_disabled : R.string.auto_rotation_enabled, Toast.LENGTH_SHORT).show();
                    // Writes the opposite of the current value: 0 locks rotation when auto-rotate
                    // is on, 1 enables it when off; the toast above is read before this write, so
                    // it names the new mode.
                    Settings.System.putInt(self.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, self.isAutoRotateEnabled() ? 0 : 1);
                }
                else if (Settings.System.canWrite(self.getApplicationContext()))
                {
                    ((ImageView) v).setImageResource(self.isAutoRotateEnabled() ? R.drawable.ic_qs_rotation_on : R.drawable.ic_qs_rotation_locked);
                    Toast.makeText(self.getApplicationContext(), self.isAutoRotateEnabled() ? R.string.auto_rotation_disabled : R.string.auto_rotation_enabled, Toast.LENGTH_SHORT).show();
                    Settings.System.putInt(self.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, self.isAutoRotateEnabled() ? 0 : 1);
                }
                else {
                    Toast.makeText(self.getApplicationContext(), R.string.grant_write_setting_permission, Toast.LENGTH_SHORT).show();
                    self.requestWriteSettings();
                }
                break;

            case R.id.iv_volume:
                self.hideQuickSettings();
                self.showVolumeUi();
                break;

            case R.id.iv_screen:
                self.hideQuickSettings();
                // The icon is chosen from screenAlwaysOn as read after setScreenAlwaysOn returns.
                self.setScreenAlwaysOn(self.screenAlwaysOn?false:true);
                ((ImageView)v).setImageResource(self.screenAlwaysOn?R.drawable.ic_qs_screen_always_on:R.drawable.ic_qs_screen_always_on_off);
                break;
            case R.id.iv_power:
                self.hideQuickSettings();
                // Opens the system power menu through the accessibility service's global action.
                self.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;

        }
    }
}
