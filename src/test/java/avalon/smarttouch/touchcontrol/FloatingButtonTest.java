/*
 * Robolectric tests that create SmartTouchService the way Android does and drive its floating
 * button with synthetic touch events, then check which global actions, toasts, notifications,
 * window changes and su commands result. Timing matters throughout: events carry explicit times
 * from a shared downTime, and the main looper clock is advanced with idleFor so delayed single
 * taps, long presses and timed returns fire. Root actions are checked by polling a log file named
 * by the SU_LOG environment variable, which each test empties first.
 */
package avalon.smarttouch.touchcontrol;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The service created as Android creates it, the button fed touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private SmartTouchService service;
	private long downTime;

	/**
	 * Deletes the su log before every test so a command written by an earlier test cannot satisfy
	 * suReceived here.
	 */
	@Before
	public void forgetEarlierSuCommands() throws Exception {
		Files.deleteIfExists(Paths.get(System.getenv("SU_LOG")));
	}

	private SmartTouchService start() {
		service = Robolectric.setupService(SmartTouchService.class);
		return service;
	}

	/**
	 * All events of one gesture share downTime, and at is the offset of this event from it; each
	 * event is recycled once dispatched, and the return value says whether the button consumed it.
	 */
	private boolean touch(int action, long at, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
		boolean consumed = service.floatButton.dispatchTouchEvent(event);
		event.recycle();
		return consumed;
	}

	/**
	 * A tap moves only 2 px right and 1 px down within 50 ms, small and short enough to count as a
	 * tap rather than a drag.
	 */
	private void tap() {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 20, 20);
		touch(MotionEvent.ACTION_UP, 50, 22, 21);
	}

	/**
	 * A fling starts at (200, 300), passes the halfway point at 10 ms and lifts at the full offset
	 * at 20 ms, so the gesture is fast.
	 */
	private void fling(float dx, float dy) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 200, 300);
		touch(MotionEvent.ACTION_MOVE, 10, 200 + dx / 2, 300 + dy / 2);
		touch(MotionEvent.ACTION_UP, 20, 200 + dx, 300 + dy);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private WindowManager.LayoutParams params() {
		return (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
	}

	private java.util.List<Integer> actions() {
		return shadowOf(service).getGlobalActionsPerformed();
	}

	/**
	 * The hidden-button notification is looked up under id 25278; null means it is not posted.
	 */
	private Notification hiddenNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(25278);
	}

	/**
	 * The su command lands in the log asynchronously, so this checks up to 100 times at 50 ms,
	 * about 5 s, before reporting that the command never arrived.
	 */
	private static boolean suReceived(String command) throws Exception {
		Path log = Paths.get(System.getenv("SU_LOG"));
		for (int i = 0; i < 100; i++) {
			if (Files.exists(log) && Files.readAllLines(log).contains(command))
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void overlayIsAddedAtDefaultPlaceSizeAlphaAndIcon() {
		start();
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(service.floatButton));
		int size = IconManager.getInstance().dpToPx(app, 50);
		assertEquals(size, params().width);
		assertEquals(size, params().height);
		// With no saved position the button sits at x equal to the screen width, and vertically
		// centred: y is the screen height less the 50dp size, halved.
		assertEquals(service.screenWidth, params().x);
		assertEquals((service.screenHeight - size) / 2, params().y);
		assertEquals(255, service.floatButton.getImageAlpha());
		assertEquals(R.drawable.float_icon_transparent, shadowOf(service.floatButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void singleTapRunsBackAtOnceAndDragIsNoTap() {
		start();
		tap();
		assertEquals(Arrays.asList(GLOBAL_ACTION_BACK), actions());

		// The second touch moves 51 px down over 3000 ms, which must count as neither tap nor long
		// press, so no action is added even after waiting.
		downTime = SystemClock.uptimeMillis();
		assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 20, 20));
		touch(MotionEvent.ACTION_UP, 3000, 20, 71);
		idle(500);
		assertEquals(1, actions().size());
	}

	@Test
	public void doubleTapRunsDoubleClickActionAndSingleTapWaits() {
		prefs.edit().putString("pref_key_double_click", "notification").commit();
		start();
		// Two taps 100 ms apart, then 220 ms of idling, must run only the double click action and
		// no single tap action.
		tap();
		idle(100);
		tap();
		idle(220);
		assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS), actions());

		// With a double click action set, a lone tap must wait; its back action appears only after
		// the 220 ms window passes.
		tap();
		assertEquals(1, actions().size());
		idle(220);
		assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_BACK), actions());
	}

	@Test
	public void longPressActionBeatsThePendingSingleTap() {
		prefs.edit().putString("pref_key_double_click", "notification")
				.putString("pref_key_long_press", "recents").commit();
		start();
		// Holding for 500 ms before lifting at 600 ms must run the long press action, and the
		// single tap must not follow.
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 20, 20);
		idle(500);
		touch(MotionEvent.ACTION_UP, 600, 20, 20);
		idle(500);
		assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS), actions());
	}

	@Test
	public void longPressMovesTheButtonAndReleaseSavesThePosition() {
		start();
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 20, 20);
		idle(500);
		// The hold unlocks the position, and the move must place the button at the finger less its
		// first touch point: 100 - 20 = 80 and 150 - 20 = 130.
		assertFalse(service.floatButton.getPositionLocked());
		touch(MotionEvent.ACTION_MOVE, 600, 100, 150);
		assertEquals(80, params().x);
		assertEquals(130, params().y);
		touch(MotionEvent.ACTION_UP, 3000, 100, 150);
		// Lifting locks the position again and saves it under the portrait keys, with no action
		// run.
		assertTrue(service.floatButton.getPositionLocked());
		assertEquals(80, prefs.getInt("layout_x_port", -1));
		assertEquals(130, prefs.getInt("layout_y_port", -1));
		assertTrue(actions().isEmpty());
	}

	@Test
	public void temporaryMoveReturnsAfterTwoSecondsAndSavesNothing() {
		// With temporary move on, the drag still moves the button, but after 2000 ms it must
		// return to where it was created and no position may be saved.
		prefs.edit().putBoolean("isTempMoveEnabled", true).commit();
		start();
		int createdX = params().x, createdY = params().y;
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 20, 20);
		idle(500);
		touch(MotionEvent.ACTION_MOVE, 600, 100, 150);
		touch(MotionEvent.ACTION_UP, 3000, 100, 150);
		assertEquals(80, params().x);
		idle(2000);
		assertEquals(createdX, params().x);
		assertEquals(createdY, params().y);
		assertFalse(prefs.contains("layout_x_port"));
	}

	@Test
	public void flingsRunTheirSwipeActions() {
		start();
		// A 100 px fling up must show the description toast, while down, left and right must run
		// notifications, back and recents in that order.
		fling(0, -100);
		assertEquals(app.getString(R.string.description), ShadowToast.getTextOfLatestToast());
		fling(0, 100);
		fling(-100, 0);
		fling(100, 0);
		assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS), actions());
	}

	@Test
	public void flingOfFiftyOrTooSlantedDoesNothing() {
		// Single click is set to none so that a gesture falling back to a tap cannot add an
		// action; a 50 px fling, or a 60 px diagonal one, must do nothing.
		prefs.edit().putString("pref_key_single_click", "none").commit();
		start();
		fling(0, -50);
		fling(60, -60);
		assertTrue(actions().isEmpty());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void longFlingWithManualHideHidesTheButton() {
		start();
		// A downward fling longer than midY, with manual hide left at its default, must hide the
		// button and post the notification instead of running an action.
		fling(0, service.midY + 20);
		assertEquals(View.GONE, service.floatButton.getVisibility());
		assertTrue(hiddenNotification() != null);
		assertTrue(actions().isEmpty());
	}

	@Test
	public void actionsReachTheSystem() {
		start();
		service.performAction("back");
		service.performAction("recents");
		service.performAction("notification");
		// none and an unknown name must both record nothing.
		service.performAction("none");
		service.performAction("no_such_action");
		assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS), actions());

		// lastapp records one recents at once and a second one 220 ms later.
		service.performAction("lastapp");
		assertEquals(4, actions().size());
		idle(220);
		assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_RECENTS), actions().subList(3, 5));

		service.performAction("home");
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.ACTION_MAIN, home.getAction());

		service.performAction("move_position");
		assertFalse(service.floatButton.getPositionLocked());
	}

	@Test
	public void lockUsesDeviceAdminOrTellsWhy() {
		start();
		// With no active device admin, lock must show the description toast instead of locking.
		service.performAction("lock");
		assertEquals(app.getString(R.string.description), ShadowToast.getTextOfLatestToast());

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, TCAdminReceiver.class));
		service.performAction("lock");
		assertTrue(((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}

	@Test
	public void rootActionsWriteTheirCommandToSu() throws Exception {
		start();
		// The service first sees its own activity in front; closing the current app then must
		// never force-stop this package, as the final check confirms.
		windowOf(app.getPackageName(), TCMainActivity.class.getName());
		service.performAction("close_cur_app");
		service.performAction("menu_key");
		service.performAction("lock_root");
		// Once another app's window appears, close_cur_app must force-stop that app through su.
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName("com.example.notes");
		event.setClassName("com.example.notes.MainActivity");
		service.onAccessibilityEvent(event);
		service.performAction("close_cur_app");
		assertTrue(suReceived("input keyevent 82"));
		assertTrue(suReceived("input keyevent 26"));
		assertTrue(suReceived("am force-stop com.example.notes"));
		assertFalse(Files.readAllLines(Paths.get(System.getenv("SU_LOG"))).contains("am force-stop " + app.getPackageName()));
	}

	@Test
	public void hideAndShowAgainThroughTheNotification() throws Exception {
		start();
		service.performAction("hide");
		assertEquals(View.GONE, service.floatButton.getVisibility());
		Notification notification = hiddenNotification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Sending the ongoing notification's content intent and draining the looper must show the
		// button again.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, service.floatButton.getVisibility());
	}

	/**
	 * Changes the resource qualifiers and hands the new configuration to the service, as a real
	 * rotation would.
	 */
	private void rotate(String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		service.onConfigurationChanged(app.getResources().getConfiguration());
	}

	@Test
	public void autoHideFollowsLandscapeButNotAHiddenButton() {
		prefs.edit().putBoolean("isAutoHideEnabled", true).commit();
		start();
		// With auto hide on, landscape must hide the button and post the notification, and
		// portrait must show it and cancel the notification.
		rotate("+land");
		assertEquals(View.GONE, service.floatButton.getVisibility());
		assertTrue(hiddenNotification() != null);
		rotate("+port");
		assertEquals(View.VISIBLE, service.floatButton.getVisibility());
		assertNull(hiddenNotification());

		// A button hidden by the hide action must stay hidden across rotations, because auto hide
		// only undoes its own hiding.
		service.performAction("hide");
		rotate("+land");
		rotate("+port");
		assertEquals(View.GONE, service.floatButton.getVisibility());
	}

	private void windowOf(String packageName, String className) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName(packageName);
		event.setClassName(className);
		service.onAccessibilityEvent(event);
	}

	@Test
	public void appInFrontSkipsHomeSystemUiInputMethodsAndCalls() throws Exception {
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "com.example.launcher.Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(launcher));
		start();
		// Windows arrive in order; maps is the last regular app, so each later window (the
		// registered launcher, system UI, an input method, a plain FrameLayout class and the
		// in-call screen) must be passed over when choosing the app to close.
		windowOf("com.example.mail", "com.example.mail.Inbox");
		windowOf("com.example.maps", "com.example.maps.Map");
		windowOf("com.example.launcher", "com.example.launcher.Home");
		windowOf("com.android.systemui", "com.android.systemui.Shade");
		windowOf("com.google.android.inputmethod.latin", "com.example.Keyboard");
		windowOf("com.example.other", "android.widget.FrameLayout");
		windowOf("com.android.dialer", "com.android.incallui.InCallActivity");
		service.performAction("close_cur_app");
		assertTrue(suReceived("am force-stop com.example.maps"));
	}
}
