/*
 * Shows one recorded day at a time as a per-minute activity bar chart, with that day's sleep,
 * calories, distance and step totals. onCreate must bind views and open shared preferences
 * (initComponents) before listeners are set, and initObjects must load the date list before
 * drawView uses it. The field index picks the dateArr entry on display; the two arrow buttons move
 * it by one, rebuild the chart and call refreshUIValue. Other buttons open sibling screens and
 * close this one, and bitmap helpers build sector-shaped progress images with Porter-Duff
 * blending.
 */
package com.obrozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrozo.entity.BandMotionType;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.PaserUtil;
import com.obrozo.util.SalesStackedBarChart;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 活动时间类
 */
public class ActiveTimeActivity extends CommonActivity {
    private ImageView but_back, but_next, but_previs, but_calo, but_dist, but_sleep, but_step;
    private Bitmap endBitmapRight, ringBitmapRight, sourceBitmapRight, targetBitmapRight;
    private DataManager dataManager;
    /**
     * Motion code per minute of the day; getActiveTimeData reads keys 0 to 1439.
     */
    private Map<Integer, Integer> activeTimeArr;
    private TextView tv_firstTime, tv_secondTime, tv_thirdTime, tv_fouthTime, tv_fifthTime, tv_title;
    /**
     * Cleared and refilled by each getActiveTimeData call, which returns this same list instance.
     */
    private List<Double> activeData;
    /**
     * Position in dateArr of the day on screen; at 0 the totals come from shared preferences
     * instead of DataManager.
     */
    private int index = 0;
    private View view;
    private ArrayList<String> dateArr;
    private TextView dayTotalStepTv;
    private TextView dayTotalDistTv;
    private TextView dayTotalCaloTv;
    private TextView dayTotalSleepTv;
    private TextView tv_date, stepBottomTv, caloBottomTv;
    private LinearLayout ll_activetime_content;
    /**
     * Parses stored "yyyy-MM-dd" date keys; dateFormat2 re-formats them for tv_date, e.g.
     * 2020-03-05 becomes " Mar 05 " in an English locale.
     */
    private SimpleDateFormat dateFormat1;
    private DateFormat dateFormat2;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private SharedPreferences share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activetime_view);
        // share is assigned here and read by drawView, so this call must stay before drawView.
        initComponents();
        setListener();
        initObjects();
        drawView();

    }

    private void initObjects() {
        dataManager = new DataManager(this);
        dateArr = new ArrayList<String>();
        // The list created on the line above is replaced by the one DataManager returns.
        dateArr = dataManager.getDateArr();
        activeData = new ArrayList<Double>();
        dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormat2 = new SimpleDateFormat(" MMM dd ", Locale.getDefault());
    }

    private void drawView() {
        // Shown right away; refreshUIValue overwrites it whenever at least one date exists.
        dayTotalSleepTv.setText(StateTracker.getSleep_time());
        // With no dates no chart is added and only the distance label is filled.
        if (dateArr.size() > 0) {
            activeTimeArr = dataManager.getActiveMinutesArr(dateArr.get(index));
            // getActiveTimeData yields 0, 1 or 2 per minute, so 2 matches its highest value
            // (running).
            view = new SalesStackedBarChart().showActiveTimeChart(ActiveTimeActivity.this, getActiveTimeData(activeTimeArr), Double.valueOf(2), Color.rgb(248, 233, 52));
            ll_activetime_content.addView(view);
            refreshUIValue();
        } else {
            // The unbraced outer if takes the whole inner if/else as its body, so the else further
            // down pairs with this isunits test. The preference defaults to true, so imperial
            // units apply when it was never set. Below 1610 m (just above one mile) the value is
            // shown in yards, otherwise in miles. A non-numeric stored string makes parseDouble
            // throw NumberFormatException.
            if (share.getBoolean("isunits", true))
                if (Double.parseDouble(share.getString("distance_value", "0")) < 1610) {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd", share.getString("distance_value", "0")) + "yd");
                } else {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi", share.getString("distance_value", "0")) + "mi");
                }
            else {
                // Metric: below 1000 the stored metre string is shown as is, otherwise it is
                // converted to kilometres.
                if (Double.parseDouble(share.getString("distance_value", "0")) < 1000) {
                    dayTotalDistTv.setText(share.getString("distance_value", "0") + "m");
                } else {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km", share.getString("distance_value", "0")) + "km");
                }
            }
        }
    }

    /**
     * Rebuilds the date label and all totals for dateArr.get(index), so index must be valid and
     * dateArr non-empty before it is called.
     */
    public void refreshUIValue() {
        // refresh sleep values
        ArrayList<String> sleepTimeDateArr = dataManager.getSleepDBTimeArray();
        // With no sleep records calculateSleepTime is not called at all.
        if (sleepTimeDateArr.size() == 0) {
            dayTotalSleepTv.setText("0h0m");
        } else {
            // The night that ended on the day shown. The total is in minutes, e.g.
            // 135 gives "2h15m".
            dataManager.calculateSleepTime(dateArr.get(index), null);
            int times = dataManager.getTotalEndTime();
            int h = times / 60;
            int min = times % 60;
            dayTotalSleepTv.setText(h + "h" + min + "m");
        }
        Date date;
        String dateStr;
        try {
            // On a ParseException tv_date keeps its previous text and the remaining totals are
            // still updated.
            date = dateFormat1.parse(dateArr.get(index));
            dateStr = dateFormat2.format(date);
            tv_date.setText(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Index 0 shows the stored string totals as written; every other day is summed by
        // DataManager.
        if (index == 0) {
            dayTotalCaloTv.setText(share.getString("calories_value", "0") + "kcal");
            if (share.getBoolean("isunits", true))
                if (Double.parseDouble(share.getString("distance_value", "0")) < 1610) {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd", share.getString("distance_value", "0")) + "yd");
                } else {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi", share.getString("distance_value", "0")) + "mi");
                }
            else {
                if (Double.parseDouble(share.getString("distance_value", "0")) < 1000) {
                    dayTotalDistTv.setText(share.getString("distance_value", "0") + "m");
                } else {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km", share.getString("distance_value", "0")) + "km");
                }
            }
            dayTotalStepTv.setText(share.getString("step_value", "0") + " Steps");
            String stepGoal = share.getString("total_step", "3000");
            Log.e("stepGoal===", stepGoal);
            // Integer percentage of the step goal, e.g. 1500 steps against the default goal 3000
            // gives 150000 / 3000 = 50.
            int percent = Integer.parseInt(share.getString("step_value", "0")) * 100
                    / Integer.parseInt(stepGoal);
            if (percent > 100) {
            }
        } else {
            // getHourArr fills the day's totals read below
            dataManager.getHourArr(dateArr.get(index), "step");
            // The cast truncates, so 123.9 kcal shows as 123kcal.
            dayTotalCaloTv.setText((int) dataManager.getOneDayTotalCalories() + "kcal");
            if (share.getBoolean("isunits", true)) {
                if (Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance())) < 1610) {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("yd", String.valueOf(dataManager.getOneDayTotalDistance())) + "yd");
                } else {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("mi", String.valueOf(dataManager.getOneDayTotalDistance())) + "mi");
                }
            } else {
                if (Double.parseDouble(String.valueOf(dataManager.getOneDayTotalDistance())) < 1000) {
                    // Unlike the index 0 branch, metres here are cast to int, so 512.7 shows as
                    // 512m.
                    dayTotalDistTv.setText(String.valueOf((int) dataManager.getOneDayTotalDistance()) + "m");
                } else {
                    dayTotalDistTv.setText(PaserUtil.convertToDisplayUnit("km", String.valueOf(dataManager.getOneDayTotalDistance())) + "km");
                }
            }
            dayTotalStepTv.setText((int) dataManager.getOneDayTotalStep() + " Steps");
        }
    }

    /**
     * Maps each of the 1440 minutes to a bar height: walking gives 1, running 2, and any other
     * code or a missing minute 0. For example a map holding only {600=walking code} yields 1440
     * values with 1.0 at position 600 and 0.0 elsewhere.
     */
    private List<Double> getActiveTimeData(Map<Integer, Integer> map) {
        activeData.clear();
        for (int i = 0; i < 1440; i++) {
            if (map.get(i) != null) {
                if (map.get(i) == BandMotionType.MOT_MVT_TYPE_WALKING.getCode()) {
                    activeData.add((double) 1);
                } else if (map.get(i) == BandMotionType.MOT_MVT_TYPE_RUNNING.getCode()) {
                    activeData.add((double) 2);
                } else {
                    activeData.add((double) 0);
                }
            } else {
                activeData.add((double) 0);
            }
        }
        return activeData;
    }

    public void setListener() {
        but_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves to index - 1; at index 0 only a log line is written and the screen stays
                // unchanged.
                if (index - 1 < 0) {
                    Log.e("", "no laster data----");
                } else {
                    Log.e("display ", dateArr.get(index - 1) + "  data");
                    // Clearing first keeps just one chart in the container.
                    ll_activetime_content.removeAllViews();
                    activeTimeArr = dataManager.getActiveMinutesArr(dateArr.get(index - 1));
                    view = new SalesStackedBarChart().showActiveTimeChart(ActiveTimeActivity.this, getActiveTimeData(activeTimeArr), Double.valueOf(2), Color.rgb(248, 233, 52));
                    // index is updated before refreshUIValue, which reads dateArr.get(index) for
                    // the labels.
                    index--;
                    ll_activetime_content.addView(view);
                    refreshUIValue();
                }
            }
        });
        but_previs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves to index + 1 and stops at the last entry of dateArr.
                if (index + 1 >= dateArr.size()) {
                    Log.e("", "no more previous data----");
                } else {
                    Log.e("display ", dateArr.get(index + 1) + "  data");
                    ll_activetime_content.removeAllViews();
                    activeTimeArr = dataManager.getActiveMinutesArr(dateArr.get(index + 1));
                    view = new SalesStackedBarChart().showActiveTimeChart(ActiveTimeActivity.this, getActiveTimeData(activeTimeArr), Double.valueOf(2), Color.rgb(248, 233, 52));
                    ll_activetime_content.addView(view);
                    // As in the other arrow, index must change before refreshUIValue runs.
                    index++;
                    refreshUIValue();
                }
            }
        });
        but_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        but_calo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each of these four buttons starts its screen and then calls finish, so this
                // activity is not left behind it.
                Intent i = new Intent(ActiveTimeActivity.this, ActivityCaloriesActivity.class);
                startActivity(i);
                finish();
            }
        });
        but_dist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ActiveTimeActivity.this, ActivityDistanceActivity.class);
                startActivity(i);
                finish();
            }
        });
        but_sleep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ActiveTimeActivity.this, SleepActivity.class);
                startActivity(i);
                finish();
            }
        });
        but_step.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ActiveTimeActivity.this, ActivityStepActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    public void initComponents() {
        // The file name "obrozo" is shared with the other screens; MODE_MULTI_PROCESS asks Android
        // to reload it if another process has written to it.
        share = super.getSharedPreferences("obrozo", MODE_PRIVATE | MODE_MULTI_PROCESS);
        // One typeface from the assets folder is applied to every label bound below.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/steelfishrg.ttf");
        ll_activetime_content = (LinearLayout) findViewById(R.id.ll_activetime_content);
        but_next = (ImageView) findViewById(R.id.but_next);
        but_previs = (ImageView) findViewById(R.id.but_previs);
        but_back = (ImageView) findViewById(R.id.but_back);
        but_calo = (ImageView) findViewById(R.id.img_carlories);
        but_dist = (ImageView) findViewById(R.id.img_distance);
        but_sleep = (ImageView) findViewById(R.id.img_sleep);
        but_step = (ImageView) findViewById(R.id.img_steps);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setTypeface(fontFace);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(fontFace);
        dayTotalCaloTv = (TextView) findViewById(R.id.day_total_calo);
        dayTotalSleepTv = (TextView) findViewById(R.id.day_total_sleep);
        dayTotalStepTv = (TextView) findViewById(R.id.day_total_step);
        dayTotalDistTv = (TextView) findViewById(R.id.day_total_dist);
        stepBottomTv = (TextView) findViewById(R.id.steps_bottom);
        caloBottomTv = (TextView) findViewById(R.id.calo_bottom);
        dayTotalDistTv.setTypeface(fontFace);
        stepBottomTv.setTypeface(fontFace);
        caloBottomTv.setTypeface(fontFace);
        dayTotalCaloTv.setTypeface(fontFace);
        dayTotalSleepTv.setTypeface(fontFace);
        dayTotalStepTv.setTypeface(fontFace);
        tv_firstTime = (TextView) findViewById(R.id.tv_firstTime);
        tv_secondTime = (TextView) findViewById(R.id.tv_secondTime);
        tv_thirdTime = (TextView) findViewById(R.id.tv_thirdTime);
        tv_fouthTime = (TextView) findViewById(R.id.tv_fouthTime);
        tv_fifthTime = (TextView) findViewById(R.id.tv_fifthTime);
        tv_firstTime.setTypeface(fontFace);
        tv_secondTime.setTypeface(fontFace);
        tv_thirdTime.setTypeface(fontFace);
        tv_fouthTime.setTypeface(fontFace);
        tv_fifthTime.setTypeface(fontFace);
        // Paired with removeActivity in onDestroy.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * 将图片裁剪为四分之一扇形
     */
    public Bitmap getImageArc(Bitmap right) {
        Bitmap output = null;
        int width, height;
        width = right.getWidth();
        height = right.getHeight();
        // Output matches the input size; ARGB_8888 keeps everything outside the sector
        // transparent.
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        /** 方形 */
        Rect dst = new Rect(0, 0, right.getWidth(), right.getHeight());
        // The arc below starts at 270 degrees (straight up) and sweeps 90 clockwise, drawn in the
        // default opaque paint as a mask for the top-right quarter; SRC_IN then keeps pixels of
        // right only inside that mask.
        RectF rectF = new RectF(dst);
        /** 通过Canvas绘制一个扇形 */
        canvas.drawArc(rectF, 270, 90, true, paint);
        /** 只保留与扇形相交的部分 */
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.SRC_IN));
        /** 绘制图像 */
        canvas.drawBitmap(right, 0, 0, paint);
        return output;
    }

    /**
     * Draws the progress_activity3 cap rotated 90 degrees about the centre of right, then draws
     * right with SRC_ATOP so right appears only where the cap has pixels.
     */
    public Bitmap getImageEnd(Bitmap right) {
        Bitmap output = null;
        int width, height;
        width = right.getWidth();
        height = right.getHeight();
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // The cap resource is decoded again on every call.
        Bitmap capBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.progress_activity3);
        Matrix matrix = new Matrix();
        // The rotation centre uses integer halves, e.g. a 101-pixel width gives 50.
        matrix.setRotate(90, right.getWidth() / 2, right.getHeight() / 2);
        canvas.drawBitmap(capBitmap, matrix, paint);
        /** 左边与右边的混合模式 */
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.SRC_ATOP));
        /** 绘制图像 */
        canvas.drawBitmap(right, 0, 0, paint);
        return output;
    }

    /**
     * 合并图片(将左右合并)
     */
    public Bitmap addImage(Bitmap left, Bitmap right) {
        // The output takes the size of left; right is drawn first, then left with DST_OVER so left
        // ends up behind right.
        Bitmap output = null;
        int width, height;
        width = left.getWidth();
        height = left.getHeight();
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        canvas.drawBitmap(right, 0, 0, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(left, 0, 0, paint);
        return output;
    }

    /**
     * 按比例将图片裁剪为扇形
     */
    public Bitmap getImageArc(Bitmap right, float persent) {
        Bitmap output = null;
        int width, height;
        width = right.getWidth();
        height = right.getHeight();
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        /** 方形 */
        Rect dst = new Rect(0, 0, right.getWidth(), right.getHeight());
        RectF rectF = new RectF(dst);
        /** 通过Canvas绘制一个扇形 */
        canvas.drawArc(rectF, 270, 360 * persent, true, paint);
        /** 只保留与扇形相交的部分 */
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.SRC_IN));
        /** 绘制图像 */
        canvas.drawBitmap(right, 0, 0, paint);
        return output;
    }

    public Bitmap getImageEnd(Bitmap right, float persent) {
        Bitmap output = null;
        int width, height;
        width = right.getWidth();
        height = right.getHeight();
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Bitmap capBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.progress_activity3);
        Matrix matrix = new Matrix();
        // The cap turns to persent * 360 - 1 degrees, e.g. 0.5 gives 179 degrees.
        matrix.setRotate(persent * 360 - 1, right.getWidth() / 2,
                right.getHeight() / 2);
        canvas.drawBitmap(capBitmap, matrix, paint);
        /** 左边与右边的混合模式 */
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.SRC_ATOP));
        /** 绘制图像 */
        canvas.drawBitmap(right, 0, 0, paint);
        return output;
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart");
        // HOME键监听注册
        mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Close-system-dialogs is broadcast when the Home key is pressed, among other cases;
        // screen-off is handled by the same receiver.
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

    /**
     * Each of the four bitmap fields must be set before this is called; the isRecycled checks keep
     * a second call from recycling any of them twice.
     */
    public void recle1() {
        if (!sourceBitmapRight.isRecycled()) {
            sourceBitmapRight.recycle();// 回收图片所占的内存
        }
        if (!targetBitmapRight.isRecycled()) {
            targetBitmapRight.recycle();// 回收图片所占的内存
        }
        if (!endBitmapRight.isRecycled()) {
            endBitmapRight.recycle();// 回收图片所占的内存
        }
        if (!ringBitmapRight.isRecycled()) {
            ringBitmapRight.recycle();// 回收图片所占的内存
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the chart view before the activity is torn down.
        ll_activetime_content.removeAllViews();
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Back closes the screen; false is returned for every key, so no key is reported as consumed
     * here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();

                break;
            case KeyEvent.KEYCODE_HOME:
                break;
        }

        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
