/*
 * Shows a heart-rate trend chart for a window that ends on a chosen day, and lets the user change
 * the window length and page through time. Three buttons pick a month, six-month or year period;
 * each click sets datePeriod, picks the matching GraphPoints source and redraws from today. A
 * horizontal swipe on lin_touch shifts lastDateInAll forward or back and redraws from that day.
 * Every redraw goes through drawXLabel for the five date labels and drawMovingAverageLine, which
 * replaces the chart view inside lin_trend. datePeriod, graphPoints and lastDateInAll are the
 * shared state, and datePeriod must be updated before either drawing method runs because both
 * branch on it.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrozo.entity.DisplayDatePeriod;
import com.obrozo.entity.HeartDataType;
import com.obrozo.entity.PointCalculateUnit;
import com.obrozo.seagull.R;
import com.obrozo.util.AverageTemperatureChart;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.GraphPoints;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.MonthGraphPoints;
import com.obrozo.util.SixMonthGraphPoints;
import com.obrozo.util.YearGraphPoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lint's clickable-view accessibility warning is suppressed because the swipe handling is done
 * with a raw OnTouchListener on lin_touch.
 */
@SuppressLint("ClickableViewAccessibility")
public class HrActivity extends Activity {

    //----------------------------------------------------------
    // UI variables
    //----------------------------------------------------------
    ImageView backIv;
    TextView title;
    LinearLayout lin, lin_trend;
    RelativeLayout lin_touch;
    TextView tv_x1, tv_x2, tv_x3, tv_x4, tv_x5;
    TextView tv_date1, tv_date2, tv_date3, tv_date4, tv_date5, tv_date6, tv_date7;
    TextView y_label1, y_label2, y_label3, y_label4;
    Button but_month, but_six_month, but_year;
    private View view_hr_trend;

    //----------------------------------------------------------
    // data variables
    //----------------------------------------------------------
    private DataManager dataManager;

    double min = 0, max = 0;
    /**
     * Horizontal touch position at ACTION_DOWN, and the signed displacement at ACTION_UP; a
     * negative move_x means the finger travelled left.
     */
    float down_x = 0, move_x = 0;
    /**
     * Day-precision yyyy-MM-dd format shared by onCreate and the swipe handler; formatting and
     * then parsing through it drops the time of day.
     */
    SimpleDateFormat sdfLogName;
    /**
     * lastDateInAll holds the end day of the window currently shown, as a yyyy-MM-dd string;
     * firstDate comes from DataManager and is only logged here.
     */
    String lastDateInAll, firstDate;

    /**
     * Current window length; it drives label spacing, the chart's x range and the swipe step size.
     */
    private DisplayDatePeriod datePeriod;
    /**
     * Source of point values for the current period, replaced whenever the period changes.
     */
    private GraphPoints graphPoints;

    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;//监听home键的广播
    
    //----------------------------------------------------------
    // Life cycle
    //----------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hr_view);
        // init must run before setLinster, because the listeners are attached to views that init
        // looks up.
        init();
        setLinster();

        // Created after the listeners are set, which works because the handlers only use
        // dataManager when an event arrives, and events are delivered only after onCreate returns.
        dataManager = new DataManager(this);
        firstDate = dataManager.getFirstDate();

        datePeriod = DisplayDatePeriod.MONTH;
        // The month button is highlighted directly here, so the initial look matches what
        // changeDatePeriod(MONTH) would produce.
        but_month.setBackground(getResources().getDrawable(R.drawable.month_2));

        sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        lastDateInAll = sdfLogName.format(new Date()).toString();

        System.out.println("firstDate:" + firstDate);

        // Paired with removeActivity in onDestroy.
        ExitApplication.getInstance().addActivity(this);

        drawXLabel(new Date());
        graphPoints = MonthGraphPoints.getInstance(dataManager);

        // The first draw uses the MONTH window ending now, which matches the datePeriod and
        // lastDateInAll set above.
        drawMovingAverageLine(graphPoints.getGraphPoints(new Date(), HeartDataType.HR));
    }

    //----------------------------------------------------------
    // UI functions
    //----------------------------------------------------------
    public void drawXLabel(Date date) {
        // Fills the x labels right to left: tv_x5 gets date itself, tv_x4 to tv_x2 each step back
        // by days, and tv_x1 steps back by days plus an extra 1 or 3. For example, MONTH ending
        // 2023-03-28 gives 03/28, 03/21, 03/14, 03/07, then 8 days earlier 02/27, a 29-day span.
        // SIX_MONTH spans 3×44+47 = 179 days, and YEAR spans 3×89+92 = 359.
        SimpleDateFormat sdfLogName = new SimpleDateFormat("MM/dd", Locale.getDefault());
        String date1, date2, date3, date4, date5;

          date1 = sdfLogName.format(date).toString();
          tv_x5.setText(date1);

          // 6 applies only to a period other than the three handled; MONTH, SIX_MONTH and YEAR put
          // 7, 44 and 89 days between labels.
          int days = 6;
          switch (datePeriod){
              case MONTH:
                  days = 7;
                  break;
              case SIX_MONTH:
                  days = 44;
                  break;
              case YEAR:
                  days = 89;
                  break;
              default:
                  break;
          }

          Calendar now = Calendar.getInstance();
          now.setTime(date);
          // Setting DAY_OF_MONTH below 1 relies on Calendar's default lenient mode, which rolls
          // back into the previous month or year instead of throwing.
          now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) - days);
          date2 = sdfLogName.format(now.getTime());
          tv_x4.setText(date2);

          now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) - days);
          date3 = sdfLogName.format(now.getTime());
          tv_x3.setText(date3);

          now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) - days);
          date4 = sdfLogName.format(now.getTime());
          tv_x2.setText(date4);

          // The last gap is wider than the others; for any other period value no step is taken, so
          // tv_x1 repeats tv_x2's date.
          switch (datePeriod){
              case MONTH:
                  now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) - days - 1);
                  break;
              case SIX_MONTH:
                  now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) - days - 3);
                  break;
              case YEAR:
                  now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DATE) - days - 3);
                  break;
              default:
                  break;
          }
          date5 = sdfLogName.format(now.getTime());
          tv_x1.setText(date5);
    }

    public void drawMovingAverageLine(List<Double> averageArr) {
        // Rebuilds the chart from averageArr, one point per element at x positions 0, 1, 2 and so
        // on, against an x range fixed per period (28, 168 or 336) rather than taken from the list
        // size.
        List<Integer> x_list = new ArrayList<>();

        double x_max = 0;
        switch (datePeriod){
            case MONTH:
                x_max = 28.0;
                break;
            case SIX_MONTH:
                x_max = 168.0;
                break;
            case YEAR:
                x_max = 336.0;
                break;
            default:
                break;
		}

        for (int i = 0; i < averageArr.size(); i++) {
            x_list.add(i);
        }

        // zero values are plotted but excluded from the min/max range
        ArrayList<Double> dd = new ArrayList<>();
        ArrayList<Double> List_info = new ArrayList<Double>();
        for (int i = 0; i < averageArr.size(); i++) {
            dd.add(averageArr.get(i));
            if (averageArr.get(i) != 0) {
                List_info.add(averageArr.get(i));
            }
        }

        // These are locals, separate from the fields of the same name. The first nonzero value
        // seeds both, so [0, 72, 65, 80] gives min 65 and max 80 while all four points are drawn.
        // If every value is 0 or the list is empty, both stay 0.
        double min = 0, max = 0;
        for (int i = 0; i < List_info.size(); i++) {

            double value = List_info.get(i);
            if (i == 0) {
                min = value;
                max = value;
            } else {
                if (value > max) {
                    max = value;
                }

                if (value < min) {
                    min = value;
                }
            }
        }

        // The old chart view is removed first so lin_trend holds one chart at a time, built from
        // the plotted values, the y range and the x positions.
        lin_trend.removeAllViews();
        view_hr_trend = new AverageTemperatureChart().execute_graph(this, dd, min, max, x_max, x_list);
        lin_trend.addView(view_hr_trend);
    }

    /**
     * Wires the three period buttons, the back arrow and the swipe area. Each period handler
     * follows one sequence: update the button backgrounds, set datePeriod, pick the GraphPoints
     * source, then redraw from today through drawGraph.
     */
    public void setLinster() {
        but_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDatePeriod(DisplayDatePeriod.MONTH);

                // datePeriod has to be assigned before drawGraph, because drawXLabel and
                // drawMovingAverageLine read the field, not the value passed to changeDatePeriod.
                datePeriod = DisplayDatePeriod.MONTH;
                graphPoints = MonthGraphPoints.getInstance(dataManager);

                drawGraph(graphPoints);
            }
        });

        but_six_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeDatePeriod(DisplayDatePeriod.SIX_MONTH);

                datePeriod = DisplayDatePeriod.SIX_MONTH;
                graphPoints = SixMonthGraphPoints.getInstance(dataManager);

                drawGraph(graphPoints);
            }
        });

        but_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDatePeriod(DisplayDatePeriod.YEAR);

                datePeriod = DisplayDatePeriod.YEAR;
                graphPoints = YearGraphPoints.getInstance(dataManager);

                drawGraph(graphPoints);
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Moving listener
        lin_touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only DOWN and UP are handled and MOVE events fall through, so the step is
                // decided by the total displacement when the finger lifts.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A displacement within 200 pixels either way leaves the chart unchanged.
                        move_x = event.getX() - down_x;

                        Date date;
                        Calendar ca;
                        try {
                            // Parsing the stored string yields midnight of the window's end day,
                            // which makes the equality test with today below compare days rather
                            // than instants.
                            date = sdfLogName.parse(lastDateInAll);
                            ca = Calendar.getInstance();
                            ca.setTime(date);

                            if (move_x < -200) {
                                // already showing today: no later period to move to
                                if (date.equals(sdfLogName.parse(sdfLogName.format(new Date())))) break;

                                // A left swipe moves forward one step: MONTH_UNIT days for the
                                // month view, SIXMONTH_UNIT weeks for six months and YEAR_UNIT
                                // two-week blocks for the year; the multipliers 7 and 14 turn
                                // those codes into days.
                                switch (datePeriod){
                                    case MONTH:
                                        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DATE) + PointCalculateUnit.MONTH_UNIT.getCode());

                                        // graphPoints is fetched again for the current period, so
                                        // it stays matched to datePeriod.
                                        graphPoints = MonthGraphPoints.getInstance(dataManager);
                                        break;
                                    case SIX_MONTH:
                                        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DATE) + PointCalculateUnit.SIXMONTH_UNIT.getCode() * 7);

                                        graphPoints = SixMonthGraphPoints.getInstance(dataManager);
                                        break;
                                    case YEAR:
                                        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DATE) + PointCalculateUnit.YEAR_UNIT.getCode() * 14);

                                        graphPoints = YearGraphPoints.getInstance(dataManager);
                                        break;
                                    default:
                                        break;
                                }
                                // The new end day is stored as a string and parsed back for the
                                // query, so the graph is requested for midnight of that day.
                                lastDateInAll = sdfLogName.format(ca.getTime()).toString();

                                drawXLabel(ca.getTime());
                                drawMovingAverageLine(graphPoints.getGraphPoints(sdfLogName.parse(lastDateInAll), HeartDataType.HR));
                            } else if (move_x > 200) {
                                switch (datePeriod){
                                    case MONTH:
                                        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DATE) - PointCalculateUnit.MONTH_UNIT.getCode());

                                        graphPoints = MonthGraphPoints.getInstance(dataManager);
                                        break;
                                    case SIX_MONTH:
                                        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DATE) - PointCalculateUnit.SIXMONTH_UNIT.getCode() * 7);

                                        graphPoints = SixMonthGraphPoints.getInstance(dataManager);
                                        break;
                                    case YEAR:
                                        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DATE) - PointCalculateUnit.YEAR_UNIT.getCode() * 14);

                                        graphPoints = YearGraphPoints.getInstance(dataManager);
                                        break;
                                    default:
                                            break;
                                }
                                lastDateInAll = sdfLogName.format(ca.getTime()).toString();

                                drawXLabel(ca.getTime());
                                drawMovingAverageLine(graphPoints.getGraphPoints(sdfLogName.parse(lastDateInAll), HeartDataType.HR));
                            }
                        } catch (ParseException e) {
                            // A parse failure is only printed; the touch is still reported as
                            // handled.
                            e.printStackTrace();
                        }

                        break;
                }
                // Returning true for every event, ACTION_DOWN included, keeps the gesture's later
                // ACTION_UP coming to this listener.
                return true;
            }
        });

    }

    /**
     * Resets each period button to its _1 background and gives only the chosen one _2. The
     * parameter hides the datePeriod field, which this method leaves unchanged, so callers set the
     * field themselves.
     */
    private void changeDatePeriod(DisplayDatePeriod datePeriod) {

        int month = R.drawable.month_1;
        int six_month = R.drawable.six_month_1;
        int year = R.drawable.year_1;

        switch (datePeriod){
            case MONTH:
                month = R.drawable.month_2;
                break;
            case SIX_MONTH:
                six_month = R.drawable.six_month_2;
                break;
            case YEAR:
                year = R.drawable.year_2;
                break;
        }

        but_month.setBackground(getResources().getDrawable(month));
        but_six_month.setBackground(getResources().getDrawable(six_month));
        but_year.setBackground(getResources().getDrawable(year));
    }

    /**
     * Resets the window to end today for the given source and redraws both labels and chart; it
     * reads datePeriod, so that field must already hold the new period.
     */
    private void drawGraph(GraphPoints graphPoints) {
        // The swipes move on from the window shown, which ends today.
        lastDateInAll = sdfLogName.format(new Date());
        drawXLabel(new Date());
        drawMovingAverageLine(graphPoints.getGraphPoints(new Date(), HeartDataType.HR));
    }

    public void init() {
        // Looks up every view the other methods use and applies the asset font to the title and
        // the x and y axis labels, while the buttons keep their default font. The y labels get no
        // text from this class.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/steelfishrg.ttf");

        backIv = (ImageView) findViewById(R.id.but_back);
        lin = (LinearLayout) findViewById(R.id.lin);
        lin_trend = (LinearLayout) findViewById(R.id.lin_trend);
        lin_touch = (RelativeLayout) findViewById(R.id.lin_touch);

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(face);

        tv_x1 = (TextView) findViewById(R.id.tv_x1);
        tv_x1.setTypeface(face);
        tv_x2 = (TextView) findViewById(R.id.tv_x2);
        tv_x2.setTypeface(face);
        tv_x3 = (TextView) findViewById(R.id.tv_x3);
        tv_x3.setTypeface(face);
        tv_x4 = (TextView) findViewById(R.id.tv_x4);
        tv_x4.setTypeface(face);
        tv_x5 = (TextView) findViewById(R.id.tv_x5);
        tv_x5.setTypeface(face);

        y_label1 = (TextView) findViewById(R.id.y_label1);
        y_label1.setTypeface(face);
        y_label2 = (TextView) findViewById(R.id.y_label2);
        y_label2.setTypeface(face);
        y_label3 = (TextView) findViewById(R.id.y_label3);
        y_label3.setTypeface(face);
        y_label4 = (TextView) findViewById(R.id.y_label4);
        y_label4.setTypeface(face);

        but_month = (Button) findViewById(R.id.but_month);
        but_six_month = (Button) findViewById(R.id.but_six_month);
        but_year = (Button) findViewById(R.id.but_year);

    }
    
    @Override
    protected void onStart() {
        super.onStart();

        //注册home键的广播接收者
        mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        // A new receiver is created on each start and paired with unregisterReceiver in onStop, so
        // registrations do not pile up across start and stop cycles. It listens for system-dialog
        // closing and screen-off broadcasts.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mHomeKeyBroadcastReceiver, homeFilter);
        
    }

    @Override
    protected void onStop() {
        System.out.println("onStop");
        if (mHomeKeyBroadcastReceiver != null) {
            unregisterReceiver(mHomeKeyBroadcastReceiver);
        }
        super.onStop();
        
        
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity call made in onCreate.
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; false is returned for every key, so the event is
        // reported as not handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
