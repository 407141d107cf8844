/*
 * Implements the JSP tag for a single-select dropdown widget that can cascade from another field.
 * doStartTag assigns a new DOM id and impl, builds the option map from code, dsCode or arrayCode,
 * checks its size, and reads the cascade map. doEndTag copies all attributes into the impl, adds
 * the impl to the enclosing MUISTagI tag, and then release clears every field. While the tag is
 * open, nested tags add their impls to this tag's impl through addChild.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;
import com.solvovex.muif.taglib.mform.MUIFormConstants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUISingleDropdownTag extends BodyTagSupport implements MUISTagI {
	private static final long serialVersionUID = 1L;
	
	private String name = null;
	private String domID = null;
	private String labelValue = null;
	private String value = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	private String invalidMessage = null;
	private String backgroundColor = null;
	private String placeholder = null;
	private String onchange = null;
	
	//级联下拉框的依赖标签
	private String cascadeDependOnTagName = null;
	//级联下拉框的数据源
	private String cascadeDataSource = null;
	//级联标签的dataSourceMap
	private LinkedHashMap cascadeCodeMap = null;
	
	//标签的数据源编码
	private String code = null;
	//标签的数据源
	private String dsCode = null;
	//数据源前缀编码
	private String prefix = null;
	
	/**
	 * Comma-separated key:text pairs. This is the option source only when both code and dsCode are
	 * null or empty.
	 */
	private String arrayCode=null;
	
	//初始化单选下拉标签时的数据源
	private LinkedHashMap codeMap = null;
	
	/**
	 * impl exists only between doStartTag and doEndTag. addChild and getChildren delegate to it,
	 * so they work only while the tag is open.
	 */
	private MUISingleDropdownTagImpl impl = null;
	
	/**
	 * 标签开始时的处理
	 */
	public int doStartTag() throws JspException {
		// Any domID given through setDomID is replaced here by a fresh UUID-based id.
		domID = "__dw_mui_mform_msingledropdown_" + StringUtil.getUUID();
		impl = new MUISingleDropdownTagImpl();
		
        // Each source is skipped when null or empty, so code="" falls through to the next one. For
        // example, code="" with arrayCode="1:Yes" builds the map from arrayCode. With no usable
        // source, codeMap stays null and skips the size check.
        try {
        	//根据数据源、数据源标签、数据源前缀，生成下拉列表选项表
        	if(code != null && !"".equals(code))
        		codeMap = getDataSourceByCode();
        	else if(dsCode != null && !"".equals(dsCode))
        		codeMap = getDataSourceByDsCode();
        	else if(arrayCode != null && !"".equals(arrayCode))
        		codeMap = getDataSourceByArrayCode();
        		
			//如果codeMap的长度超过100，则抛异常
        	if(codeMap != null && codeMap.size() > MUIFormConstants.DROPDOWN_ITEM_MAX_NUMS)
				throw new AppException("下拉框【" + name + "】选项个数超过100条，请检查！");

        	// This runs only after the option map has passed the DROPDOWN_ITEM_MAX_NUMS check. An
        	// oversize map throws an AppException first, so the cascade map is never read in that
        	// case.
        	cascadeCodeMap = getCascadeCodeMap();
		} catch (Exception e) {
			// Every failure, including both size AppExceptions, is first passed to the page
			// exception handler and then rethrown as a JspException carrying the original message.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}
		
		//将标签描述的key转换成具体的值
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 标签结束时的处理
	 */
	public int doEndTag() throws JspException {
		// impl must still be the one created in doStartTag. The cascade fields are passed to it
		// along with the options.
		impl.setName(name);
		impl.setDomID(domID);
		impl.setLabelValue(labelValue);
		impl.setValue(value);
		impl.setOnchange(onchange);
		impl.setHidden(hidden);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setInvalidMessage(invalidMessage);
		impl.setBackgroundColor(backgroundColor);
		impl.setPlaceholder(placeholder);
		impl.setArrayCode(arrayCode);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setPrefix(prefix);
		impl.setCodeMap(codeMap);
		
		impl.setCascadeDataSource(cascadeDataSource);
		impl.setCascadeDependOnTagName(cascadeDependOnTagName);
		impl.setCascadeCodeMap(cascadeCodeMap);
		
		// The enclosing tag must implement MUISTagI, otherwise this cast fails. A missing
		// enclosing tag gives the JspException below.
		MUISTagI parent = (MUISTagI)this.getParent();
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		
		parent.addChild(impl);
		// This call must follow addChild, since release nulls impl and clears every attribute for
		// the next use.
		this.release();
		
		return super.doEndTag();
	}

	public void release() {
		super.release();
		
		name = null;
		domID = null;
		labelValue = null;
		value = null;
		hidden = false;
		required = false;
		readonly = false;
		invalidMessage = null;
		backgroundColor = null;
		placeholder = null;
		onchange = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
		code = null;
		dsCode = null;
		prefix = null;
		arrayCode = null;
		codeMap = null;
		
		impl = null;
	}

	/**
	 * 根据数据源标签获取下拉列表选项表
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap list = new LinkedHashMap();
		list = (LinkedHashMap) ApplicationUtil.getCode(code);

		LinkedHashMap listRe = null;
		// With no prefix, the ApplicationUtil map is returned unchanged and may be null.
		if (prefix == null || "".equalsIgnoreCase(prefix))
			listRe = list;
		else {
			// Keeps entries whose key starts with any comma-separated prefix, in source order. For
			// example, "01,02" keeps keys 011 and 021 and drops 031. An empty token, as in ",01",
			// matches every key.
			String[] prefixs = prefix.split(",");
			listRe = new LinkedHashMap();

			if (list != null) {
				listRe = new LinkedHashMap();
				Iterator<String> itKey = list.keySet().iterator();
				Iterator<String> itValue = list.values().iterator();

				while (itKey.hasNext()) {
					String key = itKey.next();
					Object obj = itValue.next();
					for (int i = 0; i < prefixs.length; i++) {
						if (key.startsWith(prefixs[i])) {
							listRe.put(key, obj);
						}
					}
				}
			} else {
				listRe = new LinkedHashMap();
			}
		}

		return listRe;
	}

	/**
	 * 根据数据源获取下拉列表选项表
	 * 
	 * @throws JspException
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		// findAttribute searches page, request, session and application scope. If the attribute is
		// missing, the map is null.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);

		LinkedHashMap mapReturn = null;
		if (ds == null) {
			mapReturn = null;
		} else {
			mapReturn = new LinkedHashMap();

			try {
				// The value column becomes the key and the content column the text. A repeated
				// value keeps its first position and takes the last text.
				for (int i = 0; i < ds.size(); i++)
					mapReturn.put(ds.getString(i, "value"), ds.getString(i,
							"content"));
			} catch (AppException ae) {
				JspExceptionHandler.HandleJspException(pageContext, ae);
				throw new JspException("标签在从后台取数据时出现异常"
						+ ae.getClientDesc());
			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
			}
		}

		return mapReturn;
	}

	private LinkedHashMap getDataSourceByArrayCode() throws JspException {
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null) {
			mapReturn = null;
		} else {
			for (int i = 0; i < dataSource.length; i++) {
				// Each entry must read key:text, e.g. "1:Yes,0:No". An entry without a colon
				// is skipped.
				String[] data = dataSource[i].split(":", -1);
				// The limit -1 keeps an empty text, so "3:" maps 3 to an empty string. For "a:b:c"
				// only b is kept.
				if (data.length > 1) {
					mapReturn.put(data[0], data[1]);
				}
			}
		}

		return mapReturn;
	}
	
	@SuppressWarnings("unchecked")
	private LinkedHashMap getCascadeCodeMap() throws AppException{
		// In every path this returns this new map and never null: it is empty when either cascade
		// attribute is null or empty, or when the request has no such attribute.
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		
		if (cascadeDependOnTagName == null
				|| cascadeDependOnTagName.equals("")
				|| cascadeDataSource == null
				|| cascadeDataSource.equals(""))
			return cascadeCodeMap;
		
		// Read only from request scope, unlike dsCode. Each entry maps a String key to a
		// LinkedHashMap of sub-options.
		DataObject cascadeDO = (DataObject)pageContext.getRequest().getAttribute(this.cascadeDataSource);
		if (cascadeDO == null)
			return cascadeCodeMap;
		Iterator cascadeKeys=cascadeDO.keySet().iterator();
		while(cascadeKeys.hasNext()){
			String curCascadeKey=(String)cascadeKeys.next();
			LinkedHashMap subCodeMap=(LinkedHashMap)cascadeDO.get(curCascadeKey);
			// Each sub-map is checked against the same limit as the main list. A null sub-map
			// passes the check and is stored as null.
			if(subCodeMap!=null&&subCodeMap.size()>MUIFormConstants.DROPDOWN_ITEM_MAX_NUMS)
				throw new AppException("级联下拉框【"+name+"】选项个数超过100条，请检查！");
			
			cascadeCodeMap.put(curCascadeKey, subCodeMap);
		}
		return cascadeCodeMap;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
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

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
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

	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	/**
	 * Nested tags inside this tag's body call this with their impls, so those impls attach to the
	 * dropdown's impl rather than to the page-level parent.
	 */
	@Override
	public void addChild(MUISImpl impl) throws JspException {
		this.impl.addChild(impl);
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
}
