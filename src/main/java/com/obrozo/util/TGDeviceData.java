/*
 * Holds integer message-type codes as shared public constants.
 */
package com.obrozo.util;

public class TGDeviceData {
	public static final int MSG_RAW = 80;
	public static final int MSG_HEARTRATE = 85;
	public static final int MSG_POORSIGNAL = 83;
}
