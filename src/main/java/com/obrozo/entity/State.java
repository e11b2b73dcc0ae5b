/*
 * A single lazily created object tracks which stage of the band link the app is in, plus an
 * auto-sync flag. Each transition method overwrites the state without checking what it was before,
 * and the query methods only compare against it. Finishing a scan returns to APP_INITIALIZED,
 * while finishing either bonding or syncing lands on BAND_BONDED.
 */
package com.obrozo.entity;

/**
 * Switch among the States for BLE communication.
 *
 */
public class State {
	private CommunicationState currentState = CommunicationState.APP_INITIALIZED;
	private static State state;
	private boolean autoSyncState= false;
	private State(){
	}
	/**
	 * Singleton for the state tracker.
	 */
	public static State getInstance(){
		// The first call creates the instance; every later call returns that same object.
		if(state==null){
			state= new State();
		}
		return state;
	}
	public void scanBand(){
		currentState = CommunicationState.BAND_SCANNING;
	}
	public void finishScanning(){
		currentState = CommunicationState.APP_INITIALIZED;
	}
	public void connAndBond(){
		currentState = CommunicationState.BAND_CONNECT_BONDING;
	}
	public void finishBonding(){
		currentState = CommunicationState.BAND_BONDED;
	}
	public void syncBand(){
		currentState = CommunicationState.BAND_SYNCING;
	}
	public void finishSyncing(){
		currentState = CommunicationState.BAND_BONDED;
	}
	/**
	 * Only this method clears both the state and the auto-sync flag; the other transitions leave
	 * the flag as it is.
	 */
	public void resetState(){
		currentState = CommunicationState.APP_INITIALIZED;
		autoSyncState = false;
	}
	public boolean isBonedState(){
		return currentState == CommunicationState.BAND_BONDED;
	}
	public void setAutoSync(boolean b){
		autoSyncState = b;
	}
	public boolean isAutoSync(){
		return autoSyncState;
	}
	public boolean isSyncing(){
		return currentState == CommunicationState.BAND_SYNCING;
	}
	public boolean isConnOrBonding(){
		return currentState == CommunicationState.BAND_CONNECT_BONDING;
	}
	public boolean isInitialized(){
		return currentState == CommunicationState.APP_INITIALIZED;
	}
	/**
	 * Variables for the communication between the APP and the band.
	 */
	public boolean isCommunicating(){
		// Scanning does not count here; only the connect/bond and syncing stages do.
		return currentState==CommunicationState.BAND_SYNCING||currentState==CommunicationState.BAND_CONNECT_BONDING;
	}
	/**
	 * return current communication state, 
	 * refer to {@link CommunicationState}.
	 */
	public CommunicationState getCurState(){
		return this.currentState;
	}
}
