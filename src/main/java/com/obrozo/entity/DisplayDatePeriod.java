package com.obrozo.entity;

/**
 * Date period of the displayed data.
 */
public enum DisplayDatePeriod {
	/**
	 * Codes run 0 to 2 in declaration order, the same as ordinal().
	 */
	MONTH(0),
	SIX_MONTH(1),
	YEAR(2);
	
	private int code;
	DisplayDatePeriod(int code){
		this.code = code;
	}
	public int getCode(){
		return code;
	}
}
