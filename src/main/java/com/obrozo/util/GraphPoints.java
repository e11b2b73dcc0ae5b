package com.obrozo.util;

import com.obrozo.entity.HeartDataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The points of the HR and HRV trend line over one period (month, six months, year). Each
 * subclass clears graphPoints, fills it with the moving averages of the period's medians and
 * returns it.
 */
public abstract class GraphPoints {
	protected List<Double> graphPoints = new ArrayList<Double>();

	public abstract List<Double> getGraphPoints(Date currentDate, HeartDataType heartDataType);
}
