/*
 * Inflates the biography layout as the whole screen and keeps no state or input handling of its
 * own.
 */
package com.vellenor.sunnybw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a short text about the app's wallpapers.
 */
public class BiographyActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biography);
	}

}
