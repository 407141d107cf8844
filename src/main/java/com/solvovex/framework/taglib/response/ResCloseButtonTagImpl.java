/*
 * Produces no markup, only a script that passes the configured close-button function name to the
 * current sheet's response or beacon object. Scripts to run after init are forwarded to the parent
 * component.
 */
package com.solvovex.framework.taglib.response;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 功能：响应信息功能组件--设置响应信息页面的关闭按钮的自定义功能标签实现类
 */
public class ResCloseButtonTagImpl extends SImpl {

	private String closeBtnFnName;

	public void init() throws JspException {

	}

	/* 生成HTML */
	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	/* 生成JS */
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		// A null or empty name yields an empty script, so nothing is registered.
		if (closeBtnFnName != null && !"".equals(closeBtnFnName)) {
			sb.append("(function(){\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\tvar sheet = getThisJSPSheet();\t\t\t\t\t\t\t\t\t");
			// The sheet's getRES() result is preferred and getBeacon() is the fallback; if both
			// are falsy the call is skipped. The function name is passed as a string and is not
			// invoked here.
			sb.append("\t\tvar resOrBeacon = sheet.getRES() || sheet.getBeacon();\t\t\t");
			sb.append("\t\tif(resOrBeacon){\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\tresOrBeacon.setCloseButtonAction(\"" + closeBtnFnName + "\");\t");
			sb.append("\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("}())");
		}
		return sb.toString();
	}

	// 计算组件默认宽度
	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}

	// 计算组件默认高度
	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}
	
	public String getCloseBtnFnName() {
		return closeBtnFnName;
	}

	public void setCloseBtnFnName(String closeBtnFnName) {
		this.closeBtnFnName = closeBtnFnName;
	}

	// 将初始化后执行的JS交给父元素处理
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if(parent == null){
			throw new JspException("解析【ResCloseButtonTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
