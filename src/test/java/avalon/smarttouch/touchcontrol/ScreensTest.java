package avalon.smarttouch.touchcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void splashOpensStartScreenAfterTwoSeconds() {
		ActivityController<TCSplashActivity> splash = Robolectric.buildActivity(TCSplashActivity.class).setup();
		assertTrue(splash.get().findViewById(android.R.id.content).isShown());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(TCStartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}
}
