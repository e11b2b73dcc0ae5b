package com.obrozo.util;

/**
 * ECG filter held by PlayBackActivity. The screen only creates it and calls no member on it.
 */
public class EKGFilter {

	public EKGFilter() {
	}
}
