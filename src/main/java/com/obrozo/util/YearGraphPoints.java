/*
 * Produces a year of heart graph points as moving averages of periodic medians from DataManager.
 * getInstance keeps one shared instance, and getGraphPoints refills the inherited graphPoints list
 * on every call.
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

/**
 * 计算1年内的常规心率
 */

public class YearGraphPoints extends GraphPoints{
	
	private DataManager dataManager;
	private static YearGraphPoints yearGraphPoints;
	
	
	/**
	 * Lazily creates the single instance; later calls return it with its first DataManager and
	 * ignore their argument.
	 */
	public static YearGraphPoints getInstance(DataManager dataManager){
		if(yearGraphPoints == null)
			yearGraphPoints = new YearGraphPoints(dataManager);
		return yearGraphPoints;
		
	}
	
	private YearGraphPoints(DataManager dataManager){
		this.dataManager = dataManager;
	}
	
	@Override
	public List<Double> getGraphPoints(Date currentDate, HeartDataType type){
		graphPoints.clear();
		Queue<Double> averageValue = new LinkedList<Double>();
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String endCalDate = sdf_date.format(currentDate);
		Calendar startCal = Calendar.getInstance();
		
		try {
			// Formatting then parsing drops the time of day; on a parse failure, startCal keeps
			// the current time.
			startCal.setTime(sdf_date.parse(endCalDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Moves back 14 days per year unit, less one; the lenient calendar rolls a negative day of
		// month into earlier months.
		startCal.set(Calendar.DAY_OF_MONTH, 
				startCal.get(Calendar.DAY_OF_MONTH)-14*PointCalculateUnit.YEAR_UNIT.getCode()+1);
	
		String currentCalDate = sdf_date.format(startCal.getTime());	
		for (int i = 1; i <= PointCalculateUnit.YEAR_UNIT.getCode(); i++) {
			
			double meadian_value = dataManager.getHrAndHrvMedianByPeriod(currentCalDate, PointCalculateUnit.YEAR_UNIT, type);
			
			averageValue.offer(meadian_value);
			// Past the average-unit count, the oldest median is dropped, so with a count of 3,
			// point 5 averages medians 3 to 5.
			if( i > PointAverageUnit.YEAR_AVERAGE_UNIT.getCode()){
				averageValue.poll();
			}	
			
			currentCalDate = CommonUtil.getNextXDate(currentCalDate, 14);

			graphPoints.add(CommonUtil.getAverageValueInList(averageValue, PointAverageUnit.YEAR_AVERAGE_UNIT));

		}
		
		return graphPoints;
		
	}

}
