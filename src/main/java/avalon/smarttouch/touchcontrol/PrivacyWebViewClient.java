/*
 * Hooks the privacy policy WebView's page events: when a page finishes loading it closes the
 * activity's loading dialog, and on a load error it shows the error description as a short toast.
 */
package avalon.smarttouch.touchcontrol;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class PrivacyWebViewClient extends WebViewClient {

	final TCPrivacyPolicyActivity policyActivity;
	/**
	 * TCPrivacyPolicyActivity passes itself here as well as policyActivity; this reference is used
	 * only as the toast context.
	 */
	private final Activity hostActivity;

	PrivacyWebViewClient(TCPrivacyPolicyActivity policyActivity,
			Activity hostActivity) {
		this.policyActivity = policyActivity;
		this.hostActivity = hostActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		policyActivity.loadingDialog.dismiss();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		Toast.makeText(hostActivity, description, Toast.LENGTH_SHORT).show();
	}

	
}
