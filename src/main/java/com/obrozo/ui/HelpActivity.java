/*
 * Shows the help page: init looks up the back image, the help title and ten title/value text pairs
 * from help_view, and applies one font loaded from assets to every text view. setLinster must
 * follow init, since it attaches the finish listener to the back image that init found. A home-key
 * receiver lives from onStart to onStop. On destroy, two flags record whether the user left
 * through the back key or the back image. Only when neither was used does it call
 * diagnosticFilesDisabled(false) on the shared TGBleManager instance.
 */
package com.obrozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrozo.ble.TGBleManager;
import com.obrozo.seagull.R;
import com.obrozo.util.HomeKeyBroadcastReceiver;

/**
 * 帮助页面
 */
public class HelpActivity extends CommonActivity {

	ImageView backImageView;
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
		init();
		setLinster();
	}

	public void setLinster() {

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before finish so onDestroy sees an exit through the back image and skips the
				// TGBleManager call.
				imgback_button_isclick = true;
				finish();
			}
		});
	}

	TextView helpTv;
	TextView titile_hr;
	TextView value_hr;
	TextView titile_hrv;
	TextView value_hrv;
	
	TextView titile_stress;
	TextView value_stress;
	TextView titile_cardioplot;
	TextView value_cardioplot;
	
	TextView titile_playback;
	TextView value_playback;
	TextView titile_rint;
	TextView value_rint;
	
	TextView titile_heart;
	TextView value_heart;
	TextView titile_zone;
	TextView value_zone;
	
	TextView titile_mood;
	TextView value_mood;
	TextView titile_pluse;
	TextView value_pluse;
	public void init() {
		// The font is loaded once and shared by all 21 text views below, so the asset path must
		// exist in the app's assets.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/steelfishrg.ttf");
		backImageView = (ImageView) findViewById(R.id.back_iv);
		helpTv = (TextView) findViewById(R.id.help_tv);
		helpTv.setTypeface(typeFace);
		
		titile_hr = (TextView) findViewById(R.id.titile_hr);
		titile_hr.setTypeface(typeFace);
		value_hr = (TextView) findViewById(R.id.value_hr);
		value_hr.setTypeface(typeFace);
		
		titile_hrv = (TextView) findViewById(R.id.titile_hrv);
		titile_hrv.setTypeface(typeFace);
		value_hrv = (TextView) findViewById(R.id.value_hrv);
		value_hrv.setTypeface(typeFace);
		
		titile_stress = (TextView) findViewById(R.id.titile_stress);
		titile_stress.setTypeface(typeFace);
		value_stress = (TextView) findViewById(R.id.value_stress);
		value_stress.setTypeface(typeFace);
		
		titile_cardioplot = (TextView) findViewById(R.id.titile_cardioplot);
		titile_cardioplot.setTypeface(typeFace);
		value_cardioplot = (TextView) findViewById(R.id.value_cardioplot);
		value_cardioplot.setTypeface(typeFace);
		
		titile_playback = (TextView) findViewById(R.id.titile_playback);
		titile_playback.setTypeface(typeFace);
		value_playback = (TextView) findViewById(R.id.value_playback);
		value_playback.setTypeface(typeFace);
		
		titile_rint = (TextView) findViewById(R.id.titile_rint);
		titile_rint.setTypeface(typeFace);
		value_rint = (TextView) findViewById(R.id.value_rint);
		value_rint.setTypeface(typeFace);
		
		titile_heart = (TextView) findViewById(R.id.titile_heart);
		titile_heart.setTypeface(typeFace);
		value_heart = (TextView) findViewById(R.id.value_heart);
		value_heart.setTypeface(typeFace);
		
		titile_zone = (TextView) findViewById(R.id.titile_zone);
		titile_zone.setTypeface(typeFace);
		value_zone = (TextView) findViewById(R.id.value_zone);
		value_zone.setTypeface(typeFace);
		
		titile_mood = (TextView) findViewById(R.id.titile_mood);
		titile_mood.setTypeface(typeFace);
		value_mood = (TextView) findViewById(R.id.value_mood);
		value_mood.setTypeface(typeFace);
		
		titile_pluse = (TextView) findViewById(R.id.titile_pluse);
		titile_pluse.setTypeface(typeFace);
		value_pluse = (TextView) findViewById(R.id.value_pluse);
		value_pluse.setTypeface(typeFace);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Following code was to register the HomeKeyBroadcastReceiver
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		// Listens for the close-system-dialogs and screen-off broadcasts; the receiver made here
		// is the one onStop unregisters.
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, homeFilter);
	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		// unregister the HomeKeyBroadcastReceiver
		if (mHomeKeyBroadcastReceiver != null)
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Only the back image listener and onKeyDown set these flags, so any other route to
		// destruction takes the else branch.
		if (imgback_button_isclick || back_button_isclick) {
			// Clears both flags once they have been read.
			imgback_button_isclick = false;
			back_button_isclick = false;
		} else {
			TGBleManager tgble=TGBleManager.getInstance();
			tgble.diagnosticFilesDisabled(false);
		}
		super.onDestroy();
	}

	boolean back_button_isclick = false;
	boolean imgback_button_isclick = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Marked before finish so onDestroy skips the TGBleManager call.
			back_button_isclick = true;
			finish();
		}
		// Every key returns false, leaving the event reported as unhandled even when back has
		// finished the activity.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
