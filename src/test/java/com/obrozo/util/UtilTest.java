package com.obrozo.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obrozo.Host;
import com.obrozo.entity.HeartDataType;
import com.obrozo.entity.PointAverageUnit;
import com.obrozo.sqlite.MyDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private DataManager dm;

	@Before
	public void setUp() {
		Host.prepare();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	/** An empty database; DataManager's connection is static, so the graph points read it too. */
	private void freshDatabase() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		MyDatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).onCreate(db);
		dm = new DataManager(db);
	}

	/**
	 * The last point of each trend is the mean of the last window of period medians, the period ending on the
	 * given date. One reading per period, at 02:00 local (stored the day before), 100 in the latest period,
	 * 99 in the one before, ...; the period just before the window holds 1000, which must not count.
	 */
	@Test
	public void movingAveragesOfTheTrends() throws Exception {
		freshDatabase();
		check(MonthGraphPoints.getInstance(dm), 1, 5, 28);
		freshDatabase();
		check(SixMonthGraphPoints.getInstance(dm), 7, 5, 24);
		freshDatabase();
		check(YearGraphPoints.getInstance(dm), 14, 10, 24);
	}

	private void check(GraphPoints points, int days, int window, int size) throws Exception {
		java.util.Date today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-06-28");
		double sum = 0;
		for (int j = 0; j <= window; j++) {
			String day = CommonUtil.getNextXDate("2024-06-28", -days * j);
			int hr = j == window ? 1000 : 100 - j;
			// stored in UTC: 02:00 at UTC+8 is 18:00 the day before
			dm.insert_heart(CommonUtil.getNextXDate(day, -1) + " 18:00:00", hr, 0, hr, 0);
			sum += j == window ? 0 : hr;
		}
		List<Double> line = points.getGraphPoints(today, HeartDataType.HR);
		assertEquals(size, line.size());
		assertEquals(sum / window, line.get(size - 1), 1e-9);
		// the point before lacks the latest period
		assertEquals((sum - 100 + 1000) / window, line.get(size - 2), 1e-9);
	}

	@Test
	public void commonUtilDatesAndPath() {
		assertEquals("2024-02-29", CommonUtil.getNextXDate("2024-02-28", 1));
		assertEquals("2025-01-08", CommonUtil.getNextXDate("2024-12-25", 14));
		assertEquals(Environment.getExternalStorageDirectory().toString(), CommonUtil.getSDPath());
	}

	@Test
	public void medianAndMovingMean() {
		assertEquals(4, CommonUtil.getMedian(Arrays.asList("9", "1", "5", "3")), 0);
		assertEquals(5, CommonUtil.getMedian(Arrays.asList("9", "1", "5")), 0);
		assertEquals(0, CommonUtil.getMedian(Collections.<String>emptyList()), 0);
		// the first points average fewer values than the window
		assertEquals(3, CommonUtil.getAverageValueInList(new LinkedList<>(Arrays.asList(2.0, 4.0)),
				PointAverageUnit.MONTH_AVERAGE_UNIT), 0);
	}

	@Test
	public void distanceUnits() {
		assertEquals("109", PaserUtil.convertToDisplayUnit("yd", "100"));
		assertEquals("1.00", PaserUtil.convertToDisplayUnit("mi", "1609.344"));
		assertEquals("2.50", PaserUtil.convertToDisplayUnit("km", "2500.0"));
	}

	/** The slider's lookup: the bar n with getColumnarX(n,"0") < left <= getColumnarX(n,"1"), else 0. */
	@Test
	public void barBounds() {
		AChartUtil.setStartX(6);
		AChartUtil.setColumnarWidth(32);
		AChartUtil.setBarSpace(6);
		int[] lefts = { 6, 7, 38, 39, 44, 45, 912, 913 };
		int[] bars = { 0, 1, 1, 0, 0, 2, 24, 0 };
		for (int i = 0; i < lefts.length; i++) {
			int bar = 0;
			for (int n = 1; n <= 24; n++) {
				if (lefts[i] > AChartUtil.getColumnarX(n, "0") && lefts[i] <= AChartUtil.getColumnarX(n, "1")) {
					bar = n;
				}
			}
			assertEquals("left " + lefts[i], bars[i], bar);
		}
	}
}
