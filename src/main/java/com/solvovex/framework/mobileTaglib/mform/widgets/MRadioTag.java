/*
 * Builds a radio-group widget for a mobile form page. The container fills the fields through the
 * setters. doStartTag then loads the option map and sets the layout values, and doEndTag copies
 * every field into a fresh MRadioTagImpl and hands it to the enclosing MTagI tag. Options come
 * from one of three sources, checked in the order code, dsCode, arrayCode. release runs at the end
 * of doEndTag and resets every field, so a reused handler instance starts each use from its
 * defaults.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MRadioTag extends BodyTagSupport implements MTagI{
	private static final long serialVersionUID = 1L;
	//每行上要显示的radio对象的数量
	private int countPerRow = 1;
	/**
	 * Replaced by a UUID-suffixed id in each doStartTag, so a value given through setDomID is
	 * overwritten before it reaches the impl.
	 */
	private String domID = null;
	private MRadioTagImpl impl = null;
	private String code = null;
	private String dsCode = null;
	private String prefix = null;
	private String arrayCode = null;
	private String onclick = null;
	private String onkeydown = null;
	private String onchange = null;
	private String onblur = null;
	private String onfocus = null;
	private String ondblclick = null;
	private String value = null;
	private String labelValue = null;
	private String fontColor = null;
	private String backgroundColor = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private boolean bold = false;
	private boolean underline = false;
	private boolean oblique = false;
	/**
	 * Ordered map of option key to label, filled in doStartTag from the chosen source. It may stay
	 * null when no source attribute is set, or when the dsCode lookup finds nothing.
	 */
	private LinkedHashMap codeMap = null;
	private boolean widthFixed = false;
	private int width = 0;
	private String title = null;
	/**
	 * Recomputed in doStartTag as 2 when shown and 0 when hidden, so a value given through
	 * setColspan is replaced.
	 */
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	private String name = null;
	private String invalidMessage = null;
	public int doStartTag() throws JspException {
		domID = "__dw_mform_radio_" + StringUtil.getUUID();
		impl = new MRadioTagImpl();
		try {
			// Only the first non-null of code, dsCode and arrayCode is used; for example, with
			// both code and arrayCode set, arrayCode is ignored.
			if (code != null) {// 如果定义了code这个属性的话
				codeMap = getDataSourceByCode();
			} else if (dsCode != null) {// 如果定义了dsCode这个属性的话
				codeMap = getDataSourceByDsCode();
			} else if (arrayCode != null) {
				codeMap = getDataSourceByArrayCode();
			} 
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}
		colspan = 2;
		if (hidden == true) {
			colspan = 0;
		}
		// The label is resolved here, so the impl receives the resolved text and not the raw
		// attribute.
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		// The body is written straight into the page without buffering.
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * Needs doStartTag to have run in the same use, because impl is created there and set to null
	 * by release.
	 */
	public int doEndTag() throws JspException {
		impl.setArrayCode(arrayCode);
		impl.setBackgroundColor(backgroundColor);
		impl.setBold(bold);
		impl.setCode(code);
		impl.setColspan(colspan);
		impl.setDsCode(dsCode);
		impl.setFontColor(fontColor);
		impl.setHidden(hidden);
		impl.setLabelValue(labelValue);
		impl.setName(name);
		impl.setNextTagFollowed(nextTagFollowed);
		impl.setOblique(oblique);
		impl.setOnblur(onblur);
		impl.setOnchange(onchange);
		impl.setOnclick(onclick);
		impl.setOndblclick(ondblclick);
		impl.setOnfocus(onfocus);
		impl.setOnkeydown(onkeydown);
		impl.setPrefix(prefix);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setTitle(title);
		impl.setUnderline(underline);
		impl.setValue(value);
		impl.setWidth(width);
		impl.setWidthFixed(widthFixed);
		impl.setCountPerRow(countPerRow);
		impl.setDomID(domID);
		impl.setCodeMap(codeMap);
		impl.setInvalidMessage(invalidMessage);
		// The enclosing tag must implement MTagI. A null parent fails with a JspException, and a
		// parent of another type fails the cast with a ClassCastException.
		MTagI parent = (MTagI)getParent();
		if (null == parent) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		} else {
			((MTagI)getParent()).addChild(impl);
		}
		// The reset comes after addChild because the impl must first receive every value;
		// resetting earlier would hand the parent a widget built from defaults.
		this.release();
		return super.doEndTag();
	}
	
	public void release(){
		super.release();
		countPerRow = 1;
		domID = null;
		impl = null;
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		onclick = null;
		onkeydown = null;
		onchange = null;
		onblur = null;
		onfocus = null;
		ondblclick = null;
		value = null;
		labelValue = null;
		fontColor = null;
		backgroundColor = null;
		hidden = false;
		required = false;
		readonly = false;
		bold = false;
		underline = false;
		oblique = false;
		codeMap = null;
		widthFixed = false;
		width = 0;
		title = null;
		colspan = 0;
		nextTagFollowed = false;
		name = null;
		invalidMessage = null;
	}
	
	public void setCountPerRow(int countPerRow) {
		this.countPerRow = countPerRow;
	}

	/**
	 * Returns the application code table for code, filtered by prefix. With no prefix or an empty
	 * one, the table itself is returned, which may be null. With prefixes, a null table gives an
	 * empty map. Otherwise each key that starts with any comma-separated prefix is kept. Example:
	 * prefix "A,B" over keys A1, B2, C3 keeps A1 and B2, in that order.
	 */
	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap listRe = new LinkedHashMap();
		LinkedHashMap list = (LinkedHashMap) ApplicationUtil.getCode(code);// 数据源容器
		if (prefix != null && !prefix.equalsIgnoreCase("")) {// 如果定义了该属性，只提取以这些前缀开始的参数
			String[] prefixs = prefix.split(",");
			Iterator<String> itKey = null;
			Iterator<String> itValue = null;
			Object obj = null;
			if (list != null) {
				// Keys and values are read in step; this works because both views of a
				// LinkedHashMap follow insertion order.
				itKey = list.keySet().iterator();
				itValue = list.values().iterator();
				listRe = new LinkedHashMap();
				while (itKey.hasNext()) {
    				String key = itKey.next();
    				obj = itValue.next();
    				// A key that matches several prefixes is put again with the same value, so it
    				// still appears once.
    				for (int i = 0; i < prefixs.length; i ++) {
    					if (key.startsWith(prefixs[i])) {
    						listRe.put(key, obj);
    					}
    				}
    			}
			}
		} else {
			listRe = list;// 如果没有prefix该属性
		}
		return listRe;
	}

	/**
	 * Looks up a DataStore named dsCode across the page, request, session and application scopes,
	 * and returns null if none is found. Each row's value column becomes a key and its content
	 * column the label, in row order. A repeated value keeps its first position but takes the
	 * later label.
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		LinkedHashMap mapReturn = null ;
		if ( ds != null) {
			mapReturn = new LinkedHashMap();
			try {
				for (int i = 0; i < ds.size(); i++) {
					mapReturn.put(ds.getString(i, "value"), ds.getString(i,"content"));
				}
			} catch (AppException e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
			}
		}
		return mapReturn;
	}
	
	/**
	 * Parses arrayCode as comma-separated key:label pairs and keeps their order. Example:
	 * "1:Yes,0:No,x" gives {1=Yes, 0=No}; x has no colon and is skipped.
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException {
		LinkedHashMap mapReturn = new LinkedHashMap();
		String dataSource[] = arrayCode.split(",");
		if (dataSource == null) {
			mapReturn = null;
		} else {
			for (int i =0; i < dataSource.length; ++i){
				// The -1 limit keeps a trailing empty part, so "2:" maps key 2 to an empty label.
				// When there are more colons only the first two parts count, so "a:b:c" maps a to
				// b.
				String data[] = dataSource[i].split(":", -1);
				if (data.length > 1) {
					mapReturn.put(data[0],data[1]);
				}
			}
		}
		return mapReturn;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public void setArrayCode(String arrayCode) {
		this.arrayCode = arrayCode; 
	}
	
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}
	
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}
	
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}
	
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}
	
	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}
	
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	
	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}
	
	/**
	 * The radio group holds no child widgets: anything passed in is discarded and getChildren
	 * returns null, so callers must handle null.
	 */
	public void addChild(MImpl child) throws JspException {	}
	
	public List<MImpl> getChildren() throws JspException {
		return null;
	}
	
	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
}
