/*
 * A JSP body tag for a multi-select dropdown. In doStartTag it creates a fresh impl, builds an
 * ordered value-to-text option map and collects the cascade sub-maps. The option map comes from
 * the first non-empty source among code, dsCode and arrayCode. In doEndTag it copies every
 * attribute and both maps into that impl, hands the impl to the enclosing MUISTagI parent and
 * resets the tag. Tags nested in the body reach the same impl through addChild, so doStartTag must
 * run before any child is added, and release ends that window.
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

public class MUIMultiDropdownTag extends BodyTagSupport implements MUISTagI
{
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

	private String cascadeDependOnTagName = null;
	private String cascadeDataSource = null;
	/**
	 * Maps each key of the cascade DataObject to its own option sub-map, in the DataObject's
	 * iteration order.
	 */
	private LinkedHashMap cascadeCodeMap = null;

	private String code = null;
	private String dsCode = null;
	private String prefix = null;
	private String arrayCode = null;
	/**
	 * Option value to display text, kept in insertion order so the options render in source order.
	 */
	private LinkedHashMap codeMap = null;

	/**
	 * Created anew in each doStartTag and nulled by release, so one instance is never shared
	 * between two uses of the tag.
	 */
	private MUIMultiDropdownTagImpl impl = null;

	public int doStartTag() throws JspException
	{
		// A new UUID on every start gives each dropdown on a page its own id and replaces any
		// domID given through the setter.
		domID = "__dw_mui_mform_msingledropdown_" + StringUtil.getUUID();
		impl = new MUIMultiDropdownTagImpl();

		try
		{
			// Only one source is used, with code taking precedence over dsCode and dsCode over
			// arrayCode; when none is set, codeMap keeps whatever setCodeMap stored.
			if ((code != null) && !("".equals(code)))
			{
				codeMap = getDataSourceByCode();
			}
			else if ((dsCode != null) && !("".equals(dsCode)))
			{
				codeMap = getDataSourceByDsCode();
			}
			else if ((arrayCode != null) && !("".equals(arrayCode)))
			{
				codeMap = getDataSourceByArrayCode();
			}
			// A null map, such as the result of a dsCode with no matching attribute, skips the
			// size check.
			if ((codeMap != null) && (codeMap.size() > MUIFormConstants.DROPDOWN_ITEM_MAX_NUMS))
			{
				throw new AppException("下拉框【" + name + "】选项个数超过100条，请检查！");
			}
			// Cascade maps are collected whichever option source was chosen, and their own
			// size-check failure is caught just below.
			cascadeCodeMap = getCascadeCodeMap();
		}
		catch (Exception e)
		{
			// The handler sees the exception first; the JspException thrown afterwards carries
			// only the message text, not the cause.
			JspExceptionHandler.HandleJspException(pageContext, e);
			throw new JspException("解析标签时出现异常" + e.getMessage());
		}

		// Resolved only after data loading succeeds; a failure above leaves labelValue untouched.
		labelValue = LabelValueUtil.getLabelValue(labelValue);

		// The body must be evaluated so that nested tags can add themselves to impl.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{
		// Attribute values reach impl only here, after the body has run.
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

		// A missing enclosing tag is reported as a missing body tag, and an enclosing tag that is
		// not a MUISTagI fails on this cast.
		MUISTagI parent = (MUISTagI) getParent();
		if (parent == null)
		{
			throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
		}
		parent.addChild(impl);
		// Runs after addChild so the parent already holds impl when the tag's own reference is
		// cleared, and a reused tag instance starts with default values.
		this.release();
		return super.doEndTag();
	}

	public void release()
	{
		super.release();

		this.name = null;
		this.domID = null;
		this.labelValue = null;
		this.value = null;
		this.hidden = false;
		this.required = false;
		this.readonly = false;
		this.invalidMessage = null;
		this.backgroundColor = null;
		this.placeholder = null;

		this.onchange = null;

		this.cascadeDependOnTagName = null;
		this.cascadeDataSource = null;
		this.cascadeCodeMap = null;

		this.code = null;
		this.dsCode = null;
		this.prefix = null;
		this.arrayCode = null;
		this.codeMap = null;

		this.impl = null;
	}

	/**
	 * Keeps only the code-table entries whose key starts with one of the comma-separated prefixes.
	 * For example, prefix "01,02" over keys 0101, 0201 and 0301 keeps 0101 and 0201 in their
	 * original order. A key matching two prefixes is put twice, which leaves one entry. With no
	 * prefix, the looked-up map itself is returned, null included.
	 */
	private LinkedHashMap getDataSourceByCode()
	{
		LinkedHashMap listRe = new LinkedHashMap();
		LinkedHashMap list = (LinkedHashMap) ApplicationUtil.getCode(code);
		if ((prefix != null) && !("".equalsIgnoreCase(prefix)))
		{
			String[] prefixs = prefix.split(",");
			listRe = new LinkedHashMap();
			if (list != null)
			{
				listRe = new LinkedHashMap();
				// Walking keys and values side by side works because a LinkedHashMap iterates both
				// in the same insertion order.
				Iterator itKey = list.keySet().iterator();
				Iterator itValue = list.values().iterator();
				while (itKey.hasNext())
				{
					String key = (String) itKey.next();
					Object obj = itValue.next();
					for (int i = 0; i < prefixs.length; i++)
					{
						if (key.startsWith(prefixs[i]))
						{
							listRe.put(key, obj);
						}
					}
				}
			}
			else
			{
				listRe = new LinkedHashMap();
			}
		}
		else
		{
			listRe = list;
		}
		return listRe;
	}

	private LinkedHashMap getDataSourceByDsCode() throws JspException
	{
		// findAttribute searches the page, request, session and application scopes in that order.
		DataStore ds = (DataStore) pageContext.findAttribute(dsCode);
		LinkedHashMap mapReturn;
		if (ds == null)
		{
			mapReturn = null;
		}
		else
		{
			mapReturn = new LinkedHashMap();
			try
			{
				for (int i = 0; i < ds.size(); i++)
				{
					// Each row's "value" column becomes the key and its "content" column the text;
					// a repeated value keeps its first position but takes the last content.
					mapReturn.put(ds.getString(i, "value"),
							ds.getString(i, "content"));
				}
			}
			catch (AppException e)
			{
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("标签在从后台取数据时出现异常" + e.getClientDesc());
			}
			catch (Exception e)
			{
				JspExceptionHandler.HandleJspException(pageContext, e);
				throw new JspException("关闭数据库连接时出现异常" + e.getMessage());
			}
		}
		return mapReturn;
	}

	/**
	 * Reads a comma-separated list of key:text pairs; "1:Yes,0:No" gives {1=Yes, 0=No}. With the
	 * -1 limit, "a:" maps a to an empty text, and "a:b:c" maps a to b.
	 */
	private LinkedHashMap getDataSourceByArrayCode() throws JspException
	{
		LinkedHashMap mapReturn = new LinkedHashMap();
		String[] dataSource = arrayCode.split(",");
		if (dataSource == null)
		{
			mapReturn = null;
		}
		else
		{
			for (int i = 0; i < dataSource.length; i++)
			{
				String[] data = dataSource[i].split(":", -1);
				// An item without ':' is skipped.
				if (data.length > 1) {
					mapReturn.put(data[0], data[1]);
				}
			}
		}
		return mapReturn;
	}

	/**
	 * @return LinkedHashMap
	 * @throws AppException
	 */
	private LinkedHashMap getCascadeCodeMap() throws AppException
	{
		LinkedHashMap cascadeCodeMap = new LinkedHashMap();
		// Both cascade attributes must be non-empty, or the result is an empty map, never null.
		if ((this.cascadeDependOnTagName != null)
				&& !this.cascadeDependOnTagName.equals("")
				&& (this.cascadeDataSource != null)
				&& !this.cascadeDataSource.equals(""))
		{
			// Looks only in request scope, unlike the dsCode lookup.
			DataObject cascadeDO = (DataObject) pageContext.getRequest()
					.getAttribute(cascadeDataSource);
			if (cascadeDO == null)
			{
				return cascadeCodeMap;
			}
			Iterator cascadeKeys = cascadeDO.keySet().iterator();
			while (cascadeKeys.hasNext())
			{
				String curCascadeKey = (String) cascadeKeys.next();
				// Every value must be a LinkedHashMap or the cast fails; a null value is stored as
				// null.
				LinkedHashMap subCodeMap = (LinkedHashMap) cascadeDO
						.get(curCascadeKey);
				if ((subCodeMap != null) && (subCodeMap.size() > MUIFormConstants.DROPDOWN_ITEM_MAX_NUMS))
				{
					throw new AppException("级联下拉框【" + name + "】选项个数超过100条，请检查！");
				}
				cascadeCodeMap.put(curCascadeKey, subCodeMap);
			}
		}
		return cascadeCodeMap;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}

	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setLabelValue(String labelValue)
	{
		this.labelValue = labelValue;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public void setCascadeDependOnTagName(String cascadeDependOnTagName)
	{
		this.cascadeDependOnTagName = cascadeDependOnTagName;
	}

	public void setCascadeDataSource(String cascadeDataSource)
	{
		this.cascadeDataSource = cascadeDataSource;
	}

	public void setCascadeCodeMap(LinkedHashMap cascadeCodeMap)
	{
		this.cascadeCodeMap = cascadeCodeMap;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setDsCode(String dsCode)
	{
		this.dsCode = dsCode;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setArrayCode(String arrayCode)
	{
		this.arrayCode = arrayCode;
	}

	public void setCodeMap(LinkedHashMap codeMap)
	{
		this.codeMap = codeMap;
	}

	/**
	 * Delegates to impl, so a child may only be added between doStartTag and release.
	 */
	public void addChild(MUISImpl impl) throws JspException
	{
		this.impl.addChild(impl);
	}

	public List<MUISImpl> getChildren() throws JspException
	{
		return this.impl.getChildren();
	}

}
