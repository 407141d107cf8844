/*
 * Hint texts appended to error messages, as BusinessException(msg, solution) does; each contact
 * hint starts with a newline.
 */
package com.solvovex.framework.exception;

public abstract class ExceptionSolution {
	public static String DEFAULT="";
	public static String CONNECTDW="\n请联系示例集团";
	public static String CONNECTINFOCENTER="\n请联系信息中心解决";
	public static String NET="\n请查看网络链接是否正常，如果还没有解决请联系信息中心查看数据库是否正常";
}
