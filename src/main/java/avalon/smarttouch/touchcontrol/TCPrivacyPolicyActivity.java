/*
 * Shows the privacy policy in a WebView with JavaScript enabled. It loads a remote page when a
 * connection is reported, and otherwise a bundled asset page along with a toast asking the user to
 * connect. A loading dialog is shown before each load; PrivacyWebViewClient closes it when the
 * page finishes, and this activity closes it if loadUrl throws. The back image goes through
 * onBackPressed, which only runs the default behaviour.
 */
package avalon.smarttouch.touchcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

public class TCPrivacyPolicyActivity extends Activity {
	WebView webView;
	ProgressDialog loadingDialog;
	ImageView backButton;

	@Override
	public void onBackPressed() {
	super.onBackPressed();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tcactivity_privacy_policy);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Cancelable and dismissable by touching outside, so the user can clear it if a page never
		// finishes loading.
		loadingDialog = new ProgressDialog(TCPrivacyPolicyActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		loadingDialog.setMessage("Please wait...");
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		backButton = (ImageView) findViewById(R.id.fback);
		webView = (WebView) findViewById(R.id.webView1);

		backButton.setOnClickListener(new BackClickListener(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PrivacyWebViewClient(this,
				TCPrivacyPolicyActivity.this));

		
		 // Connectivity is checked only once, when the screen is created.
		 boolean isNetwork = ConnectivityChecker
		 .getInstance(getApplicationContext())
		 .isConnected(getApplicationContext());

		if (isNetwork) {
			loadingDialog.show();
			try {
				webView.loadUrl("http://policy-host.example/2018/02/privacy-policy.html");
			} catch (Exception e) {
				loadingDialog.dismiss();
			}

		} else {

			loadingDialog.show();
			try {
				// The bundled copy is shown whenever no connection is reported, so the policy
				// stays readable offline.
				webView.loadUrl("file:///android_asset/Privacypolicy.html");

			} catch (Exception e) {
				loadingDialog.dismiss();
			}

			Toast.makeText(getApplicationContext(),
					"Please connect to internet! ", Toast.LENGTH_LONG).show();
		}
	}
}
