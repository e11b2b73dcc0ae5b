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

/**
 * Draws each point as a bar from y = 0 (or the nearest edge of the y range) to its y, centred on
 * its x. The slot of one bar is the smallest x step of the data (1 when there is none); the bar
 * takes slot / (1 + bar spacing) of it. DEFAULT puts the series' bars side by side within the
 * bar; STACKED draws them all full width at the same place, later series over earlier ones.
 * An unset x range gets half a slot of room at each end, and an unset y range includes 0.
 */
public class BarChart extends XYChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		this.type = type;
	}

	@Override
	protected double[] dataRange() {
		double[] range = super.dataRange();
		double step = xStep();
		range[0] -= step / 2;
		range[1] += step / 2;
		range[2] = Math.min(range[2], 0);
		range[3] = Math.max(range[3], 0);
		return range;
	}

	/**
	 * The smallest gap between two neighbouring x values of any series; 1 when there is none.
	 */
	private double xStep() {
		double step = Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 1; k < series.getItemCount(); k++) {
				double gap = Math.abs(series.getX(k) - series.getX(k - 1));
				if (gap > 0) {
					step = Math.min(step, gap);
				}
			}
		}
		return step == Double.MAX_VALUE ? 1 : step;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int index) {
		// Edges are worked out in x units, so bars that touch share the very same edge.
		double barWidth = xStep() / (1 + renderer.getBarSpacing());
		double width = barWidth;
		double offset = -barWidth / 2;
		if (type == Type.DEFAULT) {
			width = barWidth / dataset.getSeriesCount();
			offset += index * width;
		}
		float base = toScreenY(Math.max(minY, Math.min(0, maxY)));
		paint.setAntiAlias(false);
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.getItemCount(); i++) {
			double barLeft = series.getX(i) + offset;
			float y = toScreenY(series.getY(i));
			canvas.drawRect(toScreenX(barLeft), Math.min(y, base), toScreenX(barLeft + width), Math.max(y, base),
					paint);
		}
	}
}
