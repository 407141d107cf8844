/*
 * Gives callers one shared archive entry point. getDefaultArchiveEngineAPI creates an instance on
 * first use. Each instance forwards PI queries, inserts and deletes unchanged to the shared
 * MongoDB engine, so that engine's checks and exceptions reach the caller.
 */
package com.solvovex.apps.process.archive;

import com.solvovex.apps.process.archive.mongodb.MongoDBEngineAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

/**
 * 归档引擎API，委托给MongoDB引擎实现。
 */
public class ArchiveEngineAPI {
	/**
	 * Created lazily by getDefaultArchiveEngineAPI and then returned on every later call.
	 */
	private static ArchiveEngineAPI archive_api = null;
	private MongoDBEngineAPI archive_engine = null;

	public ArchiveEngineAPI() throws AppException {
		archive_engine = MongoDBEngineAPI.getDefaultMongoDBEngineAPI();
	}

	public static ArchiveEngineAPI getDefaultArchiveEngineAPI()
			throws AppException {
		if (archive_api == null) {
			archive_api = new ArchiveEngineAPI();
		}
		return archive_api;
	}

	/**
	 * archiveDB（归档库）相关，返回简单的PI信息
	 * 
	 * @param piid
	 * @throws AppException
	 */
	public DataObject queryPIByPiid(String piid) throws AppException {
		return archive_engine.queryPIByPiid(piid);
	}

	/**
	 * 将PI写入归档库
	 * 
	 * @param pi_obj
	 * @throws AppException
	 */
	public void insertPI(DataObject pi_obj) throws AppException {
		archive_engine.insertPI(pi_obj);
	}

	public void deletePI(String piid) throws AppException {
		archive_engine.deletePI(piid);
	}
}
