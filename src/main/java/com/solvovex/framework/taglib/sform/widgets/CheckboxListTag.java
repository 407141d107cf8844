/*
 * JSP tag handler for a checkbox list. `doStartTag` resolves the option map from one of three
 * sources, fills in a default colspan and checks it against the label, then returns
 * `EVAL_BODY_INCLUDE`. `doEndTag` copies every attribute into a fresh `CheckboxListTagImpl`,
 * derives its width scale from an enclosing `FormTag`, and registers it with the parent tag. It
 * then calls `release` so the handler instance starts from defaults if the container reuses it.
 * `doStartTag` must run before `doEndTag`, because the latter relies on the `impl` and `codeMap`
 * built there.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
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

public class CheckboxListTag extends BodyTagSupport implements STagI {

	private static final long serialVersionUID = 1L;
	@BizSceneTagAttr
	private String invalideMessage;
	@BizSceneTagAttr
	private int countPerRow = 3;

	private CheckboxListTagImpl impl = null;

	@BizSceneTagAttr
	private String code = null;
	@BizSceneTagAttr
	private String dsCode = null;
	@BizSceneTagAttr
	private String prefix = null;
	@BizSceneTagAttr
	private String arrayCode = null;

	@BizSceneTagAttr
	private String onclick = null;
	@BizSceneTagAttr
	private String onkeydown = null;
	@BizSceneTagAttr
	private String onchange = null;
	@BizSceneTagAttr
	private String onblur = null;
	@BizSceneTagAttr
	private String onfocus = null;
	@BizSceneTagAttr
	private String ondblclick = null;
	@BizSceneTagAttr
	private String value = null;
	@BizSceneTagAttr
	private String labelValue = null;

	@BizSceneTagAttr
	private String fontColor = null;
	@BizSceneTagAttr
	private String backgroundColor = null;

	@BizSceneTagAttr
	private boolean hidden = false;
	@BizSceneTagAttr
	private boolean required = false;
	@BizSceneTagAttr
	private boolean readonly = false;

	@BizSceneTagAttr
	private boolean bold = false;
	@BizSceneTagAttr
	private boolean underline = false;
	@BizSceneTagAttr
	private boolean oblique = false;

	// 储存从后台或者其他方式得到的类型编码列表
	private LinkedHashMap codeMap = null;

	@BizSceneTagAttr
	private boolean widthFixed = false;
	@BizSceneTagAttr
	private int width = 0;
	@BizSceneTagAttr
	private String title = null;
	@BizSceneTagAttr
	private int colspan = 0;
	@BizSceneTagAttr
	private boolean nextTagFollowed = false;
	@BizSceneTagAttr
	private String name = null;
	private String domID = null;

	@BizSceneTagAttr
	private boolean showSelectAll = false;

	public int doStartTag() throws JspException {

		// A new UUID on each start tag gives every list on the page its own DOM id.
		domID = "__dw_sform_checkboxlist_" + StringUtil.getUUID();

		impl = new CheckboxListTagImpl();
		try {
			// Only the first non-null source is used: `code` wins over `dsCode`, which wins over
			// `arrayCode`.
			if (code != null) {
				codeMap = getDataSourceByCode();
			} else if (dsCode != null) {
				codeMap = this.getDataSourceByDsCode();
			} else if (arrayCode != null) {
				codeMap = this.getDataSourceByArrayCode();
			}
		} catch (Exception e) {
			// The error is passed to the page-level handler first, then rethrown carrying only the
			// original message text.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}

		// Under the ext theme the label is run through `LabelValueUtil` before the colspan checks.
		// Under the default theme this happens after them, and other themes keep the label as
		// given.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		// A label occupies its own grid column, so the default is 1 column without a label and 2
		// with one.
		if (colspan <= 0) {
			if (labelValue == null) {
				// 容器中没有label属性
				colspan = 1;
			} else {
				colspan = 2;
			}
		}
		// An explicit colspan of 1 or less leaves no column for the content next to a label, so it
		// is rejected.
		if (labelValue != null && colspan <= 1) {
			throw new JspException("标签【" + name
					+ "】配置了labelValue时，colspan属性必须大于1，当前colspan值为【"
					+ colspan + "】,请检查!");
		}
		// Applied after validation so that a hidden list passes the label check yet occupies no
		// grid columns.
		if (hidden) {
			colspan = 0;
		}
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			labelValue = LabelValueUtil.getLabelValue(labelValue);
		}
		return EVAL_BODY_INCLUDE;
	}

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
		impl.setInvalideMessage(invalideMessage);
		impl.setShowSelectAll(showSelectAll);
		// The parent must be an `STagI`; a tag used with no enclosing tag at all is rejected
		// below.
		STagI parent = (STagI) getParent();

		if (parent == null) {
			throw new JspException(
					"JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		// 设置widthScale
		if (parent instanceof FormTag && labelValue != null) {
			// The parent scale must be "label:content" integers, or parsing fails. Worked example:
			// parent "1:2" and colspan 4 give contentScale = (1+2)*4/2 - 1 = 5, so the result is
			// "2:10". With colspan 2 the result is "2:4", which is the parent's ratio doubled.
			if (!hidden) {
				String parentWidthScale = ((FormTag) parent).getWidthScale();
				int parentLabelScale = Integer.parseInt(StringUtil
						.trim(parentWidthScale.split(":")[0]));
				int parentContentScale = Integer.parseInt(StringUtil
						.trim(parentWidthScale.split(":")[1]));
				double contentScale = (parentLabelScale + parentContentScale)
						* colspan / 2d - parentLabelScale;
				impl.setWidthScale(parentLabelScale * 2 + ":"
						+ (int) (contentScale * 2));
			} else {
				// A hidden list keeps the form's ratio unchanged, since its colspan has been
				// forced to 0.
				impl.setWidthScale(((FormTag) parent).getWidthScale());
			}
			impl.setFormWidthScale(((FormTag) parent).getWidthScale());
		} else {
			// Without a form parent or a label, a fixed "1:2" is used and the form width scale is
			// never set.
			impl.setWidthScale("1:2");
		}

		parent.addChild(impl);

		// Runs while the fields still hold the attribute values, because `release` clears them on
		// the next line.
		impl.attachBizSceneTagInfo(this);

		// `impl` has already been handed to the parent, so nulling the field here does not affect
		// the registered element.
		this.release();
		return super.doEndTag();
	}

	@Override
	public void release() {
		super.release();
		countPerRow = 3;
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
		// 储存从后台或者其他方式得到的类型编码列表
		codeMap = null;
		widthFixed = false;
		width = 0;
		title = null;
		colspan = 0;
		nextTagFollowed = false;
		name = null;
		domID = null;
		showSelectAll = false;
		invalideMessage = null;
	}

	public void setCountPerRow(int countPerRow) {
		this.countPerRow = countPerRow;
	}

	/**
	 * With no prefix, the application's code map is returned as is, possibly null. Otherwise
	 * `prefix` is a comma list, and an entry is kept when its key starts with any listed prefix.
	 * For example, "1,2" keeps keys "10" and "21" and drops "30". With a prefix and no such code,
	 * the result is an empty map.
	 */
	private LinkedHashMap getDataSourceByCode() {
		LinkedHashMap listRe = new LinkedHashMap();
		LinkedHashMap list = (LinkedHashMap) ApplicationUtil.getCode(code);
		if (prefix == null || "".equalsIgnoreCase(prefix)) {// 没有prefix属性
			listRe = list;
		} else {
			String[] prefixs = prefix.split(",");
			listRe = new LinkedHashMap();
			// 比较字符串的前缀
			if (list != null) {
				listRe = new LinkedHashMap();
				// The two iterators advance together. This relies on a `LinkedHashMap` returning
				// its keys and values in the same insertion order.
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
			}
		}
		return listRe;
	}

	private LinkedHashMap getDataSourceByDsCode() throws JspException {
		// `findAttribute` searches the page, request, session and application scopes in turn.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		LinkedHashMap mapReturn = null;
		if (ds == null) {
			mapReturn = null;
		} else {
			mapReturn = new LinkedHashMap();
			try {
				for (int i = 0; i < ds.size(); i++) {
					DataObject para = ds.get(i);
					Object srcValue = para.get("value");
					Object srcContent = para.get("content");
					// Both columns must be an `Integer`, `Double`, `Long`, `BigDecimal` or
					// `String`; `toString` then gives the map text. The `JspException` thrown here
					// is caught by the generic catch below and rewrapped with that catch's
					// message.
					if (!((srcValue instanceof Integer)
							|| (srcValue instanceof Double)
							|| (srcValue instanceof Long)
							|| (srcValue instanceof BigDecimal) || (srcValue instanceof String))) {
						throw new JspException(
								"标签在从后台取数据时出现异常:dsCode中列【value】对应的数据类型不是number或者string，请检查！");
					}
					String srcValueText = srcValue.toString();
					if (!((srcContent instanceof Integer)
							|| (srcContent instanceof Double)
							|| (srcContent instanceof Long)
							|| (srcContent instanceof BigDecimal) || (srcContent instanceof String))) {
						throw new JspException(
								"标签在从后台取数据时出现异常:dsCode中列【content】对应的数据类型不是number或者string，请检查！");
					}
					String srcContentText = srcContent.toString();
					// A repeated value keeps its first position, and the later content replaces
					// the earlier one.
					mapReturn.put(srcValueText, srcContentText);
				}
			} catch (AppException e) {
				JspExceptionHandler.HandleJspException(this.pageContext, e);
				throw new JspException("标签在从后台取数据时出现异常"
						+ e.getClientDesc());
			} catch (Exception e) {
				JspExceptionHandler.HandleJspException(this.pageContext, e);
				throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
			}
		}
		return mapReturn;
	}

	private LinkedHashMap getDataSourceByArrayCode() throws JspException {
		LinkedHashMap mapReturn = new LinkedHashMap();
		// The format is "value:content,value:content", and an entry without a colon is skipped. A repeated
		// value replaces the content but keeps its first position.
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null) {
			mapReturn = null;
		} else {
			for (int i = 0; i < dataSource.length; i++) {
				// The limit of -1 keeps trailing empty parts, so "a:" maps "a" to an empty string.
				// For "a:b:c" only "b" is kept as the content.
				String[] data = dataSource[i].split(":", -1);
				if (data.length > 1) {
					String value = data[0];
					String content = data[1];
					mapReturn.put(value, content);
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

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShowSelectAll() {
		return showSelectAll;
	}

	public void setShowSelectAll(boolean showSelectAll) {
		this.showSelectAll = showSelectAll;
	}

	/**
	 * A checkbox list accepts no nested elements: added children are ignored and `getChildren`
	 * reports null.
	 */
	public void addChild(SImpl impl) throws JspException {
	}

	public List<SImpl> getChildren() throws JspException {
		return null;
	}

	public void setInvalideMessage(String invalideMessage) {
		this.invalideMessage = invalideMessage;
	}

}
