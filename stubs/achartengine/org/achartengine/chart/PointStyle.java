/*
 * Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
 * only the members the app calls, drawn plainly.
 */
package org.achartengine.chart;

/**
 * The mark drawn at each point of a line chart.
 */
public enum PointStyle {
	CIRCLE
}
