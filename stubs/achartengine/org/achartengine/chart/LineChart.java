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
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Joins the points of each series, in the order they were added, with straight lines of the
 * series' colour and line width, and marks each point when the series renderer has a point style.
 */
public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int index) {
		XYSeriesRenderer r = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer
				: new XYSeriesRenderer();
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r.getLineWidth());
		int n = series.getItemCount();
		if (n > 1) {
			float[] lines = new float[(n - 1) * 4];
			for (int i = 1; i < n; i++) {
				lines[(i - 1) * 4] = toScreenX(series.getX(i - 1));
				lines[(i - 1) * 4 + 1] = toScreenY(series.getY(i - 1));
				lines[(i - 1) * 4 + 2] = toScreenX(series.getX(i));
				lines[(i - 1) * 4 + 3] = toScreenY(series.getY(i));
			}
			canvas.drawLines(lines, paint);
		}
		if (r.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				canvas.drawCircle(toScreenX(series.getX(i)), toScreenY(series.getY(i)), renderer.getPointSize(),
						paint);
			}
		}
	}
}
