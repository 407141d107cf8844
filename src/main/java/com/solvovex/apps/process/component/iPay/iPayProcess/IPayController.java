/*
 * Handles the web side of an online payment flow. Each handler passes the request's DataObject and
 * the current user to a UTO service object, naming the service method as a string. It then either
 * copies result fields into request attributes and forwards to a JSP, or writes a small JSON
 * object straight to the response and returns null. The bank-selection handler chooses between a
 * no-bank page, an overdue page, and a grouped or flat bank list. The net-bank handler picks a
 * redirect, a forwarded form page or raw HTML by bank id and interface type, and one handler
 * streams a PDF guide from the web application folder.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.iBankNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.springframework.web.servlet.ModelAndView;

public class IPayController extends BizDispatchControler {


	/**
	 * Business key used by openPayContent and openNetBank when forwarding; it starts as
	 * GlobalNames.DEFAULT_BIZ, which the other handlers pass directly.
	 */
	String biz = GlobalNames.DEFAULT_BIZ;

	//选择银行页面服务绑定的控制方法
	public final ModelAndView fwSelectBankUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The result carries the amount, order id, description, payment deadline, the DataStore of
		// bank ids and a map that the page reads as yhidmap.
		IPaySelectBankUTO iuto = new IPaySelectBankUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwSelectBankUTC", para,
				getUser(request));

		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("description", result.getString("description"));
		DataStore yhidvds = result.getDataStore("yhidvds");
		String jfjzrq = result.getString("jfjzrq");
		request.setAttribute("yhidvds", yhidvds);
		request.setAttribute("yhidmap", result.getObject("yhidmap"));

		ModelAndView view;
		// With no bank rows there is nothing to choose from, so the no-bank page is shown before
		// the deadline is checked at all.
		if (yhidvds == null || yhidvds.rowCount() == 0) {
			view = forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/notExistsBankToPayUTC.jsp");
		} else {
			String cur_date_str = DateUtil.getCurrentDateToString("yyyyMMdd");
			// Both values are fixed-width yyyyMMdd strings, so string order matches date order:
			// compareTo < 0 only when the deadline day is before today, a deadline of today still
			// reaches the bank list, and a null or blank deadline never counts as overdue.
			if (jfjzrq != null && !jfjzrq.trim().isEmpty() && jfjzrq.compareTo(cur_date_str) < 0) {
				view = forward(GlobalNames.DEFAULT_BIZ,
						"/jsp/workflow/component/iPay/iPayProcess/overToPayUTC.jsp");
			} else {

				//按类别分组显示银行
				if (iBankNames.FLXSYH) {
					// Three lists filled by the loop below and handed to the grouped-selection
					// page as vds_bh, vds_kh and vds_qt.
					DataStore vds_bh = new DataStore();
					DataStore vds_kh = new DataStore();
					DataStore vds_qt = new DataStore();
					for (int i = 0; i < yhidvds.rowCount(); i++) {
						String yhid = yhidvds.getString(i, "yhid");
						// The id is tested against the three comma lists in turn and goes into the
						// first one that contains it; for example "07" is not in the first list
						// but is in the second, so it lands in vds_kh. Each put uses the current
						// rowCount as the row index, which appends a new row.
						if ("01,02,03,05,06,08,09,10,11,13,16,19,22".contains(yhid))//编号"01,02,03,05,06,08,09,10,11,13,16,19,22"
						{
							vds_bh.put(vds_bh.rowCount(), "yhid", yhid);
						} else if ("04,07,15,18,20,21,24".contains(yhid))//快捷"04,07,15,18,20,21,24"
						{
							vds_kh.put(vds_kh.rowCount(), "yhid", yhid);
						} else if ("12,14,17,23,25".contains(yhid))//其他"12,14,17,23,25"
						{
							vds_qt.put(vds_qt.rowCount(), "yhid", yhid);
						} else {
							// Ids found in none of the lists fall back to the first group, so
							// every bank row returned by the service is still shown.
							vds_bh.put(vds_bh.rowCount(), "yhid", yhid);
						}
					}
					request.setAttribute("vds_bh", vds_bh);
					request.setAttribute("vds_kh", vds_kh);
					request.setAttribute("vds_qt", vds_qt);
					view = forward(GlobalNames.DEFAULT_BIZ,
							"/jsp/workflow/component/iPay/iPayProcess/selectFLBankUTC.jsp");
				} else {
					view = forward(GlobalNames.DEFAULT_BIZ,
							"/jsp/workflow/component/iPay/iPayProcess/selectBankUTC.jsp");
				}
			}
		}
		return view;
	}

	/**
	 * Answers an AJAX check with {"yhidExists": true or false}; null is returned because the JSON
	 * has already been written to the response.
	 */
	public final ModelAndView checkYhidExists(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPaySelectBankUTO iuto = new IPaySelectBankUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkYhidExists", para,
				getUser(request));
		JSONObject json = new JSONObject();
		json.put("yhidExists", result.getBoolean("yhidExists"));
		ActionUtil.writeMessageToResponse(response, json.toString());
		return null;
	}

	/**
	 * Stores the chosen bank through the service; nothing is written to the response and no view
	 * is returned.
	 */
	public final ModelAndView saveSelectedYh(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPaySelectBankUTO iuto = new IPaySelectBankUTO();
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "saveSelectedYh", para,
				getUser(request));
		return null;
	}

	//等待银行付款页面服务绑定的控制方法
	public final ModelAndView fwWaitNetBankPayUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The service supplies the amount, order id, bank icon path and description shown on the
		// waiting page.
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwWaitNetBankPayUTC", para,
				getUser(request));

		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("yhiconpath", result.getString("yhiconpath"));
		request.setAttribute("description", result.getString("description"));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/waitNetBankPayUTC.jsp");
	}

	public final ModelAndView checkNetBankOpened(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {

		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkNetBankOpened", para,
				getUser(request));

		JSONObject jObj = new JSONObject();
		// The service key netBank_Opened is sent to the page under the name netBankOpened.
		jObj.put("netBankOpened", result.getString("netBank_Opened"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public final ModelAndView openPayContent(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {

		return forward(biz, "/jsp/workflow/component/iPay/iPayProcess/openPayContent.jsp");

	}

	//打开网银页面方法，按银行和接口类型选择跳转方式
	public final ModelAndView openNetBank(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		// The service returns the chosen bank id, the interface type and bank-specific fields such
		// as paymenturl, html, charset or shtmltext; the whole object is the model for forwarded
		// JSPs.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "openNetBank", para,
				getUser(request));

		ModelAndView view = null;

		// An empty result stops the flow with a business error instead of silently returning a
		// null view.
		if (result.isEmpty()) {
			throw new BusinessException("选中银行，更新缴费银行失败");
		}

		DataObject vdo = result;
		String yhid = result.getString("yhid");
		String jklx = result.getString("jklx");

		// Each bank id block is independent, and within a block jklx "1" or "2" picks the
		// interface variant. There are three outcomes: sendRedirect to paymenturl, a forward to a
		// bank form JSP with vdo as the model, or writing service-built HTML in its own charset.
		// Only a forward sets view, so it stays null when the response was written directly and
		// also when no branch matches the id and type pair.
		if ("01".equals(yhid)) {
			if ("1".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			} else if ("2".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			}
		}

		if ("02".equals(yhid)) {
			if ("1".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			} else if ("2".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/ccb_b2b_pay.jsp", vdo);
			}
		}

		if ("03".equals(yhid)) {
			if ("1".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/icbc_b2c_pay.jsp", vdo);
			} else if ("2".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/icbc_b2b_pay.jsp", vdo);
			}
		}

		if ("04".equals(yhid)) {
			if ("1".equals(jklx)) {
				String html = vdo.getString("html");
				// Content type and character encoding are set before getWriter is called, so the
				// writer encodes the html in the charset the service chose.
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			} else if ("2".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			}
		}

		if ("07".equals(yhid)) {
			if ("1".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			} else if ("2".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			}
		}

		if ("05".equals(yhid)) {
			if ("2".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/bc_b2b_pay.jsp", vdo);
			} else if ("1".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/bc_b2c_pay.jsp", vdo);
			}

		}

		if ("06".equals(yhid)) {
			if ("1".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/psbc_b2c_pay.jsp", vdo);
			}
		}

		if ("08".equals(yhid)) {
			if ("1".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			} else if ("2".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			}
		}

		if ("09".equals(yhid)) {
			if ("1".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/citic_b2c_pay.jsp", vdo);
			} else if ("2".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/citic_b2b_pay.jsp", vdo);
			}
		}

		if ("10".equals(yhid)) {
			if ("1".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			} else if ("2".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			}
		}

		if ("11".equals(yhid)) {
			if ("2".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/bcm_b2b_pay.jsp", vdo);
			}
		}

		if ("12".equals(yhid)) {
			// This id ignores jklx; the service's shtmltext is written as GBK-encoded HTML.
			String paymenturl = vdo.getString("shtmltext");
			response.setContentType("text/html;charset=gbk");
			response.setCharacterEncoding("gbk");

			response.getWriter().write(paymenturl);
		}

		if ("16".equals(yhid)) {
			if ("1".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/nbc_b2c_pay.jsp", vdo);
			} else if ("2".equals(jklx)) {
				view = forward(biz, "/bcp/bankinterface/nbc_b2b_pay.jsp", vdo);
			}
		}

		// Ids "19" and "20" redirect whatever the interface type.
		if ("19".equals(yhid)) {
			String paymenturl = vdo.getString("paymenturl");
			response.sendRedirect(paymenturl);
		}

		if ("20".equals(yhid)) {
			String paymenturl = vdo.getString("paymenturl");
			response.sendRedirect(paymenturl);
		}

		return view;

	}

	//只从本地数据库获取支付状态
	public final ModelAndView checkPayStateOnlyFromLocalDB(HttpServletRequest request, HttpServletResponse response,
	                                                       DataObject para) throws Exception {
		// Used for polling; the service's paystate is returned as {"payState": ...}, the same JSON
		// shape as the three status handlers below.
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkPayStateOnlyFromLocalDB", para,
				getUser(request));

		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public final ModelAndView pressSucceedBtn(HttpServletRequest request, HttpServletResponse response,
	                                          DataObject para) throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		// The service method named after the button decides which state is written back.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "pressSucceedBtn", para,
				getUser(request));

		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public final ModelAndView pressFailBtn(HttpServletRequest request, HttpServletResponse response,
	                                       DataObject para) throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "pressFailBtn", para,
				getUser(request));

		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public ModelAndView fwdConfirmOrderFailed(HttpServletRequest request, HttpServletResponse response,
	                                          DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/confirmPayFailed.jsp");
	}

	//网银付款页面查询支付状态
	public final ModelAndView queryOrderHeavy(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "queryOrderHeavy", para,
				getUser(request));

		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	//缴费成功实时回报页面
	public final ModelAndView fwPaySucceedReportUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPaySucceedReportUTO iuto = new IPaySucceedReportUTO();
		// The service fills in the order id, the amount formatted in yuan, the bank icon path and
		// the description for the success page.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getSucceedReport", para,
				getUser(request));

		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("yhiconpath", result.getString("yhiconpath"));
		request.setAttribute("description", result.getString("description"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/paySucceedReportUTC.jsp");
	}

	//缴费失败实时回报页面
	public final ModelAndView fwPayFailReportUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayFailReportUTO iuto = new IPayFailReportUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getFailReport", para,
				getUser(request));

		String jfjzrq = result.getString("jfjzrq");
		String jfjzrq_flag = "0";
		String cur_date_str = DateUtil.getCurrentDateToString("yyyyMMdd");
		// This is the same yyyyMMdd string comparison as on the bank page. The page receives only
		// a flag: "1" once the deadline day has passed, and "0" otherwise, including for a blank
		// deadline.
		if (jfjzrq != null && !jfjzrq.trim().isEmpty() && jfjzrq.compareTo(cur_date_str) < 0) {
			jfjzrq_flag = "1";
		}
		request.setAttribute("jfjzrq", jfjzrq_flag);
		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("yhiconpath", result.getString("yhiconpath"));
		request.setAttribute("description", result.getString("description"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/payFailReportUTC.jsp");
	}

	public final ModelAndView fwdConfirmAbandonPay(HttpServletRequest request, HttpServletResponse response,
	                                         DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/confirmAbandonPay.jsp");
	}

	//下载B2B操作指南
	public final ModelAndView downloadB2BGuide(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws AppException {
		// Path of the classpath root; the text before WEB-INF is taken as the web application
		// root, which ends with a separator so the relative PDF path can be appended.
		String projectPath = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
		int index = projectPath.indexOf("WEB-INF");
		// If the path contains no WEB-INF, the root cannot be derived, so the download is refused
		// with an AppException.
		if (index < 0) {
			throw new AppException("获取下载文件目录异常");
		}
		projectPath = projectPath.substring(0, index);
		byte[] bs = null;
		FileInputStream fis = null;
		try {
			// The resource path is URL-encoded, for example a space appears as %20. URLDecoder
			// would also turn a literal '+' into a space, so '+' is first escaped as %2B to keep
			// it intact.
			fis = new FileInputStream(
					URLDecoder.decode(projectPath.replace("+", "%2B"), "UTF-8") + "jsp/workflow/component/iPay/iPayProcess/B2BGuide.pdf");
			bs = IOUtils.toByteArray(fis);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AppException("下载文件异常", e);
		} finally {
			// Releases the stream on both success and failure without throwing a second exception.
			IOUtils.closeQuietly(fis);
		}
		// Sends the bytes under a Chinese download file name; null is returned because the
		// response already holds the file.
		FileIOTool.writeByteToResponse(bs, "B2B支付商户操作指南.pdf", response);
		return null;
	}
}
