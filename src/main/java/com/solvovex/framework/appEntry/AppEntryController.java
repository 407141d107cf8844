/*
 * Four request handlers answer other systems with one plain-text value written straight to the
 * response, so each returns null instead of a view. getAPPUrl goes through AppEntryBPO via the
 * workflow dispatcher. The other three call ODSSUService directly, treat a false deal_result as
 * failure and raise a BusinessException carrying deal_message. The two SSO-ticket handlers build
 * the same service request and differ only in whose credentials they send: the session user's, or
 * those passed in the request.
 */
package com.solvovex.framework.appEntry;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * <p>Description: 用于其他系统内跳转使用</p>
 */

public class AppEntryController extends BizDispatchControler {
  /**
   * 获得主应用访问地址
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param para DataObject
   * @throws AppException
   * @return null，访问地址写入响应
   */
  public ModelAndView getAPPUrl(HttpServletRequest request, HttpServletResponse response,
                                DataObject para) throws AppException {
    String result = "";
    try {
      // newBPO and doMethod route the call to AppEntryBPO.getAPPUrl under the default business
      // name, with the session user attached; the returned DataObject holds the URL under appurl.
      BPO ibpo = newBPO(AppEntryBPO.class);
      result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAPPUrl", para, getUser(request)).
          getString("appurl");

      // 写入响应
      ActionUtil.writeMessageToResponse(response, result);
    } catch (Exception e) {
      e.printStackTrace();
      // AppException passes through unchanged; any other exception is wrapped in a
      // RuntimeException, so callers see it as unchecked.
      if (e instanceof AppException) {
        throw (AppException) e;
      }
      throw new RuntimeException(e);
    }
    return null;
  }

  /**
   * 根据用户名返回用户号
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param para DataObject 包含参数：loginName（用户名）、passWord（密码）
   * @throws AppException
   * @throws BusinessException
   * @return null，用户号写入响应
   */
  public ModelAndView getUserIdByLoginName(HttpServletRequest request,
                                           HttpServletResponse response,
                                           DataObject para) throws AppException,
      BusinessException {

    String loginName = para.getString("loginName");//获取用户名
    String passWord = para.getString("passWord");//获取密码

    DataObject paras = new DataObject();
    // The service expects the login name under userid and the password under password, which are
    // not the request's field names.
    paras.put("userid", loginName);
    paras.put("password", passWord);

    DataObject result = new DataObject();
    try{
      result = LocalServiceClient.invokeService("ODSSUService", "dEmpAuth", paras);
    }catch(Exception e){
      // A failure of the call itself becomes a BusinessException that keeps only the original
      // message, not the cause.
      throw new BusinessException("调用服务获取empno时出现异常："+e.getMessage());
    }

    // A call that returns normally can still fail: the service reports the outcome in deal_result
    // and gives its reason in deal_message.
    boolean deal_result = result.getBoolean("deal_result");
    if(!deal_result){
      throw new BusinessException("调用服务获取empno时出现异常"+result.getString("deal_message"));
    }

    // On success the employee number from empno is the whole response body.
    String userId = result.getString("empno");
    ActionUtil.writeMessageToResponse(response, userId);
    return null;
  }
  
  /**
   * 获取子系统免登票据
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param para DataObject 包含参数：appid（应用号）
   * @throws AppException
   * @throws BusinessException
   * @return null，票据写入响应
   */
  public ModelAndView getSlaveLoginSSOTicket(HttpServletRequest request,
                                           HttpServletResponse response,
                                           DataObject para) throws AppException,
      BusinessException {

    String appid = para.getString("appid");//获取传入的APPID
    CurrentUser cu = getUser(request);
    DataObject paras = new DataObject();
    // The ticket is requested with the logged-in user's id and password taken from the session, so
    // this handler needs a session user; the request supplies only appid.
    paras.put("userid", cu.getUserid());
    paras.put("ssopassword", cu.getPassword());
    paras.put("ssoappid", appid);

    DataObject result = new DataObject();
    try{
      result = LocalServiceClient.invokeService("ODSSUService", "getSSOTicket", paras);
    }catch(Exception e){
      throw new BusinessException("调用服务获取SSOTicket时出现异常："+e.getMessage());
    }

    boolean deal_result = result.getBoolean("deal_result");
    if(!deal_result){
      throw new BusinessException("调用服务获取SSOTicket时出现异常"+result.getString("deal_message"));
    }

    String ssoticket = result.getString("ssoticket");
    ActionUtil.writeMessageToResponse(response, ssoticket);
    return null;
  }
  
  /**
   * 获取子系统免登票据带具体人员账号密码
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param para DataObject 包含参数：appid（应用号）
   * 							userId 人员账号
   * 							passWord 人员密码
   * @throws AppException
   * @throws BusinessException
   * @return null，票据写入响应
   */
  public ModelAndView getSlaveLoginSSOTicketWithUser(HttpServletRequest request,
                                           HttpServletResponse response,
                                           DataObject para) throws AppException,
      BusinessException {

    String appid = para.getString("appid"); // 获取传入的APPID
    String userId = para.getString("userId"); // 人员账号
    String passWord = para.getString("passWord"); // 人员密码

    DataObject paras = new DataObject();
    // Same service request as getSlaveLoginSSOTicket, but the credentials come from the request
    // parameters userId and passWord instead of the session.
    paras.put("userid", userId);
    paras.put("ssopassword", passWord);
    paras.put("ssoappid", appid);

    DataObject result = new DataObject();
    try{
      result = LocalServiceClient.invokeService("ODSSUService", "getSSOTicket", paras);
    }catch(Exception e){
      throw new BusinessException("调用服务获取SSOTicket时出现异常："+e.getMessage());
    }

    boolean deal_result = result.getBoolean("deal_result");
    if(!deal_result){
      throw new BusinessException("调用服务获取SSOTicket时出现异常"+result.getString("deal_message"));
    }

    // The ticket string is written unchanged as the response body.
    String ssoticket = result.getString("ssoticket");
    ActionUtil.writeMessageToResponse(response, ssoticket);
    return null;
  }
   
}
