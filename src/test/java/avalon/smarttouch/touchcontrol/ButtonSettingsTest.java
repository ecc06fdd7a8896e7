/*
 * Robolectric tests that run a SmartTouchService and, where needed, a TCMainActivity side by side,
 * then check that the quick settings panel, broadcasts, the button settings dialog and the custom
 * icon change the live service. Shared helpers read state back through Robolectric shadows: the
 * button's layout params and drawable, the panel window, and idling the main looper so posted work
 * runs. Tests that touch the dialog must call openDialog first, because it creates both the
 * service and the activity and stores the dialog that click() uses.
 */
package avalon.smarttouch.touchcontrol;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The quick settings panel, the service's live settings, the button settings dialog and the
 * custom icon, with the settings screen and the service both running.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonSettingsTest {

	/**
	 * Each test gets a fresh Robolectric application, so these preferences start empty and earlier
	 * tests leave nothing behind.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private SmartTouchService service;
	private TCMainActivity activity;
	private TouchAdjustDialog dialog;

	/**
	 * Runs every task already due on the main looper without moving the clock, so work the code
	 * under test posted takes effect before the next assertion.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Marks the first run as done and grants the overlay permission before anything starts, then
	 * builds the service before the activity so that the dialog's changes have a live floating
	 * button to reach; clicking the UI setting row is what opens customIconDialog.
	 */
	private void openDialog() {
		prefs.edit().putBoolean("first_run", false).commit();
		ShadowSettings.setCanDrawOverlays(true);
		service = Robolectric.setupService(SmartTouchService.class);
		activity = Robolectric.buildActivity(TCMainActivity.class).setup().get();
		activity.findViewById(R.id.ll_ui_setting).performClick();
		dialog = activity.customIconDialog;
		assertTrue(dialog.isShowing());
	}

	/**
	 * Every dialog click is followed by an idle, because the resulting updates may be posted
	 * rather than applied at once.
	 */
	private void click(int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/**
	 * Returns the resource id the floating button's current drawable was created from, or -1 when
	 * it did not come from a resource.
	 */
	private int buttonIcon() {
		return shadowOf(service.floatButton.getDrawable()).getCreatedFromResId();
	}

	private WindowManager.LayoutParams buttonParams() {
		return (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
	}

	/**
	 * Finds the quick settings panel among the windows the shadow WindowManager holds, recognising
	 * it by the ringer icon; a null result means the panel is not showing, which the tests use to
	 * check that it closed.
	 */
	private View panel() {
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews())
			if (view.findViewById(R.id.iv_ringmode) != null)
				return view;
		return null;
	}

	/**
	 * Reads which drawable resource an icon inside the open panel shows; it needs the panel to be
	 * open, otherwise panel() is null.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) panel().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void quickSettingsPanelOpensAboveTheButtonShowingRealState() {
		// The device state is set before the service starts so that the panel must show the real
		// ringer, wifi, bluetooth and rotation state when it opens.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		service = Robolectric.setupService(SmartTouchService.class);
		service.performAction("quicksetting");

		// The expected layout puts the panel 8dp from the left, 60dp above the button's y and 16dp
		// narrower than the screen, i.e. 8dp margins on both sides.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel().getLayoutParams();
		IconManager icons = IconManager.getInstance();
		assertEquals(icons.dpToPx(app, 8), params.x);
		assertEquals(buttonParams().y - icons.dpToPx(app, 60), params.y);
		assertEquals(service.screenWidth - icons.dpToPx(app, 16), params.width);
		assertEquals(R.drawable.ic_qs_ringmode_vibrate, icon(R.id.iv_ringmode));
		assertEquals(R.drawable.ic_qs_wifi_on, icon(R.id.iv_wifi));
		assertEquals(R.drawable.ic_qs_bluetooth_off, icon(R.id.iv_bluetooth));
		assertEquals(R.drawable.ic_qs_rotation_on, icon(R.id.iv_orientation));
		assertEquals(R.drawable.ic_qs_screen_always_on_off, icon(R.id.iv_screen));

		// A second quicksetting call closes the panel, and across both calls the only global
		// action recorded is the notifications one.
		service.performAction("quicksetting");
		assertNull(panel());
		assertEquals(Collections.singletonList(GLOBAL_ACTION_NOTIFICATIONS), shadowOf(service).getGlobalActionsPerformed());
	}

	@Test
	public void ringerCyclesAndEachTapRestartsTheThreeSecondClose() {
		service = Robolectric.setupService(SmartTouchService.class);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		service.performAction("quicksetting");
		View ringer = panel().findViewById(R.id.iv_ringmode);
		// Starting from normal, three taps must step through vibrate, silent and back to normal.
		int[] cycle = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		for (int mode : cycle) {
			// Each tap waits 2000 ms, shorter than the 3 s close delay, so after 6000 ms in all
			// the panel is still open only if every tap restarted the timer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			ringer.performClick();
			assertEquals(mode, audio.getRingerMode());
		}
		assertEquals(R.drawable.ic_qs_ringmode_normal, icon(R.id.iv_ringmode));
		// After the last tap the panel must survive 2900 ms and be gone at 3000 ms, which pins the
		// close delay at exactly three seconds from that tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(panel() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(panel());
	}

	/**
	 * Opens the panel, taps one control and checks the tap also closed the panel; the service must
	 * already be running.
	 */
	private void panelClick(int id) {
		service.performAction("quicksetting");
		panel().findViewById(id).performClick();
		assertNull(panel());
	}

	@Test
	public void panelSwitchesRadiosScreenOnAndPower() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		service = Robolectric.setupService(SmartTouchService.class);

		// Wifi starts on and bluetooth off, so one tap each must flip them and show the closing or
		// opening toast.
		panelClick(R.id.iv_wifi);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.wifi_closing), ShadowToast.getTextOfLatestToast());
		panelClick(R.id.iv_bluetooth);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(app.getString(R.string.bluetooth_opening), ShadowToast.getTextOfLatestToast());

		// Screen always on is held as FLAG_KEEP_SCREEN_ON on the button's window, and a screen off
		// broadcast must clear that flag again.
		panelClick(R.id.iv_screen);
		assertTrue((buttonParams().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(app.getString(R.string.screen_always_on_enabled), ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(0, buttonParams().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Volume and power are only checked to close the panel; power must also record exactly one
		// power dialog global action.
		panelClick(R.id.iv_volume);
		panelClick(R.id.iv_power);
		assertEquals(Collections.singletonList(GLOBAL_ACTION_POWER_DIALOG), shadowOf(service).getGlobalActionsPerformed());
	}

	@Test
	public void rotationFlipsWhereGrantedElseAsksForTheGrant() {
		service = Robolectric.setupService(SmartTouchService.class);
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// With WRITE_SETTINGS allowed through app ops, tapping rotation must switch auto rotate
		// on.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		panelClick(R.id.iv_orientation);
		assertTrue(service.isAutoRotateEnabled());

		// Once the op is refused, the tap must leave auto rotate unchanged, show the grant toast
		// and start the system write settings screen for this package.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		panelClick(R.id.iv_orientation);
		assertTrue(service.isAutoRotateEnabled());
		assertEquals(app.getString(R.string.grant_write_setting_permission), ShadowToast.getTextOfLatestToast());
		Intent grant = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
		assertEquals("package:" + app.getPackageName(), grant.getDataString());
	}

	@Test
	public void longPressOpensSettingsPages() {
		service = Robolectric.setupService(SmartTouchService.class);
		// The two arrays pair up by index: a long press on each icon must open the matching system
		// settings page and close the panel.
		int[] ids = { R.id.iv_wifi, R.id.iv_bluetooth, R.id.iv_volume };
		String[] pages = { Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SOUND_SETTINGS };
		for (int i = 0; i < ids.length; i++) {
			service.performAction("quicksetting");
			panel().findViewById(ids[i]).performLongClick();
			assertEquals(pages[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
			assertNull(panel());
		}
	}

	@Test
	public void liveSettingsReachTheServiceAndInstallsRefreshHomeScreens() {
		service = Robolectric.setupService(SmartTouchService.class);
		// The gesture change broadcast carries the preference key and its new value as extras, and
		// the service must take the value into swapUpAction.
		Intent gesture = new Intent("action_jian_gesture_function_changed");
		gesture.putExtra("key_changed", "pref_key_swap_up");
		gesture.putExtra("key_new_value", "recents");
		app.sendBroadcast(gesture);
		idle();
		assertEquals("recents", service.swapUpAction);

		// A launcher is registered for the HOME intent only after the service started, so
		// homePackages lacks it until a package added broadcast makes the service look again.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "com.example.launcher.Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(launcher));
		assertFalse(service.homePackages.contains("com.example.launcher"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.launcher")));
		idle();
		assertTrue(service.homePackages.contains("com.example.launcher"));
	}

	@Test
	public void iconStyleSizeAndAlphaFollowTheDialog() {
		openDialog();
		// Picking style 2 must store icon2 as the current default icon and swap the button to the
		// matching drawable.
		click(R.id.iv_style2);
		assertEquals("icon2", prefs.getString("cur_def_icon", null));
		assertEquals(R.drawable.float_icon_transparent_2, buttonIcon());

		SeekBar size = (SeekBar) dialog.findViewById(R.id.skbar_size);
		// The size bar stays disabled while the default size box is checked; the first click
		// unchecks it, and a progress of 40 must give a 65dp button.
		click(R.id.size_default);
		assertTrue(size.isEnabled());
		size.setProgress(40);
		idle();
		assertEquals(IconManager.getInstance().dpToPx(app, 65), buttonParams().width);
		// Checking the default box again must restore the 50dp size and disable the bar.
		click(R.id.size_default);
		assertEquals(IconManager.getInstance().dpToPx(app, 50), buttonParams().height);
		assertFalse(size.isEnabled());

		SeekBar alpha = (SeekBar) dialog.findViewById(R.id.skbar_alpha);
		// Alpha works the same way: progress 100 must set the image alpha to 100, and returning to
		// default gives the full 255.
		click(R.id.alpha_default);
		alpha.setProgress(100);
		idle();
		assertEquals(100, service.floatButton.getImageAlpha());
		click(R.id.alpha_default);
		assertEquals(255, service.floatButton.getImageAlpha());
	}

	@Test
	public void hapticFeedbackVibratesForTheStoredLength() {
		openDialog();
		SeekBar length = (SeekBar) dialog.findViewById(R.id.skbar_vibrate);
		// The vibration length bar is disabled until haptic feedback is turned on; after that any
		// performed action must vibrate for the stored 45 ms.
		assertFalse(length.isEnabled());
		click(R.id.haptic_feedback);
		assertTrue(length.isEnabled());
		length.setProgress(45);
		service.performAction("recents");
		assertEquals(45, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void behaviourBoxesAreStoredAndChangeTheService() {
		openDialog();
		// Temporary move must be both saved in preferences and applied to the running service's
		// tempMoveEnabled.
		click(R.id.temp_move);
		assertTrue(prefs.getBoolean("isTempMoveEnabled", false));
		assertTrue(service.tempMoveEnabled);

		// Manual hide starts enabled, so this click turns it off; a downward drag longer than midY
		// must then leave the button visible instead of hiding it.
		click(R.id.manual_hide);
		assertFalse(prefs.getBoolean("isManualHideEnabled", true));
		long down = SystemClock.uptimeMillis();
		service.floatButton.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		service.floatButton.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100, 10 + service.midY + 20, 0));
		assertEquals(View.VISIBLE, service.floatButton.getVisibility());

		// The input method box starts checked with FLAG_ALT_FOCUSABLE_IM cleared; unchecking it
		// must set the flag.
		click(R.id.cover_by_inputmethod);
		assertEquals(0, buttonParams().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		click(R.id.cover_by_inputmethod);
		assertTrue((buttonParams().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0);

		// With auto hide stored, a switch to landscape handed to the service must hide the button.
		click(R.id.auto_hide);
		assertTrue(prefs.getBoolean("isAutoHideEnabled", false));
		RuntimeEnvironment.setQualifiers("+land");
		service.onConfigurationChanged(app.getResources().getConfiguration());
		assertEquals(View.GONE, service.floatButton.getVisibility());
	}

	@Test
	public void eachTipOpensItsDialog() {
		openDialog();
		// Each help icon pairs by index with the tip text its alert dialog must show.
		int[] tips = { R.id.tip_auto_hide, R.id.tip_manual_hide, R.id.tip_temp_move, R.id.tip_cover_by_input };
		int[] texts = { R.string.auto_hide_tip, R.string.manual_hide_tip, R.string.temp_move_tip, R.string.cover_by_input_tip };
		for (int i = 0; i < tips.length; i++) {
			click(tips[i]);
			assertEquals(app.getString(texts[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void customIconIsPickedSavedAndShown() throws Exception {
		// No custom icon may exist before the test, so the later file and flag can only come from
		// this pick.
		assertNull(IconManager.getInstance().loadCustomIcon(app));
		openDialog();
		click(R.id.tv_customize);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = request.intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Request code 169 is what the activity must use, so its result handling recognises the
		// picked image.
		assertEquals(169, request.requestCode);

		// A cancelled pick must leave the custom icon flag unset.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.getBoolean("isCustomIconUsed", false));

		// A 500x400 PNG on disk stands as the picked image, passed back as the result's data URI.
		File picture = File.createTempFile("picked", ".png");
		ImageIO.write(new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The flag is not set within receiveResult, so the test polls up to 200 times at 20 ms,
		// about 4 s, draining the main looper each time.
		for (int i = 0; i < 200 && !prefs.getBoolean("isCustomIconUsed", false); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(app.getFileStreamPath("float_icon_custom.png").exists());
		assertTrue(prefs.getBoolean("isCustomIconUsed", false));
		assertTrue(ImageIO.read(app.getFileStreamPath("float_icon_custom.png")) != null);
		assertTrue(service.floatButton.getDrawable() instanceof BitmapDrawable);
		// A -1 resource id confirms the button now shows a bitmap drawable, not one of the
		// built-in icon resources.
		assertEquals(-1, shadowOf(service.floatButton.getDrawable()).getCreatedFromResId());
		assertTrue(((ImageView) dialog.findViewById(R.id.iv_current_style)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void unknownIconNameFallsBackToTheFirstStyle() {
		// Any icon name with no matching style must fall back to the first transparent icon.
		assertEquals(R.drawable.float_icon_transparent, IconManager.getInstance().getIconResource("icon9"));
	}

	@Test
	public void sampleSizeHalvesWhileBothHalvesStayAboveTheTarget() throws Exception {
		// calculateSampleSize is private, so it is reached through reflection.
		Method sampleSize = IconManager.class.getDeclaredMethod("calculateSampleSize", BitmapFactory.Options.class, int.class, int.class);
		sampleSize.setAccessible(true);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With 1000x800 and a 100x100 target the halves are 500 and 400; dividing them by 1, 2 and
		// 4 keeps both above 100 until height reaches 100, which is not above, so the result stops
		// at 4.
		options.outWidth = 1000;
		options.outHeight = 800;
		assertEquals(4, sampleSize.invoke(IconManager.getInstance(), options, 100, 100));
		// At 100x90 the halves are 50 and 45, already not above the target, so no downsampling
		// happens and the size is 1.
		options.outWidth = 100;
		options.outHeight = 90;
		assertEquals(1, sampleSize.invoke(IconManager.getInstance(), options, 100, 100));
	}
}
