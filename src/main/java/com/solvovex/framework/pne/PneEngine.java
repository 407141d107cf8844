/*
 * Sends a service call to the peer side of PNE, either through a courier service or, in debug
 * mode, straight to a configured app URL. callStation and callCamp mirror each other with the camp
 * and station roles swapped. Both read the static PneConfig values that PnePlugIn loads, so they
 * fail until that has run.
 */
package com.solvovex.framework.pne;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.serviceclient.LocalServiceClient;
import com.solvovex.lesb.serviceengine.ServiceClient;

public class PneEngine {

	/**
	 * @param stationSiteId 驻外驻华大使地址id
	 * @param serviceName 服务名称
	 * @param operationName 方法名称
	 * @param para 方法参数
	 * @return ret_do 方法返回
	 * @throws AppException
	 * @throws BusinessException
	 */
	public static DataObject callStation(String stationSiteId,String serviceName,String operationName, DataObject para) throws AppException,BusinessException {
		
		DataObject ret_do;
		
		// Null means PnePlugIn never got as far as setting the flag, as when the properties file
		// was absent or failed to load.
		if (PneConfig.PNE_DEBUG == null) {
			throw new AppException("PNE配置文件pneConfig.properties文件不存在！");
		}
		if (PneConfig.PNE_DEBUG == true) {// PNE通信降级
			
			// PnePlugIn stores "" for missing debug properties, so the isEmpty check catches an
			// unset key as well as a blank one.
			if (PneConfig.PNE_DEBUG_CAMP_SITE_ID == null || PneConfig.PNE_DEBUG_CAMP_SITE_ID.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_CAMP_SITE_ID不能为空！");
			}
			if (PneConfig.PNE_DEBUG_STATION_APPURL == null || PneConfig.PNE_DEBUG_STATION_APPURL.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_STATION_APPURL不能为空！");
			}
			// The caller's para is changed in place: a missing camp_site_id is filled with the
			// debug id, and a different one is rejected. The stationSiteId argument is not used on
			// this path.
			if(para.containsKey("camp_site_id")){
				String camp_site_id=para.getString("camp_site_id");
				if (!PneConfig.PNE_DEBUG_CAMP_SITE_ID.equals(camp_site_id)) {
					throw new BusinessException("PNE_DEBUG模式，camp_site_id参数异常，与PNE_DEBUG_CAMP_SITE_ID不一致！");
				}
			}
			else{
				para.put("camp_site_id",PneConfig.PNE_DEBUG_CAMP_SITE_ID);
			}
			
			// The timeout setting is scaled by 1000 before being passed, e.g. 30 becomes 30000.
			ret_do = LocalServiceClient.invokeServiceByAppUrl(PneConfig.PNE_DEBUG_STATION_APPURL,serviceName, operationName, para,
					ServiceClient.getSERVICE_INVOKE_TIMEOUT()*1000);
			
		} else { // PNE通信
			
			// Wraps the call in an envelope for CampCourierService.callStationGuard, with the
			// target's parameters serialized to JSON under app_para.
			DataObject para_=new DataObject();
			para_.put("station_site_id", stationSiteId);
			para_.put("callee_app_service_name", serviceName);
			para_.put("opration_name", operationName);
			para_.put("app_para", para.toJSON());
			ret_do=LocalServiceClient.invokeService("CampCourierService", "callStationGuard", para_);
		}
		
		return ret_do;
	}
	
	
	public static DataObject callCamp(String stationSiteId,String serviceName,String operationName, DataObject para) throws AppException,BusinessException {
		
		DataObject ret_do;
		
		if (PneConfig.PNE_DEBUG == null) {
			throw new AppException("PNE配置文件pneConfig.properties文件不存在！");
		}
		if (PneConfig.PNE_DEBUG == true) { // PNE通信降级
			
			if (PneConfig.PNE_DEBUG_STATION_SITE_ID == null || PneConfig.PNE_DEBUG_STATION_SITE_ID.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_STATION_SITE_ID不能为空！");
			}
			if (PneConfig.PNE_DEBUG_CAMP_APPURL == null || PneConfig.PNE_DEBUG_CAMP_APPURL.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_CAMP_APPURL不能为空！");
			}
			if(para.containsKey("station_site_id")){
				String station_site_id=para.getString("station_site_id");
				if (!PneConfig.PNE_DEBUG_STATION_SITE_ID.equals(station_site_id)) {
					throw new BusinessException("PNE_DEBUG模式，station_site_id参数异常，与PNE_DEBUG_STATION_SITE_ID不一致！");
				}
			}
			else{
				para.put("station_site_id",PneConfig.PNE_DEBUG_STATION_SITE_ID);
			}
			
			ret_do = LocalServiceClient.invokeServiceByAppUrl(PneConfig.PNE_DEBUG_CAMP_APPURL,serviceName, operationName, para,
					ServiceClient.getSERVICE_INVOKE_TIMEOUT()*1000);
			
		} else { // PNE通信
			
			DataObject para_=new DataObject();
			// The first argument goes out as camp_site_id here, the counterpart of station_site_id
			// in callStation.
			para_.put("camp_site_id", stationSiteId);
			para_.put("callee_app_service_name", serviceName);
			para_.put("opration_name", operationName);
			para_.put("app_para", para.toJSON());
			ret_do=LocalServiceClient.invokeService("StationCourierService", "callCampGuard", para_);
		}
		
		return ret_do;
	}

}
