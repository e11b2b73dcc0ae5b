package com.obrozo.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar charts of a day: hourly totals, the minutes of one night's sleep phases, and the active
 * minutes of a day. Values are drawn from 0 up; no axis labels (the screens put their own time
 * labels under the chart).
 */
public class SalesStackedBarChart {
	/**
	 * Colours of the sleep series, in the order restless, light, deep, onset.
	 */
	private static final int[] SLEEP_COLORS = { Color.rgb(255, 190, 0), Color.rgb(120, 200, 255),
			Color.rgb(40, 90, 220), Color.rgb(190, 120, 255) };

	/**
	 * The hourly values (hour 1 to 24) as bars of one colour, 0 to max high. Bar n lies on the
	 * pixels AChartUtil.getColumnarX gives for it, so the slider over the chart reads the hour
	 * under it: the view is exactly as wide as the bars and the gap after the last, one hour
	 * takes one bar pitch on the x axis, and bar 1 is centred on the middle of its pixels.
	 */
	public View execute1(Context context, ArrayList<Double> hourly, double max, int color) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("");
		for (int i = 0; i < hourly.size(); i++) {
			series.add(i + 1, hourly.get(i));
		}
		dataset.addSeries(series);

		int first = AChartUtil.getColumnarX(1, "0");
		int width = AChartUtil.getColumnarX(1, "1") - first;
		int pitch = AChartUtil.getColumnarX(2, "0") - first;
		int viewWidth = AChartUtil.getColumnarX(24, "1") + pitch - width;
		double xMin = 1 - (first + width / 2.0) / pitch;

		XYMultipleSeriesRenderer renderer = buildRenderer(new int[] { color });
		renderer.setBarSpacing((double) (pitch - width) / width);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMin + (double) viewWidth / pitch);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(max);

		View chart = ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
		chart.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		return chart;
	}

	/**
	 * One night, minute by minute: the four lists (restless, light, deep, onset) hold for each
	 * minute the phase number in its own list and 0 in the others, so every minute shows one bar
	 * of its phase's colour and height (1 to 4). The x axis spans the given minutes.
	 */
	public View execute2(Context context, List<ArrayList<Double>> sleepSeries, int minutes) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		String[] titles = { "restless", "light", "deep", "onset" };
		for (int s = 0; s < sleepSeries.size(); s++) {
			XYSeries series = new XYSeries(titles[s]);
			for (int i = 0; i < sleepSeries.get(s).size(); i++) {
				series.add(i, sleepSeries.get(s).get(i));
			}
			dataset.addSeries(series);
		}

		int[] colors = new int[sleepSeries.size()];
		System.arraycopy(SLEEP_COLORS, 0, colors, 0, colors.length);
		XYMultipleSeriesRenderer renderer = buildRenderer(colors);
		renderer.setBarSpacing(0);
		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(minutes - 0.5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(4);

		return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
	}

	/**
	 * The 1440 minutes of a day as touching bars of one colour, 0 to max high (walking 1,
	 * running 2).
	 */
	public View showActiveTimeChart(Context context, List<Double> perMinute, Double max, int color) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("");
		for (int i = 0; i < perMinute.size(); i++) {
			series.add(i, perMinute.get(i));
		}
		dataset.addSeries(series);

		XYMultipleSeriesRenderer renderer = buildRenderer(new int[] { color });
		renderer.setBarSpacing(0);
		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(perMinute.size() - 0.5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(max);

		return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
	}

	/**
	 * A renderer with one series renderer per colour, no labels, grid, legend, pan or zoom, a
	 * grey x axis along the bottom and no side margins.
	 */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setShowGrid(false);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setAxesColor(Color.GRAY);
		renderer.setMarginsColor(Color.argb(0, 0xff, 0xff, 0xff));
		// Top, left, bottom, right: the bars start at the view's left edge, and the bottom pixel
		// row holds the x axis.
		renderer.setMargins(new int[] { 4, 0, 1, 0 });
		for (int color : colors) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
