package com.obrozo.entity;

public enum BandMotionType{
	/**
	 * Motion types reported by the band:
	 * 		Unknown 0x00
	 *		Walking 0x01
	 *		Running 0x02
	 *		Sedentary 0x07
	 */
	MOT_MVT_TYPE_UNKNOWN(0),
	MOT_MVT_TYPE_WALKING(1),
	MOT_MVT_TYPE_RUNNING(2),
	/**
	 * Codes are the band's values and skip 3 to 6, so use getCode() rather than ordinal().
	 */
	MOT_MVT_TYPE_SEDENTARY(0x07);
	
	private int code;
	BandMotionType(int code){
		this.code = code;
	}
	public int getCode(){
		return this.code;
	}

}
