/*
 * Reads MongoDB client settings from the rows of bpzone.mongodb_config, one name/value pair per
 * row in columns csm and csz. It keeps them in fields that the MongoDB engine copies into its
 * connection options. All loading happens in the constructor; the getters and setters only read or
 * overwrite the loaded values afterwards. A name never found in the table leaves its field at the
 * Java default: empty string for the server list, 0 for numbers and false for flags.
 */
package com.solvovex.apps.process.archive.mongodb;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * MongoDB的相关配置信息。
 */
public class MongoDBConfigBean {
	/**
	 * Comma-separated host:port entries, e.g. "h1:27017,h2:27017"; the engine splits and validates
	 * this text.
	 */
	private String MONGODB_SERVER_LIST = "";
	/* 每个主机的连接数 */
	private int CONNECTION_SPER_HOST;
	/* 是否每次写入后都需要确认写入 */
	private boolean SAFE;
	/* 写确认的服务器数量 */
	private int W;
	/* 是否等待写入事件日志后再返回 */
	private boolean J;
	/* 是否等待数据同步到硬盘后再返回 */
	private boolean FSYNC;
	/* 客户端在因某种原因失去了连接以后是否重新连接 */
	private boolean AUTOCONNECT_RETRY;
	/* 套接字是否保持连接 */
	private boolean SET_SOCKET_KEEP_ALIVE;
	/* 最大等待时间 */
	private int MAX_WAIT_TIME;
	/* 套接字超时时间 */
	private int SOCKET_TIME_OUT;
	/* 连接超时时间 */
	private int CONNECT_TIME_OUT;
	/* 如果AUTOCONNECT_RETRY是true,多少时间重试连接 */
	private int SET_MAX_AUTO_CONNECT_RETRY_TIME;
	/* 每个连接池相联多少线程等待被阻塞 */
	private int THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	private boolean SLAVE_OK;

	/*
	 * 加载bpzone.mongodb_config表中的配置。
	 */
	public MongoDBConfigBean() throws AppException {
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append(" select t.csm, t.csz ");
		sqlStr.append("   from bpzone.mongodb_config t ");

		Sql sql = new Sql();
		sql.setSql(sqlStr.toString());
		DataStore vds = sql.executeQuery();
		// An absent or empty result aborts construction with AppException, so no partly configured
		// bean is returned.
		if (vds == null || vds.rowCount() == 0)
			throw new AppException("加载MongoDB配置时出错：请现在表【bpzone.mongodb_config】中配置MongoDB信息。");

		// 按参数名填充配置项
		for (DataObject vdo : vds) {
			String csm = vdo.getString("csm");
			String csz = vdo.getString("csz");
			if ("MONGODB_SERVER_LIST".equals(csm)) {
				this.MONGODB_SERVER_LIST = csz;
			} else if ("CONNECTION_SPER_HOST".equals(csm)) {
				// Integer settings go through Integer.parseInt, so a null, blank or non-numeric
				// csz throws NumberFormatException out of the constructor.
				this.CONNECTION_SPER_HOST = Integer.parseInt(csz);
			} else if ("SAFE".equals(csm)) {
				// Boolean.parseBoolean yields true only for "true" in any letter case; any other
				// text, including null, gives false without error.
				this.SAFE = Boolean.parseBoolean(csz);
			} else if ("W".equals(csm)) {
				this.W = Integer.parseInt(csz);
			} else if ("J".equals(csm)) {
				this.J = Boolean.parseBoolean(csz);
			} else if ("FSYNC".equals(csm)) {
				this.FSYNC = Boolean.parseBoolean(csz);
			} else if ("AUTOCONNECT_RETRY".equals(csm)) {
				this.AUTOCONNECT_RETRY = Boolean.parseBoolean(csz);
			} else if ("SET_SOCKET_KEEP_ALIVE".equals(csm)) {
				this.SET_SOCKET_KEEP_ALIVE = Boolean.parseBoolean(csz);
			} else if ("MAX_WAIT_TIME".equals(csm)) {
				this.MAX_WAIT_TIME = Integer.parseInt(csz);
			} else if ("SOCKET_TIME_OUT".equals(csm)) {
				this.SOCKET_TIME_OUT = Integer.parseInt(csz);
			} else if ("CONNECT_TIME_OUT".equals(csm)) {
				this.CONNECT_TIME_OUT = Integer.parseInt(csz);
			} else if ("SET_MAX_AUTO_CONNECT_RETRY_TIME".equals(csm)) {
				this.SET_MAX_AUTO_CONNECT_RETRY_TIME = Integer.parseInt(csz);
			} else if ("THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER"
					.equals(csm)) {
				this.THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = Integer
						.parseInt(csz);
			} else if ("SLAVE_OK".equals(csm)) {
				this.SLAVE_OK = Boolean.parseBoolean(csz);
			}
		}
	}

	public String getMONGODB_SERVER_LIST() {
		return MONGODB_SERVER_LIST;
	}

	/**
	 * Changing the server list after the engine is built does not affect the existing client,
	 * because the engine reads the bean only once, during its construction.
	 */
	public void setMONGODB_SERVER_LIST(String mONGODB_SERVER_LIST) {
		MONGODB_SERVER_LIST = mONGODB_SERVER_LIST;
	}

	public int getCONNECTION_SPER_HOST() {
		return CONNECTION_SPER_HOST;
	}

	public void setCONNECTION_SPER_HOST(int cONNECTION_SPER_HOST) {
		CONNECTION_SPER_HOST = cONNECTION_SPER_HOST;
	}

	/**
	 * The engine copies this into MongoOptions.safe, and after building the client it also sets a
	 * client-wide write concern, which is separate from this flag.
	 */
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

	/**
	 * Copied into MongoOptions.j by the engine, alongside W and FSYNC.
	 */
	public boolean isJ() {
		return J;
	}

	public void setJ(boolean j) {
		J = j;
	}

}
