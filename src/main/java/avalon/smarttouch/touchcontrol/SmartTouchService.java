/*
 * Runs as an accessibility service that shows a floating button in a system-alert window and
 * exposes performAction, which maps action names held in its fields to a global action, a home or
 * launch intent, a device-admin lock, a command for RootCommandRunner, or a quick-settings bar
 * overlaid above the button that hides itself after three seconds. The action names come from the
 * default SharedPreferences. Window-state events keep the current and previous foreground packages
 * for the last-app and close-app actions. onCreate must set up preferences, managers, layout
 * params and screen size before createFloatButton. onDestroy removes both windows before dropping
 * its references.
 */
package avalon.smarttouch.touchcontrol;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class SmartTouchService extends AccessibilityService {
	/**
	 * Exact package names that isInputMethod checks through inputMethodPackages; it also matches
	 * five name prefixes by substring, so variants sharing those prefixes need no entry here.
	 */
	private static final String[] DEFAULT_INPUT_METHOD_PACKAGES = {
			"com.iflytek.inputmethod", "com.google.android.inputmethod.pinyin",
			// Baidu input
			"com.baidu.input", "com.xinshuru.inputmethod",
			// Sogou input
			"com.sohu.inputmethod.sogou", "com.suihan.version3",
			// QQ input
			"com.tencent.qqpinyin",
			// Cootek input
			"com.cootek.smartinputv5",
			// Touchpal input
			"com.emoji.keyboard.touchpal",
			// Baidu Input For Huawei
			"com.baidu.input_huawei",
			// Yijia Baidu Input
			"com.baidu.input_yijia", "com.adamrocker.android.input.simeji",
			"com.bingime.ime", "com.komoxo.octopusime",
			"com.google.android.inputmethod.latin",
			"com.touchtype.swiftkey", "com.google.android.inputmethod.jse",
			// MI Baidu Input
			"com.baidu.input_mi",
			"com.iflytek.inputmethod.smartisan", "com.iflytek.inputmethod.google",
			// SogouMI
			"com.sohu.inputmethod.sogou.xiaomi",
			// Sogou Chuizi
			"com.sohu.inputmethod.sogou.chuizi",
			// Touchpal oem input
			"com.emoji.keyboard.touchpal.oem" };

	/**
	 * Two fifths of screenHeight, recomputed when the orientation changes; a 1920 px tall screen
	 * gives 768.
	 */
	int midY;
	/**
	 * Ringer mode read each time the quick-settings bar is built; it selects the ring-mode icon.
	 */
	int ringerMode;
	private boolean autoHideEnabled;
	boolean manualHideEnabled;
	public boolean tempMoveEnabled;
	private boolean vibrateEnabled;
	private Vibrator vibrator;

	/**
	 * Action names handed to performAction, such as "back", "none" or "lock";
	 * loadActionPreferences fills them all and applyActionPreference replaces one at a time.
	 */
	public String singleClickAction;
	public String doubleClickAction;
	public String longPressAction;
	String swapUpAction;
	String swapDownAction;
	String swapLeftAction;
	String swapRightAction;

	SharedPreferences prefs;

	private Intent homeIntent;
	/**
	 * Given to the floating button on each createFloatButton call.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new FlingGestureListener(
			this);
	/**
	 * Both listeners are attached to the quick-settings icons on every show; only the volume,
	 * Wi-Fi and Bluetooth icons get the long-click one.
	 */
	private OnClickListener clickListener = new ControlPanelClickListener(this);
	private OnLongClickListener longClickListener = new ControlPanelLongClickListener(
			this);

	private WindowManager windowManager = null;
	/**
	 * Taken from the application object in onCreate and changed in place by createFloatButton,
	 * applyIntPreference, applyBooleanPreference and setScreenAlwaysOn; changes reach the screen
	 * only through addView or updateViewLayout.
	 */
	private LayoutParams floatLayoutParams = null;
	/**
	 * Compared in onConfigurationChanged so the button is rebuilt only when the orientation
	 * changes, not on other configuration changes.
	 */
	private int lastOrientation;
	private NotificationManager notificationManager = null;

	public int screenWidth;
	public int screenHeight;

	// our floatingButton instance.
	FloatingButton floatButton = null;

	/**
	 * Inflated on the first show and reused; the same view is added to and removed from the window
	 * manager on each show and hide.
	 */
	private View quickSettingsView = null;

	private DevicePolicyManager devicePolicyManager = null;
	private ComponentName adminComponent = null;

	private RootCommandRunner shell;

	boolean screenAlwaysOn;
	/**
	 * True between showQuickSettings and hideQuickSettings; above Marshmallow, window events
	 * arriving while it is set leave the tracked packages unchanged.
	 */
	private boolean quickSettingsShown;

	private boolean coverByInput;

	/**
	 * 0 when the button was hidden by landscape auto-hide, 1 when hidden by the "hide" action;
	 * onConfigurationChanged brings the button back by itself only for 0.
	 */
	private int hideMode;

	Handler handler;
	/**
	 * Posted 3000 ms after the bar is shown and removed in hideQuickSettings, so closing the bar
	 * earlier cancels the pending run.
	 */
	Runnable hideTask;

	/**
	 * Current and previous foreground package and class, updated in onAccessibilityEvent; they
	 * stay null until the first and the second distinct packages are seen, which switchToLastApp
	 * and close_cur_app check.
	 */
	private String previousPackage;
	private String previousClass;
	private String currentPackage;
	private String currentClass;

	private SmartTouchReceiver eventReceiver;

	List<String> homePackages;

	private List<String> inputMethodPackages;

	/**
	 * Returns the package of every activity answering MAIN with the HOME category; a package with
	 * several home activities appears more than once, and the list is empty if none resolve.
	 */
	List<String> getHomePackages(Context context) {
		List<String> names = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfos = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveInfos)
			names.add(info.activityInfo.packageName);
		return names;
	}

	/**
	 * removeViewImmediate detaches the view synchronously; onDestroy calls this while
	 * windowManager is still set.
	 */
	private void removeFloatButton() {
		if (windowManager != null)
			windowManager.removeViewImmediate(floatButton);
	}

	/**
	 * Records why the button is hidden, posts an ongoing notification whose tap sends the
	 * "show_float_button_again" broadcast that onCreate registers the receiver for, turns
	 * screen-always-on off, then hides the button with GONE so it takes neither touches nor space.
	 */
	void showHiddenNotification(int hideMode) {
		this.hideMode = hideMode;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_small);
		builder.setContentTitle(getString(R.string.button_hidden_string_in_statusbar));
		builder.setContentText(getString(R.string.click_to_show_float_button));

		Intent intent = new Intent();
		intent.setAction("show_float_button_again");
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(this, 0, intent, 0);

		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// Plain assignment discards any flags the builder set before the two ORs below.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The same id 25278 is cancelled in onConfigurationChanged and onDestroy, and each notify
		// replaces the previous notification.
		notificationManager.notify(25278, notification);

		if (screenAlwaysOn)
			setScreenAlwaysOn(false);
		floatButton.setVisibility(View.GONE);
	}

	/**
	 * button_size is stored as an offset over 25dp, as in createFloatButton: a stored 25 asks
	 * dpToPx for 50 on each side. button_alpha goes straight to setImageAlpha, whose range is 0 to
	 * 255; other keys are ignored.
	 */
	void applyIntPreference(String key, int value) {
		if (key.equals("button_size")) {
			floatLayoutParams.height = IconManager.getInstance().dpToPx(
					getApplicationContext(),
					value + 25);
			floatLayoutParams.width = IconManager.getInstance().dpToPx(
					getApplicationContext(),
					value + 25);

			if (windowManager != null && floatButton != null)
				windowManager.updateViewLayout(floatButton, floatLayoutParams);
		}
		if (key.equals("button_alpha")) {
			if (floatButton != null) {
				floatButton.setImageAlpha(value);
			}
		}
	}

	/**
	 * Keys match those read in loadActionPreferences; an unknown key changes nothing.
	 */
	void applyActionPreference(String key, String value) {
		if (key.equals("pref_key_single_click")) {
			singleClickAction = value;
		}
		if (key.equals("pref_key_double_click")) {
			doubleClickAction = value;
		}
		if (key.equals("pref_key_long_press")) {
			longPressAction = value;
		}
		if (key.equals("pref_key_swap_up")) {
			swapUpAction = value;
		}
		if (key.equals("pref_key_swap_down")) {
			swapDownAction = value;
		}
		if (key.equals("pref_key_swap_left")) {
			swapLeftAction = value;
		}
		if (key.equals("pref_key_swap_right")) {
			swapRightAction = value;
		}
	}

	/**
	 * Only isCoverByInput takes effect at once, by editing the layout flags and pushing them to
	 * the attached button; the other values are only stored.
	 */
	void applyBooleanPreference(String key, boolean value) {
		if (key.equals("isAutoHideEnabled"))
			autoHideEnabled = value;
		if (key.equals("isManualHideEnabled"))
			manualHideEnabled = value;
		if (key.equals("isTempMoveEnabled"))
			tempMoveEnabled = value;
		if (key.equals("isCoverByInput")) {
			coverByInput = value;
			if (coverByInput)
				floatLayoutParams.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			else
				floatLayoutParams.flags ^= LayoutParams.FLAG_ALT_FOCUSABLE_IM;

			if (windowManager != null && floatButton != null)
				windowManager.updateViewLayout(floatButton, floatLayoutParams);
		}
		if (key.equals("isVibrateEnabled"))
			vibrateEnabled = value;
	}

	/**
	 * The parameter shadows the field of the same name and callers pass that field. Length is
	 * "vibrate_length" in milliseconds, or 30 if unset.
	 */
	private void vibrate(boolean vibrateEnabled) {
		if (vibrateEnabled && vibrator != null) {
			vibrator.vibrate(prefs.getInt("vibrate_length", 30));
		}
	}

	/**
	 * Rebuilds every window parameter from preferences and the current screen size, then adds the
	 * button; onConfigurationChanged calls it only after removeFloatButton, so the view is not
	 * added while already attached.
	 */
	private void createFloatButton() {

		floatLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		floatLayoutParams.format = PixelFormat.RGBA_8888;
		// Plain assignment resets all flags, so the cover-by-input and keep-screen-on flags are
		// added back below from the stored booleans.
		floatLayoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;

		if (coverByInput)
			floatLayoutParams.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		if (screenAlwaysOn)
			floatLayoutParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;

		floatLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		boolean isCurOrientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// The stored button size is added to a base of 25dp.
		floatLayoutParams.width = IconManager.getInstance().dpToPx(
				getApplicationContext(),
				prefs.getInt("button_size", 25) + 25);
		floatLayoutParams.height = IconManager.getInstance().dpToPx(
				getApplicationContext(),
				prefs.getInt("button_size", 25) + 25);

		// Saved positions are kept per orientation. Width and height are set first because the
		// default y centres the button vertically: height 150 px on a 1920 px screen gives
		// (1920-150)/2 = 885.
		floatLayoutParams.x = isCurOrientationPortrait ? prefs.getInt(
				"layout_x_port", screenWidth)
				: prefs.getInt("layout_x_land", screenWidth);
		floatLayoutParams.y = isCurOrientationPortrait ? prefs.getInt(
				"layout_y_port", (screenHeight
						- floatLayoutParams.height) / 2) : prefs.getInt(
				"layout_y_land", (screenHeight
						- floatLayoutParams.height) / 2);

		floatButton.setImageAlpha(prefs.getInt("button_alpha", 255));

		if (prefs.getBoolean("isCustomIconUsed", false) == true)
			floatButton.setImageDrawable(IconManager.getInstance()
					.loadCustomIcon(getApplicationContext()));
		else
			floatButton.setImageResource(IconManager.getInstance()
					.getIconResource(
							prefs.getString("cur_def_icon", "icon0")));

		floatButton.setSimpleOnGestureListener(gestureListener);

		// A failed add is only printed, so onCreate and onConfigurationChanged carry on without
		// the button on screen.
		try {
			windowManager.addView(floatButton, floatLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The parameter shadows the field; the field is set only after the layout update and the
	 * toast.
	 */
	void setScreenAlwaysOn(boolean screenAlwaysOn) {
		if (screenAlwaysOn == true) {
			floatLayoutParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
			windowManager.updateViewLayout(floatButton, floatLayoutParams);
			Toast.makeText(this.getApplicationContext(),
					R.string.screen_always_on_enabled, Toast.LENGTH_SHORT)
					.show();
			this.screenAlwaysOn = true;
		} else {
			floatLayoutParams.flags ^= LayoutParams.FLAG_KEEP_SCREEN_ON;
			windowManager.updateViewLayout(floatButton, floatLayoutParams);
			Toast.makeText(this.getApplicationContext(),
					R.string.screen_always_on_disabled, Toast.LENGTH_SHORT)
					.show();
			this.screenAlwaysOn = false;
		}
	}

	/**
	 * True when the package is listed exactly or contains one of five prefixes;
	 * "com.baidu.input_oppo" matches through the "com.baidu.input" substring without being listed.
	 */
	private boolean isInputMethod(String packageName) {

		return ((inputMethodPackages != null && inputMethodPackages
				.contains(packageName))
				|| packageName.contains("com.baidu.input")
				|| packageName.contains("com.google.android.inputmethod")
				|| packageName.contains("com.android.inputmethod")
				|| packageName.contains("com.sohu.inputmethod") || packageName
				.contains("com.iflytek.inputmethod"));
	}

	/**
	 * Locks the screen; if the device administrator is inactive, informs the
	 * user instead.
	 */
	private void lockScreen() {
		if (devicePolicyManager.isAdminActive(adminComponent)) {
			devicePolicyManager.lockNow();
		} else {
			Toast.makeText(getApplicationContext(), R.string.description,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called once from onCreate; later changes arrive one key at a time through
	 * applyActionPreference.
	 */
	private void loadActionPreferences() {
		singleClickAction = prefs.getString("pref_key_single_click", "back");
		doubleClickAction = prefs.getString("pref_key_double_click", "none");
		longPressAction = prefs.getString("pref_key_long_press",
				"move_position");

		swapUpAction = prefs.getString("pref_key_swap_up", "lock");
		swapDownAction = prefs.getString("pref_key_swap_down", "notification");
		swapLeftAction = prefs.getString("pref_key_swap_left", "back");
		swapRightAction = prefs.getString("pref_key_swap_right", "recents");
	}

	/**
	 * Refreshes every icon from live system state on each call, so the bar shows the current
	 * Wi-Fi, Bluetooth, rotation, ringer and always-on states. performAction calls it only when
	 * the bar is not shown, because the reused view can sit in one window at a time.
	 */
	private void showQuickSettings() {
		AudioManager audiomanager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		ringerMode = audiomanager.getRingerMode();

		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		if (quickSettingsView == null)
			quickSettingsView = layoutInflater.inflate(
					R.layout.tclayout_quick_settings, null);

		ImageView screenAlwaysOnImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_screen);
		screenAlwaysOnImageView
				.setImageResource(screenAlwaysOn ? R.drawable.ic_qs_screen_always_on
						: R.drawable.ic_qs_screen_always_on_off);
		screenAlwaysOnImageView.setOnClickListener(clickListener);

		ImageView volumeImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_volume);
		volumeImageView.setLongClickable(true);
		volumeImageView.setOnClickListener(clickListener);
		volumeImageView.setOnLongClickListener(longClickListener);

		ImageView ringModeImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_ringmode);
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			ringModeImageView.setImageResource(R.drawable.ic_qs_ringmode_normal);
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			ringModeImageView
					.setImageResource(R.drawable.ic_qs_ringmode_vibrate);
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			ringModeImageView.setImageResource(R.drawable.ic_qs_ringmode_silent);
		} else {
			// Any other ringer value falls back to the normal icon.
			ringModeImageView.setImageResource(R.drawable.ic_qs_ringmode_normal);
		}
		ringModeImageView.setOnClickListener(clickListener);

		ImageView wifiQuickImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_wifi);
		wifiQuickImageView.setLongClickable(true);
		wifiQuickImageView
				.setImageResource(isWifiEnabled() ? R.drawable.ic_qs_wifi_on
						: R.drawable.ic_qs_wifi_off);
		wifiQuickImageView.setOnClickListener(clickListener);
		wifiQuickImageView.setOnLongClickListener(longClickListener);

		ImageView bluetoothImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_bluetooth);
		bluetoothImageView.setLongClickable(true);
		bluetoothImageView
				.setImageResource(isBluetoothEnabled() ? R.drawable.ic_qs_bluetooth_on
						: R.drawable.ic_qs_bluetooth_off);
		bluetoothImageView.setOnClickListener(clickListener);
		bluetoothImageView.setOnLongClickListener(longClickListener);

		ImageView orientationImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_orientation);
		orientationImageView
				.setImageResource(isAutoRotateEnabled() ? R.drawable.ic_qs_rotation_on
						: R.drawable.ic_qs_rotation_locked);
		orientationImageView.setOnClickListener(clickListener);

		ImageView powerImageView = (ImageView) quickSettingsView
				.findViewById(R.id.iv_power);
		powerImageView.setOnClickListener(clickListener);

		// Fresh parameters on each show; the window is not focusable, so key input stays with the
		// app below.
		final WindowManager.LayoutParams quickSettingsLayoutParams = new WindowManager.LayoutParams();

		quickSettingsLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		quickSettingsLayoutParams.format = PixelFormat.RGBA_8888;
		quickSettingsLayoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;

		quickSettingsLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		// The bar spans the screen less 8dp per side and sits 60dp above the button's top: where
		// dpToPx gives 24, 48 and 180 px for 8, 16 and 60 dp, a 1080 px screen and button y 900
		// give x 24, width 1032 and y 720.
		quickSettingsLayoutParams.x = IconManager.getInstance().dpToPx(
				getApplicationContext(), 8.0F);

		quickSettingsLayoutParams.y = floatLayoutParams.y
				- IconManager.getInstance().dpToPx(getApplicationContext(), 60.0F);

		quickSettingsLayoutParams.width = screenWidth
				- IconManager.getInstance().dpToPx(getApplicationContext(), 16.0F);
		quickSettingsLayoutParams.height = IconManager.getInstance()
				.dpToPx(getApplicationContext(), 40.0F);

		windowManager.addView(quickSettingsView, quickSettingsLayoutParams);

		quickSettingsShown = true;

		// Auto-dismiss after three seconds through hideTask.
		handler.postDelayed(hideTask, 3000);

	}

	/**
	 * At or below Marshmallow it relaunches previousPackage through its launcher component, and
	 * shows a toast when there is no previous app or no launch intent.
	 */
	private void switchToLastApp() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			// Above Marshmallow, switch through the recents screen.
			performGlobalAction(GLOBAL_ACTION_RECENTS);
			handler.postDelayed(new RecentsRunnable(this), 220L);
		} else {
			// Both are set only after onAccessibilityEvent has seen two different packages;
			// previousClass is only checked, and the component comes from the launch intent.
			if (previousClass != null && previousPackage != null) {
				Intent lastApp = null;
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(previousPackage);
				if (launchIntent != null) {
					lastApp = new Intent();
					lastApp.setAction(Intent.ACTION_MAIN);
					lastApp.addCategory(Intent.CATEGORY_LAUNCHER);
					lastApp.setComponent(launchIntent.getComponent());
				}

				if (lastApp != null) {
					// NEW_TASK is required to start an activity from a non-activity context.
					lastApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					getApplicationContext().startActivity(lastApp);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.switch_fail, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.no_previous_app, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * ADJUST_SAME with FLAG_SHOW_UI brings up the system volume panel without changing the level.
	 */
	final void showVolumeUi() {
		AudioManager audiomanager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audiomanager.adjustVolume(AudioManager.ADJUST_SAME,
				AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Does nothing when the bar was never inflated or is not on screen, which lets performAction
	 * call it after any action.
	 */
	final void hideQuickSettings() {
		if (windowManager != null && quickSettingsView != null
				&& quickSettingsView.isShown()) {
			handler.removeCallbacks(hideTask);
			windowManager.removeViewImmediate(quickSettingsView);
			quickSettingsShown = false;
		}
	}

	final boolean isWifiEnabled() {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * False when the device has no Bluetooth adapter.
	 */
	final boolean isBluetoothEnabled() {
		return BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter
				.getDefaultAdapter().isEnabled() : false;
	}

	/**
	 * ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting reads as 0, meaning
	 * off.
	 */
	final boolean isAutoRotateEnabled() {
		return android.provider.Settings.System.getInt(getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * Opens the system screen where the user lets this package modify system settings; NEW_TASK
	 * because it starts from the application context.
	 */
	final void requestWriteSettings() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}

	/**
	 * Each name is tested by its own if, and the names differ, so at most one branch runs and an
	 * unknown name does nothing. Most branches vibrate when enabled, do their work, then close the
	 * quick-settings bar.
	 */
	public void performAction(String action) {
		// when "none" action is executed, we dismiss quick setting first.
		if (action.equals("none")
				&& quickSettingsView != null && quickSettingsView.isShown()) {
			hideQuickSettings();
		}
		if (action.equals("back")) { // back action
			vibrate(vibrateEnabled);

			// when back action executed, dismiss quick setting view if it's
			// shown
			if (quickSettingsView != null && quickSettingsView.isShown()) {
				hideQuickSettings();
			} else {
				performGlobalAction(GLOBAL_ACTION_BACK);

			}

		}
		if (action.equals("home")) {
			vibrate(vibrateEnabled);
			// homeIntent carries NEW_TASK from onCreate, which a service needs in order to start
			// an activity.
			startActivity(homeIntent);
			hideQuickSettings();
		}
		if (action.equals("recents")) {
			vibrate(vibrateEnabled);
			performGlobalAction(GLOBAL_ACTION_RECENTS);
			hideQuickSettings();
		}
		if (action.equals("lastapp")) {
			vibrate(vibrateEnabled);
			switchToLastApp();
			hideQuickSettings();
		}
		if (action.equals("lock")) {
			vibrate(vibrateEnabled);
			lockScreen();

			hideQuickSettings();
		}
		if (action.equals("move_position")) {
			vibrate(vibrateEnabled);

			floatButton.setPositionLocked(false);

			hideQuickSettings();
		}
		if (action.equals("notification")) {
			vibrate(vibrateEnabled);
			performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
			hideQuickSettings();
		}

		if (action.equals("quicksetting")) {
			vibrate(vibrateEnabled);

			// A second "quicksetting" while the bar is up opens the notification shade as it
			// closes the bar.
			if (quickSettingsView != null && quickSettingsView.isShown()) {
				performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
				hideQuickSettings();
			} else {
				showQuickSettings();
			}
		}
		if (action.equals("hide")) {
			vibrate(vibrateEnabled);

			// Mode 1 marks a manual hide, which onConfigurationChanged does not undo on return to
			// portrait.
			showHiddenNotification(1);
		}
		if (action.equals("menu_key")) { // emulates the menu key through a
											// shell command
			vibrate(vibrateEnabled);
			// KEYCODE_MENU is 82, so the command sent is "input keyevent 82" followed by a
			// newline.
			shell.runRootCommand("input keyevent " + KeyEvent.KEYCODE_MENU + "\n");
			hideQuickSettings();
		}
		if (action.equals("close_cur_app")) { // force-stop the current app.
			vibrate(vibrateEnabled);
			// currentPackage is null until the first tracked window. This app itself is never
			// force-stopped.
			if (currentPackage != null
					&& !currentPackage.equals(getPackageName())) {
				shell.runRootCommand("am force-stop " + currentPackage + "\n");
			}
			hideQuickSettings();
		}
		if (action.equals("lock_root")) {
			vibrate(vibrateEnabled);
			// KEYCODE_POWER is 26; this sends the power key through the shell instead of the
			// device admin used by "lock".
			shell.runRootCommand("input keyevent " + KeyEvent.KEYCODE_POWER + "\n");
			hideQuickSettings();
		}
	}

	/**
	 * Tracks only window-state changes; null names become empty strings so the checks need no null
	 * tests. Because && binds tighter than ||, only the quick-settings and input-method checks
	 * depend on the version: home packages, system UI, bare FrameLayout windows and in-call UI are
	 * skipped on every version.
	 */
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

			final String packageName = event.getPackageName() != null ? event
					.getPackageName().toString() : "";
			final String className = event.getClassName() != null ? event
					.getClassName().toString() : "";

			// ignore home screens, system UI and in-call UI; above Marshmallow
			// also ignore input methods and events while quick settings are
			// shown
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
					&& (quickSettingsShown
					|| isInputMethod(packageName))
					|| homePackages.contains(packageName)
					|| "com.android.systemui".equals(packageName)
					|| "android.widget.FrameLayout".equals(className)
					|| className.contains("com.android.incallui"))
				return;

			// put current activity to previous activity, in order to implement
			// switch previous app
			if (currentPackage == null) {
				// The first tracked window only sets the current pair. A new package shifts
				// current to previous, while another class of the same package leaves both
				// unchanged: A, then B, then a second B activity leaves previous A and current B
				// with B's first class.
				currentPackage = packageName;
				currentClass = className;
			} else if (!currentPackage.equals(packageName)) {
				previousPackage = currentPackage;
				previousClass = currentClass;
				currentPackage = packageName;
				currentClass = className;
			}

		}
	}

	@Override
	public void onInterrupt() {
	}

	/**
	 * Closes the bar on any configuration change; only an orientation change resizes and rebuilds
	 * the button.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		hideQuickSettings();
		if (lastOrientation != newConfiguration.orientation) {

			lastOrientation = newConfiguration.orientation; // Update the
															// orientation.

			// If the orientation changed, reset everything that depends on
			// it.
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();

			midY = screenHeight * 2 / 5;

			// We should delete and create the icon to fit with the
			// orientation.
			removeFloatButton();
			// Re-adding the view keeps its visibility, so a button hidden before stays hidden
			// unless the branch below shows it.
			createFloatButton();
			// Entering landscape hides a visible button in mode 0 when auto-hide is on; leaving
			// landscape restores it, and cancels the notification, only if it was hidden in mode
			// 0.
			if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (autoHideEnabled && floatButton.isShown())
					showHiddenNotification(0);
			} else if ((!floatButton.isShown()) && hideMode == 0) {
				floatButton.setVisibility(View.VISIBLE);
				notificationManager.cancel(25278);
			}
		}
	}

	/**
	 * Order matters: preferences and layout params come before createFloatButton, the screen size
	 * must be known first because the default button position derives from it, and the action
	 * names are loaded before the button exists.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		screenAlwaysOn = false;
		autoHideEnabled = prefs.getBoolean("isAutoHideEnabled", false);
		manualHideEnabled = prefs.getBoolean("isManualHideEnabled", true);
		tempMoveEnabled = prefs.getBoolean("isTempMoveEnabled", false);
		coverByInput = prefs.getBoolean("isCoverByInput", true);
		vibrateEnabled = prefs.getBoolean("isVibrateEnabled", false);

		quickSettingsShown = false;

		devicePolicyManager = (DevicePolicyManager) getApplicationContext()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Component whose device-admin status lockScreen checks.
		adminComponent = new ComponentName(this, TCAdminReceiver.class);

		homePackages = getHomePackages(getApplicationContext());

		// Arrays.asList gives a fixed-size view of the array, which is enough for the contains
		// checks.
		inputMethodPackages = Arrays.asList(DEFAULT_INPUT_METHOD_PACKAGES);

		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		floatLayoutParams = ((TCSTApplication) getApplication())
				.getLayoutParams();

		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Created in onCreate, which runs on the main thread, so hideTask and RecentsRunnable run
		// there too.
		handler = new Handler();

		hideTask = new HideQuickSettingsRunnable(this);

		lastOrientation = getResources().getConfiguration().orientation;

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		midY = screenHeight * 2 / 5;

		vibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		shell = new RootCommandRunner(this);

		loadActionPreferences();

		floatButton = new FloatingButton(getApplicationContext(), this);
		createFloatButton();

		homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// set event receiver
		eventReceiver = new SmartTouchReceiver(this, this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("show_float_button_again");
		intentFilter.addAction("action_jian_gesture_function_changed");

		intentFilter.addAction("action_adj_dialog_setting_changed");

		intentFilter.addAction("action_icon_size_alpha_changed");
		intentFilter.addAction("update_button_icon");

		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: data URI, so without the scheme this filter would
		// never match.
		packageFilter.addDataScheme("package");

		// One receiver is registered under two filters; the single unregisterReceiver in onDestroy
		// removes both registrations.
		registerReceiver(eventReceiver, intentFilter);
		registerReceiver(eventReceiver, packageFilter);

	}

	@Override
	public void onDestroy() {
		// Both windows are removed while windowManager is still set, since the removal helpers
		// skip their work once it is null; the notification is cancelled before its manager is
		// dropped.
		removeFloatButton();
		hideQuickSettings();

		// unregister broadcast receiver
		if (eventReceiver != null) {
			unregisterReceiver(eventReceiver);
		}
		eventReceiver = null;

		floatButton = null;
		windowManager = null;
		prefs = null;
		devicePolicyManager = null;
		adminComponent = null;
		shell = null;
		notificationManager.cancel(25278);
		notificationManager = null;
		super.onDestroy();
	}

}
