/*
 * Builds the month graph series as a trailing moving average of daily medians. getInstance creates
 * one shared instance and keeps the DataManager from its first call; later arguments are ignored.
 * getGraphPoints walks MONTH_UNIT consecutive days ending at the given date, asks the DataManager
 * for each day's median, and averages a sliding window of recent medians with CommonUtil.
 */
package com.obrozo.util;

import com.obrozo.entity.HeartDataType;
import com.obrozo.entity.PointAverageUnit;
import com.obrozo.entity.PointCalculateUnit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class MonthGraphPoints extends GraphPoints{
	private static MonthGraphPoints monthGraphPoints;
	private DataManager dataManager;
	
	public static MonthGraphPoints getInstance(DataManager dataManager){
		if(monthGraphPoints == null){
			monthGraphPoints = new MonthGraphPoints(dataManager);
		}
		return monthGraphPoints;
	}
	
	private MonthGraphPoints(DataManager dataManager){
		this.dataManager = dataManager;
	}
	
	
	@Override
	public List<Double> getGraphPoints(Date currentDate, HeartDataType heartDataType) {
		// graphPoints is an inherited list that is cleared and refilled on every call. A list
		// returned earlier is the same object and changes too.
		graphPoints.clear();
		Queue<Double> averageValue = new LinkedList<Double>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		String endCalDate = sdf.format(currentDate);//当前日期
		Calendar calendar = Calendar.getInstance();
		try {
			// Formatting and then parsing with yyyy-MM-dd drops the time of day, so the day
			// arithmetic starts at midnight.
			calendar.setTime(sdf.parse(endCalDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Steps back MONTH_UNIT - 1 days so the loop ends on the current date. A result of zero or
		// below is rolled into the previous month by the lenient Calendar.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-PointCalculateUnit.MONTH_UNIT.getCode()+1);
		String currentCalDate = sdf.format(calendar.getTime());
		
		for(int pointIndex=1;pointIndex<=PointCalculateUnit.MONTH_UNIT.getCode();pointIndex++){
			double median = dataManager.getHrAndHrvMedianByPeriod(currentCalDate,PointCalculateUnit.MONTH_UNIT,heartDataType);
			averageValue.offer(median);
			// The queue keeps at most MONTH_AVERAGE_UNIT medians. With a unit of 3, the fourth
			// point averages days 2 to 4, while the first two points average only one and two
			// days.
			if(pointIndex>PointAverageUnit.MONTH_AVERAGE_UNIT.getCode()){
				averageValue.poll();
			}
			currentCalDate = CommonUtil.getNextXDate(currentCalDate, 1);
			graphPoints.add(CommonUtil.getAverageValueInList(averageValue,PointAverageUnit.MONTH_AVERAGE_UNIT));
		}
		
		return graphPoints;
	}

}
