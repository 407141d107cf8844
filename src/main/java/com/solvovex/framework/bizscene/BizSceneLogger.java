/*
 * Checks whether business-scene log records exist in MongoDB. It takes the shared connection from
 * BizSceneMongoDBUtil and queries it for documents whose tid field equals the given value.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/**
 * Desc:日志api,业务场景中的数据存入Mongo DB中
 */
public class BizSceneLogger {

	/**
	 * The constant's value is copied once, when this class loads, so later changes to
	 * BizSceneLoggerConstant.MOGODB_COLLECTIONNAME do not reach this class.
	 */
	private static final String MONGO_COLLECTION_NAME = BizSceneLoggerConstant.MOGODB_COLLECTIONNAME;

	/**
	 * 判断该日志是否存储于mongodb中
	 * @param tid 为整个业务调用的唯一标识
	 * @return
	 * @throws AppException
	 */
	public static boolean isLogExist(String tid) throws AppException{
		String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
		DataObject queryDo = new DataObject();
		queryDo.put("tid", tid);
		DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(collectionName, queryDo);
		// One or more matches returns true; a null or empty result returns false.
		if(result!=null && !result.isEmpty() && result.size()>=1){
			return true;
		}else{
			return false;
		}
	}
}
