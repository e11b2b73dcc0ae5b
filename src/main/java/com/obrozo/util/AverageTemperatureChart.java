package com.obrozo.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Line charts: a row of values, a two-point trend, and the HR/HRV trend lines. Each point is
 * marked with a small filled circle; no axis labels (the screens put their own under the chart).
 */
public class AverageTemperatureChart {

	/**
	 * The values at x = 1..n, the y axis from their smallest to their largest value with a tenth
	 * of that span as room above and below.
	 */
	public View execute1(Context context, double[] values) {
		XYSeries series = new XYSeries("");
		double min = 0, max = 0;
		for (int i = 0; i < values.length; i++) {
			series.add(i + 1, values[i]);
			if (i == 0 || values[i] < min) {
				min = values[i];
			}
			if (i == 0 || values[i] > max) {
				max = values[i];
			}
		}
		double room = (max - min) / 10;
		return buildView(context, series, 0.5, values.length + 0.5, min - room, max + room);
	}

	/**
	 * The values at x = 0, 1, ... (the fitted trend at x = 0 and x = 1), y from min to max with a
	 * tenth of the span as room, so the line shows which way the trend goes.
	 */
	public View execute2(Context context, ArrayList<Double> dd, double min, double max) {
		XYSeries series = new XYSeries("");
		for (int i = 0; i < dd.size(); i++) {
			series.add(i, dd.get(i));
		}
		double room = (max - min) / 10;
		return buildView(context, series, -0.1, dd.size() - 1 + 0.1, min - room, max + room);
	}

	/**
	 * Value i at x = xList[i], on the x axis of ProjectStatusBubbleChart.execute3 (0.5 to 7.6,
	 * 100 px left margin) so the line fits over its bubbles; y from yMin to yMax as given.
	 */
	public View execute3(Context context, ArrayList<Double> dd, double yMin, double yMax, List<Integer> xList) {
		XYSeries series = new XYSeries("");
		for (int i = 0; i < dd.size(); i++) {
			series.add(xList.get(i), dd.get(i));
		}
		return buildView(context, series, 0.5, 7.6, yMin, yMax, new int[] { 0, 100, 0, 0 });
	}

	/**
	 * The moving-average points of a period: point i at xList[i] * xMax / n days from the
	 * period's start (n points over xMax days: a day, a week or two weeks each), the x axis 0 to
	 * xMax. The y axis spans min to max (callers leave zeros, days without data, out of them)
	 * with a tenth of the span as room; zero points are still plotted and fall below the plot.
	 */
	public View execute_graph(Context context, ArrayList<Double> dd, double min, double max, double xMax,
			List<Integer> xList) {
		XYSeries series = new XYSeries("");
		for (int i = 0; i < dd.size(); i++) {
			series.add(xList.get(i) * xMax / dd.size(), dd.get(i));
		}
		double room = (max - min) / 10;
		return buildView(context, series, 0, xMax, min - room, max + room);
	}

	private View buildView(Context context, XYSeries series, double xMin, double xMax, double yMin,
			double yMax) {
		return buildView(context, series, xMin, xMax, yMin, yMax, new int[] { 10, 10, 10, 10 });
	}

	/**
	 * A line chart of the series on the given axes and margins (top, left, bottom, right), with
	 * grey axes and no labels, grid, legend, pan or zoom.
	 */
	private View buildView(Context context, XYSeries series, double xMin, double xMax, double yMin,
			double yMax, int[] margins) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setShowGrid(false);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setMarginsColor(Color.argb(0, 0xff, 0xff, 0xff));
		renderer.setMargins(margins);
		renderer.setPointSize(4);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.GRAY);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.rgb(0, 190, 255));
		r.setLineWidth(3);
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);

		return ChartFactory.getLineChartView(context, dataset, renderer);
	}
}
