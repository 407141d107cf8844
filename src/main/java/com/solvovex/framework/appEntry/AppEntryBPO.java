/*
 * Asks the LesbService gDeployedAppURL service for the access URL of the deployed application
 * named by appid, and returns that URL under appurl without its trailing slash.
 */
package com.solvovex.framework.appEntry;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

public class AppEntryBPO extends BPO {

  public DataObject getAPPUrl(DataObject para) throws Exception{
    DataObject result = new DataObject();
    String appid = para.getString("appid");
    DataObject sPara = new DataObject();
    sPara.put("DeployedAppID", appid);
    String accessurl = LocalServiceClient.invokeService("LesbService","gDeployedAppURL", sPara).
        getString("AppDeployedURL");
    if (accessurl.endsWith("/"))
      accessurl = accessurl.substring(0, accessurl.lastIndexOf("/"));
    result.put("appurl", accessurl);
    return result;
  }

}
