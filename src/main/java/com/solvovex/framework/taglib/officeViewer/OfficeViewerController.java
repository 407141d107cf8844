/*
 * Returns one stored query result to the caller as raw text. The request names a session key and a
 * data-source name. The DataObject saved in the session under that key is fetched, and the string
 * it holds under the data-source name is written to the response.
 */
package com.solvovex.framework.taglib.officeViewer;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class OfficeViewerController extends BizDispatchControler {
	public ModelAndView fillFileData(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String tagDsName = para.getString("tagdsname");	//标签指定的数据源名称
		String tagSessionId = para.getString("tagsessionid");	//自动生产的session节点Key，用于获取指定的业务查询中间结果
		DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request,
				tagSessionId);
		if (vdo == null) {
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId
					+ "】的业务查询中间结果!");
		}
		String data = vdo.getString(tagDsName);
	    ActionUtil.writeMessageToResponse(response,data);
	    // A null ModelAndView tells Spring MVC that no view is rendered, so the text already
	    // written is the whole reply.
	    return null;
	}
}
