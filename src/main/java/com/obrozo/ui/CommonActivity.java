/*
 * Base activity that takes the shared State instance on creation and reports each resume and pause
 * to SeagullApplication, so subclasses get both by calling super.
 */
package com.obrozo.ui;

import android.app.Activity;
import android.os.Bundle;

import com.obrozo.entity.State;
import com.obrozo.util.SeagullApplication;

/**
 * 通用的界面逻辑判断
 */
public class CommonActivity extends Activity {

	protected State state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = State.getInstance();
	}
	@Override
	protected void onResume() {
		super.onResume();
		SeagullApplication.activityResumed();
	}
	@Override
	protected void onPause() {
		super.onPause();
		SeagullApplication.activityPaused();
	}
}
