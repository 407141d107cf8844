/*
 * Two process-wide string settings, both starting empty and assignable by any code.
 */
package com.solvovex.framework.common;

public class BusinessNames
{
  public static String DBID = "";
  public static String APPID = "";
}
