/*
 * Turns the attributes copied in by ButtonTag into output for one button. genHTML builds the
 * theme-specific span with the label link and an optional assist link. toJSON extends the
 * inherited button JSON with this class's fields, a parsed shortcut object, and the children's
 * HTML as a context menu. genJS wraps that JSON in an SButton constructor call followed by each
 * child's script. Shortcut strings are validated while toJSON runs, so a bad assistKey fails page
 * generation with a JspException.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagNames;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 按钮标签操作类
 * </p>
 *
 */

public class ButtonTagImpl extends AbstractButton implements FormElementImplI
{
	// 适用按钮宽度自适应模式：width不生效
	private boolean widthFixed;

	private String value;

	// 按钮协助icon
	private String assistIcon;

	// 按钮协助按钮提示信息
	private String assistTip;

	// 协助触发脚本
	private String assistJSAction;

	private String metrialForPDID;

	// 显示类型
	private int level;

	private boolean reset;

	// 是否加粗显示
	private boolean bold;

	// 标题字体颜色
	private String fontColor;

	// 按钮快捷键
	private String assistKey;

	public ButtonTagImpl()
	{
		super();
	}

	public void init() throws JspException
	{
	}

	public String genHTML() throws JspException
	{
		// The default and ext themes produce the same markup except for the span's CSS class; any
		// other theme returns an empty string.
		StringBuffer sb = new StringBuffer();
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
		{
			sb.append("<span id=\"" + domID + "\" class=\"dw-textButton\">");
			sb.append("<a name=\"" + name + "\" class='dw-textButton-text' href=\"###\"");
			// The tooltip falls back to the button's label when no title is given.
			if (this.title != null && !"".equals(this.title))
			{
				sb.append(" title=\"" + this.title + "\" ");
			}
			else
			{
				sb.append(" title=\"" + this.value + "\" ");
			}
			sb.append(" style=\" ");
			sb.append(" font-weight:" + (this.bold ? "bold" : "normal") + "; ");
			if (this.fontColor != null && !this.fontColor.equals(""))
			{
				sb.append(" color:" + this.fontColor + "; ");
			}
			sb.append("\" >");
			sb.append(this.value);
			sb.append("</a>");
			// An assist link is appended when an assist script is set, or when material support is
			// switched on and a material id is present; its disabled attribute follows the
			// button's.
			if (this.assistJSAction != null || (STagNames.PDID_MATERIAL_SUPPORTED && this.metrialForPDID != null))
			{
				sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-textButton-assistbtn\" href=\"###\" ");
				if (disabled)
				{
					sb.append(" disabled ");
				}
				if (this.assistTip != null)
				{
					sb.append(" title=\"" + this.assistTip + "\" \t\t");
				}
				sb.append(">");
				sb.append("</a>");
			}
			sb.append("</span>");
		}
		else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
		{
			// Levels 1 to 3 pick the span's CSS class; ButtonTag supplies the parent ButtonsTag's
			// level or 3.
			if (this.getLevel() == 1)
			{
				sb.append("<span id=\"" + domID + "\" class=\"dw-textButton-level1-ext\">");
			}
			else if (this.getLevel() == 2)
			{
				sb.append("<span id=\"" + domID + "\" class=\"dw-textButton-level2-ext\">");
			}
			else if (this.getLevel() == 3)
			{
				sb.append("<span id=\"" + domID + "\" class=\"dw-textButton-level3-ext\">");
			}
			sb.append("<a name=\"" + name + "\" class='dw-textButton-text' href=\"###\"");
			if (this.title != null && !"".equals(this.title))
			{
				sb.append(" title=\"" + this.title + "\" ");
			}
			else
			{
				sb.append(" title=\"" + this.value + "\" ");
			}
			sb.append(" style=\" ");
			sb.append(" font-weight:" + (this.bold ? "bold" : "normal") + "; ");
			if (this.fontColor != null && !this.fontColor.equals(""))
			{
				sb.append(" color:" + this.fontColor + "; ");
			}
			sb.append("\" >");
			sb.append(this.value);
			sb.append("</a>");
			if (this.assistJSAction != null || (STagNames.PDID_MATERIAL_SUPPORTED && this.metrialForPDID != null))
			{
				sb.append("<a name=\"assistButton\" type=\"button\" class=\"dw-textButton-assistbtn\" href=\"###\" ");
				if (disabled)
				{
					sb.append(" disabled ");
				}
				if (this.assistTip != null)
				{
					sb.append(" title=\"" + this.assistTip + "\" \t\t");
				}
				sb.append(">");
				sb.append("</a>");
			}
			sb.append("</span>");
		}
		return sb.toString();
	}

	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());

			jsonObject.put("widthFixed", this.widthFixed);
			jsonObject.put("value", this.value);
			jsonObject.put("assistJSAction", this.assistJSAction);
			jsonObject.put("assistIcon", this.assistIcon);
			jsonObject.put("assistTip", this.assistTip);
			jsonObject.put("metrialForPDID", this.metrialForPDID);
			jsonObject.put("disabled", this.disabled);

			jsonObject.put("level", this.level);

			jsonObject.put("reset", this.reset);
			jsonObject.put("bold", this.bold);
			jsonObject.put("fontColor", this.fontColor);

			jsonObject.put("assistKey", this.assistKey);

			// An empty or missing assistKey yields null, which removes the key. Otherwise the
			// shortcut JSON is passed as a string, so the client receives it as a string value,
			// not a nested object.
			jsonObject.put("assistKeyObject", getAssistKeyObjectByAssistKeyStr(assistKey));

			// Each child's HTML is concatenated into one string sent as contextmenu; with no
			// children it is the empty string.
			StringBuffer ctxMenu = new StringBuffer();
			for (int i = 0; i < this.getChildren().size(); i++)
			{
				SImpl simpl = this.getChildren().get(i);
				String html = simpl.genHTML();
				ctxMenu.append(html);
			}
			jsonObject.put("contextmenu", ctxMenu.toString());

			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
		catch (AppException e)
		{
			// An invalid assistKey reported by the shortcut parser surfaces here as a
			// JspException.
			throw new JspException(e);
		}
	}

	public String genJS() throws JspException
	{
		try
		{
			// The children list is cast to ArrayList, so getChildren must return one.
			ArrayList<SImpl> childTagList = (ArrayList<SImpl>) this.getChildren();

			StringBuffer sb = new StringBuffer();
			// The constructor call sits inside an immediately invoked function that returns the
			// new SButton, so the generated text is one expression. For example, one child with
			// script X yields (function(){ return new SButton({...},X ); }()) up to whitespace.
			sb.append("(function(){");
			sb.append("\t\treturn new SButton(");
			sb.append(this.toJSON());
			for (int i = 0; i < childTagList.size(); i++)
			{
				String tagJS = childTagList.get(i).genJS();
				// Children that generate no script are skipped, so no empty argument is emitted.
				if (tagJS == null || "".equals(tagJS))
					continue;
				sb.append("," + tagJS);
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【button:" + name + "】属性JSON数据时出错！", e);
		}
	}

	public int getItemColspan()
	{
		return 0;
	}

	public boolean getNextFollowed()
	{
		return false;
	}

	public String getName()
	{
		return this.name;
	}

	public void setValue(String str)
	{
		this.value = str;
	}

	public void setWidthFixed(boolean widthFixed)
	{
		this.widthFixed = widthFixed;
	}

	public void setAssistJSAction(String assistJSAction)
	{
		this.assistJSAction = assistJSAction;
	}

	public void setItemColspan(int colspan)
	{
	}

	public void setAssistIcon(String assistIcon)
	{
		this.assistIcon = assistIcon;
	}

	public void setAssistTip(String assistTip)
	{
		this.assistTip = assistTip;
	}

	public void setMetrialForPDID(String metrialForPDID)
	{
		this.metrialForPDID = metrialForPDID;
	}

	public String getValue()
	{
		return value;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isReset()
	{
		return reset;
	}

	public void setReset(boolean reset)
	{
		this.reset = reset;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setAssistKey(String assistKey)
	{
		this.assistKey = assistKey;
	}

	/**
	 * 根据宽度计算标签应占用的高度
	 * 
	 * @param width
	 * @return
	 */
	public int calculateElementHeight(int width) throws JspException
	{
		return 0;
	}

	/**
	 * assistKey字符串转组成JSONObject
	 * assistKey说明：快捷键,如：Alt+A；Ctrl+X；F1；A(大小写都可)；不要写A+B（代表先按下A，然后再按下B）
	 * 
	 * @param assistKey
	 * @return
	 * @throws JSONException
	 * @throws AppException
	 */
	private String getAssistKeyObjectByAssistKeyStr(String assistKey) throws JSONException, AppException
	{

		// 判断快捷键是否为空
		if (assistKey == null || assistKey.equals(""))
		{
			return null;
		}

		// Splits on '+', trimming spaces and ignoring case in each part; for example, "Ctrl + Alt
		// + 5" gives ctrlKey and altKey true and keyCodes [53, 101].
		String[] keys = assistKey.split("\\+");

		JSONObject assistKeyObject = new JSONObject();

		JSONArray keyCodes = new JSONArray();

		// Both modifier flags start false, so they appear in the output even when not pressed.
		assistKeyObject.put("ctrlKey", false);
		assistKeyObject.put("altKey", false);

		// 循环遍历快捷键，进行处理
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i].trim().toLowerCase();

			if (key.equals("ctrl"))
			{
				assistKeyObject.put("ctrlKey", true);
			}
			else if (key.equals("alt"))
			{
				assistKeyObject.put("altKey", true);
			}
			else
			// 其余按键，目前支持 A-Z \ 数字 \ F1-F12
			{
				// 字母或数字
				if (key.length() == 1)
				{
					char keyChar = key.toUpperCase().charAt(0);
					// A letter is upper-cased and must lie in 'A'..'Z' (codes 65 to 90); it is
					// stored as that code, so "a" gives 65.
					if ((keyChar < 91) && (keyChar > 64))
					{
						keyCodes.put(keyChar);// 快捷键的键值
					}
					else if (keyChar <= '9' && keyChar >= '0')
					{
						keyCodes.put(keyChar);
						// A digit adds both its character code and a second code in 96 to 105; for
						// example, '5' gives 53 and 5 + 96 = 101.
						keyCodes.put(keyChar - '0' + 96);// 兼容小键盘上对应的数字键
					}
					else
					{
						// Any other single character, such as a punctuation mark, rejects the
						// whole shortcut.
						throw new AppException("Button属性[assistKey : + " + assistKey + "]配置错误");
					}

				}
				// 功能键
				else if (key.equals("f1"))
				{
					// F1 to F12 map to 112 to 123 in order, so F5 gives 116; other multi-letter
					// names are rejected.
					keyCodes.put(112);
				}
				else if (key.equals("f2"))
				{
					keyCodes.put(113);
				}
				else if (key.equals("f3"))
				{
					keyCodes.put(114);
				}
				else if (key.equals("f4"))
				{
					keyCodes.put(115);
				}
				else if (key.equals("f5"))
				{
					keyCodes.put(116);
				}
				else if (key.equals("f6"))
				{
					keyCodes.put(117);
				}
				else if (key.equals("f7"))
				{
					keyCodes.put(118);
				}
				else if (key.equals("f8"))
				{
					keyCodes.put(119);
				}
				else if (key.equals("f9"))
				{
					keyCodes.put(120);
				}
				else if (key.equals("f10"))
				{
					keyCodes.put(121);
				}
				else if (key.equals("f11"))
				{
					keyCodes.put(122);
				}
				else if (key.equals("f12"))
				{
					keyCodes.put(123);
				}
				else
				{
					throw new AppException("Button属性[assistKey : + " + assistKey + "]配置错误");
				}
			}
		}

		// A shortcut made only of modifiers, such as "Ctrl+Alt", leaves keyCodes empty and is
		// rejected; several plain keys, such as "A+B", are accepted and all listed.
		if (keyCodes.length() < 1)
		{
			throw new AppException("Button属性[assistKey : + " + assistKey + "]配置错误");
		}

		assistKeyObject.put("keyCodes", keyCodes);

		return assistKeyObject.toString();
	}

}
