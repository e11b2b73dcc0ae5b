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
 * it is belong to the singleton design pattern.
 * get graph data from the database in 6 months unit (one unit as one week).
 */
public class SixMonthGraphPoints extends GraphPoints {

	/**
	 * Only the DataManager passed on the first call is kept; arguments to later calls are ignored.
	 */
	private static SixMonthGraphPoints sixMonthGraphPoints;
	private DataManager dataManager;

	public static SixMonthGraphPoints getInstance(DataManager dataManager) {
		if (sixMonthGraphPoints == null) {
			sixMonthGraphPoints = new SixMonthGraphPoints(dataManager);
		}

		return sixMonthGraphPoints;
	}

	private SixMonthGraphPoints(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * @param currentDate current date according which to get graph data
	 * @param heartDataType specify which kind of data to fetch
	 */
	@Override
	public List<Double> getGraphPoints(Date currentDate,
			HeartDataType heartDataType) {
		// graphPoints is reused, so each call overwrites the list returned by the previous call.
		graphPoints.clear();
		Queue<Double> averageValue = new LinkedList<>();

		// Formatting to yyyy-MM-dd and parsing back drops the time of day. If parsing fails, the
		// calendar keeps the current time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		String endCalDate = dateFormat.format(currentDate);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(endCalDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// With N weekly points the start moves 7N-1 days back; for N=2 that is 13 days, so the
		// last week ends on currentDate. The lenient Calendar carries a negative day into earlier
		// months.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) - (7 * PointCalculateUnit.SIXMONTH_UNIT.getCode()) + 1);
		String currentCalDate = dateFormat.format(calendar.getTime());
		
		for (int pointIndex = 1; pointIndex <= PointCalculateUnit.SIXMONTH_UNIT.getCode(); pointIndex++) {
			double median = dataManager.getHrAndHrvMedianByPeriod(currentCalDate, PointCalculateUnit.SIXMONTH_UNIT,heartDataType);
			averageValue.offer(median);
			// remove the first item if exceed needed capacity.
			if (pointIndex > PointAverageUnit.SIXMONTH_AVERAGE_UNIT.getCode()) {
				averageValue.poll();
			}
			currentCalDate = CommonUtil.getNextXDate(currentCalDate, 7);
			graphPoints.add(CommonUtil.getAverageValueInList(averageValue,
					PointAverageUnit.SIXMONTH_AVERAGE_UNIT));
		}
		return graphPoints;
	}

}
