/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Locale;

/**
 * Draws a dataset inside the plot area, the view less the renderer's margins. An axis range the
 * renderer leaves unset follows the data; a range of zero width is widened by one on each side.
 * Around the series come the grid, the axes lines, the labels and the titles, as the renderer
 * asks. Subclasses draw one series each.
 */
public abstract class XYChart {
	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	protected float left, top, right, bottom;
	protected double minX, maxX, minY, maxY;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Sets the plot area and the axis ranges for a view of the given size.
	 */
	protected void layout(int width, int height) {
		int[] margins = renderer.getMargins();
		top = margins[0];
		left = margins[1];
		bottom = height - margins[2];
		right = width - margins[3];

		double[] range = dataRange();
		minX = Double.isNaN(renderer.getXAxisMin()) ? range[0] : renderer.getXAxisMin();
		maxX = Double.isNaN(renderer.getXAxisMax()) ? range[1] : renderer.getXAxisMax();
		minY = Double.isNaN(renderer.getYAxisMin()) ? range[2] : renderer.getYAxisMin();
		maxY = Double.isNaN(renderer.getYAxisMax()) ? range[3] : renderer.getYAxisMax();
		if (minX == maxX) {
			minX--;
			maxX++;
		}
		if (minY == maxY) {
			minY--;
			maxY++;
		}
	}

	/**
	 * The smallest and largest x and y of all series, as {minX, maxX, minY, maxY}; 0 to 1 on both
	 * axes when there is no point.
	 */
	protected double[] dataRange() {
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				range[0] = Math.min(range[0], series.getX(k));
				range[1] = Math.max(range[1], series.getX(k));
				range[2] = Math.min(range[2], series.getY(k));
				range[3] = Math.max(range[3], series.getY(k));
			}
		}
		if (range[0] > range[1]) {
			return new double[] { 0, 1, 0, 1 };
		}
		return range;
	}

	protected float toScreenX(double x) {
		return left + (float) ((x - minX) / (maxX - minX) * (right - left));
	}

	protected float toScreenY(double y) {
		return bottom - (float) ((y - minY) / (maxY - minY) * (bottom - top));
	}

	public void draw(Canvas canvas, int width, int height) {
		layout(width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, width, top, paint);
			canvas.drawRect(0, bottom, width, height, paint);
			canvas.drawRect(0, top, left, bottom, paint);
			canvas.drawRect(right, top, width, bottom, paint);
		}

		int xLabels = renderer.getXLabels();
		int yLabels = renderer.getYLabels();
		float textSize = renderer.getLabelsTextSize();
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);

		if (renderer.isShowGrid()) {
			paint.setColor(renderer.getAxesColor());
			for (int i = 0; i < xLabels; i++) {
				float x = toScreenX(labelValue(minX, maxX, i, xLabels));
				canvas.drawLine(x, top, x, bottom, paint);
			}
			for (int i = 0; i < yLabels; i++) {
				float y = toScreenY(labelValue(minY, maxY, i, yLabels));
				canvas.drawLine(left, y, right, y, paint);
			}
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			drawSeries(canvas, new Paint(Paint.ANTI_ALIAS_FLAG), dataset.getSeriesAt(i),
					renderer.getSeriesRendererAt(i), i);
		}
		canvas.restore();

		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xLabels; i++) {
			double value = labelValue(minX, maxX, i, xLabels);
			canvas.drawText(format(value), toScreenX(value), bottom + textSize + 2, paint);
		}
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i < yLabels; i++) {
			double value = labelValue(minY, maxY, i, yLabels);
			canvas.drawText(format(value), left - renderer.getYLabelsPadding(), toScreenY(value) + textSize / 3,
					paint);
		}

		paint.setTextAlign(Paint.Align.CENTER);
		drawTitle(canvas, renderer.getChartTitle(), width / 2f, textSize, paint);
		drawTitle(canvas, renderer.getXTitle(), (left + right) / 2, height - 2, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		drawTitle(canvas, renderer.getYTitle(), 2, top + textSize, paint);
	}

	/**
	 * Draws series number index of the dataset with its series renderer; the canvas is clipped to
	 * the plot area.
	 */
	protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int index);

	/**
	 * Label i of count labels spread evenly from min to max, both ends included.
	 */
	private static double labelValue(double min, double max, int i, int count) {
		return count == 1 ? min : min + i * (max - min) / (count - 1);
	}

	private static String format(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.format(Locale.US, "%.1f", value);
	}

	private static void drawTitle(Canvas canvas, String title, float x, float y, Paint paint) {
		if (title != null && title.length() > 0) {
			canvas.drawText(title, x, y, paint);
		}
	}
}
