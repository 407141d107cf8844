/*
 * JSP tag for a group of checkboxes. doStartTag creates a MCheckboxListTagImpl and builds an
 * insertion-ordered map of option value to display text. It takes the first source set, checking
 * code, then dsCode, then arrayCode. doEndTag copies every attribute and that map into the impl
 * and adds the impl to the parent tag. It then calls release, which resets every instance field to
 * its default.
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

/**
 *MCheckboxList标签，MCheckboxList标签主要用于输出一组复选框。<br>
 */
public class MCheckboxListTag extends BodyTagSupport implements MTagI {

	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the impl unchanged; release restores the default of 1.
	 */
	private int countPerRow = 1;						//每行显示的个数，默认为1
	
	private MCheckboxListTagImpl impl = null;			//标签控制器，包含设置的各属性
	
	private String code = null; 						//code类型的数据源创建标签
	private String dsCode = null;						//ds类型的数据源创建标签
	private String prefix = null;						//数据源前缀控制显示
	private String arrayCode = null;					//数组类型的数据源创建标签

	private String onclick = null;						//单击事件处理类
	private String onkeydown = null;					//键盘事件处理类(某键被按下)
	private String onchange = null;						//值改变事件处理类
	private String onblur = null;						//标签失去焦点事件处理类
	private String onfocus = null;						//标签获取焦点事件处理类
	private String ondblclick = null;					//双击事件处理类

	private String value = null;						//值
	private String labelValue = null;					//标识字符串
	private String fontColor = null;					//字体颜色
	private String backgroundColor = null;				//背景颜色
	private boolean hidden = false;						//是否隐藏
	private boolean required = false;					//是否必填
	private boolean readonly = false;					//是否只读
	private boolean bold = false;						//是否加粗
	private boolean underline = false;					//是否有下划线，默认为false
	private boolean oblique = false;					//是否显示斜体，默认为false
	/**
	 * Built in doStartTag from the chosen source. It stays null when none of code, dsCode or
	 * arrayCode is set, or when dsCode names no attribute.
	 */
	private LinkedHashMap codeMap=null;					//页面产生的map对象
	private boolean widthFixed = false;					//默认显示时宽度是否固定，如果是false，那么标签的宽度根据实际的内容占用的宽度决定，否则宽度根据width的值来决定宽度
	private int width = 0;								//宽度，如widthFixed=true，则这个宽度代表实际的显示宽度，否则仅仅代表预留给这个标签使用的宽度，具体显示时宽度根据此标签中的内容而定，但<=这个宽度
	private String title=null;							//标签的title属性，和html中的title作用相同。这种方式是为了便于标签个性化处理
	/**
	 * doStartTag always sets this to 2, or to 0 when hidden, before doEndTag passes it on.
	 */
	private int colspan=0;								//标签的列数，多列显示时，标签所占的列数，默认为0
	private boolean nextTagFollowed=false;				//多列显示时，后面是否可接着其他标签，默认为false
	private String name = null; 						//标签定义名，区别每个标签实例
	private String domID = null;						//DOM元素ID，用于JS控制
	private String invalidMessage = null;				//验证不通过时显示的信息
	
	/**
	 * Looks up the code table through ApplicationUtil. When prefix is given, only entries whose
	 * key starts with one of the comma-separated prefixes are kept, so prefix "1,3" on keys 10, 21
	 * and 35 keeps 10 and 35 in their order. Without a prefix the looked-up map is returned as it
	 * is, null included.
	 */
	private LinkedHashMap getDataSourceByCode(){
		
		LinkedHashMap list;
		LinkedHashMap listRe = new LinkedHashMap();
		list = (LinkedHashMap)ApplicationUtil.getCode(code);
		if (prefix != null && !"".equalsIgnoreCase(prefix)){
			String[] prefixs = prefix.split(",");
			listRe = new LinkedHashMap();
			if(list != null){
				listRe = new LinkedHashMap();
				Iterator<String> itKey = list.keySet().iterator();
				// Keys and values are walked in step. Both iterators of a LinkedHashMap follow
				// insertion order, so obj is always the value of key.
				Iterator<String> itValue = list.values().iterator();
				String key;
				Object obj;
				while (itKey.hasNext()) {
					key = itKey.next();
					obj = itValue.next();
					// A key matching several prefixes is put again with the same value, which
					// leaves the map unchanged.
					for (int i =0 ;i < prefixs.length;i++){
						if(key.startsWith(prefixs[i])){
							listRe.put(key, obj);
						}
					}
				}
			}
		}else{
			listRe = list;
		}
		return listRe;
	}
	/**
	 * 根据dsCode从页面上下文取出DataStore，再进行处理，取出Map并且返回
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		// A missing attribute yields a null map. A present one must be a DataStore, otherwise the
		// cast throws and doStartTag reports the error.
		DataStore ds=(DataStore)pageContext.findAttribute(dsCode);
		LinkedHashMap mapReturn = null;
		
		if(ds==null){
			mapReturn = null;
		}else{
			mapReturn = new LinkedHashMap();
			int i=0;
			try {
				for(;i<ds.size();i++){
					// Each row's value column becomes the key and its content column the text. A
					// repeated value keeps its first position but takes the later content.
					mapReturn.put(ds.getString(i,"value"), ds.getString(i,"content"));
				}
			} catch (AppException e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());
			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("关闭数据库连接时出现异常"+e.getMessage());
			}
		}
		return mapReturn;
	}
	
	private LinkedHashMap getDataSourceByArrayCode() throws JspException{
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if(dataSource==null){
			mapReturn = null;
		}else{
			for(int i = 0;i<dataSource.length;i++){
				// The -1 limit keeps trailing empty parts, so "a:" gives key a with empty text. An
				// item without a colon is skipped, and text after a second colon is dropped. So
				// "1:Yes,2:No" gives {1=Yes, 2=No}.
				String []data = dataSource[i].split(":", -1);
				if (data.length > 1) {
					mapReturn.put(data[0], data[1]);
				}				
			}
			
		}
		return mapReturn;
	}
	

	/**
	 * 标签结束，构建标签的输出代码，并且赋值给MCheckboxListTagImpl，并且将自己加入父标签的子元素列表中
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
				
		MTagI parent = (MTagI) getParent();
		if (parent == null) {
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// The impl already holds copies of the field values, so clearing this tag's fields does
		// not change what the parent received.
		this.release();

		return super.doEndTag();
	}

	/**
	 * 标签开始，生成domID,做一些必要的初始化工作<br>
	 * 过程如下：<br>
	 *      1.取domID<br>
	 *      2.取数据源并且解析
	 */
	public int doStartTag() throws JspException {
		domID = "__dw_mform_mcheckboxlist_" + StringUtil.getUUID();
		impl = new MCheckboxListTagImpl();
		try {
			// Only the first non-null source is used. A failure in any of them is reported through
			// JspExceptionHandler and rethrown as a JspException with its message.
			if(code != null){
				codeMap = this.getDataSourceByCode();
			}else if (dsCode != null) {
				codeMap = this.getDataSourceByDsCode();
			}else if(arrayCode != null){
				codeMap = this.getDataSourceByArrayCode();
			}
		} catch (Exception e) {
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常"+e.getMessage());
		}
		colspan=2;							//默认为两个colspan
		// Hidden takes priority, so a hidden list passes colspan 0 to the impl.
		if(hidden) colspan=0;
		labelValue = LabelValueUtil.getLabelValue(labelValue);
		return super.EVAL_BODY_INCLUDE;

	}
	
	public void release(){
		super.release();
		countPerRow = 1;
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
		codeMap=null;
		widthFixed = false;
		width = 0;
		title=null;
		colspan=0;
		nextTagFollowed=false;
		name = null; 					
		domID = null;
		invalidMessage = null;
	}
	
	// 以下标签属性的set方法
	public void setCountPerRow(int countPerRow) {
		this.countPerRow = countPerRow;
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
	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
	

	/**
	 * 给当前标签增加子元素
	 */
	public void addChild(MImpl impl) throws JspException {
		// Nested child tags end before this tag's doEndTag, so impl still exists when they add to
		// it.
		this.impl.addChild(impl);
	}

	public List<MImpl> getChildren() throws JspException {
		return impl.getChildren();
	}
	
}
