/*
 * Runs the app's start path under Robolectric and prints what each stage shows rather than
 * asserting anything. It resolves the package's launch intent to the splash activity, advances the
 * main looper two seconds so the splash starts its next activity, builds that one, then creates
 * SmartTouchService and lists its system alert overlay windows. The print helpers walk each
 * activity's view tree from the decor view down.
 */
package avalon.smarttouch.touchcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The start, outside the normal test run: Robolectric does Android's part. It launches the
 * manifest's launcher activity, lets the splash pass to the start screen, creates
 * SmartTouchService as Android does once the user enables it, and prints what shows.
 * Run with: mvn test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class name comes from the manifest's launch intent, so the splash is found
		// without naming it here.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		print(splash);

		// Two seconds of looper time must be enough for the splash to start its next activity;
		// otherwise getNextStartedActivity returns null and the next line fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> startClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		print(Robolectric.buildActivity(startClass, next).setup().get());

		SmartTouchService service = Robolectric.setupService(SmartTouchService.class);
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			// Only TYPE_SYSTEM_ALERT windows are reported, and each is cast to ImageView to read
			// its alpha.
			if (params.type != WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
				continue;
			System.out.println("Overlay window " + window.getClass().getSimpleName() + " of " + service.getClass().getSimpleName()
					+ ": " + params.width + "x" + params.height + " px at (" + params.x + ", " + params.y + "), alpha "
					+ ((android.widget.ImageView) window).getImageAlpha());
		}
	}

	private static void print(Activity activity) {
		System.out.println("Screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
	}

	/**
	 * Skips a view that is not visible along with its whole subtree; the resource id name is
	 * printed only for positive ids and the text only for TextViews, and each level of children is
	 * indented two more spaces.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
