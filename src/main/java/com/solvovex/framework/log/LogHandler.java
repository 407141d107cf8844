package com.solvovex.framework.log;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志处理类
 * 提供了各种级别的日志记录手段：调试日志、系统debug日志、系统运行跟踪日志、业务日志、异常日志
 */

public class LogHandler {

  /**
   * Set through the instance method setLog but read by every static method. While it is null, all
   * output falls back to commons-logging.
   */
  private static Logger log;
  private static Log ServiceLog = LogFactory.getLog(LogHandler.class);

  /**
   * 向业务日志文件中保存日志信息
   * @param user 业务操作用户
   * @param message 业务日志信息
   * @throws AppException
   * 可能抛出的异常
   */
  public static void saveBizLog(CurrentUser user,
                                String message) throws AppException {
    // Nothing is recorded when LOG_BUSINESSSIGN is off.
    if (GlobalNames.LOG_BUSINESSSIGN){
      // Without a Logger, only the message text is written and the user is dropped.
      if (log==null)
        ServiceLog.info(message);
      else{
        DataObject para = new DataObject();
        para.put("user",user);
        para.put("message", message);
        log.logBusiness(para);
      }
    }
  }

  /**
   * 根据request中Session信息获取业务操作用户并向业务日志文件中保存日志信息
   * @param request   从Session信息获取业务操作用户
   * @param message 业务日志信息
   * @throws AppException 
   * 可能抛出的异常
   */
  public static void saveBizLog(HttpServletRequest request,
                                String message) throws AppException {
    if (GlobalNames.LOG_BUSINESSSIGN){
      if (log==null)
        ServiceLog.info(message);
      else{
        // The session user is looked up only when a Logger is set.
        CurrentUser user = SessionUtil.getUser(request);
        if (user != null) {
          saveBizLog(user, message);
        }else
        {
          // When the session holds no user, this goes to Alert.isNull instead of logging.
          Alert.isNull("request中的用户为空！");
        }
      }
    }
  }

  /**
   * 向业务日志文件中保存日志信息
   * @param para 需要包含签约户(运营系统)或操作用户(业务系统)和日志信息
   * @throws AppException
   * 可能抛出的异常
   */
  public static void saveBizLog(DataObject para) throws AppException {
    if (GlobalNames.LOG_BUSINESSSIGN){
      if (log==null)
        ServiceLog.info(para.getString("message"));
      else
        log.logBusiness(para);
    }
  }

  /**
   * 向调试日志文件中保存日志信息
   * @param message 调试日志信息
   */
  public static void saveCustomDebug(String message) {
    if (GlobalNames.LOG_DEBUGSIGN){
      if (log==null)
        ServiceLog.info(message);
      else
        log.logDebug(message);
    }
  }

  /**
   * 向系统debug日志文件中保存日志信息
   * @param message 系统debug日志信息
   */
  public static void saveSystemDebug(String message) {
    if (GlobalNames.LOG_SYSDEBUGESIGN){
      if (log==null)
        ServiceLog.info(message);
      else
        log.logSysDebug(message);
    }
  }

  /**
   * 向系统运行跟踪日志文件中保存日志信息
   * @param message 系统运行跟踪日志信息
   */
  public static void saveSystemRun(String message) {
    if (GlobalNames.LOG_SYSRUNSIGN){
      if (log==null)
        ServiceLog.info(message);
      else
        log.logSysRun(message);
    }
  }

  /**
   * 向运行异常日志文件中保存日志信息
   * @param message 运行异常信息
   */
  public static void saveException(String message) {
    // There is no flag check here, so exceptions are always recorded. An AppException raised while
    // recording is printed, not rethrown.
    try {
      if (log==null)
         ServiceLog.error(message);
      else{
        DataObject para = new DataObject();
        para.put("message", message);
        log.logException(para);
      }
    }
    catch (AppException e) {
      e.printStackTrace();
    }
  }

  /**
   * 向运行异常日志文件中保存日志信息
   * @param ex 运行异常信息
   */
  public static void saveException(Throwable ex) {
    try{
        // The message may be null. The fallback logs the message together with the exception. With a Logger, the message
        // and full stack trace are joined by a newline.
        String msg = ex.getMessage();
        if (log==null)
           ServiceLog.error(msg, ex);
        else{
          CharArrayWriter cw = new CharArrayWriter();
          PrintWriter pw = new PrintWriter(cw, true);
          ex.printStackTrace(pw);
          saveException(msg + "\n" + cw.toString());
        }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 向运行异常日志文件中保存日志信息
   * @param para 需要包含用户信息和日志信息
   */
  public static void saveException(DataObject para) {
    try {
        if (log==null)
          ServiceLog.error(para.getString("message"));
        else{
          log.logException(para);
        }
    }
    catch (AppException e) {
      e.printStackTrace();
    }
  }

  /**
   * 向系统文件中保存警告日志信息
   * @param message 警告信息
   */
  public static void saveWarn(String message) {
       // Warnings have no on/off flag.
       if (log==null)
           ServiceLog.warn(message);
         else
           log.logWarn(message);
     }

  /**
   * 向系统文件中保存日志信息
   * @param message 日志信息
   */
  public static void log(String message) {
    // The else binds to the inner if, so nothing at all is logged when LOG_LOGSIGN is off.
    if (GlobalNames.LOG_LOGSIGN)
        if (log==null)
              ServiceLog.info(message);
            else
              log.log(message);
  }

  /**
   * 向系统文件中保存登陆日志信息
   * @param user 用户
   * @throws AppException
   * 可能抛出的异常
   */
  public static void logLogon(CurrentUser user) throws AppException{
    DataObject para = new DataObject();
    para.put("user",user);
    logLogon(para);
  }

  /**
   * 向系统文件中保存登陆日志信息
   * @param para 需要包含用户信息
   * @throws AppException
   * 可能抛出的异常
   */
  public static void logLogon(DataObject para) throws AppException{
      // A null user raises AppException. Logon is always written to commons-logging, never passed
      // to the Logger.
      CurrentUser user = (CurrentUser)para.getObject("user");
      if (user == null) {
        throw new AppException("记录登陆系统日志时，用户信息为空");
      }
      ServiceLog.info(user.getUsername() + "登陆系统");
  }

  /**
   * 向系统文件中保存退出日志信息
   * @param user 用户
   * @throws AppException
   * 可能抛出的异常
   */
  public static void logLogoff( CurrentUser user) throws AppException{
    DataObject para = new DataObject();
    para.put("user",user);
    logLogoff(para);
  }

  /**
   * 向系统文件中保存退出日志信息
   * @param para 需要包含用户信息
   * @throws AppException
   * 可能抛出的异常
   */
  public static void logLogoff( DataObject para) throws AppException{
      // Same as logLogon: a null user throws, and output always goes to commons-logging.
      CurrentUser user = (CurrentUser)para.getObject("user");
      if (user == null) {
        throw new AppException("记录登陆系统日志时，用户信息为空");
      }
      ServiceLog.info(user.getUsername() + "退出系统");
  }

  /**
   * 设置Log日志的实现对象
   * @param log Logger接口实现类
   */
  public void setLog(Logger log) {
    // Instance method writing a static field, so the most recent call applies to all callers.
    LogHandler.log = log;
  }
  /**
   * 保存ASO日志信息
   * @param para DataObject 需要包含用户信息
   */
  public static void saveASOLog(DataObject para) throws AppException {
    // ASO logging has no flag. The fallback writes the whole DataObject's toString.
    if(log==null){
      ServiceLog.info(para.toString());
    }else{
      log.logASOLog(para);
    }
  }
}
