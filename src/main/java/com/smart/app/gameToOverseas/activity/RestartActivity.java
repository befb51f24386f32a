/*
 * Relaunches the app by starting its own package's launch intent, then finishes so this screen
 * leaves nothing behind.
 */
package com.smart.app.gameToOverseas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RestartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());

		startActivity(launchIntent);
		finish();
	}
}
