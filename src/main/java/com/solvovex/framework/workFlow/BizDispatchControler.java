/*
 * Base web controller that turns exceptions and business results into responses. handleException
 * looks at a client-type request parameter. For the C/S client it writes a GBK-encoded XML error
 * document straight to the response and returns a null model. For any other client it picks an
 * error view by exception type and logs the failure. Helper methods build message views and write
 * JSON or session keys for grids. They also register form binders for dates and numbers and
 * forward to JSP paths, which CustomizationCache may replace per institution.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.exception.ExceptionSolution;
import com.solvovex.framework.exception.RemoteException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.log.LogWriter4DB;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.taglib.lanePrompt.LanePromptUtil;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.MyCustomNumberEditor;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.util.XMLUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;

public abstract class BizDispatchControler extends MultiActionController
{

	public BizDispatchControler()
	{
	}

	public CurrentUser getUser(HttpServletRequest request) throws AppException
	{
		return SessionUtil.getUser(request);
	}

	/**
	 * 核心异常处理
	 *
	 * @param request
	 * @param response
	 * @param ex
	 * @return
	 */
	public ModelAndView handleException(HttpServletRequest request,
			HttpServletResponse response, Throwable ex)
	{
		ModelAndView model = null;
		// The C/S branch is taken only when this parameter equals GlobalNames.CS_CLIENT; a missing
		// parameter falls to the page branch.
		final String csClientFlag = request.getParameter(GlobalNames.CLIENT_TYPE);

		// 如果是C/S异常
		if (GlobalNames.CS_CLIENT.equals(csClientFlag))
		{
			PrintWriter out = null;
			// <?xml version="1.0" encoding="gbk"?><p><s
			// __errorinfo="code|ErrorMessage|stacktrace"/></p>
			Map<String, Object> para = new HashMap<String, Object>();
			CharArrayWriter cw = new CharArrayWriter();
			// The stack trace goes into cw, which the fallback path below reuses.
			PrintWriter pw = new PrintWriter(cw, true);
			ex.printStackTrace(pw);
			int errorCode;
			String errorMessage;
			// Types are tested in this order, so an exception matching several branches takes the
			// first one.
			if (ex instanceof BusinessException)
			{
				errorCode = ExceptionCode.Application;
				errorMessage = ex.getMessage();
			}
			else if (ex instanceof RemoteException)
			{
				errorCode = ((RemoteException) ex).getErrorCode();
				errorMessage = ((RemoteException) ex).getClientDesc();
			}
			else if (ex instanceof AppException)
			{
				errorCode = ((AppException) ex).getErrorCode();
				errorMessage = ((AppException) ex).getClientDesc();

			}
			else
			{
				errorCode = ExceptionCode.defaultCode;
				errorMessage = ex.getMessage();
			}
			para.put("__error__code__", errorCode);
			para.put("__error__info__", errorMessage);
			para.put("__error__stack__", cw.toString());
			try
			{
				para = (HashMap) para;
				String xml = XMLUtil.DataObjectToXmlString(new DataObject(
						(HashMap) para));
				response.setCharacterEncoding("GBK");
				// The length is counted in GBK bytes, to match the encoding set on the line above,
				// not in characters.
				response.setContentLength(xml.getBytes("GBK").length);
				out = response.getWriter();
				out.println(xml);
				out.flush();
				model = null;
			}
			catch (Exception e)
			{
				// The second failure's trace is appended to the same buffer, so the fallback XML
				// carries both traces, escaped for use inside an attribute.
				e.printStackTrace(pw);
				String xml = "<?xml version=\"1.0\" encoding=\"GBK\" ?><p><s __errorinfo=\""
						+ ExceptionCode.defaultCode
						+ "|IO错误|"
						+ cw.toString().replace("&", "&amp;").replace("<", "&lt;")
								.replace(">", "&gt;").replace("\"", "&quot;")
						+ "\" /></p>";
				response.setCharacterEncoding("GBK");
				try
				{
					response.setContentLength(xml.getBytes("GBK").length);
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				// The writer may already have been obtained before the failure; it is fetched
				// again only if not.
				if (out == null)
				{
					try
					{
						out = response.getWriter();
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
				if (out != null)
				{
					out.println(xml);
					out.flush();
				}
				model = null;
			}
		}
		else
		{
			//如果引导页没有完成，则中断
			if(!LanePromptUtil.isComplete()){
				LanePromptUtil.terminate();
			}
			// Business errors go to the customizable handler with the message only; if that
			// handler throws, the fallback shows the exception's toString on the standard error
			// page.
			if (ex instanceof BusinessException) // 针对动态页面的情况
			{
				try
				{
					DataObject para = new DataObject();
					para.put("message", ((BusinessException) ex).getMessage());
					model = BusinessCustomHandler.handleApplicationException(para);
				}
				catch (Exception e)
				{
					String msg = ex.toString();
					LogHandler.saveException(msg);
					request.setAttribute("exception", ex);
					model = new ModelAndView("/jsp/errorPage.jsp", "message", msg);
				}
			}
			else if (ex instanceof RemoteException)
			{
				String msg = ((RemoteException) ex).getClientDesc();
				try
				{
					DataObject para = new DataObject();
					// getUser can throw, and that also leads to the fallback error page.
					para.put("user", getUser(request));
					para.put("message", msg);
					model = BusinessCustomHandler.handleApplicationException(para);
				}
				catch (Exception e)
				{
					LogHandler.saveException(msg);
					request.setAttribute("exception", ex);
					model = new ModelAndView("/jsp/errorPage.jsp", "message", msg);
				}

			}
			else if (ex instanceof AppException)
			{
				int code = ((AppException) ex).getErrorCode();

				// The solution text is read from the database on each call; LOST_CONN then
				// overrides it with NET, whatever the table holds.
				String solution = getAppExceptionSolutionStr();
				if (solution == null)//如果库中没有异常的解决方案，默认为联系维护
				{
					solution = ExceptionSolution.CONNECTDW;
				}
				if (code == ExceptionCode.LOST_CONN)
					solution = ExceptionSolution.NET;

				String msg = ((AppException) ex).getClientDesc();
				CharArrayWriter cw = new CharArrayWriter();
				PrintWriter pw = new PrintWriter(cw, true);
				ex.printStackTrace(pw);

				//保存异常日志至文件和数据库
				try
				{
					// Builds one "name=value" line per parameter, ending in CRLF, e.g.
					// "id=5\r\nop=save\r\n"; getParameter gives only the first value of a repeated
					// name.
					StringBuffer sbReqParas = new StringBuffer();
					for (Enumeration<String> reqParaEnum = request
							.getParameterNames(); reqParaEnum.hasMoreElements();)
					{
						String reqKey = reqParaEnum.nextElement();
						String reqVal = request.getParameter(reqKey);
						sbReqParas.append(reqKey);
						sbReqParas.append("=");
						sbReqParas.append(reqVal);
						sbReqParas.append("\r\n");
					}
					LogWriter4DB.saveLog(request.getRequestURI(), sbReqParas.toString(),
							ex.getMessage(), cw.toString(), new Date());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					LogHandler.saveException(e);
				}

				LogHandler.saveException(msg + "\n" + cw.toString());
				request.setAttribute("exception", ex);
				// The client message and the solution text are shown separated by a line break.
				model = new ModelAndView("/jsp/errorPage.jsp", "message", msg + "<br>"
						+ solution);
			}
			else if (ex instanceof Exception)
			{
				String msg = ex.getMessage();
				CharArrayWriter cw = new CharArrayWriter();
				PrintWriter pw = new PrintWriter(cw, true);
				ex.printStackTrace(pw);
				LogHandler.saveException(msg + "\n" + cw.toString());
				request.setAttribute("exception", ex);
				model = new ModelAndView("/jsp/errorPage.jsp", "message", msg);
			}
		}
		return model;
	}

	/**
	 * Returns csz from the first row whose csbh is 'APPEXCEPTIONINFO', or null when there are no
	 * rows or the query fails; a failure is only logged.
	 */
	private String getAppExceptionSolutionStr()
	{
		String s = null;
		try
		{
			Sql sql = new Sql();
			sql
					.setSql(" SELECT csz FROM sep.exceptioninfo where csbh = 'APPEXCEPTIONINFO' ");
			DataStore result = sql.executeQuery();
			if (result.size() > 0) //存在解决方案
			{
				s = result.getString(0, "csz");
			}
		}
		catch (Exception e)
		{
			LogHandler.log(e.getMessage());
		}
		return s;

	}

	public ModelAndView showErrorMessage(String message)
	{
		return new ModelAndView("/jsp/errorMessage.jsp", "message", message);

	}

	public ModelAndView showMessage(String message)
	{
		return new ModelAndView("/jsp/message.jsp", "message", message);

	}

	/**
	 * Same view as showMessage.
	 */
	public ModelAndView alertMessage(String message)
	{
		return showMessage(message);

	}

	public ModelAndView showSuccessMessage(String message)
	{
		return new ModelAndView("/jsp/successMessage.jsp", "message", message);

	}

	/**
	 * Same view as showSuccessMessage.
	 */
	public ModelAndView alertSuccessMessage(String message)
	{
		return showSuccessMessage(message);

	}

	public ModelAndView showMessageForFileUpLoad(String message)
	{
		return new ModelAndView("/jsp/messageForFileUpload.jsp", "message", message);
	}

	/**
	 * Same view as showMessageForFileUpLoad.
	 */
	public ModelAndView alertMessageForFileUpLoad(String message)
	{
		return showMessageForFileUpLoad(message);

	}

	public ModelAndView showSuccessMessageForFileUpLoad(String message)
	{
		return new ModelAndView("/jsp/successMessageForFileUpload.jsp",
				"message", message);
	}
	
    /**
     * 文件上传成功显示提示框， 提示框附带一个可选操作
     * 
     * @param message
     * @return
     */
    public ModelAndView showMessageForFileUploadWithAfterAction(
            String message) {
        return new ModelAndView("/jsp/messageForFileUploadWithAfterAction.jsp", "message", message);
    }

	/**
	 * 自定义 spring 注册类型转换器,使 spring mvc 可以把日期和数字类型(Date,int,double,BigDecimal) 绑定到实体bean属性上
	 */
	@Override
	protected void initBinder(HttpServletRequest request,
			ServletRequestDataBinder binder) throws Exception
	{
		super.initBinder(request, binder);
		/** date 注册自定义的属性编辑器 */
		Class<Date> dateType = Date.class;
		// Dates are parsed with GlobalNames.DateFormatString; the true flag of CustomDateEditor
		// lets an empty field bind as null.
		SimpleDateFormat format = new SimpleDateFormat(GlobalNames.DateFormatString);
		binder.registerCustomEditor(dateType, new CustomDateEditor(format, true));
		/** integer 注册自定义的属性编辑器 */
		binder.registerCustomEditor(int.class,null,new MyCustomNumberEditor(Integer.class, null, true)); // 默认定义

		/** double 注册自定义的属性编辑器 */
		binder.registerCustomEditor(double.class,null,new MyCustomNumberEditor(Double.class, null, true)); // 默认定义

		/** BigDecimal 注册自定义的属性编辑器 */
		binder.registerCustomEditor(BigDecimal.class,null,new MyCustomNumberEditor(BigDecimal.class, null, true)); // 默认定义
	}

	public ModelAndView flushResult2Client(DataObject vdo)
	{
		// Every entry of the DataObject becomes a model attribute of a view with no name set.
		return new ModelAndView().addAllObjects(vdo);
	}

	public ModelAndView fillPagerGridInfo(HttpServletRequest request,HttpServletResponse response,
			DataObject pagerSummaryInfo) throws AppException
	{

		// Both checks run before any output, so an invalid summary writes nothing to the response.
		if (pagerSummaryInfo == null)
			throw new AppException("分页模式GRID，入参【pagerSummaryInfo】不能为null，请检查!");

		if (pagerSummaryInfo.containsKey("row_count") == false)
			throw new AppException(
					"分页模式GRID，入参【pagerSummaryInfo】中必须包含关键字【row_count】，用以指明分页GRID的总行数，请检查!");

		JSONObject json = new JSONObject();
		if (pagerSummaryInfo != null)
		{
			try
			{
				// Each entry, including row_count, is copied into the JSON body; the method
				// returns null because the response is already written.
				Set<String> set = pagerSummaryInfo.keySet();
				for (String key : set)
				{
					json.put(key, pagerSummaryInfo.getObject(key));
				}
			}
			catch (JSONException e)
			{
				throw new AppException(e);
			}
		}
		
		ActionUtil.writeMessageToResponse(response, json.toString());
		return null;
	}

	public ModelAndView fillGrid(HttpServletRequest request,HttpServletResponse response,
			DataStore vds) throws AppException
	{
		DataObject vdo = new DataObject();
		// The DataStore is wrapped under "__pageablegridds" and sent through fillData.
		vdo.put("__pageablegridds", vds);
		return fillData(request,response,vdo);
	}

	public ModelAndView fillData(HttpServletRequest request,HttpServletResponse response,
			DataObject vdo)
	{
		try
		{
			// The data is kept in the session under a new UUID, and only that UUID is written to
			// the response, so the client receives a key rather than the data itself.
			String uuid = StringUtil.getUUID();
			SessionUtil.putObjectAlone(request, uuid, vdo);
			ActionUtil.writeMessageToResponse(response, uuid);
		}
		catch (AppException e)
		{
			// The checked AppException is rethrown unchecked, so the signature declares nothing.
			throw new RuntimeException(e);
		}
		return null;
	}

	public ModelAndView fillSearchLovObject(HttpServletRequest request,HttpServletResponse response,
			DataStore vds) throws AppException
	{
		DataObject vdo = new DataObject();
		// Same as fillGrid, but under the "__searchlovobjds__" key.
		vdo.put("__searchlovobjds__", vds);
		return this.fillData(request,response,vdo);
	}

	protected <T extends BPO> T newBPO(Class<T> clazz)
	{

		T clazzObj = null;
		try
		{
			// Throws IllegalStateException when the class can't be instantiated.
			clazzObj = clazz.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IllegalStateException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		return clazzObj;
	}

	/**
	 * Unlike newBPO, a failure here prints the stack trace and returns null, so callers get null
	 * rather than an exception.
	 */
	protected <T extends UTO> T newUTO(Class<T> clazz)
	{

		T clazzObj = null;
		try
		{
			clazzObj = clazz.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return clazzObj;
	}

	/**
	 * All forward variants resolve the path through getCustomJSP, so an institution can swap in
	 * its own page.
	 */
	protected ModelAndView forward(String pBizInstitution, String pJspPath)
	{
		String customJspPath = this.getCustomJSP(pBizInstitution, pJspPath);
		return new ModelAndView(customJspPath);
	}

	protected ModelAndView forward(String pBizInstitution, String pJspPath,
			DataObject para)
	{
		String customJspPath = this.getCustomJSP(pBizInstitution, pJspPath);
		return new ModelAndView(customJspPath, para);
	}

	protected ModelAndView forward(String pBizInstitution, String pJspPath,
			String pDsName, DataStore pDs)
	{
		String customJspPath = this.getCustomJSP(pBizInstitution, pJspPath);
		return new ModelAndView(customJspPath, pDsName, pDs);
	}

	protected ModelAndView forward(String pBizInstitution, String pJspPath,
			DataObject para, DataObject customPara) throws AppException
	{
		String customJspPath = this.getCustomJSP(pBizInstitution, pJspPath);
		// A null para is replaced by an empty DataObject so that customPara can still be stored
		// under "__jsp_custom_para".
		if (para == null)
			para = new DataObject();
		para.put("__jsp_custom_para", customPara);
		return new ModelAndView(customJspPath, para);
	}

	protected String getCustomJSP(String pBizInstitution, String pJspPath)
	{
		// The path is trimmed before the lookup and is returned trimmed when no customization
		// exists; a null path throws here.
		String trimmedJspPath = pJspPath.trim();
		String customJsp = CustomizationCache.getCustomization(pBizInstitution,
				trimmedJspPath);
		if (customJsp != null)
			trimmedJspPath = customJsp;
		return trimmedJspPath;
	}
}
