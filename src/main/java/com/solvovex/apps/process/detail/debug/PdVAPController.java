/*
 * Web entry points for the process-definition debug pages. Each handler creates a `PdVAPBPO`,
 * calls one of its methods by name through `doMethod` with the current user, and forwards the
 * returned `DataObject` to a JSP. `refrehTopForm` is the exception and returns its data through
 * `fillData`. The method-name strings must match the `PdVAPBPO` method names.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class PdVAPController extends BizDispatchControler
{

    /**
     * Adds `wsdataurl` and `bpsuiteProcessFlag` as request attributes for the version page. `pdid`
     * must be present, or `startsWith` throws a `NullPointerException`.
     */
    public ModelAndView fwPageProVerInfoJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{

        BPO mbpo = newBPO(PdVAPBPO.class);
        DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProVerInfo", para, getUser(request));
        String wsdataurl = vdo.getString("wsdataurl");
        request.setAttribute("wsdataurl", wsdataurl);
        
        String pdid = para.getString("pdid");
        String bpsuiteProcessFlag = "0";//是否是bpsuite项目下流程
        // A `pdid` starting with "_" sets the flag to "1", e.g. "_abc" gives "1" and "abc" keeps
        // "0".
        if(pdid.startsWith("_"))
        {
        	bpsuiteProcessFlag = "1";
        }
        request.setAttribute("bpsuiteProcessFlag", bpsuiteProcessFlag);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/pageProVersionInfo.jsp", vdo);
	}
    
    /**
     * Returns the refreshed header rows through `fillData` rather than forwarding to a page.
     */
    public final ModelAndView refrehTopForm(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception
    {
        BPO mbpo = newBPO(PdVAPBPO.class);
        DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"refrehTopForm",para,getUser(request));
        return fillData(request, response, vdo);
    }
          

    public ModelAndView fwPageDBIDJsp(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
        BPO mbpo = newBPO(PdVAPBPO.class);
        DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"fwPageDBID",para,getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/pdcumtom/pageDBID.jsp", vdo);
	}
    
    public ModelAndView fwPagePDCustom(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
        BPO mbpo = newBPO(PdVAPBPO.class);
        DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePDCustom", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/pdcumtom/pagePDCustom.jsp", vdo);
	}
    
    /**
     * Sets `pdid` as a request attribute so the task page has it alongside the task list.
     */
    public final ModelAndView fwPagePostTaskJsp(HttpServletRequest request, HttpServletResponse response,
    		DataObject para) throws Exception
	{
    	BPO ibpo = newBPO(PdVAPBPO.class);
    	DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePostTask", para, getUser(request) );

		String pdid = para.getString("pdid");
    	request.setAttribute("pdid",pdid);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/dutyposition/pageDutyPositionTask.jsp" , vdo);
	}

	/**
	 * `pdid` is set on the request before the BPO call, and both `pdid` and `dptdid` must be in
	 * `para` for the three queries in `dutypos`.
	 */
	public final ModelAndView fwDutyPosLabel(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		String pdid = para.getString("pdid");
		request.setAttribute("pdid",pdid);
		BPO ibpo = newBPO(PdVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "dutypos", para, getUser(request) );
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/dutyposition/pageDutyPositionTaskLabel.jsp", vdo);
	}

}
