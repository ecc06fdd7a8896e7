/*
 * Splash screen that shows its layout full screen with the action bar hidden, then after 2000 ms
 * runs SplashNavigator to move on to the start screen.
 */
package avalon.smarttouch.touchcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class TCSplashActivity extends AppCompatActivity {
	
	Handler uiHandler = new Handler();
	/**
	 * The same Runnable instance is posted and later removed, so removeCallbacks in onBackPressed
	 * can match it.
	 */
	Runnable navigateRunnable = new SplashNavigator(this);
	
	public void scheduleNavigation(){
		uiHandler.postDelayed(navigateRunnable, 2000);
	}
	
	@Override
	public void onBackPressed() {
		try{
			// Removing the pending navigation before finishing keeps the start screen from opening
			// after the user has left the splash.
			uiHandler.removeCallbacks(navigateRunnable);
		}catch(Exception e){}
		finish();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.tcactivity_splash);
		scheduleNavigation();
	}
}
