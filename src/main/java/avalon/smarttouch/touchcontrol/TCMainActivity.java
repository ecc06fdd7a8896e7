/*
 * Main settings screen for the floating touch control. It shows the gesture preferences, a main
 * switch mirroring whether the accessibility service is enabled, and a lock switch mirroring
 * device-admin state. Each gesture change is rebroadcast with its key and new value, and some
 * values also raise a notice dialog. onCreate registers a receiver for gallery-pick and
 * icon-refresh actions, and onDestroy unregisters it. A gallery pick started with request code 169
 * comes back through onActivityResult into IconManager.
 */
package avalon.smarttouch.touchcontrol;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Switch;

import com.google.android.gms.ads.AdView;

import java.util.List;

@SuppressLint("NewApi")
public class TCMainActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	SharedPreferences prefs;
	/**
	 * Read once in onCreate from first_run, defaulting to true; while it is true, the usage dialog
	 * is shown and onResume skips the overlay permission check.
	 */
	boolean firstRun;
	/**
	 * Main toggle; its checked state is reset from the accessibility service state on every resume
	 * and whenever the enable or disable dialog is cancelled.
	 */
	Switch sw_all; 
	Switch sw_lock;
	/**
	 * DPM and adminName are used together to test for, and to request, the admin rights behind the
	 * lock toggle; onCreate sets both and onDestroy clears both.
	 */
	DevicePolicyManager DPM;    
	ComponentName adminName;
	private MainActivityReceiver receiver;
	/**
	 * Created lazily by showCustomIconDialog and reused afterwards; the receiver's icon-refresh
	 * action calls into this instance.
	 */
	TouchAdjustDialog customIconDialog;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		addPreferencesFromResource(R.xml.float_preference);
		setContentView(R.layout.tcactivity_main);

		// Keeps the screen on and hides the status bar while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdHelper.loadBannerAd(mAdView);
		// The interstitial loaded here is shown later from onBackPressed.
		AdHelper.loadInterstitialAd(this);
				
		findViewById(R.id.ll_ui_setting).setOnClickListener(new ActionClickListener(this));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		firstRun = prefs.getBoolean("first_run", true);
		
		if ( firstRun ) {
			// The dialog is not cancelable, so the user has to press OK, which
			// FirstRunDialogListener handles.
			showUsageDialog(false);
		}
		
		//Lock 
		 DPM = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		 adminName = new ComponentName(this, TCAdminReceiver.class); 
		 		
		//Float UI, slide type
		findPreference("pref_key_single_click").setOnPreferenceChangeListener(this);
		findPreference("pref_key_double_click").setOnPreferenceChangeListener(this);
		// Double click and long press also get click listeners of their own, on top of the change
		// listener that every gesture key shares.
		findPreference("pref_key_double_click").setOnPreferenceClickListener(new DoubleClickPreferenceListener(this));
		findPreference("pref_key_long_press").setOnPreferenceChangeListener(this);
		findPreference("pref_key_long_press").setOnPreferenceClickListener(new LongPressPreferenceListener(this));
		
		//Float UI, gesture type
		findPreference("pref_key_swap_up").setOnPreferenceChangeListener(this);
		findPreference("pref_key_swap_down").setOnPreferenceChangeListener(this);
		findPreference("pref_key_swap_left").setOnPreferenceChangeListener(this);
		findPreference("pref_key_swap_right").setOnPreferenceChangeListener(this);

		// main toggle
		sw_all = (Switch) findViewById(R.id.sw_all);
		// The main switch reacts to checked changes while the lock switch reacts to clicks, so the
		// setChecked calls in onResume reach only the main switch's listener.
		sw_all.setOnCheckedChangeListener(new ServiceToggleListener(this));
		
		//lock toggle
		sw_lock = (Switch) findViewById(R.id.sw_lock);
		sw_lock.setOnClickListener(new AdminToggleListener(this));
		
		
		receiver = new MainActivityReceiver(this, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_image_resource_from_gallery");
		filter.addAction("ready_to_update_custom_icon");
		// The receiver stays registered from here until onDestroy unregisters it.
		registerReceiver(receiver, filter);

	}

	@Override
	public void onDestroy() {

		prefs = null;
        DPM = null;    
		adminName = null;
        		
		if ( receiver != null ) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String key = preference.getKey();
		// The cast assumes each of these preferences stores a String value.
		final String nValue = (String)newValue;
		// For example, choosing lastapp for pref_key_swap_up broadcasts
		// key_changed=pref_key_swap_up and key_new_value=lastapp, then shows the last-app notice.
		Intent intent = new Intent("action_jian_gesture_function_changed");
		intent.putExtra("key_changed", key);
		intent.putExtra("key_new_value", nValue);
		sendBroadcast(intent);

		//--- Handle last_app ---
		if ( nValue.equals("lastapp") ) {
			showLastAppNotice();
		}
		if (nValue.equals("quicksetting") ) {
			showQuickSettingNotice();
		}
		
		// Returning true lets the preference store the new value.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The check is skipped while firstRun is true, and Settings.canDrawOverlays is only called
		// from Android M on, so earlier versions are never checked.
		if ( !firstRun ) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if ( !Settings.canDrawOverlays(getApplicationContext()) ) {
					showOverlayPermissionDialog();
				}
			}
		}

		//--- Handle accessibility service running state ---
		sw_all.setChecked(isAccessibilityServiceEnabled(getApplicationContext()));
		sw_lock.setChecked(isAdminActive());
	}

    /**
     * Depends on DPM and adminName from onCreate, and both are null after onDestroy.
     */
    private boolean isAdminActive() {  
        return DPM.isAdminActive(adminName);
    }  
	//--- Handle accessibility service ---
	
	void showAccessibilityDialog(final boolean enable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(enable ? R.string.open_accserv : R.string.close_accserv)
        .setTitle(R.string.title);
        builder.setPositiveButton(R.string.goto_setting, new OpenAccessibilityListener(this));
		builder.setNegativeButton(R.string.cancel, new AccessibilityCancelListener(this, this));
		builder.setCancelable(false);
		builder.create().show();
	}
	
	/**
	 * Scans the services enabled with generic feedback for the id packageName/.SmartTouchService;
	 * for example, package a.b gives a.b/.SmartTouchService. An empty list returns false.
	 */
	boolean isAccessibilityServiceEnabled(Context context) {
		AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
		
		for (AccessibilityServiceInfo service : runningServices) {
			String id = service.getId();
			if (id.equals(getPackageName()+"/"+".SmartTouchService")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Opens the system screen that asks the user to make TCAdminReceiver a device admin, with the
	 * description string as explanation; the outcome reaches sw_lock through isAdminActive on the
	 * next resume.
	 */
	final void addDeviceAdmin()
	{
	    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminName);
	    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.description));
	    startActivity(intent);
	}
	
	private void showUsageDialog(final boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.use_des)
        .setTitle(R.string.use_tips);
        builder.setPositiveButton(R.string.ok, new FirstRunDialogListener(this, this));
		builder.setCancelable(cancelable);
		builder.create().show();
	}

	/**
	 * Not cancelable, so the user must either go to settings or close this screen through
	 * ExitOnCancelListener.
	 */
	final void showOverlayPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.drawoverlays_permission_not_granted)
		.setTitle(R.string.title);
		builder.setPositiveButton(R.string.goto_setting, new OverlaySettingsListener(this, this));
		builder.setNegativeButton(R.string.cancel, new ExitOnCancelListener(this, this));
		builder.setCancelable(false);
		builder.create().show();
	};
	
	//--- Handle Gesture type ---
	final void showDoubleClickWarning() {
		// This dialog can be cancelled, and its OK handler does nothing, so it only informs the
		// user.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.double_click_warning).setTitle(R.string.title);
		builder.setPositiveButton(R.string.ok, new DoubleClickNoticeListener(this, this));
		builder.create().show();
	}
	final void showLongPressNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.long_press_set_notice).setTitle(R.string.title);
		builder.setPositiveButton(R.string.ok, new LongPressNoticeListener(this, this));
		builder.create().show();
	}
	
	/**
	 * Builds TouchAdjustDialog once and shows the same instance on later calls.
	 */
	final void showCustomIconDialog() {		
		if( customIconDialog == null ) {
			customIconDialog =  new TouchAdjustDialog(this);
		}
		customIconDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 169 matches the gallery pick started by MainActivityReceiver; a cancelled pick or a
		// result with no data imports nothing.
		if (requestCode == 169) {
			
			if (resultCode == RESULT_OK && data != null) {
				IconManager.getInstance().importCustomIcon(this, data.getData());
			}
		}
	}

	/**
	 * Not cancelable; the user must press OK to close it.
	 */
	private void showLastAppNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.home_switch_app_notice).setTitle(R.string.title);
		builder.setPositiveButton(R.string.ok, new IgnoreClickListener(this));
		builder.setCancelable(false);
		builder.create().show();
	}
	private void showQuickSettingNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.quicksetting_panel_notice).setTitle(R.string.title);
		builder.setPositiveButton(R.string.ok, new NoOpClickListener(this));
		builder.setCancelable(false);
		builder.create().show();
	}
	
	/**
	 * Not cancelable; OK goes through AdminDialogListener and cancel through UncheckListener.
	 */
	final void showLockPermissionNotice() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.lock_permission_notice).setTitle(R.string.title);
		builder.setPositiveButton(R.string.ok, new AdminDialogListener(this));
		builder.setNegativeButton(R.string.cancel, new UncheckListener(this));
		builder.setCancelable(false);
		builder.create().show();
	}
	
	@Override
	public void onBackPressed() {
		// The interstitial loaded in onCreate is shown after the default back handling has run.
		super.onBackPressed();
		AdHelper.showInterstitialAd();
	}
}
