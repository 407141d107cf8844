/*
 * Returns the caller's organisation code unchanged as the SMS template suffix.
 */
package com.solvovex.apps.custom;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.sms.SmsJGTZGetterInterface;

/**
 * 本应用的机构特征：SmsUtil把短信模板编号按它细分为"模板编号.机构特征"，找不到细分的模板时逐级退回到模板编号本身。
 * 本应用对机构只知道调用方所属机构的编号(biz)，所以机构特征就是biz：模板可以按机构单独配置，也可以只配一个通用的。
 * framePlugin.xml的SMSJGTZCLASS指向本类。
 */
public class AppSmsJGTZGetter implements SmsJGTZGetterInterface {

	public String getJGTZ(String biz) throws AppException {
		// Null becomes "", so a caller without an organisation code gets no suffix.
		return biz == null ? "" : biz;
	}
}
