/*
 * JSP tag that builds a dropdown field: it resolves the option list and any cascading option lists
 * when the tag starts, then passes them with the display attributes to an MDropdownTagImpl
 * attached to the enclosing MTagI tag. Options come from one source, chosen in order: an
 * application code table (optionally filtered by key prefixes), a DataStore found in a JSP scope,
 * or an inline key:label string. The main list and each cascade sub-list are capped at
 * MFormConstants.DROPDOWN_ITEM_MAX_NUMS entries. Failures are reported through JspExceptionHandler
 * and surface as JspException, and release resets the fields after each use.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.mobileTaglib.mform.MFormConstants;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MDropdownTag extends BodyTagSupport implements MTagI{
	private static final long serialVersionUID = 1L;
	
	private boolean border = true;
	
	private MDropdownTagImpl impl = null;
	
	private String domID = null;
	
	private String cascadeDependOnTagName = null;
	private String cascadeDataSource = null;
	/**
	 * Maps each key of the cascade DataObject to its option map; after a successful doStartTag it
	 * is an empty map rather than null when no cascade is configured.
	 */
	private LinkedHashMap cascadeCodeMap = null;	//级联数据源
	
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
	private String align = null;
	private String fontColor = null;
	private String backgroundColor = null;
	private boolean hidden = false;
	private boolean required = false;
	private boolean readonly = false;
	
	private boolean bold = false;
	private boolean underline = false;
	private boolean oblique = false;
	
	/**
	 * Options shown in the dropdown, key to label, in insertion order; it stays null when no
	 * source attribute is given or the named DataStore is absent.
	 */
	private LinkedHashMap codeMap = null;
	
	private boolean widthFixed = false;
	private int width = 0;
	
	private String title = null;
	
	private int colspan = 0;
	private boolean nextTagFollowed = false;
	
	private String name = null;

	private String invalidMessage = null;
	
	public MDropdownTag() {
		super();
	}
	
	@Override
	public int doStartTag() throws JspException {
		try{
			impl = new MDropdownTagImpl();
			this.domID = "__dw_mform_mdropdown_" + StringUtil.getUUID();
			
			try{
	            // Source precedence: a non-empty code wins over dsCode, which wins over arrayCode,
	            // so code="gender" together with arrayCode="1:Yes" ignores arrayCode entirely.
	            if(code != null && !"".equals(code)){
	            	codeMap = this.getDataSourceByCode();
	            }else if(dsCode != null && !"".equals(dsCode)){
	            	codeMap = this.getDataSourceByDsCode();
	            }else if(arrayCode != null && !"".equals(arrayCode)){
	            	codeMap = this.getDataSourceByArrayCode();
	            }
	            
	            // A list longer than the limit aborts the tag: the AppException is caught just
	            // below and rethrown as a JspException, while a null list from a missing DataStore
	            // skips the check.
	            if(codeMap != null && codeMap.size() > MFormConstants.DROPDOWN_ITEM_MAX_NUMS){
	            	throw new AppException("下拉框【" + this.name + "】选项个数超过100条，请检查！");
	            }
	            
	            cascadeCodeMap = this.getCascadeCodeMap();
			}catch(Exception e){
				// The handler gets the page context first, so the failure is reported there before
				// the JspException propagates.
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}
			
			colspan = 2;
	    	if(hidden){
	    		colspan = 0;
	    	}
	    	
	    	labelValue = LabelValueUtil.getLabelValue(labelValue);
	    	
			return EVAL_BODY_INCLUDE;
		}catch(JspException je){
			throw je;
		}catch(Exception ex){
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}
	
	@Override 
	public int doEndTag() throws JspException{
		try{
			impl.setAlign(align);
			impl.setArrayCode(arrayCode);
			impl.setBackgroundColor(backgroundColor);
			impl.setBold(bold);
			impl.setCode(code);
			impl.setColspan(colspan);
			impl.setDsCode(dsCode);
			impl.setFontColor(fontColor);
			impl.setBorder(border);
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
			impl.setDomID(domID);
			impl.setCascadeDataSource(cascadeDataSource);
			impl.setCascadeDependOnTagName(cascadeDependOnTagName);
			impl.setCodeMap(codeMap);
			impl.setCascadeCodeMap(cascadeCodeMap);
			impl.setInvalidMessage(invalidMessage);
			
			// The attributes, including the resolved option maps, have been copied onto impl
			// above, so the parent receives a fully configured element.
			MTagI parent = (MTagI)getParent();
			if(parent == null){
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}else{
				parent.addChild(impl);
			}
			
			// release clears impl and the attributes, so it must come after addChild; a reused tag
			// instance then starts its next use from the defaults, with border back to true.
			release();
			return super.doEndTag();
		}catch(Exception ex){
			JspExceptionHandler.HandleJspException(pageContext, ex);
			throw new JspException(ex);
		}
	}
	
	/**
	 * 获取级联数据源
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException{
		// Returns an empty map, not null, when either cascade attribute is unset or empty, or when
		// the request attribute is missing.
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		if(cascadeDependOnTagName != null &&
				!cascadeDependOnTagName.equals("") &&
				cascadeDataSource != null &&
				!cascadeDataSource.equals("")){
			// The cascade source is read from request scope only, and the casts below require
			// String keys and LinkedHashMap values.
			DataObject cascadeDO = (DataObject)pageContext.getRequest().getAttribute(cascadeDataSource);
			if(cascadeDO == null){
				return cascadeCodeMap;
			}
			Iterator<?> cascadeKeys = cascadeDO.keySet().iterator();
			while(cascadeKeys.hasNext()){
				String curCascadeKey = (String)cascadeKeys.next();
				LinkedHashMap subCodeMap = (LinkedHashMap)cascadeDO.get(curCascadeKey);
				// Each sub-list is checked against the same limit as the main list, and a null
				// sub-list is still stored under its key.
				if(subCodeMap != null && subCodeMap.size() > MFormConstants.DROPDOWN_ITEM_MAX_NUMS){
					throw new AppException("级联下拉框【" + this.name + "】选项个数超过100条，请检查！");
				}
				cascadeCodeMap.put(curCascadeKey, subCodeMap);
			}
		}
		return cascadeCodeMap;
	}

	@Override
	public void release() {
		super.release();
		border = true;
		impl = null;
		domID = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;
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
		align = null;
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

	@Override
	public void addChild(MImpl impl) throws JspException {
		
	}

	@Override
	public List<MImpl> getChildren() throws JspException {
		return null;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setCascadeDependOnTagName(String cascadeDependOnTagName) {
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource) {
		this.cascadeDataSource = cascadeDataSource;
	}
	
	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap){
		this.cascadeCodeMap = cascadeCodeMap;
	}
	
	private LinkedHashMap getDataSourceByCode(){
		// Filter rule: a key is kept when it starts with any of the comma-separated prefixes. With
		// prefix "01,02" and keys 011, 021, 031, the result holds 011 and 021 in their original
		// order.
		LinkedHashMap mapReturn = new LinkedHashMap();
		LinkedHashMap<String,String> list = (LinkedHashMap<String,String>)ApplicationUtil.getCode(code);
        // Without a prefix the code table is returned as it is, which is null if
        // ApplicationUtil.getCode returns null.
        if(prefix==null||"".equalsIgnoreCase(prefix))
        	mapReturn  = list;
        else
        {
        	String[] prefixs = prefix.split(",");
    		LinkedHashMap listRe = new LinkedHashMap();
        	// With a prefix but no code table, the result is an empty map rather than null.
        	if(list!=null){
    			listRe = new LinkedHashMap();
    			Iterator<String>  itKey = list.keySet().iterator();    			
    			// Keys and values are walked with two iterators in step, which relies on the
    			// LinkedHashMap giving both in the same insertion order.
    			Iterator<String> itValue = list.values().iterator();    			
    			while(itKey.hasNext()){
    				String key = itKey.next();
    				Object obj = itValue.next();
    				// A key that matches several prefixes is put more than once with the same
    				// value, which leaves a single entry.
    				for(int i=0;i<prefixs.length;i++)
    				{
    					if (key.startsWith(prefixs[i])){
    				   	   listRe.put(key,obj);
    					}
    				}
    			}
	        }
        	mapReturn = listRe;
        }
        return mapReturn;
	}
	
	private LinkedHashMap getDataSourceByDsCode() throws JspException{
		LinkedHashMap mapReturn;
		// findAttribute searches page, request, session and application scope in that order, so
		// the first attribute with this name is used.
		DataStore ds = (DataStore)pageContext.findAttribute(dsCode);
		if (ds == null){
			mapReturn = null;
		}else{
			mapReturn = new LinkedHashMap();
			try{
				for(int i = 0; i < ds.size(); i++){
					// Each row supplies its "value" column as the key and "content" as the label;
					// a repeated value keeps the last label but stays at the position of its first
					// row.
					mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
				}
			}catch(AppException apex){
				JspExceptionHandler.HandleJspException(pageContext, apex);
				throw new JspException("标签在从后台取数据时出现异常" + apex.getClientDesc());
			}catch(Exception e){
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
			}
		}
		return mapReturn;
	}
	
	private LinkedHashMap getDataSourceByArrayCode() throws JspException{
		LinkedHashMap mapReturn = new LinkedHashMap();
		// The format is comma-separated "key:label" pairs. For example, "1:Yes,0:No" gives {1=Yes,
		// 0=No}. A repeated key keeps the last label. Text after a second colon is dropped, and an
		// entry without a colon is skipped.
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null){
			mapReturn = null;
		}else{
			for(int i = 0; i < dataSource.length; i++){
				String[] data = dataSource[i].split(":", -1);
				if (data.length > 1) {
					mapReturn.put(data[0], data[1]);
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

	public void setAlign(String align) {
		this.align = align;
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
