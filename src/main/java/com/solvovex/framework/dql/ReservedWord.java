/*
 * Keywords like, in and contains, with the one-letter flags that stand for them on the parser's
 * operator stack.
 */
package com.solvovex.framework.dql;

/**
 * 系统保留关键字
 *    
 */
public class ReservedWord {

	public final static String LIKE = "like";
	public final static String IN = "in";
	public final static String CONTAINS = "contains";

	public final static char inflag = 'i';
	public final static char likeflag = 'l';
	public final static char containsflag = 'c';
}
