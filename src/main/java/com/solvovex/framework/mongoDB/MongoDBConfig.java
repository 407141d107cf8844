/*
 * Holds the pool, timeout and write-acknowledgment settings that MongoDBUtil.connectMongoServer
 * copies one by one into the driver's MongoOptions. Each field starts with a default and has a
 * plain getter and setter. Nothing is validated, so any int, including zero or a negative, is
 * stored as given. connectMongoServer builds a new instance for every connection and reads it
 * straight away, so the values a connection gets are the initializers below, not values set on
 * some other instance.
 */
package com.solvovex.framework.mongoDB;

import com.solvovex.framework.exception.AppException;

public class MongoDBConfig {

	/**
	 * Pool size for the one server address; with the multiplier of 2 below, up to 300 * 2 = 600
	 * threads may wait for a pooled connection.
	 */
	private int	 CONNECTION_SPER_HOST=300;
	private boolean SAFE=true;
	private int W=2;
	private boolean J=false;
	private boolean FSYNC=false;
	private boolean AUTOCONNECT_RETRY=false;
	private boolean SET_SOCKET_KEEP_ALIVE=true;
	/**
	 * 1000 * 60 * 2 = 120000 ms, so a thread waits at most two minutes for a free pooled
	 * connection.
	 */
	private int MAX_WAIT_TIME=1000*60*2;
	/**
	 * 1000 * 90 = 90000 ms of socket inactivity is allowed; CONNECT_TIME_OUT below allows 5000 ms
	 * to open a connection.
	 */
	private int SOCKET_TIME_OUT=1000*90;
	private int CONNECT_TIME_OUT=1000*5;
	private int SET_MAX_AUTO_CONNECT_RETRY_TIME=3;
	private int THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER=2;
	private boolean SLAVE_OK=true;
	/**
	 * Sets no state beyond the field initializers, but callers must still handle the declared
	 * AppException.
	 */
	public MongoDBConfig() throws AppException{

	}
	public int getCONNECTION_SPER_HOST() {
		return CONNECTION_SPER_HOST;
	}
	public void setCONNECTION_SPER_HOST(int cONNECTIONSPERHOST) {
		CONNECTION_SPER_HOST = cONNECTIONSPERHOST;
	}
	public boolean isSAFE() {
		return SAFE;
	}
	public void setSAFE(boolean sAFE) {
		SAFE = sAFE;
	}
	public boolean isSLAVE_OK() {
		return SLAVE_OK;
	}
	public void setSLAVE_OK(boolean sLAVEOK) {
		SLAVE_OK = sLAVEOK;
	}
	public int getW() {
		return W;
	}
	public void setW(int w) {
		W = w;
	}
	public boolean isFSYNC() {
		return FSYNC;
	}
	public void setFSYNC(boolean fSYNC) {
		FSYNC = fSYNC;
	}
	public boolean isAUTOCONNECT_RETRY() {
		return AUTOCONNECT_RETRY;
	}
	public void setAUTOCONNECT_RETRY(boolean aUTOCONNECTRETRY) {
		AUTOCONNECT_RETRY = aUTOCONNECTRETRY;
	}
	public boolean isSET_SOCKET_KEEP_ALIVE() {
		return SET_SOCKET_KEEP_ALIVE;
	}
	public void setSET_SOCKET_KEEP_ALIVE(boolean sETSOCKETKEEPALIVE) {
		SET_SOCKET_KEEP_ALIVE = sETSOCKETKEEPALIVE;
	}
	public int getMAX_WAIT_TIME() {
		return MAX_WAIT_TIME;
	}
	public void setMAX_WAIT_TIME(int mAXWAITTIME) {
		MAX_WAIT_TIME = mAXWAITTIME;
	}
	public int getSOCKET_TIME_OUT() {
		return SOCKET_TIME_OUT;
	}
	public void setSOCKET_TIME_OUT(int sOCKETTIMEOUT) {
		SOCKET_TIME_OUT = sOCKETTIMEOUT;
	}
	public int getCONNECT_TIME_OUT() {
		return CONNECT_TIME_OUT;
	}
	public void setCONNECT_TIME_OUT(int cONNECTTIMEOUT) {
		CONNECT_TIME_OUT = cONNECTTIMEOUT;
	}
	public int getSET_MAX_AUTO_CONNECT_RETRY_TIME() {
		return SET_MAX_AUTO_CONNECT_RETRY_TIME;
	}
	public void setSET_MAX_AUTO_CONNECT_RETRY_TIME(
			int sETMAXAUTOCONNECTRETRYTIME) {
		SET_MAX_AUTO_CONNECT_RETRY_TIME = sETMAXAUTOCONNECTRETRYTIME;
	}
	public int getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER() {
		return THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}
	public void setTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER(
			int tHREADSALLOWEDTOBLOCKFORCONNECTIONMULTIPLIER) {
		THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = tHREADSALLOWEDTOBLOCKFORCONNECTIONMULTIPLIER;
	}
	public boolean isJ() {
		return J;
	}
	public void setJ(boolean j) {
		J = j;
	}  

}
