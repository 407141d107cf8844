/*
 * Serves the debug pages for a single workflow task point by calling TdVAPBPO and forwarding its
 * results to JSPs under the tdvap folder. Most handlers pass the BPO's DataObject straight
 * through. fwUserTask also copies plugin-related columns of the first task row into request
 * attributes. processDiagram forwards the request parameters without any query, and viewDptDiagram
 * streams the stored PNG itself. Every BPO call gets the request parameters and the user from
 * getUser, and each method name passed to doMethod matches a TdVAPBPO method.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class TdVAPController extends BizDispatchControler
{

	public ModelAndView fwUserTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = newBPO(TdVAPBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwUserTask", para, getUser(request));
		// 得到数据的存储集
		DataStore vds2 = vdo.getDataStore("vds2");
		// 处理插件
		String task_operation = vds2.getString(0, "task_operation");
		String todoabstractmodel = vds2.getString(0, "todoabstractmodel");
		String atofullname = vds2.getString(0, "atofullname");
		String tpwatchdogclass = vds2.getString(0, "tpwatchdogclass");
		String tpwatchdogmethod = vds2.getString(0, "tpwatchdogmethod");
		String tpwatchdogappid = vds2.getString(0, "tpwatchdogappid");

		// 插件
		request.setAttribute("task_operation", task_operation);
		request.setAttribute("todoabstractmodel", todoabstractmodel);
		request.setAttribute("atofullname", atofullname);
		request.setAttribute("tpwatchdogclass", tpwatchdogclass);
		request.setAttribute("tpwatchdogmethod", tpwatchdogmethod);
		request.setAttribute("tpwatchdogappid", tpwatchdogappid);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tdvap/taskType/pageUserTask.jsp", vdo);

	}

	public ModelAndView fwReceiveTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = newBPO(TdVAPBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwReceiveTask", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tdvap/taskType/pageReceiveTask.jsp", vdo);
	}

	public ModelAndView getTaskFjsx(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = newBPO(TdVAPBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskFjsx", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tdvap/pageFjsx.jsp", vdo);
	}

	/**
	 * 环节关联的角色
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getTaskRole(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = newBPO(TdVAPBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskRole", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tdvap/pageTaskRole.jsp", vdo);
	}

	/**
	 * 环节所包含的岗位
	 */
	public final ModelAndView getTaskBelongDp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(TdVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskBelongDp", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tdvap/pageDPinTp.jsp", vdo);
	}

	// 展示【岗位图】
	public final ModelAndView processDiagram(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// No BPO call is made; the JSP receives only the incoming parameters.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/tdvap/pageDptDiagram.jsp", para);
	}

	/**
	 * 查询岗位环节图
	 */
	public ModelAndView viewDptDiagram(HttpServletRequest request, HttpServletResponse response, DataObject para)
	{
		DataObject result = new DataObject();
		try
		{
			BPO mbpo = newBPO(TdVAPBPO.class);
			result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewDptDiagram", para, getUser(request));

			// A missing imageStream entry makes this constructor throw a NullPointerException.
			// That lands in the catch below and becomes a 500 status.
			InputStream imageStream = new ByteArrayInputStream((byte[]) result.get("imageStream"));
			// 在response对象中指明输出内容的mime类型
			response.setContentType("image/png");

			// 获得图片输出到的流
			ServletOutputStream fos = response.getOutputStream();
			// 因为我们要传输的是二进制文件，所以这里需要建立缓冲区数组
			byte[] buffer = new byte[imageStream.available()];
			// For a ByteArrayInputStream, available() is the full image length, so the first read
			// normally copies the whole image and the next read returns -1 to end the loop.
			while (true)
			{
				int i = imageStream.read(buffer);
				if (i == -1)
				{
					break;
				}
				fos.write(buffer, 0, i);
			}
			// Flush before closing so all image bytes reach the client.
			fos.flush();
			imageStream.close();
			fos.close();
		} catch (Exception e)
		{
			// Failures are printed and reported with an error status. Returning null tells Spring
			// that no view is rendered, since the body was written directly.
			e.printStackTrace();
			// The status can only be changed while the response is uncommitted; once image bytes
			// have been sent, the error is only printed.
			if (!response.isCommitted())
			{
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		return null;
	}

}
