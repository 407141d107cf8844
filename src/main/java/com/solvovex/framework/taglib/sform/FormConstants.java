package com.solvovex.framework.taglib.sform;

/**
 * SForm的常量声明
 * <p>
 * 
 */
public class FormConstants {
	
    /**
     * 标签ID的统一前缀
     */
    public static final String DOMID_PREFIX = "__dw_sform_";

    
    /**
     * 此标准日期时间格式用于日期控件和时间控件的生成
     */
    public static final String STANDARD_DATETIME_TRANSFORM_FORMAT = "yyyyMMddHHmmss";
    

    /**
     * 下拉框、单选框、复选框的可选项的最大个数
     */
    public static final int DROPDOWN_ITEM_MAX_NUMS = 100;
    
    
}
