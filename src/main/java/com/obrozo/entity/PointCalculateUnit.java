package com.obrozo.entity;

/**
 * Define the unit for calculating the point value per display period.
 */
public enum PointCalculateUnit {
	/**
	 * Six-month and year share 24, so getCode() alone doesn't identify the period.
	 */
	MONTH_UNIT(28),SIXMONTH_UNIT(24),YEAR_UNIT(24);
	int code;
	PointCalculateUnit(int code){
		this.code = code;
	}
	public int getCode(){
		return code;
	}
}
