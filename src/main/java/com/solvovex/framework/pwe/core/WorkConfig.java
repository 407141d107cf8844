/*
 * Names the two Quartz groups: default planned work and inner work.
 */
package com.solvovex.framework.pwe.core;

public class WorkConfig {
	public static String DefaultGroup = "DWWorkGroup";//默认的组名
	public static String InnerGroup = "DWInnerGroup"; //内部工作的组名
}
