/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws a filled circle at each point, its radius in proportion to the point's value: the
 * largest value of the whole dataset gets a tenth of the plot's shorter side. A series without
 * values draws circles of the renderer's point size.
 */
public class BubbleChart extends XYChart {

	public BubbleChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int index) {
		double maxValue = 0;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			if (dataset.getSeriesAt(i) instanceof XYValueSeries) {
				maxValue = Math.max(maxValue, ((XYValueSeries) dataset.getSeriesAt(i)).getMaxValue());
			}
		}
		float maxRadius = Math.min(right - left, bottom - top) / 10;
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.getItemCount(); i++) {
			float radius = renderer.getPointSize();
			if (series instanceof XYValueSeries && maxValue > 0) {
				radius = (float) (((XYValueSeries) series).getValue(i) / maxValue * maxRadius);
			}
			canvas.drawCircle(toScreenX(series.getX(i)), toScreenY(series.getY(i)), radius, paint);
		}
	}
}
