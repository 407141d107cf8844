/*
 * Exposes YztdlcBPO to web requests, running every business call through doMethod with
 * GlobalNames.DEFAULT_BIZ and the request's user. Two handlers write a JSON reply straight to the
 * response and return null. The other three run getActivePIAboutBOAndPD and forward to a JSP with
 * the rows under "pivds" and pdaid, jpara, pbiz and pdlabel as request attributes. Those three
 * differ only in the JSP path.
 */
package com.solvovex.apps.process.component.yztdlc;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * 有询问跟踪流程功能的控制器 主要用于新建流程的时候，根据流程的配置，是否询问是否启动改流程的跟踪流程。
 *
 */
public class YztdlcContrller extends BizDispatchControler {
	public final ModelAndView getPdidConfigInfo(HttpServletRequest request, HttpServletResponse response,

			DataObject para) throws Exception {
		BPO mbpo = newBPO(YztdlcBPO.class);
		// If the setting is null, org.json's put removes the key, so the JSON then has no "yztdlc"
		// field.
		String yztdlc = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPdidConfigInfo", para, getUser(request))
				.getString("yztdlc");
		JSONObject jobj = new JSONObject();
		jobj.put("yztdlc", yztdlc);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		// Returning null tells the dispatcher no view is needed, since the JSON has already been
		// written.
		return null;
	}

	/**
	 * 通过pdaid和相关业务对象数据，获取该流程下的实例
	 */
	public final ModelAndView getActivePiidAboutBOAndPD(HttpServletRequest request, HttpServletResponse response,

			DataObject para) throws Exception {

		BPO mbpo = newBPO(YztdlcBPO.class);
		DataStore vds = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePiidAboutBOAndPD", para, getUser(request))
				.getDataStore("vds");
		String piid = "";
		// A null or empty result gives picount 0 and an empty piid; otherwise only the first row's
		// piid is sent, along with the full count.
		int picount = vds == null ? 0 : vds.rowCount();
		if (vds != null && vds.rowCount() > 0) {
			piid = vds.getString(0, "piid");
		}
		JSONObject jobj = new JSONObject();
		jobj.put("piid", piid);
		// picount is sent as a string, not a JSON number.
		jobj.put("picount", "" + picount);
		ActionUtil.writeMessageToResponse(response, jobj.toString());

		return null;
	}

	/**
	 * 进入浏览相关运行实例页面。
	 */
	public final ModelAndView enterActivePIListAboutBOAndPD_jg(HttpServletRequest request,
			HttpServletResponse response,

			DataObject para) throws Exception {
		// These three values are copied back to the page unchanged; the business call below
		// receives the whole para.
		String pdaid = para.getString("pdaid");
		
		String jpara = para.getString("jpara");
		
		String pbiz = para.getString("pbiz");

		BPO mbpo = newBPO(YztdlcBPO.class);
		// The whole para is passed, so it must carry pdaid and the fields the poid lookup needs.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String pdlabel = result.getString("pdlabel");
		

		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/viewActivePIAboutBO_jg.jsp", "pivds", vds);
	}

	/**
	 * 进入浏览相关运行实例页面（ForMe页面）。
	 */
	public final ModelAndView enterActivePIListAboutBOAndPD_jgForMe(HttpServletRequest request,
			HttpServletResponse response,

			DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");
		String jpara = para.getString("jpara");
		String pbiz = para.getString("pbiz");

		BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String pdlabel = result.getString("pdlabel");

		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);

		request.setAttribute("pdlabel", pdlabel);

		// Same data as the _jg handler, forwarded to the ForMe page.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/viewActivePIAboutBO_jgForMe.jsp", "pivds", vds);
	}

	/**
	 * Same flow as the _jg handler, forwarding to the _jz page.
	 */
	public ModelAndView enterActivePIListAboutBOAndPD_jz(HttpServletRequest request, HttpServletResponse response,

			DataObject para) throws Exception {
		String pdaid = para.getString("pdaid");
		
		String jpara = para.getString("jpara");
		
		String pbiz = para.getString("pbiz");

		BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String pdlabel = result.getString("pdlabel");

		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/viewActivePIAboutBO_jz.jsp", "pivds", vds);
	}

}
