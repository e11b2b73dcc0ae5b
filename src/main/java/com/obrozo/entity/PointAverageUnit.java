package com.obrozo.entity;

/**
 * Define the unit for calculating the point average value per display period.
 */
public enum PointAverageUnit {
	/**
	 * Month and six-month share the value 5, so getCode() alone can't tell them apart.
	 */
	MONTH_AVERAGE_UNIT(5),SIXMONTH_AVERAGE_UNIT(5),YEAR_AVERAGE_UNIT(10);
	int code;
	PointAverageUnit(int code){
		this.code = code;
	}
	public int getCode(){
		return code;
	}
}
