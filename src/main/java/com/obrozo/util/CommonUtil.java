package com.obrozo.util;

import android.os.Environment;

import com.obrozo.entity.PointAverageUnit;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * Small static helpers shared by the writers, the graph points and the database.
 */
public class CommonUtil {

	/**
	 * Root of the external storage, as the writers' own getSDPath copies give it; null while the media is
	 * not mounted.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir != null ? sdDir.toString() : null;
	}

	/**
	 * The "yyyy-MM-dd" date that lies days after the given "yyyy-MM-dd" date.
	 */
	public static String getNextXDate(String date, int days) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.add(Calendar.DATE, days);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Mean of the non-zero values the queue holds: a zero median is a period without data (the
	 * medians leave zero values out, and the trend screens read a zero point as no data), so it
	 * does not pull the average down. The callers keep at most averageUnit values in it, so the
	 * first points average fewer values. No non-zero value gives 0.
	 */
	public static double getAverageValueInList(Queue<Double> values, PointAverageUnit averageUnit) {
		double sum = 0;
		int count = 0;
		for (Double value : values) {
			if (value != 0) {
				sum += value;
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}

	/**
	 * Median of numeric strings, whatever their order: the middle value, or the mean of the two
	 * middle values for an even count. An empty list gives 0, which callers read as "no data".
	 */
	public static double getMedian(List<String> values) {
		if (values.isEmpty()) {
			return 0;
		}
		List<Double> sorted = new ArrayList<Double>();
		for (String value : values) {
			sorted.add(Double.parseDouble(value));
		}
		Collections.sort(sorted);
		int middle = sorted.size() / 2;
		if (sorted.size() % 2 == 1) {
			return sorted.get(middle);
		}
		return (sorted.get(middle - 1) + sorted.get(middle)) / 2;
	}
}
