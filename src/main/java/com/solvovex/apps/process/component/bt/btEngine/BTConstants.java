/*
 * Defines the status codes stored in bpzone.btlist: btflag codes "0" to "6", each paired with a
 * display text, and isterminate codes "0" and "1". The two columns reuse the same digits, so "1"
 * means executing as a btflag but terminated as an isterminate value.
 */
package com.solvovex.apps.process.component.bt.btEngine;

/**
 * BT状态常量
 *
 */
public class BTConstants {
    /**
     * 表示BT还没有执行
     */
    public static final String BTFLAG_WAITING = "0";
    /**
     * Each _TEXT constant is the display label for the flag code declared just above it.
     */
    public static final String BTFLAG_WAITING_TEXT = "等待执行" ;
    /**
     * 表示BT正在执行中
     */
    public static final String BTFLAG_DOING = "1";
    public static final String BTFLAG_DOING_TEXT = "执行中" ;
    /**
     * 表示BT已经执行成功
     */
    public static final String BTFLAG_ALLDONE = "2";
    public static final String BTFLAG_ALLDONE_TEXT = "执行成功" ;
    /**
     * 表示BT报告说没做任何工作
     */
    public static final String BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE = "3";
    public static final String BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE_TEXT = "执行失败" ;
    /**
     * BT执行时出现异常失败
     */
    public static final String BTFLAG_FAILED_BY_BKOEXCEPTION = "4";
    /**
     * Codes 3 and 4 share the same label, so the label alone cannot tell a nothing-done report
     * from an exception failure.
     */
    public static final String BTFLAG_FAILED_BY_BKOEXCEPTION_TEXT = "执行失败" ;
    /**
     * 表示BT被取消执行
     */
    public static final String BTFLAG_FAILED_BY_CANCEL_REQUIRED = "5";
    public static final String BTFLAG_FAILED_BY_CANCEL_REQUIRED_TEXT = "被取消执行" ;
    /**
     * 表示BT被放弃执行
     */
    public static final String BTFLAG_ABORTED = "6";
    public static final String BTFLAG_ABORTED_TEXT = "放弃执行" ;
    /**
     * 表示BT的本次循环结束
     */
    public static final String BT_ISTERMINATE_YES = "1";
    /**
     * 表示BT的本次循环未结束
     */
    public static final String BT_ISTERMINATE_NO = "0";
}
