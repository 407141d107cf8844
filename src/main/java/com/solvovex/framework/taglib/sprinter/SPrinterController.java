/*
 * Serves the print data that a page's printer tag left in the session. It reads the session object
 * named by tagsessionid and takes the string under key tagdsname. It converts that string with
 * SPrinterUtil for the browser, writes it straight to the response and returns no view.
 */
package com.solvovex.framework.taglib.sprinter;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.smartPrinter.SPrinterUtil;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 向界面中填充打印控件数据
 */
public class SPrinterController extends BizDispatchControler {
	/**
	 * 填充智能打印的舞台<br>
	 * 参数列表如下：
	 * 1、tagsessionid:标签将数据放在了SESSION对象中，此参数指定具体数据为session中的哪个对象。
	 * 2、tagdsname:标签将数据放在了上面指定的SESSION对象的某个key中，指定具体是哪个key。
	 */
	public ModelAndView fillPrinterData(HttpServletRequest request,HttpServletResponse response, DataObject para) 
			throws Exception {
		String tagDsName=para.getString("tagdsname");//标签的name属性，对应前台的dsname
		String tagSessionId=para.getString("tagsessionid");//标签SESSION中的tagSessionId
		// A missing session object stops the request with an AppException. A missing key is not
		// checked here, so whatever getString returns goes on to the converter.
		DataObject vdo=(DataObject)SessionUtil.getObjectAlone(request, tagSessionId);
		if(vdo==null)
			throw new AppException("SESSION中不存在KEY为【"+tagSessionId+"】的业务查询中间结果!");
		String htmlStr=vdo.getString(tagDsName);
		ActionUtil.writeMessageToResponse(response, SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(htmlStr));
		return null;		
	}
}
