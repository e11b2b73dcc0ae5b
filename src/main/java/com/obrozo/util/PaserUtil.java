package com.obrozo.util;

import java.util.Locale;

/**
 * Turns a distance in metres into the number shown before a unit label.
 */
public class PaserUtil {

	private static final double METRES_PER_YARD = 0.9144;
	private static final double METRES_PER_MILE = 1609.344;
	private static final double METRES_PER_KM = 1000;

	/**
	 * unit "yd" gives whole yards, "mi" and "km" give two decimals; the caller appends the unit.
	 * Any other unit returns the metres as given.
	 */
	public static String convertToDisplayUnit(String unit, String metres) {
		double value = Double.parseDouble(metres);
		if ("yd".equals(unit)) {
			return String.valueOf(Math.round(value / METRES_PER_YARD));
		} else if ("mi".equals(unit)) {
			return String.format(Locale.getDefault(), "%.2f", value / METRES_PER_MILE);
		} else if ("km".equals(unit)) {
			return String.format(Locale.getDefault(), "%.2f", value / METRES_PER_KM);
		}
		return metres;
	}
}
