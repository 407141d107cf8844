package com.solvovex.apps.process.component.iPay;

import java.util.HashMap;
import java.util.Map;

public class BankCodeMap {
	/**
	 * Keys are two-digit strings. Several keys map to the same code, e.g. "01", "08", "19" and
	 * "20" all give "ABC". Codes such as "14" or "18" are absent, so get returns null.
	 */
	public final static Map<String,String> bankCodeMap=new HashMap<String,String>();
	static{
		//银行支付平台的银行标识码映射到支付宝上的银行标识码
		bankCodeMap.put("01", "ABC");//农行
		bankCodeMap.put("02", "CCB");//建行
		bankCodeMap.put("03", "ICBC");//工行
		bankCodeMap.put("04", "CUP");//银联
		bankCodeMap.put("05", "BOC");//中行
		bankCodeMap.put("06", "PSBC");//邮政储蓄
		bankCodeMap.put("07", "CUP");//银联
		bankCodeMap.put("08", "ABC");//农行银联
		bankCodeMap.put("09", "CITIC");//中信
		bankCodeMap.put("10", "CMBC");//民生
		bankCodeMap.put("11", "BCM");//交行
		bankCodeMap.put("12", "ALIPAY");//支付宝
		bankCodeMap.put("13", "ICBC");//工行信用卡
		bankCodeMap.put("15", "CCB");//龙财通
		bankCodeMap.put("16", "BOC");//中行信用卡
		bankCodeMap.put("17", "ALIPAY");//账户余额支付
		bankCodeMap.put("19", "ABC");//金穗通宝
		bankCodeMap.put("20", "ABC");//农行信用卡 
	};
}
