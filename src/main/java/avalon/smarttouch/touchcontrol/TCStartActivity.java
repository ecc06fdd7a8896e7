/*
 * Start screen with two images: start opens the main settings screen once storage permissions are
 * in place, and privacy opens a popup menu. When both permissions are granted, or on versions
 * before M, requestStoragePermissions lets the caller proceed at once. Otherwise it asks for both
 * under request code 201, and onRequestPermissionsResult either starts the main screen or shows a
 * toast and finishes.
 */
package avalon.smarttouch.touchcontrol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

public class TCStartActivity extends Activity {

	ImageView startButton;
	ImageView privacyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcactivity_start);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		startButton = (ImageView) findViewById(R.id.ivstart);
		privacyButton = (ImageView) findViewById(R.id.ivprivacy);

		startButton.setOnClickListener(new StartClickListener(this));
		privacyButton.setOnClickListener(new PrivacyIconClickListener(this));

	}

	/**
	 * Returns true only when the caller can go ahead now; false means a permission request is
	 * pending and its answer will arrive in onRequestPermissionsResult.
	 */
	boolean requestStoragePermissions() {

		boolean result = true;
		boolean missingWritePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

		boolean missingReadPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (missingWritePermission || missingReadPermission) {
				result = false;

				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE }, 201);
			}
		}

		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 201: {
			// Indexes 0 and 1 follow the write-then-read order of the request array; an empty
			// result counts as a denial and closes this screen.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {

				startActivity(new Intent(TCStartActivity.this,
						TCMainActivity.class));

			} else {
				Toast.makeText(this, "Premission not granted",
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}

		}
	}
}
