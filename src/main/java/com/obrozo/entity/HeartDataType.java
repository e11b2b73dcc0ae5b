package com.obrozo.entity;

/**
 * Heart data type: HR or HRV.
 */
public enum HeartDataType {
	/**
	 * HR is 0 and HRV is 1, the same as their declaration order.
	 */
	HR(0),HRV(1);
	private int code;
	HeartDataType(int code){
		this.code = code;
	}
	public int getCode(){
		return code;
	}
}
