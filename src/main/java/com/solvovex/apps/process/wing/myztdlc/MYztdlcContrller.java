/*
 * Answers web requests about active process instances by passing each query to YztdlcBPO under the
 * default business context and the requesting user. Two handlers write a small JSON object
 * straight to the response and return null, so no view is rendered. The other three copy request
 * parameters and the BPO's label into request attributes and forward the returned store to a JSP
 * under the key pivds. No state is kept between calls.
 */
package com.solvovex.apps.process.wing.myztdlc;

import com.solvovex.apps.process.component.yztdlc.YztdlcBPO;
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

public class MYztdlcContrller extends BizDispatchControler {

	/**
	 * Writes {"yztdlc": value}, where value is the yztdlc string that the BPO method of the same
	 * name returns for these parameters.
	 */
	public final ModelAndView getPdidConfigInfo(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo=newBPO(YztdlcBPO.class);
		String yztdlc= mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPdidConfigInfo", para, this.getUser(request)).getString("yztdlc");
		JSONObject jobj=new JSONObject();
		jobj.put("yztdlc", yztdlc);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	/**
	 * Reports how many active instances match and the id of the first one, as JSON in which both
	 * values are strings.
	 */
	public final ModelAndView getActivePiidAboutBOAndPD(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo=newBPO(YztdlcBPO.class);
		DataStore vds= mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePiidAboutBOAndPD", para, this.getUser(request)).getDataStore("vds");
		String piid="";
		// A null store counts as zero rows, so picount is "0" and piid stays empty. With three
		// rows, picount is "3" and piid comes from row 0 only.
		int picount=vds!=null?vds.rowCount():0;
		if(vds!=null&&vds.rowCount()>0) {
			piid=vds.getString(0, "piid");
		}
		JSONObject jobj=new JSONObject();
		jobj.put("piid", piid);
		jobj.put("picount", picount+"");
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
		
	}
	
	/**
	 * All three enter handlers call the same BPO method, getActivePIAboutBOAndPD, and differ only
	 * in the JSP they forward to.
	 */
	public final ModelAndView enterActivePIListAboutBOAndPD_jg(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// pdaid, jpara and pbiz are passed back to the JSP unchanged as request attributes.
		String pdaid=para.getString("pdaid");
		String jpara=para.getString("jpara");
		String pbiz=para.getString("pbiz");
		BPO mbpo=newBPO(YztdlcBPO.class);
		DataObject result= mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, this.getUser(request));
		DataStore vds= result.getDataStore("vds");
		// pdlabel comes from the BPO result, not from the request.
		String pdlabel=result.getString("pdlabel");
		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jg.jsp", "pivds", vds);
	}
	
	/**
	 * Same flow as the handler above, but it forwards to the ForMe page.
	 */
	public final ModelAndView enterActivePIListAboutBOAndPD_jgForMe(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pdaid=para.getString("pdaid");
		String jpara=para.getString("jpara");
		String pbiz=para.getString("pbiz");
		BPO mbpo=newBPO(YztdlcBPO.class);
		DataObject result= mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, this.getUser(request));
		DataStore vds= result.getDataStore("vds");
		String pdlabel=result.getString("pdlabel");
		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jgForMe.jsp", "pivds", vds);
	}
	
	/**
	 * Same flow again, forwarding to the _jz page. Unlike the two handlers above, this method is
	 * not final, so subclasses may override it.
	 */
	public ModelAndView enterActivePIListAboutBOAndPD_jz(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String pdaid=para.getString("pdaid");
		String jpara=para.getString("jpara");
		String pbiz=para.getString("pbiz");
		BPO mbpo=newBPO(YztdlcBPO.class);
		DataObject result= mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, this.getUser(request));
		DataStore vds= result.getDataStore("vds");
		String pdlabel=result.getString("pdlabel");
		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jz.jsp", "pivds", vds);
	}
}
