/*
 * Web controller that runs PrintConfigBPO methods by name through doMethod. It serves two setup
 * JSP pages, builds the grid of print types with their printer models, saves that grid, and
 * answers printer lookups. A lookup takes a template name or a print type and writes the printer
 * model as the plain response body. Request parameters, including jqid and biosid, travel in para
 * to every BPO call.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class PrintConfigController extends BizDispatchControler {
	/**
	 * 打印引导配置页面
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwdCommonResPrintConfig(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/sprinter/doCommonPrintConfigInRes.jsp");
	}
	/**
	 * Makes one getPrintConfigFromDB call per print type from getAllDylx and writes the result
	 * into a dyjxh column of the same DataStore. Unconfigured types show "", and para's dylx is
	 * overwritten on each pass.
	 */
	public ModelAndView getPrintConfig(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		//定义返回对象
		DataObject vdo=new DataObject();
		//pojo对象
		BPO ibpo = this.newBPO(PrintConfigBPO.class);
		//获取打印类型数据集
		DataStore vds_dylx=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllDylx", para, this.getUser(request)).getDataStore("vds");
		//遍历查询
		for(int n=0;n<vds_dylx.rowCount();n++){
			//设置参数
			para.put("dylx", vds_dylx.getString(n, "dylx"));
			//查询打印机型号
			vds_dylx.put(n, "dyjxh", ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPrintConfigFromDB", para, this.getUser(request)).getString("dyjxh"));
		}
		//定义返回数据对象
		DataObject result=new DataObject();
		//记录查询结果
		result.put("dsprintconfig",vds_dylx );
		//返回数据
		return this.fillData(request, response, result);
	}
	/**
	 * Any failure from the BPO is wrapped in AppException; null is returned because nothing is
	 * rendered.
	 */
	public ModelAndView savePrintConfig(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		try {
			//pojo对象
			BPO ibpo = this.newBPO(PrintConfigBPO.class);
			//保存配置
			ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "savePrintConfigToDB", para, this.getUser(request));
		} catch (Exception e) {
			throw new AppException("保存打印配置出错!",e);
		}
		return null;
	}
	/**
	 * 根据模板名称获取打印机名称
	 * @param request
	 * @param response
	 * @param para 参数必需包含 mbmc 模板名称
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getPrinterNameByMbmc(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		//定义返回对象
		DataObject vdo=new DataObject();
		//pojo对象
		BPO ibpo = this.newBPO(PrintConfigBPO.class);
		//查询打印类型
		String dylx=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDylx", para, this.getUser(request)).getString("dylx");
		String mbmc = para.getString("mbmc");
		// getDylx already throws when the template has no row; this check catches a row whose dylx
		// is null or empty.
		if(dylx==null||"".equals(dylx)){
			throw new BusinessException("名称为【"+mbmc+"】的打印模板未配置【打印类型】！");
		}
		// getPrintConfigFromDB reads dylx from para together with the jqid and biosid sent by the
		// page.
		para.put("dylx", dylx);
		//查询打印机型号
		String dyjxh=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPrintConfigFromDB", para, this.getUser(request)).getString("dyjxh");
		// Trimming makes a whitespace-only model count as unconfigured, as does the "" returned
		// when no row exists.
		if(dyjxh==null||"".equals(dyjxh.trim())){
			throw new BusinessException("名称为【"+mbmc+"】的模板在系统中没有配置打印机,请先在系统中配置模版类型对应打印机！");
		}
		// The printer model is the whole response body, so null is returned instead of a view.
		ActionUtil.writeMessageToResponse(response, dyjxh);
		return null;
	}
	/**
	 * 根据打印类型获取打印机名称
	 * @param request
	 * @param response
	 * @param para 参数必需包含 dylx 打印类型
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getPrinterNameByDylx(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		//定义返回对象
		DataObject vdo=new DataObject();
		//pojo对象
		BPO ibpo = this.newBPO(PrintConfigBPO.class);
		//查询打印机型号
		String dyjxh=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPrintConfigFromDB", para, this.getUser(request)).getString("dyjxh");
		// para must already carry dylx, jqid and biosid; a blank model means no printer is set up.
		if(dyjxh==null||"".equals(dyjxh.trim())){
			throw new BusinessException("请先在系统中配置模版类型对应打印机！");
		}
		ActionUtil.writeMessageToResponse(response, dyjxh);
		return null;
	}
	/**
	 * 打印引导
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwdPrintConfigRes(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/sprinter/getPrintConfigRes.jsp");
	}
}
