/*
 * Shows the activity_notice layout until its button is tapped; it never calls setResult, so an
 * activity that started it for a result gets RESULT_CANCELED.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shown over the app details page while popup windows are blocked; it tells the user to allow
 * them. Finishing hands REQUEST_OPEN_POPUP_WINDOW's result back to SettingsFragment.
 */
public class NoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		findViewById(R.id.button_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
