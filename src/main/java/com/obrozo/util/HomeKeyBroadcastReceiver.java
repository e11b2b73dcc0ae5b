package com.obrozo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.State;

/**
 * Registered by the screens for ACTION_CLOSE_SYSTEM_DIALOGS and ACTION_SCREEN_OFF. When Home is
 * pressed (reason "homekey") or the screen goes off while the band is bonded and idle, the link
 * is closed and State reset, as SyncService.checkBgState does when the app is in the background.
 */
public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean homeKey = Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY));
		boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(action);
		if (homeKey || screenOff) {
			State state = State.getInstance();
			if (state.isBonedState()) {
				TGBleManager.getInstance().disconnect();
				state.resetState();
			}
		}
	}
}
