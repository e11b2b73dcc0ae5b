/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.XYChart;

/**
 * The view of one chart: each draw lays the chart out on the view's current size and draws it,
 * so a change to the dataset shows after invalidate().
 */
public class GraphicalView extends View {
	private final XYChart chart;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, getWidth(), getHeight());
	}
}
