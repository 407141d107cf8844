/*
 * Renders a dropdown form field as a JSP body tag in two phases. doStartTag builds the option map
 * from one of three sources: a named code list, a DataStore found by name in any scope, or an
 * inline arrayCode string. It also loads optional cascade sub-maps from a request attribute,
 * enforces the item limit and settles colspan and the label. doEndTag copies every attribute into
 * the DropdownTagImpl created at start, derives its width scale from an enclosing FormTag and
 * hands it to the parent tag. release then resets all fields, so the next use of the handler
 * starts from defaults.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.taglib.sform.FormConstants;
import com.solvovex.framework.taglib.sform.FormTag;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.ApplicationUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class DropdownTag extends  BodyTagSupport implements STagI {
	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String invalideMessage;
	@BizSceneTagAttr
	private boolean border = true;
	/**
	 * Created fresh in each doStartTag and filled in doEndTag, so doEndTag depends on doStartTag
	 * having run first; the parent tag keeps it after release clears this field.
	 */
	private      DropdownTagImpl    impl=null;
	private      String             domID = null;
	@BizSceneTagAttr
	private      String             cascadeDependOnTagName = null;
	@BizSceneTagAttr
	private      String             cascadeDataSource = null;
	/**
	 * Maps each cascade key to the option sub-map read from the request attribute named by
	 * cascadeDataSource; it is empty when no cascade is configured.
	 */
	private      LinkedHashMap      cascadeCodeMap = null;
	@BizSceneTagAttr
	private      String             code = null;
	@BizSceneTagAttr
	private      String             dsCode = null;
	@BizSceneTagAttr
	private      String             prefix = null;
	@BizSceneTagAttr
	private      String             arrayCode = null;
	@BizSceneTagAttr
	private      String             onclick = null;
	@BizSceneTagAttr
	private      String             onkeydown = null;
	@BizSceneTagAttr
	private      String             onchange = null;
	@BizSceneTagAttr
	private      String             onblur = null;
	@BizSceneTagAttr
	private      String             onfocus = null;
	@BizSceneTagAttr
	private      String             ondblclick = null;
	@BizSceneTagAttr
	private      String             value = null;
	@BizSceneTagAttr
	private      String             labelValue = null;
	@BizSceneTagAttr
	private      String             align = null;
	@BizSceneTagAttr
	private      String             fontColor = null;
	@BizSceneTagAttr
	private      String             backgroundColor = null;
	@BizSceneTagAttr
	private      boolean            hidden = false;
	@BizSceneTagAttr
	private      boolean            required = false;
	@BizSceneTagAttr
	private      boolean            readonly = false;
	@BizSceneTagAttr
	private      boolean            bold = false;
	@BizSceneTagAttr
	private      boolean            underline = false;
	@BizSceneTagAttr
	private      boolean            oblique = false;
	/**
	 * Option values mapped to display text, built in doStartTag; null when none of code, dsCode or
	 * arrayCode is set.
	 */
	private      LinkedHashMap      codeMap = null;
	@BizSceneTagAttr
	private      boolean            widthFixed = false;
	@BizSceneTagAttr
	private      int                width= 0 ;
	@BizSceneTagAttr
	private      String             title = null;
	@BizSceneTagAttr
	private      int                colspan = 0;
	@BizSceneTagAttr
	private      boolean            nextTagFollowed = false;
	@BizSceneTagAttr
	private      String             name = null;

	public DropdownTag(){
		super();
	}
	
	public int doStartTag() throws JspException{
		try {
			impl= new DropdownTagImpl();
			// A new UUID suffix per tag use keeps the generated DOM id unique even when several
			// dropdowns share a page or a name.
			domID = "__dw_sform_dropdown_" + StringUtil.getUUID();

			try {
				// The sources are checked in order, and the first non-empty one wins: if both code
				// and dsCode are set, dsCode is ignored.
				if (code != null && !"".equals(code)) {
					codeMap = getDataSourceByCode();
				} else if (dsCode != null && !"".equals(dsCode)) {
					codeMap = getDataSourceByDsCode();
				} else if (arrayCode != null && !"".equals(arrayCode)) {
					codeMap = getDataSourceByArrayCode();
				}
				// The limit is checked on the resolved map, after any prefix filtering, so a large
				// code list can pass once filtered.
				if (codeMap != null && codeMap.size() > FormConstants.DROPDOWN_ITEM_MAX_NUMS) {
					throw new AppException("下拉框【" + name + "】选项个数超过100条，请检查！");
				}
				cascadeCodeMap = getCascadeCodeMap();
			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}

			// Under the ext theme the label is converted before colspan defaulting, so the
			// converted value decides whether colspan becomes 1 or 2; under the default theme it
			// is converted only after validation.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
			{
			  labelValue = LabelValueUtil.getLabelValue(labelValue);
			}

			// A missing or non-positive colspan defaults to 1 without a label and to 2 with one.
			if(colspan<=0)
			{
				if(labelValue==null)
				{
					colspan=1;
				}
				else
				{
					colspan=2;
				}
			}

			// Only an explicitly set colspan of 1 can reach this check with a label, since the
			// defaults above already give 2.
			if (labelValue!=null && colspan <= 1) {
				throw new JspException("标签【" + name + "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【" + colspan + "】,请检查!");
			}

			// Hidden fields take no columns; this runs after the label check, so a hidden field
			// with a label and colspan 1 still fails above.
			if(hidden == true)
			{
				colspan=0;
			}

			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
			{
			  labelValue = LabelValueUtil.getLabelValue(labelValue);
			}

			return EVAL_BODY_INCLUDE;

		} catch(Exception ex){
			JspExceptionHandler.HandleJspException(pageContext,ex);
			throw new JspException(ex);
		}
	}

	public int doEndTag() throws JspException{
		try	{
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

			// A parent that is not an STagI causes a ClassCastException, which the catch below
			// wraps in a JspException.
			STagI parent=(STagI)this.getParent();
			if(parent==null)
			{
				throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
			}

			//如果form里配置了widthScale
			if(parent instanceof FormTag && labelValue != null)
			{
				if(!hidden) //如果不是隐藏域
				{
				  String parentWidthScale = ((FormTag)parent).getWidthScale();
					// widthScale is expected as "label:content"; a missing colon or non-integer
					// part throws and is reported through the catch below.
					int parentLabelScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[0]));
					int parentContentScale = Integer.parseInt(StringUtil.trim(parentWidthScale.split(":")[1]));
					// The content part is widened so that label plus content spans colspan
					// half-columns of the form, and both parts are doubled to stay integers. With
					// form "1:2" and colspan 4: (1+2)*4/2.0 - 1 = 5, giving "2:10"; colspan 2
					// gives "2:4".
					double contentScale = ((parentLabelScale+parentContentScale)*colspan/2.0) - parentLabelScale;
					impl.setWidthScale(parentLabelScale*2+":"+(int)(contentScale*2.0));
				}
				else //隐藏域用form的scale
				{
					impl.setWidthScale(((FormTag)parent).getWidthScale());
				}
				impl.setFormWidthScale(((FormTag)parent).getWidthScale());
			}
			else
			{
				// Outside a FormTag, or when there is no label, a fixed "1:2" scale is used.
				impl.setWidthScale("1:2");
			}

			// The impl must be added and tagged before release, because release nulls the impl
			// field and every attribute copied above.
			parent.addChild(impl);
			impl.attachBizSceneTagInfo(this);
			this.release();
			return super.doEndTag();
		}catch(Exception ex){
			JspExceptionHandler.HandleJspException(pageContext,ex);
			throw new JspException(ex);
		}
	}

	/**
	 * Returns an empty map when either cascade attribute is blank or the request attribute is
	 * absent. Each entry of the DataObject must hold a LinkedHashMap, or null; a null sub-map is
	 * stored as is, and any other type fails the cast.
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException
	{
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		if(cascadeDependOnTagName == null || cascadeDependOnTagName.equals("")
				|| cascadeDataSource == null || cascadeDataSource.equals(""))
		{
			
		}
		else
		{
			DataObject   cascadeDO = (DataObject)pageContext.getRequest().getAttribute(cascadeDataSource);
			if(cascadeDO == null)
				return cascadeCodeMap;
			Iterator     cascadeKeys = cascadeDO.keySet().iterator();
			while(cascadeKeys.hasNext()){
				String        curCascadeKey = (String)cascadeKeys.next();
				LinkedHashMap subCodeMap = (LinkedHashMap)cascadeDO.get(curCascadeKey);
				if(subCodeMap !=null && subCodeMap.size()>FormConstants.DROPDOWN_ITEM_MAX_NUMS)
				{
				     throw new AppException("级联下拉框【"+name+"】选项个数超过100条，请检查！");
				}
				cascadeCodeMap.put(curCascadeKey, subCodeMap);
			}
		}
		return cascadeCodeMap;
	}

	/**
	 * Resets every attribute to its declared default, including invalideMessage, which doEndTag
	 * never passes on.
	 */
	public void release(){
		super.release();
		border = true;
		impl=null;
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
		width= 0 ;
		title = null;
		colspan = 0;
		nextTagFollowed = false;
		name = null;
		invalideMessage = null;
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
	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap) {
		this.cascadeCodeMap = cascadeCodeMap;
	}

    /**通过所给的Code返回对应的数据组*/
	private LinkedHashMap getDataSourceByCode()
	{
	    LinkedHashMap listRe = new LinkedHashMap();
		LinkedHashMap list = (LinkedHashMap)ApplicationUtil.getCode(code);
		//按prefix中逗号分隔的前缀过滤代码项
		if(prefix!=null && !("").equalsIgnoreCase(prefix))
		{
			String[] prefixs= prefix.split(",");
			listRe = new LinkedHashMap();
			if(list != null)
			{
				listRe = new LinkedHashMap();
				Iterator<String> itKey = list.keySet().iterator();
				Iterator<String> itValue = list.values().iterator();
				while(itKey.hasNext())
				{
					String key = itKey.next();
					Object obj = itValue.next();
					for(int i = 0;i<prefixs.length;i++)
					{
						if(key.startsWith(prefixs[i]))
						{
							listRe.put(key, obj);
						}
					}
				}
		}
		}
		else
		{
			listRe = list;
		}
		return listRe;
	}

	/**
	 * 通过所给的页面上的DSCode返回对应的数据组
	 */
	private LinkedHashMap getDataSourceByDsCode()throws JspException{
		LinkedHashMap mapReturn;
		// findAttribute searches page, request, session and application scope in that order; a
		// missing DataStore yields null rather than an error.
		DataStore ds=(DataStore)pageContext.findAttribute(dsCode);
		if(ds==null)
			mapReturn=null;
		else
		{
			mapReturn = new LinkedHashMap();
			int i = 0;
			try
			{
				for( ; i < ds.size(); i++)
				{
					DataObject para=ds.get(i);
					Object srcValue = para.get("value");
					Object srcContent = para.get("content");
					String srcValueText = "", srcContentText = "";
					// A null or non-numeric, non-string value fails every instanceof test and
					// aborts the whole tag.
					if(!(srcValue instanceof Integer)
							&& !(srcValue instanceof Double)
							&& !(srcValue instanceof Long)
							&& !(srcValue instanceof BigDecimal)
							&& !(srcValue instanceof String)    )
							throw new JspException("标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
					else
						srcValueText = srcValue.toString();
					if(!(srcContent instanceof Integer)
							&& !(srcContent instanceof Double)
							&& !(srcContent instanceof Long)
							&& !(srcContent instanceof BigDecimal)
							&& !(srcContent instanceof String)    )
							throw new JspException("标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
					else
						srcContentText = srcContent.toString();
					// Rows with the same value text overwrite the earlier content while keeping
					// the first row's position in the order.
					mapReturn.put(srcValueText,srcContentText);
				}
			}catch(AppException e){
				JspExceptionHandler.HandleJspException(pageContext,e);
				throw new JspException("标签在从后台取数据时出现异常"+e.getClientDesc());
			}catch(Exception e)
			{
				JspExceptionHandler.HandleJspException(pageContext,e);
				throw new JspException("关闭数据库连接时出现异常"+e.getMessage());
			}

		}
		return mapReturn;
	}

	/**
	 * 通过所给的页面上的arrayCode获取下拉框参数
	 */
	private LinkedHashMap getDataSourceByArrayCode()throws JspException{
		LinkedHashMap mapReturn;
		mapReturn = new LinkedHashMap();
		// The expected format is "v1:label1,v2:label2"; for example "1:Yes,0:No" gives {1=Yes,
		// 0=No}. An item without a colon is skipped, and any text after a second
		// colon is dropped.
		String[] dataSource = arrayCode.split(",");
		if(dataSource == null)
		{
			mapReturn = null;
		}
		else
		{
			for(int i = 0;i < dataSource.length;i++)
			{
				// The -1 limit keeps trailing empty strings, so "1:" maps 1 to an empty label
				// instead of being skipped.
				String[] data = dataSource[i].split(":", -1);
				if (data.length > 1) {
					// A repeated value replaces the earlier label but keeps its original position.
					mapReturn.put(data[0], data[1]);
				}
			}
		}
		return mapReturn;
	}

	public void setCode(String code)
	{this.code = code;}
	public void setDsCode(String dsCode)
	{this.dsCode = dsCode;}
	public void setPrefix(String prefix)
	{this.prefix = prefix;}
	public void setArrayCode(String arrayCode) { this.arrayCode = arrayCode; }

	public void setOnclick(String onclick)
	{this.onclick = onclick;}
	public void setOnkeydown(String onkeydown)
	{this.onkeydown = onkeydown;}
	public void setOnchange(String onchange)
	{this.onchange = onchange;}
	public void setOnblur(String onblur)
	{this.onblur = onblur;}
	public void setOnfocus(String onfocus)
	{this.onfocus = onfocus;}
	public void setOndblclick(String ondblclick)
	{this.ondblclick = ondblclick;}
	public void setValue(String value)
	{this.value = value;}
	public void setLabelValue(String labelValue)
	{this.labelValue = labelValue;}
	public void setHidden(boolean hidden)
	{this.hidden = hidden;}
	public void setRequired(boolean required)
	{this.required = required;}
	public void setReadonly(boolean readonly)
	{this.readonly = readonly;}
	public void setAlign(String align)
	{this.align = align;}
	public void setFontColor(String fontColor)
	{this.fontColor = fontColor;}
	public void setBold(boolean bold)
	{this.bold = bold;}
	public void setBackgroundColor(String backgroundColor)
	{this.backgroundColor = backgroundColor;}
	public void setUnderline(boolean underline)
	{this.underline = underline;}
	public void setOblique(boolean oblique)
	{this.oblique = oblique;}
	public void setCodeMap(LinkedHashMap codeMap) {this.codeMap = codeMap;}
	public void setWidthFixed(boolean widthFixed) { this.widthFixed = widthFixed; }
	public void setWidth(int width) { this.width = width; }
	public void setTitle(String title) { this.title = title; }
	public void setColspan(int colspan) {this.colspan = colspan;}
	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}
	public void setDomID(String domID) {this.domID = domID;}

	public void setName(String name) {this.name = name;}
	/**
	 * A dropdown takes no child components: added children are ignored, and no child list exists.
	 */
	public void addChild(SImpl impl) throws JspException{}
	public List<SImpl> getChildren() throws JspException
	{
		return null;
	}

	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}
}
