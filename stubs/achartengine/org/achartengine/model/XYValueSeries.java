/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An XY series whose points also carry a value; a bubble chart sizes each bubble by it.
 */
public class XYValueSeries extends XYSeries {
	private final List<Double> values = new ArrayList<Double>();

	public XYValueSeries(String title) {
		super(title);
	}

	public synchronized void add(double x, double y, double value) {
		super.add(x, y);
		values.add(value);
	}

	@Override
	public synchronized void clear() {
		super.clear();
		values.clear();
	}

	/**
	 * The value of point index; a point added with add(x, y) alone has value 0.
	 */
	public synchronized double getValue(int index) {
		return index < values.size() ? values.get(index) : 0;
	}

	public synchronized double getMaxValue() {
		double max = 0;
		for (double value : values) {
			max = Math.max(max, value);
		}
		return max;
	}
}
