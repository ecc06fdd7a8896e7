package avalon.smarttouch.touchcontrol;

import android.content.Intent;

/**
 * used to navigate from Splash screen to other activity class
 */
class SplashNavigator implements Runnable {

    final TCSplashActivity activity;

    SplashNavigator(TCSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent mainIntent = new Intent(activity, TCStartActivity.class);

        activity.startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so back from the start screen does not
        // return to it.
        activity.finish();
    }
}
