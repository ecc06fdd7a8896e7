/*
 * Drives each screen of the app through Robolectric. Each test builds an activity, clicks its
 * views and presses dialog buttons, then reads back what the shadows recorded: started intents,
 * permission requests, toasts, shown dialogs and the main looper's pending work. After every click
 * the helpers idle the paused main looper, so posted callbacks and dialog shows run before the
 * assertions read anything. Settings-screen tests go through settings(), which presets the two
 * conditions that otherwise put startup dialogs in front of the list.
 */
package avalon.smarttouch.touchcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/**
 * The screens, each launched as the app launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Used to resolve strings and system services. Robolectric gives each test a fresh
	 * application, so preferences, permissions and shadow state set in one test do not leak into
	 * the next.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The two permissions the start screen requests. They are passed as the permissions array to
	 * onRequestPermissionsResult, and granted up front where the test needs them already held.
	 */
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Runs every task already due on the paused main looper, but no delayed ones. Without it,
	 * clicks that post work, such as showing a dialog or popup, would leave the assertions reading
	 * the earlier state.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a dialog's body text through the framework id android.R.id.message. If the dialog has
	 * no such view, the cast yields null and getText throws, so callers must know the view is
	 * there.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * True only when some dialog that is still showing has a message view whose text equals the
	 * resource's string. The isShowing check ignores dismissed dialogs that getShownDialogs still
	 * lists, and the null check skips dialogs built without a message view.
	 */
	private boolean shown(int text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
					&& message(dialog).equals(app.getString(text)))
				return true;
		return false;
	}

	/**
	 * Handles both framework and support-library alert dialogs, because their getButton methods
	 * are separate APIs. The which argument is a DialogInterface.BUTTON_* constant, and the idle
	 * afterwards lets work posted by the button's listener run.
	 */
	private static void press(Dialog dialog, int which) {
		if (dialog instanceof android.app.AlertDialog)
			((android.app.AlertDialog) dialog).getButton(which).performClick();
		else
			((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	/**
	 * Clears the first-run flag and allows overlay drawing before building TCMainActivity. With
	 * both set, the tests start from the settings list rather than from the usage and overlay
	 * dialogs that the first-run and overlay tests exercise.
	 */
	private TCMainActivity settings() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).commit();
		ShadowSettings.setCanDrawOverlays(true);
		return Robolectric.buildActivity(TCMainActivity.class).setup().get();
	}

	@Test
	public void splashOpensStartScreenAfterTwoSecondsAndBackCancelsIt() {
		ActivityController<TCSplashActivity> splash = Robolectric.buildActivity(TCSplashActivity.class).setup();
		assertTrue(splash.get().findViewById(android.R.id.content).isShown());
		// Nothing has started right after setup, because the move to the start screen waits on a
		// delayed main-looper task.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// Advancing the paused clock by two seconds makes that task due and runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(TCStartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// Takes the dots view as the second child of the layout root while the activity is still
		// alive, so its animation can be watched after destroy.
		DotsProgressBar dots = (DotsProgressBar) ((ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		splash.destroy();
		// After destroy the dots must stop advancing. The index read now must equal the index one
		// second later, so a callback left posted that still moved it would fail this check.
		int index = dots.activeIndex;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(index, dots.activeIndex);

		// A second splash is backed out of before its delay ends. Even after three seconds, well
		// past the two-second delay, nothing starts, so back must drop the pending task as well as
		// finishing the activity.
		TCSplashActivity left = Robolectric.buildActivity(TCSplashActivity.class).setup().get();
		left.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(left).getNextStartedActivity());
		assertTrue(left.isFinishing());
	}

	@Test
	public void startAsksForStorageThenOpensSettingsOrFinishes() {
		TCStartActivity start = Robolectric.buildActivity(TCStartActivity.class).setup().get();
		// Without storage permission, ivstart requests both STORAGE entries with request code 201.
		start.findViewById(R.id.ivstart).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		assertEquals(201, request.requestCode);
		assertEquals(2, request.requestedPermissions.length);
		// Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS intent.
		// getNextStartedActivity pops it here, so the later reads see only what the result
		// callback starts.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());

		// Two grants open the settings screen. One denial among them starts nothing, shows a toast
		// and finishes the start screen.
		start.onRequestPermissionsResult(201, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(TCMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		start.onRequestPermissionsResult(201, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
	}

	@Test
	public void startWithStorageHeldOpensSettingsAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		TCStartActivity start = Robolectric.buildActivity(TCStartActivity.class).setup().get();
		start.findViewById(R.id.ivstart).performClick();
		// With storage already held, the click makes no request at all and opens the settings
		// screen directly.
		assertNull(shadowOf(start).getLastRequestedPermission());
		assertEquals(TCMainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Searches the view tree depth-first and returns the first ListView, or null when there is
	 * none. It is used to pick the popup menu's list out of a whole window.
	 */
	private static ListView find(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private void chooseFromMenu(TCStartActivity start, int position) {
		// ivprivacy opens a three-item popup in its own window, outside the activity's view tree.
		// That is why the list is searched for among the windows ShadowWindowManagerImpl tracks.
		start.findViewById(R.id.ivprivacy).performClick();
		idle();
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		ListView menu = null;
		// When several shown windows hold a list, the one last in the manager's list wins. If none
		// does, menu stays null and the next line throws.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews())
			if (window.isShown() && find(window) != null)
				menu = find(window);
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, position, 0);
		idle();
	}

	@Test
	public void startMenuOpensPolicyRatingAndSharing() {
		TCStartActivity start = Robolectric.buildActivity(TCStartActivity.class).setup().get();
		// Item 0 opens the privacy policy, item 1 opens the store listing by market URI and item 2
		// shares.
		chooseFromMenu(start, 0);
		assertEquals(TCPrivacyPolicyActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		chooseFromMenu(start, 1);
		Intent rate = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=avalon.smarttouch.touchcontrol", rate.getDataString());

		chooseFromMenu(start, 2);
		// Sharing goes through a chooser, so the ACTION_SEND intent is the EXTRA_INTENT carried
		// inside the started intent.
		Intent share = shadowOf(start).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(app.getString(R.string.tellafriend) + "avalon.smarttouch.touchcontrol", share.getStringExtra(Intent.EXTRA_TEXT));

		// With checkActivities on, starting an intent that no activity resolves throws, as it
		// would on a device without a store app. The rating item then shows a toast instead of
		// failing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		chooseFromMenu(start, 1);
		assertEquals("Playstore is Not Installed...!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyPolicyLoadsRemotePageOrBundledCopy() {
		// Robolectric's default active network is connected, so the policy screen loads the remote
		// page and keeps loadingDialog up until the WebViewClient reports the page finished.
		TCPrivacyPolicyActivity online = Robolectric.buildActivity(TCPrivacyPolicyActivity.class).setup().get();
		WebView web = (WebView) online.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://policy-host.example/"));
		assertTrue(online.loadingDialog.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(online.loadingDialog.isShowing());
		// A load error appears as a toast of the error's description text.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed", "http://policy-host.example/");
		assertEquals("host lookup failed", ShadowToast.getTextOfLatestToast());
		online.findViewById(R.id.fback).performClick();
		assertTrue(online.isFinishing());

		// With no active network, the bundled asset page loads instead, together with a toast
		// asking the user to connect.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TCPrivacyPolicyActivity offline = Robolectric.buildActivity(TCPrivacyPolicyActivity.class).setup().get();
		WebView bundled = (WebView) offline.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/Privacypolicy.html", shadowOf(bundled).getLastLoadedUrl());
		assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectedNeedsANetworkThatIsAvailableAndConnected() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityChecker checker = ConnectivityChecker.getInstance(app);
		// newInstance takes detailed state, type, subtype, isAvailable and state. isConnected
		// needs the network both available and connected: CONNECTING while available fails,
		// CONNECTED while unavailable fails, and only both true passes.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(checker.isConnected(app));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
		assertFalse(checker.isConnected(app));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(checker.isConnected(app));
	}

	/**
	 * Clicks the preference at list position item, then clicks entry number entry in its picker
	 * dialog. The idle in between lets the picker show before its item is clicked.
	 */
	private static void choose(TCMainActivity activity, int item, int entry) {
		activity.getListView().performItemClick(null, item, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	@Test
	public void gestureChoiceIsBroadcastToTheRunningServiceWithItsNotices() {
		// The service is set up before the screen, so that gesture choices reach a running
		// instance whose action fields can be read back.
		SmartTouchService service = Robolectric.setupService(SmartTouchService.class);
		TCMainActivity activity = settings();
		ListPreference single = (ListPreference) activity.findPreference("pref_key_single_click");
		assertEquals("Back", single.getSummary());

		// Position 0 is the single-click preference. Its entry 2 shows the summary Home and gives
		// the service the value home.
		choose(activity, 0, 2);
		assertEquals("Home", single.getSummary());
		assertEquals("home", service.singleClickAction);
		// Some choices also raise a notice. Position 3, entry 4 sets lastapp with the home-switch
		// notice, and position 6, entry 8 sets quicksetting with the quick-settings notice.
		choose(activity, 3, 4);
		assertEquals("lastapp", service.swapUpAction);
		assertEquals(app.getString(R.string.home_switch_app_notice), message(ShadowDialog.getLatestDialog()));
		choose(activity, 6, 8);
		assertEquals("quicksetting", service.swapRightAction);
		assertEquals(app.getString(R.string.quicksetting_panel_notice), message(ShadowDialog.getLatestDialog()));

		// Positions 1 and 2 show their notices on the click alone, before any entry is chosen.
		// shown confirms that clicking position 1 raises only its own warning.
		activity.getListView().performItemClick(null, 1, 0);
		assertTrue(shown(R.string.double_click_warning));
		assertFalse(shown(R.string.long_press_set_notice));
		activity.getListView().performItemClick(null, 2, 0);
		assertTrue(shown(R.string.long_press_set_notice));
	}

	@Test
	public void firstRunShowsUsageThenAsksForOverlayOnce() {
		Robolectric.buildActivity(TCMainActivity.class).setup();
		// On a first run the usage text comes first. Accepting it stores first_run as false and
		// then raises the overlay request, since overlays are not allowed here.
		Dialog usage = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.use_des), message(usage));
		press(usage, DialogInterface.BUTTON_POSITIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_run", true));
		assertEquals(app.getString(R.string.drawoverlays_permission_not_granted), message(ShadowDialog.getLatestDialog()));

		// Relaunching adds exactly one dialog: the overlay request again, not the usage text,
		// because first_run is now false.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(TCMainActivity.class).setup();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(app.getString(R.string.drawoverlays_permission_not_granted), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void overlayDialogOpensItsSettingsOrFinishes() {
		// first_run is cleared but overlays are not allowed, so the latest dialog is the overlay
		// request.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).commit();
		TCMainActivity activity = Robolectric.buildActivity(TCMainActivity.class).setup().get();
		// Positive opens the overlay permission settings for this package. Negative, on a second
		// screen, finishes the activity.
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent overlay = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		assertEquals("package:avalon.smarttouch.touchcontrol", overlay.getDataString());

		TCMainActivity declined = Robolectric.buildActivity(TCMainActivity.class).setup().get();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
	}

	/**
	 * Builds an enabled-service entry whose component is packageName.SmartTouchService. The final
	 * check of the next test shows that an entry under another package does not count as this
	 * app's service.
	 */
	private static AccessibilityServiceInfo serviceInfo(String packageName) {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.setComponentName(new ComponentName(packageName, packageName + ".SmartTouchService"));
		return info;
	}

	@Test
	public void serviceSwitchMirrorsTheServiceAndAsksBeforeSettings() {
		AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// This app's service is marked enabled before the screen opens, so sw_all starts checked.
		shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(serviceInfo(app.getPackageName())));
		TCMainActivity activity = settings();
		Switch service = (Switch) activity.findViewById(R.id.sw_all);
		assertTrue(service.isChecked());

		// Clicking the switch only asks for confirmation. Negative keeps it checked, while
		// positive sends the user to the system accessibility settings rather than changing the
		// service directly.
		service.performClick();
		assertEquals(app.getString(R.string.close_accserv), message(ShadowDialog.getLatestDialog()));
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(service.isChecked());

		service.performClick();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(serviceInfo("com.example.other")));
		assertFalse(activity.isAccessibilityServiceEnabled(app));
	}

	@Test
	public void lockSwitchAsksForDeviceAdminAndRemovesIt() {
		TCMainActivity activity = settings();
		Switch lock = (Switch) activity.findViewById(R.id.sw_lock);
		// Without device admin, clicking sw_lock first shows a notice, and declining leaves the
		// switch unchecked.
		lock.performClick();
		assertEquals(app.getString(R.string.lock_permission_notice), message(ShadowDialog.getLatestDialog()));
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(lock.isChecked());

		lock.performClick();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Accepting starts ACTION_ADD_DEVICE_ADMIN, naming TCAdminReceiver as the admin and the
		// description string as the explanation.
		Intent admin = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
		ComponentName receiver = new ComponentName(app, TCAdminReceiver.class);
		assertEquals(receiver, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(app.getString(R.string.description), admin.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Once the receiver is an active admin, a freshly built screen starts with the switch
		// checked. Clicking it then removes the admin.
		shadowOf(dpm).setActiveAdmin(receiver);
		TCMainActivity again = settings();
		Switch held = (Switch) again.findViewById(R.id.sw_lock);
		assertTrue(held.isChecked());
		held.performClick();
		assertFalse(dpm.isAdminActive(receiver));
	}

	@Test
	public void settingsLoadsAdsAndBackOffersTheInterstitial() {
		TCMainActivity activity = settings();
		// AdView.loadAd here only sets the text Ad, so this shows that the banner was asked to
		// load. InterstitialAd.isLoaded is always false, so back must still finish the screen when
		// no interstitial is ready.
		assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
		assertFalse(AdHelper.interstitialAd.isLoaded());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
