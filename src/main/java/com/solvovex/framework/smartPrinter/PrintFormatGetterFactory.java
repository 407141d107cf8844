/*
 * Builds the PrintFormatGetter whose class name is in GlobalNames.PRINTFORMATCLASS, using
 * reflection and the no-argument constructor.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;

public class PrintFormatGetterFactory {

	/**
	 * 获得打印格式的实现类，具体的实现类为系统配置
	 * @return
	 */
	public static PrintFormatGetter getPrintFormatGetter(){
		PrintFormatGetter printFormatGetter = null;
		try {
			if(GlobalNames.PRINTFORMATCLASS==null||"".equals(GlobalNames.PRINTFORMATCLASS)){
				throw new AppException("没有配置获取打印格式的具体实现类！请配置【GlobalNames.PRINTFORMATCLASS】中的值！");
			}
			Class<PrintFormatGetter> printFormatGetterClass = (Class<PrintFormatGetter>) Class.forName(GlobalNames.PRINTFORMATCLASS);
			printFormatGetter = printFormatGetterClass.newInstance();
		} catch (Exception e) {
			// Any failure, including an unset class name, is only printed, and the caller receives
			// null.
			e.printStackTrace();
		}
		return printFormatGetter;
	}
}
