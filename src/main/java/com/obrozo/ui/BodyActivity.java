/*
 * Shows two line charts built by AverageTemperatureChart from fixed twelve-value arrays, plus a
 * back button that closes the screen. Like the other screens it registers a Home and screen-off
 * receiver in onStart, releases it in onStop, and adds itself to ExitApplication while alive.
 */
package com.obrozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrozo.seagull.R;
import com.obrozo.util.AverageTemperatureChart;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;

/**
 * 身体信息类
 */
public class BodyActivity extends CommonActivity {
    private View view, view1;
    private LinearLayout lin, lin1;
    ImageView backIv;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private double d[] = { 12.3, 12.5, 13.8, 16.8, 20.4, 24.4, 26.4, 26.1,
            23.6, 20.3, 17.2, 13.9 };
    /**
     * Holds the same twelve values as d, starting from d[5] and wrapping around, e.g. dd[0] is
     * d[5] = 24.4 and dd[7] is d[0] = 12.3.
     */
    private double dd[] = { 24.4, 26.4, 26.1, 23.6, 20.3, 17.2, 13.9, 12.3,
            12.5, 13.8, 16.8, 20.4 };
    boolean back_button_isclick = false;
    boolean imgback_button_isclick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during layout or chart setup is only logged, so the screen can open with
        // one or both charts missing.
        try {
            setContentView(R.layout.body_view);
            init();
            ExitApplication.getInstance().addActivity(this);
            setLinster();
            AverageTemperatureChart chart = new AverageTemperatureChart();
            // Each array gets its own chart object, and each view goes into its own container.
            view = chart.execute1(this, d);
            lin.addView(view);

            AverageTemperatureChart chart1 = new AverageTemperatureChart();
            view1 = chart1.execute1(this, dd);
            lin1.addView(view1);
        } catch (Exception e) {
            Log.i("ex", e.getMessage());
        }
    }

    public void setLinster() {
        backIv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set just before finishing when the back image is tapped; back_button_isclick is
                // the matching flag for the hardware Back key.
                imgback_button_isclick = true;
                finish();
            }
        });
    }

    public void init() {
        lin = (LinearLayout) findViewById(R.id.lin);
        lin1 = (LinearLayout) findViewById(R.id.lin1);
        backIv = (ImageView) findViewById(R.id.but_back);
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart");
        // HOME键监听注册
        mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        System.out.println("onStop");
        // HOME键监听注销
        if (mHomeKeyBroadcastReceiver != null) {
            unregisterReceiver(mHomeKeyBroadcastReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both chart views are detached before a garbage collection is requested and the activity
        // is removed from ExitApplication.
        lin.removeAllViews();
        lin1.removeAllViews();
        System.gc();
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back_button_isclick = true;
                finish();
                break;
            case KeyEvent.KEYCODE_HOME:
                break;
        }

        // Returns false for every key, so none is reported as consumed here.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
