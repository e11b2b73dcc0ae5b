/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Settings of an XY chart: axis ranges (unset ones follow the data), axis titles, how many
 * labels each axis shows, point size, bar spacing and the margins colour. Pan and zoom are
 * kept only: this stand-in does not pan or zoom.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMin = Double.NaN;
	private double yMax = Double.NaN;
	private String xTitle = "";
	private String yTitle = "";
	private int xLabels = 5;
	private int yLabels = 5;
	private float yLabelsPadding;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	private float pointSize = 3;
	private double barSpacing;
	private int marginsColor = Color.TRANSPARENT;
	private boolean panEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;

	public void setXAxisMin(double xMin) {
		this.xMin = xMin;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double xMax) {
		this.xMax = xMax;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double yMin) {
		this.yMin = yMin;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double yMax) {
		this.yMax = yMax;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	/**
	 * How many labels the x axis shows; 0 shows none.
	 */
	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getXLabels() {
		return xLabels;
	}

	/**
	 * How many labels the y axis shows; 0 shows none.
	 */
	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	/**
	 * Gap in pixels between the y axis and its labels.
	 */
	public void setYLabelsPadding(float yLabelsPadding) {
		this.yLabelsPadding = yLabelsPadding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	/**
	 * Alignment of each y label to the point just left of the y axis (less the padding).
	 */
	public void setYLabelsAlign(Paint.Align yLabelsAlign) {
		this.yLabelsAlign = yLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	/**
	 * Radius in pixels of the point marks.
	 */
	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public float getPointSize() {
		return pointSize;
	}

	/**
	 * Gap between neighbouring bars as a share of the bar width: 0 makes the bars touch, 0.5
	 * leaves half a bar between them.
	 */
	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}

	public void setZoomEnabled(boolean zoomXEnabled, boolean zoomYEnabled) {
		this.zoomXEnabled = zoomXEnabled;
		this.zoomYEnabled = zoomYEnabled;
	}
}
