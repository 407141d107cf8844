/*
 * Holds a server IP and port in mutable static fields, empty and zero by default.
 */
package com.solvovex.framework.pwe.core;

public class ServerAddr {

	// 服务器IP
	public static String serverAddr = "";

	// 服务器端口
	public static int serverPort = 0;

}
