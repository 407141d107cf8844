/*
 * Implements the JSP tag for a radio-button form widget. doStartTag gives the tag a fresh DOM id
 * and an empty MUIRadioTagImpl, builds the option map from one of three sources, and resolves the
 * label. doEndTag copies every attribute and the option map into that impl and adds the impl to
 * the enclosing MUISTagI tag. release then resets all fields, so a reused handler carries nothing
 * from one use to the next.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.MUISTagI;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MUIRadioTag extends BodyTagSupport implements MUISTagI{
	private static final long serialVersionUID = 1L;
	//标签的唯一id，采用UUID作为标签的唯一id
	private String domID = null;
	private MUIRadioTagImpl impl = null;
	//标签属性
	private String name = null;
	private String value = null;
	private String labelValue = null;
	private boolean hidden = false;
	private String backgroundColor = null;
	private boolean readonly = false;
	private boolean required = false;
	private String onchange = null;
	private String invalidMessage = null;
	//标签的数据源编码
	private String code = null;
	//标签的数据源
	private String dsCode = null;
	//数据源前缀编码
	private String prefix = null;
	
	private String arrayCode=null;
	
	//标签显示内容的布局方式
	private String valueLayout = null;
	
	/**
	 * Option map built in doStartTag: keys are option values and mapped values are display texts,
	 * in insertion order. It stays null when no source attribute is set or when the dsCode
	 * attribute is not found.
	 */
	private LinkedHashMap codeMap;

	/**
	 * 标签开始时的处理
	 */
	public int doStartTag() throws JspException {
		// This id is regenerated on every start, so each use of the tag gets its own id even when
		// the handler instance is reused.
		domID = "__dw_mui_mform_radio_" + StringUtil.getUUID();
		impl = new MUIRadioTagImpl();
		
        try {
        	//根据数据源、数据源标签、数据源前缀，生成下拉列表选项表
        	if(code != null){
        		codeMap = getDataSourceByCode();
        	}else if(dsCode != null){
        		codeMap = getDataSourceByDsCode();
        	}else if(arrayCode != null){
        		codeMap = getDataSourceByArrayCode();
        	}
		} catch (Exception e) {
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
		// The impl made in doStartTag is filled only here, so doStartTag must have run first or
		// impl is null.
		impl.setName(name);
		impl.setValue(value);
		impl.setLabelValue(labelValue);
		impl.setHidden(hidden);
		impl.setBackgroundColor(backgroundColor);
		impl.setReadonly(readonly);
		impl.setRequired(required);
		impl.setOnchange(onchange);
		impl.setInvalidMessage(invalidMessage);
		impl.setCode(code);
		impl.setDsCode(dsCode);
		impl.setArrayCode(arrayCode);
		impl.setPrefix(prefix);
		impl.setValueLayout(valueLayout);
		impl.setDomID(domID);
		impl.setCodeMap(codeMap);
		
		// The enclosing tag must implement MUISTagI. A tag of another type fails this cast, and a
		// missing enclosing tag is reported just below.
		MUISTagI parent = (MUISTagI)this.getParent();
		if(parent == null)
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		
		parent.addChild(impl);
		// This call must come after addChild because release nulls impl. It also clears every
		// attribute before the handler is used again.
		this.release();
		
		return super.doEndTag();
	}
	
	public void release(){
		super.release();
		domID = null;
		impl = null;
		
		name = null;
		value = null;
		labelValue = null;
		hidden = false;
		backgroundColor = null;
		readonly = false;
		required = false;
		onchange = null;
		invalidMessage = null;
		code = null;
		dsCode = null;
		arrayCode = null;
		prefix = null;
		valueLayout = null;
		codeMap = null;
	}
	
	/**
	 * 根据数据源标签获取下拉列表选项表
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap getDataSourceByCode(){	
		LinkedHashMap list = new LinkedHashMap();
		list = (LinkedHashMap)ApplicationUtil.getCode(code);
		
		LinkedHashMap listRe = null;
		// With no prefix, the map from ApplicationUtil is returned as is, and that map may be
		// null.
		if(prefix == null || "".equalsIgnoreCase(prefix)){
			listRe = list;
		}else{
			// Keeps only entries whose key starts with one of the comma-separated prefixes, in
			// source order. For example, prefix "01,02" on keys 011, 021 and 031 keeps 011 and
			// 021. A key matching two prefixes is put twice under the same key, which still leaves
			// one entry. An empty token, as in ",01", matches every key.
			String[] prefixs = prefix.split(",");
			listRe = new LinkedHashMap();
			
			if(list != null){
				listRe = new LinkedHashMap();
				Iterator<String> itKey = list.keySet().iterator();
				Iterator<String> itValue = list.values().iterator();
				
				while(itKey.hasNext()){
					String key = itKey.next();
					Object obj = itValue.next();
					for(int i = 0; i < prefixs.length; i++){
						if(key.startsWith(prefixs[i])){
							listRe.put(key,obj);
						}					
					}
				}
			}else{
				listRe = new LinkedHashMap();
			}
		}
		
		return listRe;
	}
	
	/**
	 * 根据数据源获取下拉列表选项表
	 * @throws JspException
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap getDataSourceByDsCode() throws JspException{
		// findAttribute searches page, request, session and application scope in turn. A missing
		// attribute gives a null map.
		DataStore ds = (DataStore)pageContext.findAttribute(dsCode);

		LinkedHashMap mapReturn = null;
		if(ds == null){
			mapReturn = null;
		}else{
			mapReturn = new LinkedHashMap();

			try {
				// Each row's value column becomes the key and its content column the text. A row
				// with a repeated value overwrites the earlier text but keeps the earlier
				// position.
				for(int i=0;i < ds.size(); i++)
					mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
			} catch (AppException ae) {
				JspExceptionHandler.HandleJspException(pageContext, ae);
				throw new JspException("标签在从后台取数据时出现异常"  + ae.getClientDesc());
			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
			}
		}

		return mapReturn;
	}
	private LinkedHashMap getDataSourceByArrayCode() throws JspException{
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if(dataSource == null){
			mapReturn = null;
		}else{
			for (int i = 0; i < dataSource.length; i++) {
				// Each comma-separated entry must read key:text, e.g. "1:Yes,0:No" gives {1=Yes,
				// 0=No}. An entry without a colon is skipped.
				String []data=dataSource[i].split(":", -1);
				// Because split uses limit -1, an empty text is kept, so "3:" gives key 3 with an
				// empty text. For "a:b:c" only b is kept as the text. A repeated key keeps its
				// first position and takes the last text.
				if (data.length > 1) {
					mapReturn.put(data[0], data[1]);
				}
			}
		}
		
		return mapReturn;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}

	public void setArrayCode(String arrayCode) {
		this.arrayCode = arrayCode;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setValueLayout(String valueLayout) {
		this.valueLayout = valueLayout;
	}

	@Override
	public List<MUISImpl> getChildren() throws JspException {
		return null;
	}

	@Override
	public void addChild(MUISImpl impl) throws JspException {
		
	}
	
}
