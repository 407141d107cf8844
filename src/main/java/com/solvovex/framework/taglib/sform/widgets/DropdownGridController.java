/*
 * Exposes the three DropdownGridBPO operations as HTTP handlers: each builds the BPO through
 * newBPO, invokes the method by name under GlobalNames.DEFAULT_BIZ with the request's user, and
 * writes the result straight to the response. Each returns null, so no view is rendered after the
 * body is written.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class DropdownGridController extends BizDispatchControler{


	
	/**获取数据文件，以base64编码返回
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getDataFile(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception{
		
		BPO ibpo=newBPO(DropdownGridBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDataFile", para, getUser(request));
		// A null base64 value is replaced by an empty string before writing.
		String base64="";
		if(result.getString("base64")!=null){
			base64=result.getString("base64");
		}
		ActionUtil.writeMessageToResponse(response, base64);
		return null;
	}
	
	/**获取数据文件指纹，如果之前没有数据，则按照代码配置转换后生成
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getDataFileFinger(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception{
		
		BPO ibpo=newBPO(DropdownGridBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDataFileFinger", para, getUser(request));
		// As with base64, a null fingerprint is sent as an empty string.
		String md5="";
		if(result.getString("md5")!=null){
			md5=result.getString("md5");
		}
		ActionUtil.writeMessageToResponse(response, md5);
		return null;
	}
	
	public ModelAndView getGridInfo(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception{
		
		
		BPO ibpo=newBPO(DropdownGridBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getGridInfo", para, getUser(request));
		// Unlike the other handlers, the whole result object is sent as JSON, including existData
		// "false" when the grid has no definition.
		ActionUtil.writeMessageToResponse(response, result.toJSON());
		return null;
	}	
}
