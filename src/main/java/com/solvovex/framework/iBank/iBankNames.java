/*
 * Shared static settings for bank display. The three constant strings are comma-separated
 * two-digit codes; together they cover 01 through 25, each code in exactly one list. The mutable
 * fields start as null or false; IBankPlugin.addContent overwrites SFXSQBYH, FLXSYH and FKGLTS at
 * startup, while iBankVersion, iBankAuthSourceApp and jgid stay null until assigned.
 */
package com.solvovex.framework.iBank;

public class iBankNames{
    
    // ****************************************************************************
    //                                 银行类型名称
    // ****************************************************************************
     
    /**
     * 分类显示银行中的必选银行
     */
    public static final String flxsyh_bh = "01,02,03,05,06,08,09,10,11,13,16,19,22";
     
    /**
     * 分类显示银行中的可选银行
     */
    public static final String flxsyh_kh = "04,07,15,18,20,21,24";
    
    /**
     * 分类显示银行中的其他银行
     */
    public static final String flxsyh_qt = "12,14,17,23,25";
     
    /**
     * 当前银行版本号
     */
     public static String iBankVersion = null;
     
    /**
     * 认证接口来源应用
     */
     public static String iBankAuthSourceApp = null;

    /**
     * 机构号
     */
    public static String jgid = null;

    /**
     * 是否启用网银
     */
    public static String SFXSQBYH = null;

    /**
     * 是否分类显示银行
     */
    public static boolean FLXSYH = false;

    /**
     * 是否提示付款管理提醒信息
     */
    public static boolean FKGLTS = false;
}
