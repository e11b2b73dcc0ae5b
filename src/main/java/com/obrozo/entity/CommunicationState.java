package com.obrozo.entity;

/**
 *  States of the communication between the APP and the band.
 */
public enum CommunicationState {
	/**
	 * Codes equal declaration order, but reordering would change ordinal() and not getCode().
	 */
	APP_INITIALIZED(0),
	BAND_SCANNING(1),
	BAND_CONNECT_BONDING(2),
	BAND_BONDED(3),
	BAND_SYNCING(4);
	
	private int code;
	
	CommunicationState(int code){
		this.code = code;
	}
	public int getCode(){
		return code;
	}
}
