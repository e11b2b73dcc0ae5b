package com.obrozo.util;

/**
 * Pixel geometry of the hourly bar chart, shared by the chart and the slider that reads it.
 * Bar n (1 to 24) spans the pixels from getColumnarX(n, "0"), exclusive, to
 * getColumnarX(n, "1"), inclusive: with the first bar at 6, bars 32 wide and 6 apart, bar 1 is
 * 6..38, bar 2 is 44..76 and bar 24 is 880..912. SalesStackedBarChart.execute1 draws its bars
 * on these pixels.
 */
public class AChartUtil {
	private static int startX = 6;
	private static int columnarWidth = 32;
	private static int barSpace = 6;

	public static void setStartX(int x) {
		startX = x;
	}

	public static void setColumnarWidth(int width) {
		columnarWidth = width;
	}

	public static void setBarSpace(int space) {
		barSpace = space;
	}

	/**
	 * The left edge of bar n for "0", its right edge for "1", in pixels from the chart's left.
	 */
	public static int getColumnarX(int n, String edge) {
		int barLeft = startX + (n - 1) * (columnarWidth + barSpace);
		if ("1".equals(edge)) {
			return barLeft + columnarWidth;
		}
		return barLeft;
	}
}
