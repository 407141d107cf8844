/*
 * Builds the list of entry points, pairs of entryId and entryUrl, from two JSON files under the
 * web application's root: xml/frameEntranceConfig.json for the framework and entranceConfig.json
 * for local entries. The root comes from the classloader's resource root. Each file is read,
 * checked for shape, and merged into one array with framework entries first, then converted to a
 * DataStore. getEntryUrlByEntryId scans that store for the first matching id. Both files are
 * reread and reparsed on every call.
 */
package com.solvovex.framework.appEntry;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.FileIOTool;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: 通过配置文件获取切入点id集合，返回datastore</p>
 */
public class AppEntryUtil {

  /**
   * 获取应用(webroot)物理路径
   * @return String
   */
  private static String getProjectPath()
  {
    // The classloader root usually points at WEB-INF/classes, so cutting at WEB-INF yields the web
    // root: /srv/app/WEB-INF/classes/ becomes /srv/app/. If WEB-INF is absent, the path is kept
    // whole.
    String projectPath = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
    int index = projectPath.indexOf("WEB-INF");
    if (index >= 0){
        projectPath = projectPath.substring(0,index);
    }
    // The URL path is percent-encoded, so decoding turns %20 back into spaces before it is used as
    // a file path; this single-argument decode uses the platform default charset.
    return URLDecoder.decode(projectPath);
  }

  /**
   * 获取部署在框架的切入点配置JSON字符串
   * @return String
   * @throws AppException
   */
  private static String getFrameEntranceConfigContent() throws AppException {
    String projectPath = getProjectPath();
    String frameEntranceConfigPath = projectPath + "xml/frameEntranceConfig.json";
    File frameEntryConfigFile = new File(frameEntranceConfigPath);
    byte[] frameEntryConfigContentByte;
    try{
      frameEntryConfigContentByte = FileIOTool.
         getBytesFromFile(frameEntryConfigFile);
    }catch(Exception e){
        // Any read failure, not only IOException, is wrapped in an AppException that names the
        // file.
        throw new AppException("读取文件【frameEntranceConfig.json】出错:" + e.getMessage(), e);
    }
    // The bytes are decoded with the platform default charset, so non-ASCII content depends on the
    // JVM setting.
    return new String(frameEntryConfigContentByte);
  }

  /**
   * 获取本地的切入点配置文件内容字符串
   * @return String
   */
  private static String getEntranceConfigContent() throws AppException {
    String projectPath = getProjectPath();
    String entranceConfigPath = projectPath + "entranceConfig.json";
    File entryConfigFile = new File(entranceConfigPath);
    byte[] entryConfigContentByte;
    try {
        entryConfigContentByte = FileIOTool.
                               getBytesFromFile(entryConfigFile);
    }
    catch (IOException e) {
        // Only IOException is caught here, unlike the framework file read, so other exceptions
        // pass through unwrapped.
        throw new AppException("读取切入点配置文件【entranceConfig.json】出错:" + e.getMessage(), e);
    }
    return new String(entryConfigContentByte);
  }

  /**
   * 返回配置文件中配置的切入点DataStore，不做切入点重复验证
   */
  public static DataStore getAllEntranceConfigContent() throws AppException{
    //1.拼接框架切入点配置文件JSONObject及自定义的切入点配置文件JSONObject
    JSONArray entranceConfigAllArr = new JSONArray();

    //1.1 获取框架切入点配置文件内容字符串
    String frameEntryConfigStr = getFrameEntranceConfigContent();
    // Validation parses the text once and it is parsed again below to copy the objects; an invalid
    // file stops the whole build with an AppException.
    boolean frameCheckResult = isEntranceConfigPatternCorrect(frameEntryConfigStr);
    try {
      if(frameCheckResult){
        JSONArray frameEntryConfigArr = new JSONArray(frameEntryConfigStr);
        for(int i=0; i<frameEntryConfigArr.length(); i++){
          JSONObject jsonObj = frameEntryConfigArr.getJSONObject(i);
          // Framework entries go in first, so they come before local ones and win in
          // getEntryUrlByEntryId when an id appears in both files.
          entranceConfigAllArr.put(jsonObj);
        }
      }else{
        throw new AppException("配置文件【frameEntranceConfig.json】格式有错误，请检查！");
      }
    } catch (JSONException e) {
      throw new AppException("根据框架切入点数据操作JSONArray数据时出错:" +
                               e.getMessage(), e);
    }

    //1.2 获取自定义的切入点配置文件内容字符串
    String entryConfigStr = getEntranceConfigContent();
    boolean checkResult = isEntranceConfigPatternCorrect(entryConfigStr);
    try {
      if(checkResult){
        JSONArray entryConfigArr = new JSONArray(entryConfigStr);
        for(int i=0; i<entryConfigArr.length(); i++){
          JSONObject jsonObj = entryConfigArr.getJSONObject(i);
          entranceConfigAllArr.put(jsonObj);
        }
      }else{
        throw new AppException("解析切入点配置文件【entranceConfig.json】时出错！");
      }
    } catch (JSONException e) {
      throw new AppException("根据切入点数据操作JSONArray数据时出错:" +
                               e.getMessage(), e);
    }

    //2.将拼接后的JSON转换为DataStore
    String entanceConfigString = entranceConfigAllArr.toString();
    // The merged array is passed as JSON text because DataStoreUtil.parseJSON takes a string.
    DataStore entranceCofigDataStore = DataStoreUtil.parseJSON(
        entanceConfigString);
    return entranceCofigDataStore;
  }

  /**
   *  对切入点JSON数据结构判定 合法与否，不合法时抛出异常给调用者
   * @param entranceConfigStr String 切入点配置JSON字符串
   * @return boolean true,格式正确；不正确抛出异常
   * @throws AppException
   */
  private static boolean isEntranceConfigPatternCorrect(String entranceConfigStr) throws AppException{
    try {
      JSONArray entranceConfigArr;
      try{
        // Any parse failure, including text that is a JSON object rather than an array, is
        // reported with the expected array layout in the message.
        entranceConfigArr = new JSONArray(entranceConfigStr);
      }catch(Exception e){
        throw new AppException("切入点配置文件【entranceConfig.json】格式不满足数组结构，" +
                               "正确格式为："+
                               "\n[\n\t{" +
                               "entryId:value1,\n  entryUrl:value2},"+
                               "\n\t{" +
                               "entryId:value3,\n  entryUrl:value4},"+
                               "\n\t....\n]", e);
      }

      for(int i=0; i<entranceConfigArr.length(); i++){
        Object entranceObj = entranceConfigArr.get(i);
        // Each element must be an object; a string or number element stops validation at that
        // element.
        if(! (entranceObj instanceof JSONObject)){
          throw new AppException("切入点配置文件【entranceConfig.json】中的数据【"+
            entranceObj.toString() + "】不满足结构:\n\n{ " +
            "entryId: value1,\n  entryUrl: value2\n}"
                               );
        }
        JSONObject jObj = (JSONObject)(entranceObj);
        if(!jObj.has("entryId")){
          throw new AppException(
              "切入点配置文件【entranceConfig.json】中数据项【" +
              jObj.toString() + "】中，字段【entryId】不存在！" +
              "请检查!" +
              "数据项必须包含【entryId】和【entryUrl】两个字段！"
              );
        }
        if (!jObj.has("entryUrl")) {
            throw new AppException(
                                      "切入点配置文件【entranceConfig.json】中数据项【" +
                                      jObj.toString() + "】中，字段【entryUrl】不存在！" +
                                      "请检查!" +
                                      "数据项必须包含【entryId】和【entryUrl】两个字段！"
                                      );
        }

        String entryId = jObj.getString("entryId");
        String entryUrl = jObj.getString("entryUrl");
        if(entryId==null || entryUrl==null){
          throw new AppException("切入点配置文件【entranceConfig.json】中数据项【" +
            jObj.toString() + "】中,必须包含字段【entryId】和【entryUrl】，请检查!"
            );
        }
        // Empty strings are rejected as well, so every entry that passes has a non-empty entryId
        // and entryUrl.
        if("".equals(entryId) || "".equals(entryUrl)){
          throw new AppException("切入点配置文件【entranceConfig.json】中数据项【" +
            jObj.toString() + "】中，字段" +
            "【entryId】和【entryUrl】值不能为空，请检查!"
            );
        }
      }
    } catch (JSONException e) {
      throw new AppException(e);
    }
    // Reaching this point means every element passed; an empty array [] is valid and adds no
    // entries.
    return true;
  }

  /**
   * 通过切入点id获取配置文件中的url
   * @param entryId String
   * @return String url
   * @throws AppException
   */
  public static String getEntryUrlByEntryId(String entryId) throws AppException {
    try {
      // Null and empty ids are rejected before any file is read.
      if (entryId == null || "".equalsIgnoreCase(entryId)) {
        throw new AppException("entryId不能为空！请检查！");
      }
      DataStore entranceConfig = AppEntryUtil.
                                 getAllEntranceConfigContent();
      String entryUrl = null;
      for (int i = 0; i < entranceConfig.rowCount(); i++) {
        DataObject configObj = entranceConfig.get(i);
        String entryIdConfig = configObj.getString("entryId");
        if (entryId.equals(entryIdConfig)) {
          entryUrl = configObj.getString("entryUrl");
          // The first match wins, so later entries with the same id are ignored.
          return entryUrl;
        }
      }
      // When no entry matches, the result is null rather than an exception, so callers must handle
      // null.
      return entryUrl;
    }
    catch (Exception e) {
      // Every failure, including the empty-id AppException thrown above, is wrapped again in a new
      // AppException.
      throw new AppException(e);
    }
  }

}
