/*
 * Maps two-digit bank platform codes to icon image paths, filled once in a static block. Codes
 * without an entry, such as "13", "15" and "17", give null from get. "08" and "19" reuse the same
 * image as "01".
 */
package com.solvovex.apps.process.component.iPay;

import java.util.HashMap;
import java.util.Map;

public class iBankIconMap {
	/**
	 * Keys are exact strings, so "1" does not match "01".
	 */
	public final static Map<String, String> iconPath = new HashMap<String, String>();
	static {
		// 银行支付平台银行标识码到各个银行图标的路径
		iconPath.put("01", "themes/default/images/bcp/bankimage/abc.jpg");// 农行
		iconPath.put("02", "themes/default/images/bcp/bankimage/ccb.jpg");// 建行
		iconPath.put("03", "themes/default/images/bcp/bankimage/icbc.jpg");// 工行
		iconPath.put("04", "themes/default/images/bcp/bankimage/zgyl.jpg");// 银联
		iconPath.put("05", "themes/default/images/bcp/bankimage/boc.jpg");// 中行
		iconPath.put("06", "themes/default/images/bcp/bankimage/psbc.jpg");// 邮政储蓄
		// Unlike "04", this entry points to a png file, although both are labelled as the same
		// bank card network.
		iconPath.put("07", "themes/default/images/bcp/bankimage/cupacp.png");// 银联
		iconPath.put("08", "themes/default/images/bcp/bankimage/abc.jpg");// 农行银联
		iconPath.put("09", "themes/default/images/bcp/bankimage/citic1.jpg");// 中信
		iconPath.put("10", "themes/default/images/bcp/bankimage/cmbc.jpg");// 民生
		iconPath.put("11", "themes/default/images/bcp/bankimage/bcm.jpg");// 交行
		iconPath.put("12", "themes/default/images/bcp/bankimage/ALIPAYDIRECT.png");// 支付宝
		iconPath.put("16", "themes/default/images/bcp/bankimage/boc.jpg");// 中行信用卡
		iconPath.put("19", "themes/default/images/bcp/bankimage/abc.jpg");// 金穗通宝
		iconPath.put("20", "themes/default/images/bcp/bankimage/abcu.jpg");// 农行信用卡
	};
}
