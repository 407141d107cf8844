/*
 * Holds framework-wide names and settings in one place. The final fields are fixed keys and paths,
 * such as the configuration file name, the request and session attribute keys and the plugin file
 * path. The non-final public static fields are only defaults: any code can reassign them, so their
 * values at runtime may differ from what is written here. They cover logon pages and actions, log
 * switches, mail and authentication settings, cache mode and abort confirmation.
 */
package com.solvovex.framework.common;

public abstract class GlobalNames
{
  public static final String CONFIGFILE = "dwconf";
  public static final String PRINTER = "printer";
  public static final String PLUGIN_FILE = "/AppPlugin.xml";
  /**
   * ENCODING is a key name, while DEFAULT_ENCODING is an actual charset name.
   */
  public static final String ENCODING = "encoding";
  public static final String DEFAULT_ENCODING = "GBK";
  public static final String PASSWD = "passwd";
  public static final String USERID = "userid";
  public static final String serviceListName = "servicelist";
  public static final String servicePathListName = "servicePathlist";
  public static final String EXCEPTION_KEY = "exception";
  public static final String EXCEPTION_STACKCONTEXT = "exception_context";

  /**
   * Class name of the WebLogic JNDI initial-context factory, paired with the provider URL below.
   */
  public static final String INITIAL_FACTORY = "weblogic.jndi.WLInitialContextFactory";

  public static final String URL_PROVIDER = "http://127.0.0.1:7001";

  public static String WEB_APP = "/sef";

  public static boolean DEBUGMODE = false;
  

  public static String LOGON_MODE = "0";
  public static boolean CA_LOGON_MODE=false;  
  public static boolean NSCA_LOGON_MODE=false;
  
  public static String CONFIGINWAR = "true";
  
  /**
   * Pattern text of a four-digit year, a two-digit month and a two-digit day, separated by
   * hyphens.
   */
  public static String DateFormatString="yyyy-MM-dd";

  public static String LOGON_PAGE = "/logonDialog.jsp";
  public static String RELOGON_PAGE = "/reLogonWithoutChangeUser.jsp";
  public static String LOGON_ACTION = "/logon.do";
  public static String LOGOFF_ACTION = "/logoffController.do";
  
  public static String LOGONOUT_ACTION = "/logonOutController.do";
  
  /**
   * Independent switches, one for each log category; by default the first two categories are off
   * and the rest are on.
   */
  public static boolean LOG_SYSDEBUGESIGN = false;
  public static boolean LOG_SYSRUNSIGN = false;
  public static boolean LOG_BUSINESSSIGN = true;
  public static boolean LOG_DEBUGSIGN = true;
  public static boolean LOG_LOGSIGN = true;
  
  public static String MAIL_ADDRESS = "automail@mailhost.example";
  public static String MAIL_PASSWORD = "MAIL_PASSWORD_PLACEHOLDER";
  public static String MAIL_SERVER = "203.0.113.29";
  public static String local = "";
   
 //认证中心地址
  public static String AuthenticationCenterAddress="10.1.94.220";
  public static int AuthenticationCenterPort=8821;
  
  public static final String CURRENT_USER = "current_user";
  public static final String FRAMEWORK_VERSION = "1.0.71BETA11";
  public static String CLIENT_TYPE = "_invoke_type";
  public static String CS_CLIENT = "c";
  
  /**
   * The backslash is escaped, so the stored value is the drive root ending in a single backslash.
   */
  public static String EXCEL_DOWN_PATH = "c:\\";
  
  public static String CARD_TYPE = ",";
  
  public static String DEFAULT_BIZ= "0";
  
  public static String PRINTFORMATCLASS = "";
  
  public static String BMJGTZCLASS = "";
  
  public static String SMSJGTZCLASS = "";

  public static boolean INIT_SEW_ENGINE = false;
  
  public static boolean SEW_USERNAME_PWD_ENCRYPTED = false;
  

  /**
   * CACHE_STANDALONE is true by default, and HAZELCAST_ADDRESS starts empty.
   */
  public static boolean CACHE_STANDALONE = true;
  public static String HAZELCAST_ADDRESS = "";
  public static boolean SUPPORT_RWTS = true;
  
  public static boolean CONFIRM_WHEN_ABORT =true;
}
