/*
 * Holds the report of one sync: string details kept through getters and setters, and per-category
 * received and available counts. The counts are public int fields that callers write directly.
 * getDataRecv and getDataAvail add up the four categories on each call rather than storing a
 * total.
 */
package com.obrozo.entity;

/**
 * Sync the data statistics.
 */
public class SyncDataStatistics {
	private String syncTime;
	private String syncType;
	private String syncResult;
	private String FWVersion;
	private String SDKVersion;
	private String deviceModel;
	/**
	 * These two strings are set on their own and are not kept in step with the int sums below.
	 */
	private String dataReceived;
	private String totalDataAvailable;
	/**
	 * Each int starts at 0, so a category that is never set adds nothing to the sums.
	 */
	public int dataPedRecv, dataPedAvail;
	public int dataDiagRecv, dataDiagAvail;
	public int dataSleepRecv, dataSleepAvail;
	public int dataEkgRecv, dataEkgAvail;
	
	public String getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}
	public String getSyncType() {
		return syncType;
	}
	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}
	public String getSyncResult() {
		return syncResult;
	}
	public void setSyncResult(String syncResult) {
		this.syncResult = syncResult;
	}
	public String getFWVersion() {
		return FWVersion;
	}
	public void setFWVersion(String fWVersion) {
		FWVersion = fWVersion;
	}
	public String getSDKVersion() {
		return SDKVersion;
	}
	public void setSDKVersion(String sDKVersion) {
		SDKVersion = sDKVersion;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDataReceived() {
		return dataReceived;
	}
	public void setDataReceived(String dataReceived) {
		this.dataReceived = dataReceived;
	}
	public String getTotalDataAvailable() {
		return totalDataAvailable;
	}
	public void setTotalDataAvailable(String totalDataAvailable) {
		this.totalDataAvailable = totalDataAvailable;
	}
	public int getDataRecv()
	{
		// For example, dataPedRecv 10 and dataEkgRecv 5 with the other two at 0 gives 15; a sum
		// past Integer.MAX_VALUE wraps negative.
		return dataPedRecv + dataEkgRecv + dataDiagRecv + dataSleepRecv;
	}
	public int getDataAvail()
	{
		return dataPedAvail + dataEkgAvail + dataDiagAvail + dataSleepAvail;
	}


}
