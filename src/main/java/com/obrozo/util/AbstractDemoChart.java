package com.obrozo.util;

import android.content.Context;
import android.content.Intent;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the chart builders: a name, a description, an intent to show the chart, and the
 * settings every chart shares.
 */
public abstract class AbstractDemoChart {

	public abstract String getName();

	public abstract String getDesc();

	public abstract Intent execute(Context context);

	/**
	 * Sets the chart title, the axis titles, the axis ranges and the colours of the axes and the
	 * labels.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
