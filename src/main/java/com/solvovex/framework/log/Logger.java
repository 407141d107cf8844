package com.solvovex.framework.log;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;

/**
 * Log接口定义
 * <br>用户可根据需要单独实现Log功能，不需采用系统默认的日志功能
 */

public interface Logger {
  /**
   * 事务日志接口
   * @param para DataObject
   * 需要包含用户信息和日志信息
   * @throws AppException 可能抛出的异常
   */
  public void logBusiness(DataObject para) throws AppException;

  /**
   * 调试日志接口
   * @param message 调试信息
   */
  public void logDebug(String message);

  /**
   * debug日志接口
   * @param message debug 日志信息
   */
  public void logSysDebug(String message);

  /**
   * 系统运行跟踪接口
   * @param message 系统运行跟踪日志信息
   */
  public void logSysRun(String message);

  /**
   * 异常日志接口
   * @param para DataObject
   *
   */
  public void logException(DataObject para);
  /**
   * 一般日志接口
   * @param message 日志信息
   */
  public void log(String message);
  /**
   * 登陆日志接口
   * @param user DataObject
   * @throws AppException 可能抛出的异常
   */
  public void logLogon(DataObject user) throws AppException;
  /**
   * 退出系统接口
   * @param user DataObject
   * @throws AppException 可能抛出的异常
   */
  public void logLogoff(DataObject user) throws AppException;
  /**
   * 警告日志接口
   * @param message 警告信息
   */
  public void logWarn(String message);
  /**
   * ASO事务日志接口
   * @param para DataObject
   * 需要包含用户信息和日志信息
   * @throws AppException 可能抛出的异常
   */
  public void logASOLog(DataObject para) throws AppException;
}
