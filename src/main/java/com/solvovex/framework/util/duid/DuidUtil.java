/*
 * Keeps one initialised DuidObject per sequence name in a shared static map and hands id
 * generation to it.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;

import java.util.HashMap;

/**
 * 此类为统一的用户对外工具类。<br/>
 * 采用map记录所有使用过的duidName对应的DuidObject。<br/>
 * 使用时只需调用generate(String duidName)方法即可。
 **/
public class DuidUtil {
	public static HashMap<String, DuidObject> duidMap = new HashMap<String, DuidObject>();
	
	public static String generate(String duidName) throws AppException {
		if ((duidName == null) || ("".equals(duidName))) {
			throw new AppException("入参【duidName】不能为空！");
		}
		
		DuidObject duidObj;
		// Creation and init run under the map lock, so each name gets a single object. If init
		// throws, nothing is stored and the next call tries again. The object's generate runs
		// outside this lock and relies on the object's own locking.
		synchronized (duidMap) {
			if(!duidMap.containsKey(duidName)){
				duidObj = new DuidObject();
				duidObj.init(duidName);
				duidMap.put(duidName, duidObj);
			}
			duidObj = duidMap.get(duidName);
		}
		if(duidObj == null){
			throw new AppException("duidName为【"+duidName +"】获取不到对应的DuidObject对象！");
		}
		return duidObj.generate();
	}
}
