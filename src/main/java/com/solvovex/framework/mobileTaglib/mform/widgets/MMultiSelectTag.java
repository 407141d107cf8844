/*
 * Builds a multi-row checkbox widget from tag attributes and hands the result to the enclosing
 * tag. The container calls the setters first. doStartTag then creates the impl and a fresh domID,
 * resolves one option map, builds the cascade option maps from a request attribute and fixes
 * colspan. doEndTag copies every field onto the impl and adds it to the parent, which must
 * implement MTagI. It then calls release itself, so a pooled instance starts each use from the
 * declared defaults.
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

/**
 * 与备选数据联动的多行复选框
 */
public class MMultiSelectTag extends BodyTagSupport implements MTagI {
	private static final long serialVersionUID = 1L;

	private boolean border = true; //是否显示边框，有默认值，默认为true	

	/**
	 * Created anew in each doStartTag, filled and passed to the parent in doEndTag, then set to
	 * null by release.
	 */
	private MMultiSelectTagImpl impl = null; //标签逻辑实现对象
	/**
	 * Always regenerated in doStartTag, so a value given through setDomID is overwritten before it
	 * is used.
	 */
	private String domID = null;
	/**
	 * Cascade maps are built only when this field and cascadeDataSource are both non-null and
	 * non-empty.
	 */
	private String cascadeDependOnTagName = null;
	private String cascadeDataSource = null; //级联数据源在request中的属性名
	private LinkedHashMap cascadeCodeMap = null; //级联代码列表，key/value形式，由cascadeDataSource属性解析而得

	private String code = null; //标签数据源，从备选数据源获取
	private String dsCode = null; //标签数据源，从上下文DataStore中取
	private String prefix = null;//标签数据源，从备选数据源获取指定开头的键值对，当code时生效
	private String arrayCode = null; //标签数据源，格式为key:value，多项以逗号分隔
	private String onclick = null;//标准HTML属性
	private String onkeydown = null;//标准HTML属性
	private String onchange = null;//标准HTML属性
	private String onblur = null;//标准HTML属性

	private String onfocus = null;//标准HTML属性
	private String ondblclick = null;//标准HTML属性
	private String value = null;//标准HTML属性
	private String labelValue = null;//标签显示信息
	private String invalidMessage = null; //输入内容合法性检查不通过的提示信息

	private String align = null; //对齐方式，center居中|left居左|right居右
	private String fontColor = null; //字体颜色，格式为#000000
	private String backgroundColor = null; //背景颜色
	private boolean hidden = false; //隐藏标记，为true表示隐藏，false表示不隐藏
	private boolean required = false; //为true表示必输，为false表示非必输

	private boolean readonly = false; //只读标记，为true表示只读，false表示非只读
	private boolean bold = false; //是否加粗，为true表示字体加粗显示，false表示非加粗
	private boolean underline = false; //是否有下划线，为true表示有下划线，false表示无下划线
	private boolean oblique = false; //是否倾斜，为true表示字体倾斜显示，false表示非倾斜
	private LinkedHashMap codeMap = null; //非动态下拉列表的备选项，作为备选数据源标签的一部分
	private boolean widthFixed = false; //是否采取固定宽度，为true表示采取width属性指定的宽度，false表示标签将根据输入输出元素的最大标签长度自行调整

	private int width = 0; //选项标签的宽度
	private String title = null; //标签的说明，name简短，所以很多标签通过title做进一步说明，以悬浮的形式显示
	/**
	 * doStartTag forces this to 2 or 0, so a value given through setColspan never reaches the
	 * impl.
	 */
	private int colspan = 0; //网格化模式下，元素占用的列数
	private boolean nextTagFollowed = false; //下一个标签是否是同一逻辑组件的一部分，合并后显示在同一行中
	private String name = null; //元素的名称，作为name属性标准HTML属性、id属性和提交的属性

	public MMultiSelectTag() {
		super();
	}

	public int doStartTag() throws JspException {
		try {
			this.impl = new MMultiSelectTagImpl();
			// The UUID suffix gives each use of the tag its own element id, even when one page
			// holds several multi-selects.
			domID = "__dw_mform_mmultiselect_" + StringUtil.getUUID();

			try {
				// When none of code, dsCode or arrayCode is set, codeMap keeps whatever setCodeMap
				// supplied, or null.
				if (code != null) {
					//多个数据源同时定义时，按code、dsCode、arrayCode的顺序取第一个
					codeMap = getDataSourceByCode();
				} else if (dsCode != null) {
					codeMap = getDataSourceByDsCode();
				} else if (arrayCode != null) {
					codeMap = getDataSourceByArrayCode();
				}
			} catch (Exception e) {
				// The error is first passed to the page's exception handler and then rethrown, and
				// the outer catch wraps it a second time as "doStartTag".
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("解析标签时出现异常" + e.getMessage());
			}

			//开始处理级联后的相关信息
			cascadeCodeMap = getCascadeCodeMap();

			// Two columns hold the label cell and the content cell, and a hidden widget takes no
			// grid space at all.
			this.colspan = 2;
			if (this.hidden) { //如果为隐藏属性则占据列数变为0
				this.colspan = 0;
			}
			labelValue = LabelValueUtil.getLabelValue(labelValue);
			// The tag body is written straight to the page output without being buffered.
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			throw new JspException("doStartTag", e);
		}

	}

	/**
	 * Returns an empty map rather than null when cascading is not configured or the request
	 * attribute is absent. It throws AppException as soon as any sub-map has more entries than
	 * MFormConstants.DROPDOWN_ITEM_MAX_NUMS, and null sub-maps are stored as null.
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException {
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		if (cascadeDependOnTagName != null && !cascadeDependOnTagName.equals("") && cascadeDataSource != null
				&& !cascadeDataSource.equals("")) {
			DataObject cascadeDO = (DataObject) pageContext.getRequest().getAttribute(cascadeDataSource);
			if (cascadeDO == null) {
				return cascadeCodeMap;
			}
			Iterator cascadeKeys = cascadeDO.keySet().iterator();
			while (cascadeKeys.hasNext()) {
				String curCascadeKey = (String) cascadeKeys.next();
				// Each value of the DataObject must be a LinkedHashMap; any other type fails this
				// cast with ClassCastException.
				LinkedHashMap subCodeMap = (LinkedHashMap) cascadeDO.get(curCascadeKey);
				if (subCodeMap != null && subCodeMap.size() > MFormConstants.DROPDOWN_ITEM_MAX_NUMS) {
					throw new AppException("级联下拉框【" + name + "】选项个数超过100条，请检查！");
				}
				cascadeCodeMap.put(curCascadeKey, subCodeMap);
			}
		}
		return cascadeCodeMap;
	}

	public int doEndTag() throws JspException {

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
		//将实现类对象放到树中
		MTagI parent = (MTagI) this.getParent();
		if (parent == null) {
			throw new javax.servlet.jsp.JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);

		// Resetting here, rather than waiting for the container's release, clears the attributes
		// before the instance can be reused.
		release();
		return super.doEndTag();
	}

	/**
	 * Restores every field to its declared default; border goes back to true and all the others to
	 * null, false or 0.
	 */
	public void release() {
		super.release();
		this.impl = null;
		border = true;
		invalidMessage = null;

		domID = null;
		cascadeDependOnTagName = null;
		cascadeDataSource = null;
		cascadeCodeMap = null;

		code = null; //标签数据源，从备选数据源获取
		dsCode = null; //标签数据源，从上下文DataStore中取
		prefix = null;//标签数据源，从备选数据源获取指定开头的键值对，当code时生效
		arrayCode = null; //标签数据源，格式为key:value，多项以逗号分隔
		onclick = null;//标准HTML属性
		onkeydown = null;//标准HTML属性
		onchange = null;//标准HTML属性
		onblur = null;//标准HTML属性

		onfocus = null;//标准HTML属性
		ondblclick = null;//标准HTML属性
		value = null;//标准HTML属性
		labelValue = null;//标签显示信息
		align = null; //对齐方式，center居中|left居左|right居右
		fontColor = null; //字体颜色，格式为#000000
		backgroundColor = null; //背景颜色
		hidden = false; //隐藏标记，为true表示隐藏，false表示不隐藏
		required = false; //为true表示必输，为false表示非必输

		readonly = false; //只读标记，为true表示只读，false表示非只读
		bold = false; //是否加粗，为true表示字体加粗显示，false表示非加粗
		underline = false; //是否有下划线，为true表示有下划线，false表示无下划线
		oblique = false; //是否倾斜，为true表示字体倾斜显示，false表示非倾斜
		codeMap = null; //非动态下拉列表的备选项，作为备选数据源标签的一部分
		widthFixed = false; //是否采取固定宽度，为true表示采取width属性指定的宽度，false表示标签将根据输入输出元素的最大标签长度自行调整

		width = 0; //选项标签的宽度
		title = null; //标签的说明，name简短，所以很多标签通过title做进一步说明，以悬浮的形式显示
		colspan = 0; //网格化模式下，元素占用的列数
		nextTagFollowed = false; //下一个标签是否是同一逻辑组件的一部分，合并后显示在同一行中
		name = null; //元素的名称，作为name属性标准HTML属性、id属性和提交的属性
	}

	/**
	 * 设置标签显示的边框
	 * @param border 如果为true则显示边框，否则不显示
	 */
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

	/**
	 * Without a prefix, the map returned by ApplicationUtil.getCode is handed back as is, and may
	 * be null. With a prefix, entries are kept in their original order when the key starts with
	 * any comma-separated prefix. For example, prefix "01,02" keeps "0101" and "0205" and drops
	 * "0301". An empty segment such as in ",01" matches every key.
	 */
	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap listRe = new LinkedHashMap();

		LinkedHashMap list = (LinkedHashMap) ApplicationUtil.getCode(code);

		if (prefix != null && !"".equalsIgnoreCase(prefix)) {
			String[] prefixs = prefix.split(",");
			listRe = new LinkedHashMap();
			// If the code lookup finds nothing, the prefix branch yields an empty map instead of
			// null.
			if (list != null) {
				listRe = new LinkedHashMap();
				Iterator itKey = list.keySet().iterator();
				// A LinkedHashMap walks keySet and values in the same insertion order, so
				// advancing both iterators together keeps each key paired with its own value.
				Iterator itValue = list.values().iterator();

				while (itKey.hasNext()) {
					String key = (String) itKey.next();
					Object obj = itValue.next();
					for (int i = 0; i < prefixs.length; i++) {
						// A key matching several prefixes is put again under the same key, so it
						// appears only once in the result.
						if (key.startsWith(prefixs[i])) {
							listRe.put(key, obj);
						}
					}
				}
			}
		} else {
			listRe = list;
		}

		return listRe;
	}

	/**
	 * 根据DataStore得到备选项
	 * @return 生成的备选项列表
	 */
	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		LinkedHashMap mapReturn = null;
		// findAttribute searches the page, request, session and application scopes in that order;
		// no match returns null, so no options are set.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		if (ds == null) {
			mapReturn = null;
		} else {
			mapReturn = new LinkedHashMap();

			try {
				for (int i = 0; i < ds.size(); i++) {
					// Each row's "value" column becomes the key and its "content" column the
					// label. A repeated value replaces the earlier label but keeps the earlier
					// position.
					mapReturn.put(ds.getString(i, "value"), ds.getString(i, "content"));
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

	private LinkedHashMap getDataSourceByArrayCode() throws JspException {
		LinkedHashMap mapReturn = new LinkedHashMap();
		// Items are "key:value" pairs separated by commas, so "1:Yes,0:No" gives {1=Yes, 0=No}.
		// An item without a colon is skipped, and anything after a second colon is dropped.
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null) {
			mapReturn = null;
		} else {
			for (int i = 0; i < dataSource.length; i++) {
				// The -1 limit keeps trailing empty strings, so "3:" yields key "3" with an empty
				// label instead of being skipped.
				String[] data = dataSource[i].split(":", -1);
				if (data.length > 1) {
					mapReturn.put(data[0], data[1]);
				}
			}
		}

		return mapReturn;
	}

	/**
	 * This tag accepts no nested widgets, so children are ignored and getChildren reports null.
	 */
	public void addChild(MImpl impl) throws JspException {
	}

	public List<MImpl> getChildren() throws JspException {
		return null;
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

	/**
	 * 设置标签的onblur事件处理函数
	 * @param onblur JS函数名称，该函数自行定义，MFORM本身不提供
	 */
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	/**
	 * 设置标签的值
	 * @param value 标签的值
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 设置标签的标签显示信息
	 * @param labelValue 代表标签显示信息的字符串
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	/**
	 * 设置是否为隐藏元素
	 * @param hidden 如果为true则以隐藏形式显示，否则正常显示
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * 设置是否必须输入
	 * @param required 如果为true表示必须输入，否则表示非必需输入
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * 是否为只读元素
	 * @param readonly 如果为true则只读，不可操作
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * 设置标签内容的对齐方式
	 * @param align 对齐方式，只能为"left"（左对齐）、right（右对齐）、center（居中对齐）
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * 设置标签字体颜色
	 * @param fontColor 颜色的16进制形式，如"#FA3D72"
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * 是否将字体设置为加粗模式
	 * @param bold 如果为true则加粗
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/**
	 * 设置标签背景颜色
	 * @param backgroundColor 颜色的16进制形式，如"#FA3D72"
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 是否将字体设置为加下划线形式
	 * @param underline 如果为true则添加下划线
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * 是否将字体设置为倾斜效果
	 * @param oblique 如果为true则倾斜
	 */
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	/**
	 * 设置非动态备选项项列表
	 * @param codeMap 代表备选项的map对象，key/value分别表示value和显示内容
	 */
	public void setCodeMap(LinkedHashMap codeMap) {
		this.codeMap = codeMap;
	}

	/**
	 * 设置类标签本身的宽度，如果不配置则采取系统设定的默认值来做
	 * @param widthFixed 如果为true则采取width设定的值，否则采取系统设定的默认值来做
	 */
	public void setWidthFixed(boolean widthFixed) {
		this.widthFixed = widthFixed;
	}

	/**
	 * 设置标签本身的宽度，如果不配置则采取系统设定的默认值来做
	 * @param width 标签的宽度
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 设置标签的HTML中title属性设定
	 * @param title 提示内容详细说明，如果不写则不作为title属性输出
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置标签在网格化布局中占的列数，每个控件最少占用2列（标签列和内容列）
	 * @param colspan 整数类型，为2的倍数
	 */
	public void setColspan(int colspan) {
		// Any value set here is replaced in doStartTag by 2, or by 0 when hidden.
		this.colspan = colspan;
	}

	/**
	 * 设置在一行布局时，后面一个标签是否是当前标签的一部分（标签合并）
	 * @param nextTagFollowed
	 */
	public void setNextTagFollowed(boolean nextTagFollowed) {
		this.nextTagFollowed = nextTagFollowed;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	/**
	 * 设置标签的名称，提交到后台也以这个为key
	 * @param name 标签名称，用来作为标签的ID（HTML中）和提交属性名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置输入内容合法性检查不通过的提示信息
	 * @param invalidMessage 提示信息内容
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

}
