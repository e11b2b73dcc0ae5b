/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.BubbleChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views. Each method wants a dataset and a renderer with as many series as series
 * renderers, and throws IllegalArgumentException otherwise.
 */
public class ChartFactory {

	private ChartFactory() {
	}

	public static GraphicalView getBubbleChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context, new BubbleChart(dataset, renderer));
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}

	/**
	 * This stand-in has no chart activity to start: the intent is a plain one.
	 */
	public static Intent getBubbleChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String activityTitle) {
		checkParameters(dataset, renderer);
		return new Intent();
	}

	private static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException(
					"Dataset and renderer must not be null and must have the same number of series");
		}
	}
}
