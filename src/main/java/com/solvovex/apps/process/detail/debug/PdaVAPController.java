/*
 * Serves the debug screens for one process definition version. Most handlers run one named method
 * on a PdaVAPBPO, passing the request parameters and the user from getUser(request), then use the
 * resulting DataObject in one of four ways: forward it to a JSP, hand it to fillData, stream PNG
 * bytes from it, or write a small JSON string. The controller has no fields, and each handler
 * creates its own business object, so the handlers can be called in any order. Several handlers
 * also copy single values into request attributes for the page, taken from the parameters or from
 * row 0 of a result DataStore. dptDptDiagram and fwViewDPMNPngJsp make no business call and
 * forward the parameters themselves.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PdaVAPController extends BizDispatchControler {
	/**
	 * 进入PDA信息界面
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwPagePdaInfoJsp, 流程定义ID: pdid}
	 * @return 返回PDA信息页面
	 * @throws Exception
	 */
	public final ModelAndView fwPagePdaInfoJsp(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		// The BPO method is chosen by the string passed here, fwPagePdvInfo, not by this handler's
		// own name.
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, 
        		"fwPagePdvInfo", para, getUser(request));

        // Only row 0 of the DataStore named vds is read, so the page gets the full name from the
        // first returned record; the result must contain that store.
        String wso_fullname = vdo.getDataStore("vds").getString(0, "wso_fullname");
        String versiontype = vdo.getString("versiontype");
        
        //放入参数给页面
        request.setAttribute("wso_fullname", wso_fullname);
        // These two values are exposed as request attributes in addition to the vdo handed to
        // forward.
        request.setAttribute("versiontype", versiontype);
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/pdainfo/pagePDAInfo.jsp", vdo);
	}
	
	/**
	 * 进入NFDAINFO岗位列表界面
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwPageDutyPositioinJsp, 流程定义ID: pdaid}
	 * @return 返回岗位列表页面
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPagedutyPositioJsp(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		// Despite the handler's name, the result of fwdutyPosition is forwarded to the taskpoint
		// page.
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdutyPosition", 
        		para, getUser(request));
        
        //放入参数给页面
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/taskpoint/pageTaskPoint.jsp", vdo);
	}
	
	/**
	 * 工作簿，列出数据文件
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwPageWorkSheetTableJsp, 流程定义ID: pdaid}
	 * @return 返回工作簿
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageWorkSheetTableJsp(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageWorkSheet", 
        		para, getUser(request));
        
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/worksheet/pageWorkSheetTable.jsp", 
        		vdo);
	}
	
	/**
	 * 工作簿，列出数据文件
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwPageLoadWorkSheetTableJsp, 流程定义ID: pdaid}
	 * @return 返回工作簿
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageLoadWorkSheetTableJsp(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		// Unlike the worksheet handler above, the BPO method name here is the same string as this
		// handler's name; the two handlers otherwise differ only in the JSP they forward to.
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageLoadWorkSheetTableJsp", 
        		para, getUser(request));
        
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/worksheet/pageLoadWorkSheetTable.jsp", 
        		vdo);
	}

	/**
	 * 进入流程变量
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwPageProcessVarJsp, 流程定义ID: pdid}
	 * @return 返回流程变量
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageProcessVarJsp(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProcessVar", 
        		para, getUser(request));        
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/processvar/pageProcessVar.jsp", 
        		vdo);
	}
	
	/**
	 * 进入PostTask面板
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwPagePostTaskJsp, 流程定义ID: pdid,任务类型:tdid}
	 * @return 返回PostTask面板
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPagePostTaskJsp(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		// The post-task panel is rendered by the dutyposition task page.
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePostTask", 
        		para, getUser(request)); 

        // pdaid is taken from the request parameters, not from the BPO result, so the page
        // receives exactly the id the caller sent, regardless of what vdo holds.
        String pdaid = para.getString("pdaid");
        request.setAttribute("pdaid", pdaid);
        
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/pageDutyPositionTask.jsp", vdo);
	}
	
	/**
	 * 进入岗位、标签界面
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwDutyPosLabel, 流程定义ID: pdid,任务类型：tdid}
	 * @return 返回岗位、标签界面面板
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwDutyPosLabel(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		// The attribute is set before the business call; if that call throws, the exception leaves
		// the method and nothing is forwarded.
		String pdaid = para.getString("pdaid");
		request.setAttribute("pdaid", pdaid);
		
		BPO ibpo = newBPO(PdaVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "dutypos", 
        		para, getUser(request)); 

        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/pageDutyPositionTaskLabel.jsp", 
        		vdo);
	}
	
	/**
	 * NFDAINFO下的PNG图
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:dptDptDiagram, 数据文件ID: dptdid}
	 * @return 返回PNG图
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView dptDptDiagram(HttpServletRequest request, 
			HttpServletResponse response, DataObject para)
			throws Exception {
		// No business call is made: the page receives only pdaid and dptdid echoed from the
		// parameters, both as request attributes and inside para.
		String pdaid = para.getString("pdaid");
		request.setAttribute("pdaid", pdaid);
		String dptdid = para.getString("dptdid");
		request.setAttribute("dptdid", dptdid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/dutypropng/pageDptDiagram.jsp",
				para);
	}
	
	/**
	 * NFDAINFO下的PNG图标示红色线条
	 * @param request
	 * @param response
	 * @param para 参数{页面请求命令:viewDptDiagramWithRed, 数据文件ID: dptdid}
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView viewDptDiagramWithRed(HttpServletRequest request, 
			HttpServletResponse response, DataObject para) throws Exception {
		// The empty DataObject is replaced by the BPO result on success and is not read otherwise.
		DataObject vdo = new DataObject();// 创建一个数据对象
		try 
		{
			BPO mbpo = newBPO(PdaVAPBPO.class);// 创建一个业务处理对象
			vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, 
					"viewDptDiagramWithRed", para, getUser(request));
			// The BPO result must hold a byte[] under imageStream. A missing value makes the
			// ByteArrayInputStream constructor throw NullPointerException, and a value of another
			// type throws ClassCastException; the catch below handles both.
			InputStream imageStream = new ByteArrayInputStream((byte[]) vdo
					.get("imageStream"));
			// The content type is set before the output stream is obtained and before anything is
			// written, because headers can no longer change once the response is committed.
			response.setContentType("image/png");// 设置响应格式
			ServletOutputStream fos = response.getOutputStream();
			// On a ByteArrayInputStream, available() is the count of unread bytes, so the buffer
			// holds the whole image. For a 5,000-byte PNG there is one read of 5,000, one write,
			// then a second read that returns -1 and ends the loop.
			byte buffer[] = new byte[imageStream.available()];
			for(int i = 0; (i = imageStream.read(buffer)) != -1;)
				fos.write(buffer, 0, i);
			fos.flush();
			imageStream.close();
			fos.close();
			// No view is returned; the PNG bytes are the entire response body.
			return null;
		} catch (Exception e) 
		{
			// Any failure is printed, and an error status is sent if the response is not yet committed.
			// The method still returns null.
			e.printStackTrace();
			// sendError throws IllegalStateException on a committed response, and the response is
			// committed once the flush above has run; the check keeps a late failure from raising
			// a second exception.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
	
	/**
	 * 岗位标签图
	 * @param request HTTP请求命令
	 * @param response 命令响应
	 * @param para 参数{页面请求命令:fwViewDPMNPngJsp, 数据文件ID: pdaid}
	 * @return 返回岗位标签图
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwViewDPMNPngJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Like dptDptDiagram, this only forwards to a page with pdaid as a request attribute; no
		// image is produced here.
		String pdaid = para.getString("pdaid");
		request.setAttribute("pdaid", pdaid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/dutypropng/viewDPMNPng.jsp",
				para);
	}
	/**
	 * 输出岗位标签PNG图
	 * @param request
	 * @param response
	 * @param para 参数{页面请求命令:viewDPMNPng, 数据文件ID: pdaid}
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView viewDPMNPng(HttpServletRequest request, 
			HttpServletResponse response, DataObject para) throws Exception {
		// Uses the same streaming sequence as viewDptDiagramWithRed, with the bytes taken from the
		// BPO method viewDPMNPng; the same byte[] requirement on imageStream applies.
		DataObject vdo = new DataObject();// 创建一个数据对象
		try 
		{
			BPO mbpo = newBPO(PdaVAPBPO.class);// 创建一个业务处理对象
			vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, 
					"viewDPMNPng", para, getUser(request));
			InputStream imageStream = new ByteArrayInputStream((byte[]) vdo
					.get("imageStream"));
			response.setContentType("image/png");// 设置响应格式
			ServletOutputStream fos = response.getOutputStream();
			byte buffer[] = new byte[imageStream.available()];
			for(int i = 0; (i = imageStream.read(buffer)) != -1;)
				fos.write(buffer, 0, i);
			fos.flush();
			imageStream.close();
			fos.close();
			return null;
		} catch (Exception e) 
		{
			// Error handling matches viewDptDiagramWithRed.
			e.printStackTrace();
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
	
	/**
	 * PDVAP流程分析
	 * @param request
	 * @param response
	 * @param para 参数{页面请求命令:fwPageProcessVapJsp, 数据文件ID: pdaid}
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageProcessVapJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO bpo = newBPO(PdaVAPBPO.class);
		DataObject result = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProcessVapJsp", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/vapinfo/pageProcessVap.jsp", result);
	}
	
	@SuppressWarnings("unchecked")
	public final ModelAndView fillVapInfoPanelData(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO bpo = newBPO(PdaVAPBPO.class);
		DataObject result = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "fillVapInfoPanelData", para, getUser(request));
		// Only row 0 of the vapinfo DataStore is used; its four columns become request attributes,
		// so the result must contain that store with at least one row.
		DataStore vapinfo = result.getDataStore("vapinfo");
		//放入参数
		String vaptreeclassname = vapinfo.getString(0, "vaptreeclassname");
		String vapurl = vapinfo.getString(0, "vapurl");
		String vaptreepara = vapinfo.getString(0, "vaptreepara");
		String vaptreeinitmethod = vapinfo.getString(0, "vaptreeinitmethod");
		request.setAttribute("vaptreeclassname", vaptreeclassname);
		request.setAttribute("vapurl", vapurl);
		request.setAttribute("vaptreepara", vaptreepara);
		request.setAttribute("vaptreeinitmethod", vaptreeinitmethod);
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/vapinfo/pageProcessVapInfo.jsp", result);
	}
	
	@SuppressWarnings("unchecked")
	public final ModelAndView getVapRow(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO bpo = newBPO(PdaVAPBPO.class);
		// rowNum is read as a string, so the JSON carries it quoted, for example {"rowNum":"12"}.
		String rowNum = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "getVapRow", para, getUser(request)).getString("rowNum");
		JSONObject jobj = new JSONObject();
	    // org.json's put removes the key when the value is null, so a result without rowNum
	    // produces {}.
	    jobj.put("rowNum", rowNum);
	    // The JSON text is written straight to the response, and no view is returned.
	    ActionUtil.writeMessageToResponse(response, jobj.toString());
	    return null;
	}
	
	/**
	 * HsuPortal页面
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageHsuPortal(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageHsuPortal", para,
				getUser(request));

		// The result goes to fillData instead of a fixed JSP path; fwHsuPortalSearchPdid,
		// searchHsuBP and fwPageHsuProcessInLeaf end the same way.
		return fillData(request, response, vdo);
	}
	
	/**
	 * Hsu流程查询
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwHsuPortalSearchPdid(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwHsuPortalSearchPdid", para,
				getUser(request));

		return fillData(request, response, vdo);
	}
	
	/**
	 * HsuBP查询
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView searchHsuBP(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "searchHsuBP", para,
				getUser(request));

		return fillData(request, response, vdo);
	}
	
	
	/**
	 * 修改父processDefine的processdeftreeinitMethod及processdefurl
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView modifyHsuProcssMedel(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The BPO result is discarded and nothing is written to the response; only the business
		// call's side effects matter.
		BPO ibpo = newBPO(PdaVAPBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "modifyHsuProcssMedel", para,
				getUser(request));
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageHsuProcess(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// The same BPO method, fwPageHsuProcess, also backs fwPageHsuProcessInLeaf, which returns
		// through fillData instead of this JSP.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageHsuProcess", para,getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/pageHSUinfo.jsp", vdo);
	}
	
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPagePDAHsuProcess(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePDAHsuProcess", para,getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/pagePDAHsuProcess.jsp", vdo);
	}
	
	/**
	 * 从最近的父节点中取数
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageHsuProcessInLeaf(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// Reuses the business method of fwPageHsuProcess; only the way the result is returned
		// differs.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageHsuProcess", para,
				getUser(request));

		return fillData(request, response, vdo);
	}
	
	/**
	 * 进入PDA的YWFCPDVAP页面
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageYwgfcEjdwJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {		
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryYwfcEjdw", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/ywfc/pageYwfcEjdw.jsp", result);
	}
	
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPagePDYwgfcEjdwJsp(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {		
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// Differs from fwPageYwgfcEjdwJsp only in querying queryPDYwfcEjdw; both render
		// pageYwfcEjdw.jsp.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryPDYwfcEjdw", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/ywfc/pageYwfcEjdw.jsp", result);
	}
	
	/**
	 * 进入CAT所在的BP的信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwCatInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// The BPO method is spelled fwCATInfo, with different letter case from this handler's
		// name.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwCATInfo", para,
				getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/callactiviti/pageCATInfo.jsp", vdo);
	}
	
	/**
	 * 进入PDA的AdditionalPO页面
	 * @param request
	 * @param response
	 * @param para {pdaid:''}
	 * @return 返回版本的附加业务对象页面
	 * @throws Exception
	 */
	public final ModelAndView fwAdditionalPO(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwAdditionalPO", para,
				getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/additionalpo/pageAdditionalPO.jsp", vdo);
	}
	
	/**
	 * 检测PDID、PDAID组合的流程是否存在
	 * @param request
	 * @param response
	 * @param para {pdid:'',pdaid:''}
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView checkPdExist(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// Replies with {"exist": value}, using the exist string from the BPO result; as in
		// getVapRow, a null value leaves the key out.
		String exist = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPdExist", para,getUser(request)).getString("exist");
		JSONObject jobj = new JSONObject();
	    jobj.put("exist", exist);
	    ActionUtil.writeMessageToResponse(response, jobj.toString());
	    return null;
	}

}
