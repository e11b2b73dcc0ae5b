/*
 * Draws a user's heart-rate-variability history as a trend chart over a month, six-month or year
 * window, with date labels under the chart. The window end is kept as a yyyy-MM-dd string: buttons
 * reset it to today, and horizontal swipes move it back or forward one step. Each redraw asks the
 * period's GraphPoints source for the HRV points ending on that date, then passes them to
 * drawMovingAverageLine. drawXLabel writes five axis dates back from the same end date. A second
 * path, drawLineGraph then GetHRTrendAB, plots one day's raw readings as bubbles with a
 * least-squares trend line. Those two methods share the min and max fields.
 */
package com.obrozo.ui;

import android.annotation.SuppressLint;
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
import com.obrozo.util.ProjectStatusBubbleChart;
import com.obrozo.util.SixMonthGraphPoints;
import com.obrozo.util.YearGraphPoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.achartengine.model.XYValueSeries;

/**
 * The touch listener on lin_touch handles only down and up and never calls performClick, which is
 * what the suppressed lint check reports.
 */
@SuppressLint("ClickableViewAccessibility")
public class HrvActivity extends CommonActivity {
    ImageView                   backIv;
    LinearLayout                lin;
    LinearLayout                lin_trend;
    RelativeLayout              lin_touch;
    private View                view;
    private View                view_hrv_trend;
    TextView                    y_label1, y_label2, y_label3,y_label4;
    TextView tv_x1, tv_x2, tv_x3, tv_x4 , tv_x5 ;
    private TextView title;
    /**
     * Range of the readings last scanned by drawLineGraph. GetHRTrendAB reads them again for its
     * chart bounds, so it must run after drawLineGraph has set them.
     */
    double min = 0, max = 0;
 
    /**
     * down_x is the horizontal position at finger down. move_x is the net shift at finger up, and
     * that shift decides whether a swipe pages.
     */
    float down_x, move_x, up_x;
    private DataManager         dataManager;
    Button but_month, but_six_month, but_year;
    /**
     * lastDateInAll holds the end day of the shown window as yyyy-MM-dd text. Swipes parse it,
     * step it and write it back.
     */
    String                      firstDateInOneWeek, lastDateInAll;
    /**
     * Chosen period, which sets the x-axis extent, the label spacing and the swipe step.
     */
    private DisplayDatePeriod   datePeriod;
    /**
     * Day-only format used to write and compare lastDateInAll. Parsing its output gives midnight
     * of that day.
     */
    SimpleDateFormat            sdfLogName;
    /**
     * Created and registered in onStart, unregistered in onStop.
     */
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    /**
     * Point source for the current period. It is replaced on each period button press and on each
     * swipe.
     */
    private GraphPoints         graphPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrv_view);
		// init looks up views in the layout set just above, so it must follow setContentView. It
		// must also come before setLinster, which attaches listeners to the views init finds.
		init();
		setLinster();
		 dataManager = new DataManager(HrvActivity.this);
        // Starts in the month period, matching the month button highlighted on the next line. The
        // listeners change the period and the highlight together.
        datePeriod  = DisplayDatePeriod.MONTH ;
        but_month.setBackground(getResources().getDrawable(R.drawable.month_2));
        sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        lastDateInAll = sdfLogName.format(new Date()).toString();
        ExitApplication.getInstance().addActivity(HrvActivity.this);
        drawXLabel(new Date());
        graphPoints = MonthGraphPoints.getInstance(dataManager);
        drawMovingAverageLine(graphPoints.getGraphPoints(new Date(), HeartDataType.HRV));
    
	}
	
	
    /**
     * Replaces the trend chart with the given points, plotted at x positions 0 to size-1. Zero
     * values stay in the plotted list but are left out of the min/max scan. If every value is
     * zero, or the list is empty, min and max both stay 0.
     */
    public void drawMovingAverageLine(List<Double> averageArr){
        List<Integer> x_list = new ArrayList<>();
        double x_max = 0;
        
        // Axis extent in points per period: 28, 168 or 336, which are 1, 6 and 12 times 28.
        switch (datePeriod) {
            case MONTH:
                x_max = 28;
                break;
            case SIX_MONTH:
                x_max = 168;
                break;
            case YEAR:
                x_max = 336;
                break;
            default:
                break;
        }

        for (int i = 0; i < averageArr.size(); i++) {
            x_list.add(i);
        }
        
        ArrayList<Double> dd = new ArrayList<>();
        ArrayList<Double> List_info = new ArrayList<>();
        for (int i = 0; i < averageArr.size(); i++) {
            dd.add(averageArr.get(i));
            if (averageArr.get(i) != 0) {
                List_info.add(averageArr.get(i));
            }
        }

        // These locals shadow the fields, so this path leaves the range used by drawLineGraph and
        // GetHRTrendAB unchanged.
        double min = 0, max = 0;
        // For values {0, 45, 38, 0, 52} the scan sees 45, 38 and 52, giving min 38 and max 52.
        for (int i = 0; i < List_info.size(); i++) {
            double value = List_info.get(i);
            if (i == 0) {
                max = value;
                min = value;
            } else {
                if (value > max) {
                    max = value;
                }
                if (value < min) {
                    min = value;
                }
            }
        }

        // Clearing first keeps a single chart in the container on every redraw.
        lin_trend.removeAllViews();
        view_hrv_trend = new AverageTemperatureChart().execute_graph(HrvActivity.this, dd, min, max, x_max, x_list);
        lin_trend.addView(view_hrv_trend);

    }
	
    /**
     * Writes five MM/dd labels going back in time from date. tv_x5 shows date, and tv_x4, tv_x3
     * and tv_x2 each step back a further days. tv_x1 steps back days plus 1 (month) or days plus 3
     * (six-month and year).
     */
    public void drawXLabel(Date date){

        // This local formatter shadows the yyyy-MM-dd field and is used only for display.
        SimpleDateFormat sdfLogName = new SimpleDateFormat("MM/dd", Locale.getDefault());
        String date1 = sdfLogName.format(date).toString();
        tv_x5.setText(date1);
        
        // Spacing per period: month 7 days, so the labels span 4*7+1 = 29 days; six-month 44 days,
        // spanning 179; year 89 days, spanning 359. The starting 6 applies only to a period not
        // listed in the switch.
        int days = 6;
        switch (datePeriod) {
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
        // Calendar is lenient by default, so a day of month that falls below 1 rolls back into the
        // previous month. For example, day 3 minus 7 becomes a late day of the month before.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - days);
        String date2 = sdfLogName.format(now.getTime());
        tv_x4.setText(date2);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - days);
        String date3 = sdfLogName.format(now.getTime());
        tv_x3.setText(date3);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - days);
        String date4 = sdfLogName.format(now.getTime());
        tv_x2.setText(date4);
        
        switch (datePeriod) {
          		case MONTH:
          			now.set(Calendar.DATE, now.get(Calendar.DATE) - days- 1);
          			break;
          		case SIX_MONTH:
          			now.set(Calendar.DATE, now.get(Calendar.DATE) - days- 3);
          			break;
          		case YEAR:
          			now.set(Calendar.DATE, now.get(Calendar.DATE) - days- 3);
          			break;
          		default:
          			break;
        }
        
        String date5 = sdfLogName.format(now.getTime());
        tv_x1.setText(date5);
    }
    
	/**
	 * Draws one day's HRV readings as a bubble chart with matching y-axis labels, then fits a
	 * trend line through them. Each reading goes on an x slot from 1 to 7 according to how many
	 * days before date it falls, so a reading dated on date itself lands at 7.
	 */
	public void drawLineGraph(String date) {

		XYValueSeries newTicketSeries = null;
		
		ArrayList<String> hrvTime = dataManager.getHrvTimeArr(date);
		ArrayList<String> hrvValue = dataManager.getHrvValueArr(date);
		
		// hrv_y is sized by the value list and hrv_x by the time list. GetHRTrendAB indexes Y
		// using X's length, so both lists are expected to have the same size.
		double[] hrv_y = new double[hrvValue.size()];
		double[] hrv_x = new double[hrvTime.size()];
		
        newTicketSeries = new XYValueSeries("");

		for (int i = 0; i < hrvTime.size(); i++) {

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date d1;
            // A reading whose date fails to parse is skipped silently. Its hrv_x entry stays 0.
            try {
                d1 = df.parse(hrvTime.get(i));
                // Whole days between date and the reading, found by integer division of the
                // millisecond gap. A reading dated two days earlier gives 2 and goes to x 5.
                long days = (df.parse(date).getTime() - d1.getTime()) / 86400000;
                System.out.println("days:"+days);
                // Only gaps 0 to 6 add a point. Any other gap, including a reading dated after
                // date, adds nothing and leaves hrv_x[i] at 0, and that 0 still enters the trend
                // fit.
                if (days == 0) {
                    // The third argument is the bubble size, which is 6 for every point.
                    newTicketSeries.add(Double.parseDouble("7"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 7;
                } else if (days == 1) {
                    newTicketSeries.add(Double.parseDouble("6"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 6;
                } else if (days == 2) {
                    newTicketSeries.add(Double.parseDouble("5"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 5;
                } else if (days == 3) {
                    newTicketSeries.add(Double.parseDouble("4"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 4;
                } else if (days == 4) {
                    newTicketSeries.add(Double.parseDouble("3"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 3;
                } else if (days == 5) {
                    newTicketSeries.add(Double.parseDouble("2"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 2;
                } else if (days == 6) {
                    newTicketSeries.add(Double.parseDouble("1"),
                            Double.parseDouble(hrvValue.get(i)), 6);
                    hrv_x[i] = 1;
                }

            } catch (Exception e) {


			}
		}


		// Unlike drawMovingAverageLine, this scan counts zero values and writes the shared fields.
		// With no readings, both stay 0.
		min = 0;
		max = 0;
		for (int i = 0; i < hrvValue.size(); i++) {
			double value = Double.parseDouble(hrvValue.get(i));
			if (i == 0) {
				max = value;
				min = value;
			} else {
				if (value > max) {
					max = value;
				}
				if (value < min) {
					min = value;
				}
			}
		}
		
        // With a spread under 4, value below is under 8, so value/3 is at most 2 and the middle
        // labels would sit within 2 of the bottom label. They are hidden in that case.
        if (max == min || ((max-min) < 4)) {
        	y_label2.setVisibility(View.INVISIBLE);
        	y_label3.setVisibility(View.INVISIBLE);
        } else {
        	y_label2.setVisibility(View.VISIBLE);
        	y_label3.setVisibility(View.VISIBLE);
        }

   
        // Four labels run from min-2 up to max+2 in thirds of the padded range, using integer
        // division. For example, min 40 and max 60 give value 24, so the labels read 38, 46, 54
        // and 62.
        int value = (int) ((max - min + 4));
        System.out.println("value:"+value);
        y_label3.setText(((int) ((min - 2) + (value / 3))) + "");
        y_label2.setText(((int) ((min - 2) + (value / 3) + (value / 3))) + "");
        y_label1.setText(((int) (max + 2)) + "");
        y_label4.setText(((int) (min - 2)) + "");      

		// The chart's y range is padded by 3 below and 3 above, or by 5 above when the spread is
		// 10 or more.
		if (max == min || ((max-min) < 10)) {

			view = new ProjectStatusBubbleChart().execute3(HrvActivity.this,
					newTicketSeries, min - 3, 3 + max);

		} else {
			view = new ProjectStatusBubbleChart().execute3(HrvActivity.this,
					newTicketSeries, min - 3, 5 + max);
		}
		lin.removeAllViews();
		lin.addView(view);

		for (int i = 0; i < hrvValue.size(); i++) {
			hrv_y[i] = Double.parseDouble((hrvValue.get(i)));
		}
        
		int count = hrvValue.size();
		System.out.println("count:"+count);
		// A fitted line needs at least two points. With zero or one reading, the old trend chart
		// is only cleared.
		if (count != 0 && count != 1) {
			for (int i = 0; i < hrv_x.length; i++) {
	    		System.out.println("hr_x["+i+"]"+hrv_x[i]);
				System.out.println("hr_y["+i+"]"+hrv_y[i]);
			}
			
			GetHRTrendAB(hrv_x,hrv_y);
		} else {
			lin_trend.removeAllViews();
		}
		
		

	}

	/**
	 * Drops repeated values and keeps the order of first appearance, so [7, 7, 5, 7] becomes [7,
	 * 5]. It changes the list it is given and returns that same list.
	 */
	public static List<Integer> removeDuplicate(List<Integer> list) {  
        Set<Integer> set = new LinkedHashSet<Integer>();  
        set.addAll(list);  
        list.clear();  
        list.addAll(set);  
        return list;  
	}
    
	/**
	 * Fits a least-squares line y = a*x + b through the points, then plots it at each distinct x
	 * as the trend chart. The sums run in float, so very large inputs lose precision. X and Y must
	 * be the same length, and an empty X makes the means 0/0; drawLineGraph calls this only with
	 * two or more readings.
	 */
	public void GetHRTrendAB(double[] X, double[] Y) {

		float temp1 = 0;// 以下计算x,y中的每个数的和
		float temp2 = 0;

		for (int i = 0; i < X.length; i++) {
			temp1 = (float) (X[i] + temp1);
			temp2 = (float) (Y[i] + temp2);
		}

		float Xpj = 0;// 计算X,y的平均值
		float Ypj = 0;

		Xpj = temp1 / X.length;
		Ypj = temp2 / Y.length;

		float temp5 = 0;// 以下计算线性方程的两个参数
		float temp6 = 0;

		for (int j = 0; j < X.length; j++) {
			temp6 = (float) (temp6 + (X[j] - Xpj) * (X[j] - Xpj));
			temp5 = (float) (temp5 + (X[j] - Xpj) * (Y[j] - Ypj));
		}

		// temp6 is zero when every X is equal; the line is then flat through the mean of Y.
		double a = temp6 == 0 ? 0 : temp5 / temp6;// 设方程式为：y=ax+b
		// Example: X {5, 6, 7} and Y {50, 52, 54} give means 6 and 52, a sum of squares of 2 and a
		// cross sum of 4. So a = 2 and b = 52 - 12 = 40, and the fitted value at x 5 is 50.
		double b = Ypj - Xpj * a;

		System.out.println("a====" + a + "   b===" + b);
		lin_trend.removeAllViews();


		List<Integer> x_list = new ArrayList<Integer>();

		for (int i = 0; i < X.length; i++) {
			x_list.add((int) X[i]);
		}
		// Points sharing an x get a single fitted value. The x values keep the order of first
		// appearance and are not sorted.
		x_list = removeDuplicate(x_list);

		double fittedValue = 0;
		ArrayList<Double> dd = new ArrayList<Double>();
		for (int i = 0; i < x_list.size(); i++) {
			System.out.println("x_list[" + i + "]" + String.valueOf(x_list.get(i)) );
			fittedValue = Double.valueOf((x_list.get(i)) * a + b);
			dd.add(fittedValue);
		}

		// Uses the same y bounds as the bubble chart in drawLineGraph, built from the min and max
		// fields that method set.
		if (max == min || ((max-min) < 10)) {
			view_hrv_trend = new AverageTemperatureChart().execute3(
					HrvActivity.this, dd, min - 3, max + 3, x_list);
		} else {
			view_hrv_trend = new AverageTemperatureChart().execute3(
					HrvActivity.this, dd, min - 3, max + 5, x_list);
		}
		lin_trend.addView(view_hrv_trend);

	}
	
    /**
     * Each period button highlights itself, sets datePeriod, picks that period's point source and
     * redraws from today. The back image closes the screen, and lin_touch turns horizontal swipes
     * into paging.
     */
    public void setLinster() {

        but_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDatePeriod(DisplayDatePeriod.MONTH);
                // drawXLabel and drawMovingAverageLine read datePeriod, so it must be set before
                // drawGraph runs.
                datePeriod  = DisplayDatePeriod.MONTH;
                graphPoints = MonthGraphPoints.getInstance(dataManager);
                drawGraph(graphPoints);
            }
        });
        but_six_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDatePeriod(DisplayDatePeriod.SIX_MONTH);
                datePeriod  = DisplayDatePeriod.SIX_MONTH;
                graphPoints = SixMonthGraphPoints.getInstance(dataManager);
                drawGraph(graphPoints);
            }
        });
        but_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDatePeriod(DisplayDatePeriod.YEAR);
                datePeriod  = DisplayDatePeriod.YEAR;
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

        // Returning true for every event, down included, keeps this view receiving the rest of the
        // gesture so the up event arrives. Move events are ignored; only the net shift from down
        // to up counts.
        lin_touch.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
        		 

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                 	   
                        down_x = event.getX();
                       
                        break;

                    case MotionEvent.ACTION_UP:

                        // A shift of 200 pixels or less in either direction does nothing.
                        move_x = event.getX() - down_x;
                        try {
                            Date date = sdfLogName.parse(lastDateInAll);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);

                            // Swipe left: move forward in time, but not past today
                            if (move_x < -200) {

                                // The check compares day-precise dates, so forward paging is
                                // blocked only when the window end equals today.
                                if (!date.equals(sdfLogName.parse(sdfLogName.format(new Date())))) {

                                    switch (datePeriod) {
                                        case MONTH:
                                            // Step per period: the month unit's code in days, the
                                            // six-month code times 7 days, or the year code times
                                            // 14 days.
                                            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + PointCalculateUnit.MONTH_UNIT.getCode());
                                            graphPoints = MonthGraphPoints.getInstance(dataManager);
                                            break;
                                        case SIX_MONTH:
                                            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + PointCalculateUnit.SIXMONTH_UNIT.getCode()*7);
                                            graphPoints = SixMonthGraphPoints.getInstance(dataManager);
                                            break;
                                        case YEAR:
                                            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + PointCalculateUnit.YEAR_UNIT.getCode()*14);
                                            graphPoints = YearGraphPoints.getInstance(dataManager);
                                            break;
                                        default:
                                            break;
                                    }

                                    // Stores the new end date, then redraws the labels and the
                                    // points from it.
                                    lastDateInAll = sdfLogName.format(calendar.getTime()).toString();
                                    drawXLabel(calendar.getTime());
                                    drawMovingAverageLine(graphPoints.getGraphPoints(sdfLogName.parse(lastDateInAll), HeartDataType.HRV));
                                }
                            }else if (move_x > 200){

                                // Backward paging has no lower bound.
                                switch (datePeriod) {
                                    case MONTH:
                                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - PointCalculateUnit.MONTH_UNIT.getCode());
                                        graphPoints = MonthGraphPoints.getInstance(dataManager);
                                        break;
                                    case SIX_MONTH:
                                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - PointCalculateUnit.SIXMONTH_UNIT.getCode()*7);
                                        graphPoints = SixMonthGraphPoints.getInstance(dataManager);
                                        break;
                                    case YEAR:
                                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - PointCalculateUnit.YEAR_UNIT.getCode()*14);
                                        graphPoints = YearGraphPoints.getInstance(dataManager);
                                        break;
                                    default:
                                        break;
                                }

                                lastDateInAll = sdfLogName.format(calendar.getTime()).toString();
                                drawXLabel(calendar.getTime());
                                drawMovingAverageLine(graphPoints.getGraphPoints(sdfLogName.parse(lastDateInAll), HeartDataType.HRV));
                            }

                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    break;
                }
				return true;

            }

        });
    }

    /**
     * Resets all three buttons to their _1 drawables, then gives the chosen one its _2 drawable.
     * The parameter shadows the field and does not set it, so callers assign datePeriod
     * themselves.
     */
    private void changeDatePeriod(DisplayDatePeriod datePeriod) {
        int monthId = R.drawable.month_1;
        int sixMonthId = R.drawable.six_month_1;
        int yearId = R.drawable.year_1;

        switch (datePeriod) {
            case MONTH:
                monthId = R.drawable.month_2;
                break;
            case SIX_MONTH:
                sixMonthId = R.drawable.six_month_2;
                break;
            case YEAR:
                yearId = R.drawable.year_2;
                break;
            default:
                break;
        }

        but_month.setBackground(getResources().getDrawable(monthId));
        but_six_month.setBackground(getResources().getDrawable(sixMonthId));
        but_year.setBackground(getResources().getDrawable(yearId));
    }
    
    /**
     * Always draws the window ending on the current date, and swipes move on from there.
     */
    private void drawGraph(GraphPoints graphPoints) {
        // Resetting the end date to today discards any swiped position when the period changes.
        lastDateInAll = sdfLogName.format(new Date());
        drawXLabel(new Date());
        drawMovingAverageLine( graphPoints.getGraphPoints(new Date(), HeartDataType.HRV));
    }
    

	/**
	 * Finds the views of the hrv_view layout and gives the title and all axis labels the font from
	 * the app's assets. The buttons keep their default font.
	 */
	public void init() {
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/steelfishrg.ttf");
		
		backIv = (ImageView) findViewById(R.id.but_back);
		lin = (LinearLayout) findViewById(R.id.lin);
		lin_trend = (LinearLayout) findViewById(R.id.lin_trend);
		lin_touch = (RelativeLayout) findViewById(R.id.lin_touch);
		
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(fontFace);
		
		y_label1 = (TextView) findViewById(R.id.y_label1);
		y_label1.setTypeface(fontFace);
		
		y_label2 = (TextView) findViewById(R.id.y_label2);
		y_label2.setTypeface(fontFace);
		
		y_label3 = (TextView) findViewById(R.id.y_label3);
		y_label3.setTypeface(fontFace);
		
		y_label4 = (TextView) findViewById(R.id.y_label4);
		y_label4.setTypeface(fontFace);
 

        tv_x1 = (TextView) findViewById(R.id.tv_x1);
        tv_x1.setTypeface(fontFace);
        tv_x2 = (TextView) findViewById(R.id.tv_x2);
        tv_x2.setTypeface(fontFace);
        tv_x3 = (TextView) findViewById(R.id.tv_x3);
        tv_x3.setTypeface(fontFace);
        tv_x4 = (TextView) findViewById(R.id.tv_x4);
        tv_x4.setTypeface(fontFace);
        tv_x5 = (TextView) findViewById(R.id.tv_x5);
        tv_x5.setTypeface(fontFace);

        but_month = (Button) findViewById(R.id.but_month);
        but_six_month = (Button) findViewById(R.id.but_six_month);
        but_year = (Button) findViewById(R.id.but_year);

	}

    @Override
    protected void onStart() {
        super.onStart();

        // A new receiver is created on each start and paired with the unregister call in onStop,
        // so it listens only between start and stop.
        mHomeKeyBroadcastReceiver    = new HomeKeyBroadcastReceiver();
        // Listens for system dialogs closing and for the screen turning off.
        IntentFilter   intentFilter    = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);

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
        // Undoes the addActivity call in onCreate, so the shared list drops this screen.
        ExitApplication.getInstance().removeActivity(HrvActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. The method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

	
}
