/*
 * Builds bubble charts with the AChartEngine library, each showing one blue series with pan, zoom
 * and legend off and a transparent margin area. execute draws a fixed five-point sample and
 * returns an Intent that opens the chart. execute1, execute2 and execute3 take a caller's
 * XYValueSeries and return a View that can be placed in a layout; they differ in axis bounds and
 * label styling. Each call builds its own dataset and renderer, so calls share no state, and
 * titles, bounds and colors are set through the inherited setChartSettings.
 */
package com.obrozo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The status of the project tickets (bubble chart).
 */
public class ProjectStatusBubbleChart extends AbstractDemoChart {
  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  @Override
  public String getName() {
    return "Project tickets status";
  }

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  @Override
  public String getDesc() {
    return "The opened tickets and the fixed tickets (bubble chart)";
  }

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  @Override
  public Intent execute(Context context) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    // Each point is (x, y, value): all five sit at y = 2 for x = 1 to 5, and the third numbers 14,
    // 12, 18, 5, 1 set the bubble sizes, so the bubble at x = 3 is drawn largest.
    XYValueSeries newTicketSeries = new XYValueSeries("New Tickets");
    newTicketSeries.add(1, 2, 14);
    newTicketSeries.add(2, 2, 12);
    newTicketSeries.add(3, 2, 18);
    newTicketSeries.add(4, 2, 5);
    newTicketSeries.add(5, 2, 1);
    dataset.addSeries(newTicketSeries);

    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setXLabels(0);
    renderer.setYLabels(0);
    // Color.alpha(0) extracts the alpha byte of color 0, which is 0, so the axes get color 0,
    // fully transparent.
    renderer.setAxesColor(Color.alpha(0));
    renderer.setShowGrid(true);
    renderer.setPanEnabled(false);
    renderer.setZoomEnabled(false, false);
    renderer.setApplyBackgroundColor(true);
    // Alpha 0 makes the margin area transparent even though the red, green and blue parts are
    // white.
    renderer.setMarginsColor(Color.argb(0, 0xff, 0xff, 0xff));
    renderer.setShowLegend(false);
    
    // The one series renderer pairs with the one series in the dataset.
    XYSeriesRenderer r = new XYSeriesRenderer();
    r.setColor(Color.BLUE);
      renderer.addSeriesRenderer(r);

    // The x values 1 to 5 sit half a unit inside 0.5 and 5.5, and the bubbles' y of 2 lies inside
    // 0 to 5.
    setChartSettings(renderer, "Project work status", "Priority", "", 0.5, 5.5, 0, 5, Color.GRAY,
        Color.LTGRAY);
    
    // These setters run after setChartSettings and the last call wins, so the chart ends with 7 x
    // labels and no grid, replacing the 0 and true set above.
    renderer.setXLabels(7);
    renderer.setYLabels(0);
    renderer.setShowGrid(false);

    return ChartFactory.getBubbleChartIntent(context, dataset, renderer, "Project tickets");
  }
  
  /**
   * Wraps the caller's series in a new dataset and returns a View rather than an Intent. The
   * bounds are fixed at 0 to 8 and 0 to 10 whatever the data holds.
   */
  public View execute1(Context context, XYValueSeries newTicketSeries) {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	    dataset.addSeries(newTicketSeries);
	    
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setXLabels(0);
	    renderer.setYLabels(0);
	    renderer.setAxesColor(Color.argb(0, 0xff, 0xff, 0xff));
	    renderer.setShowGrid(true);
	    renderer.setPanEnabled(false);
	    renderer.setZoomEnabled(false, false);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setMarginsColor(Color.argb(0, 0xff, 0xff, 0xff));
	    renderer.setShowLegend(false);
	    
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    r.setColor(Color.BLUE);
	      renderer.addSeriesRenderer(r);

	    setChartSettings(renderer, "", "", "", 0, 8, 0, 10, Color.GRAY,
	        Color.LTGRAY);
	    
	    renderer.setShowGrid(false);
	    return ChartFactory.getBubbleChartView(context, dataset, renderer);
	  }
  /**
   * Pads the bounds from the caller's values: x runs from -0.1 to max_x + 1, and y from min_y - 1
   * to max_y + 1. For example, max_x 6, min_y 3 and max_y 9 give x from -0.1 to 7 and y from 2 to
   * 10, so bubbles at the extremes are not drawn on the border.
   */
  public View execute2(Context context, XYValueSeries newTicketSeries, double max_x, double min_y, double max_y) {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	    dataset.addSeries(newTicketSeries);
	    
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setXLabels(0);
	    renderer.setYLabels(0);
	    renderer.setAxesColor(Color.argb(0, 0xff, 0xff, 0xff));
	    renderer.setPanEnabled(false);
	    renderer.setZoomEnabled(false, false);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setMarginsColor(Color.argb(0, 0xff, 0xff, 0xff));
	    renderer.setShowLegend(false);
	    
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    r.setColor(Color.BLUE);
	      renderer.addSeriesRenderer(r);

	    setChartSettings(renderer, "", "", "", 0-0.1, max_x+1, min_y-1, max_y+1, Color.GRAY,
	        Color.LTGRAY);
	    
	    renderer.setShowGrid(true);
	    return ChartFactory.getBubbleChartView(context, dataset, renderer);
	  }
/**
 * Uses min_y and max_y as the y bounds with no padding, and fixes x at 0.5 to 7.6. The y axis
 * shows 4 large labels against black axes.
 */
public View execute3(Context context, XYValueSeries newTicketSeries, double min_y, double max_y) {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	    dataset.addSeries(newTicketSeries);
	    
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setXLabels(0);
	    renderer.setYLabels(4);
	    renderer.setAxesColor(Color.BLACK);
	    renderer.setPanEnabled(false);
	    renderer.setZoomEnabled(false, false);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setMarginsColor(Color.argb(0, 0xff, 0xff, 0xff));
	    renderer.setShowLegend(false);
	    
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    r.setColor(Color.BLUE);

	    renderer.setShowGrid(false);
	    renderer.setLabelsTextSize(40);
	    renderer.setYLabelsPadding(10);
	    // The second entry, 100, is the left margin, which leaves room for the size-40 y labels
	    // that are right-aligned and padded 10 from the axis.
	    renderer.setMargins(new int[] { 0, 100, 0, 0 });
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	      renderer.addSeriesRenderer(r);

	    setChartSettings(renderer, "", "", "", 0.5, 7.6, min_y, max_y, Color.GRAY,
	        Color.LTGRAY);
	    
	    return ChartFactory.getBubbleChartView(context, dataset, renderer);
	  }
}
