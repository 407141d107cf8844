/*
 * Names the logon class that DwssoFilter loads and calls by reflection.
 */
package com.solvovex.framework.dwsso;

public class DwssoNames {
public static String LOGON_CLASS="com.solvovex.apps.logon.LogonController";
}
