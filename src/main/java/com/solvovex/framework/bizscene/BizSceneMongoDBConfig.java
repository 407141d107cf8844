/*
 * Holds the connection-pool and write settings that BizSceneMongoDBUtil copies into MongoOptions
 * when it connects. Each field has a default and a getter/setter pair. connectMongoServer creates
 * a fresh instance on every call, so setters called on any other instance do not affect those
 * connections.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.exception.AppException;

/**
 * Desc:日志系统用到的mongodb配置
 */
public class BizSceneMongoDBConfig {
	private int  CONNECTION_SPER_HOST = 300;//设置每个主机的连接数
	private boolean  SAFE = true; //设置标准写入策略，当此项为true时w参数生效
	/**
	 * The write options set here are later overridden at the client level: connectMongoServer sets
	 * WriteConcern.NORMAL on the client, and insert and delete pass WriteConcern.SAFE on each
	 * call.
	 */
	private int  W = 2;//写入复本机的数量
	private boolean J = false;//write命令是否要写入到journal日志，日志开启后影响性能
	private boolean FSYNC = false;//write命令操作是否要实时写入硬盘，开启影响性能
	private boolean  AUTOCONNECT_RETRY = false;//是否自动重连
	private boolean  SET_SOCKET_KEEP_ALIVE = true; //长连接
	/**
	 * Two minutes: 1000*60*2 = 120000 ms.
	 */
	private int MAX_WAIT_TIME = 1000*60*2;//获取连接的最长等待时间（毫秒）
	/**
	 * Ninety seconds: 60000 + 30000 = 90000 ms.
	 */
	private int SOCKET_TIME_OUT = 1000*60*1 + 1000*30;//socket超时时间（毫秒）
	/**
	 * Five seconds: 1000*5 = 5000 ms.
	 */
	private int CONNECT_TIME_OUT = 1000*5;//连接超时时间（毫秒）
	private int  SET_MAX_AUTO_CONNECT_RETRY_TIME = 3;//自动重连的最长时间
	/**
	 * The driver multiplies this value by connectionsPerHost to get the number of threads that may
	 * wait for a connection. With the defaults, 300 * 2 = 600 threads may wait before further
	 * requests are refused.
	 */
	private int  THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = 2;//连接池被允许阻塞的线程的倍数
	private boolean SLAVE_OK = true;//是否可以从从库读取数据

	public BizSceneMongoDBConfig() throws AppException{
	}
	//===============================getter、setter===============================
	public int getCONNECTION_SPER_HOST() {
		return CONNECTION_SPER_HOST;
	}
	public void setCONNECTION_SPER_HOST(int cONNECTION_SPER_HOST) {
		CONNECTION_SPER_HOST = cONNECTION_SPER_HOST;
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
	public void setSLAVE_OK(boolean sLAVE_OK) {
		SLAVE_OK = sLAVE_OK;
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
	public void setAUTOCONNECT_RETRY(boolean aUTOCONNECT_RETRY) {
		AUTOCONNECT_RETRY = aUTOCONNECT_RETRY;
	}
	public boolean isSET_SOCKET_KEEP_ALIVE() {
		return SET_SOCKET_KEEP_ALIVE;
	}
	public void setSET_SOCKET_KEEP_ALIVE(boolean sET_SOCKET_KEEP_ALIVE) {
		SET_SOCKET_KEEP_ALIVE = sET_SOCKET_KEEP_ALIVE;
	}
	public int getMAX_WAIT_TIME() {
		return MAX_WAIT_TIME;
	}
	public void setMAX_WAIT_TIME(int mAX_WAIT_TIME) {
		MAX_WAIT_TIME = mAX_WAIT_TIME;
	}
	public int getSOCKET_TIME_OUT() {
		return SOCKET_TIME_OUT;
	}
	public void setSOCKET_TIME_OUT(int sOCKET_TIME_OUT) {
		SOCKET_TIME_OUT = sOCKET_TIME_OUT;
	}
	public int getCONNECT_TIME_OUT() {
		return CONNECT_TIME_OUT;
	}
	public void setCONNECT_TIME_OUT(int cONNECT_TIME_OUT) {
		CONNECT_TIME_OUT = cONNECT_TIME_OUT;
	}
	public int getSET_MAX_AUTO_CONNECT_RETRY_TIME() {
		return SET_MAX_AUTO_CONNECT_RETRY_TIME;
	}
	public void setSET_MAX_AUTO_CONNECT_RETRY_TIME(
			int sET_MAX_AUTO_CONNECT_RETRY_TIME) {
		SET_MAX_AUTO_CONNECT_RETRY_TIME = sET_MAX_AUTO_CONNECT_RETRY_TIME;
	}
	public int getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER() {
		return THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}
	public void setTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER(
			int tHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER) {
		THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = tHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}

	public boolean isJ() {
		return J;
	}

	public void setJ(boolean j) {
		J = j;
	}
}
