/*
 * Text measurement and HTML escaping helpers for form elements. Width is estimated per character:
 * 14 px for each character StringUtil counts as Chinese and 7 px for each it counts with
 * getchrNumber. calcTextContentHeight divides that width by the available width and multiplies the
 * wrapped line count by MUIFormElement's per-line height. escapeHTMLCharacterEntities drops
 * characters outside the XML Char range and replaces markup characters, tab, newline, carriage
 * return and space with entities.
 */
package com.solvovex.muif.taglib.mform;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.mform.widgets.MUIFormElement;

public class MUIFormUtil
{

	/**
	 * 中文字符的固定宽度。
	 */
	private static final int CHN_CHAR_WIDTH_PX = 14;

	/**
	 * 英文字符的固定宽度。
	 */
	private static final int ENG_CHAR_WIDTH_PX = 7;

	public static int calcTextContentHeight(String labelValue, int contentWidth)
	{
		int i = 0;

		// Empty text or a non-positive width gives height 0, which also avoids dividing by zero.
		if (labelValue == null || "".equals(labelValue) || contentWidth <= 0)
		{
			;
		} else
		{
			double needWidth = getLabelNeedWidth(labelValue);
			double linecount = 1;

			// Example: 10 Chinese characters need 140 px, and at width 100 that is ceil(1.4) = 2
			// lines; the test fails only when needWidth is 0, and then one line is kept.
			if (Math.ceil(needWidth / contentWidth) > 0)
			{
				linecount = Math.ceil(needWidth / contentWidth);
			}

			// 每行高度22px
			i = new Double(MUIFormElement.MUIFORM_LABELVALUE_HEIGHT_PER_LINE * linecount).intValue();
		}

		return i;
	}

	// 计算一段文字所需宽度
	public static int getLabelNeedWidth(String labelValue)
	{
		if (labelValue == null || "".equals(labelValue))
			return 0;
		else
		{
			int n = StringUtil.getChnNumber(labelValue) * CHN_CHAR_WIDTH_PX
					+ StringUtil.getchrNumber(labelValue) * ENG_CHAR_WIDTH_PX;
			return n;
		}
	}

	/**
	 * 进行HTMLCharacterEntities的转义处理。
	 */
	public static String escapeHTMLCharacterEntities(String in)
	{
		StringBuffer out = new StringBuffer();
		char current;
		String s = "";

		// Null and empty input both return an empty string.
		if (in == null || "".equals(in))
			return s;

		for (int i = 0; i < in.length(); i++)
		{
			current = in.charAt(i);
			// a valid surrogate pair encodes a character in 0x10000-0x10FFFF and is kept whole
			if (Character.isHighSurrogate(current) && i + 1 < in.length() && Character.isLowSurrogate(in.charAt(i + 1)))
			{
				// The pre-increment consumes the low surrogate, so the loop does not visit it a
				// second time.
				out.append(current).append(in.charAt(++i));
				continue;
			}

			// Char ::= #x9 | #xA | #xD | [#x20-#xD7FF]
			// | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
			if (current == 0x9 || current == 0xA || current == 0xD || current >= 0x20 && current <= 0xD7FF
					|| current >= 0xE000 && current <= 0xFFFD || current >= 0x10000 && current <= 0x10FFFF)
			{
				// Characters that fail the test, such as other control characters or lone
				// surrogates, are dropped rather than escaped.
				out.append(escape(current));
			}
		}
		s = out.toString();

		return s;
	}

	private static String escape(char in)
	{
		String s = "";

		// Example: a<b & "c" becomes a&lt;b&nbsp;&amp;&nbsp;&quot;c&quot;.
		switch (in)
		{
			case '&':
				s = "&amp;";
				break;
			case '<':
				s = "&lt;";
				break;
			case '>':
				s = "&gt;";
				break;
			case '"':
				s = "&quot;";
				break;
			case '\'':
				s = "&#39;";
				break;
			case 0x9:
				s = "&#x9;";
				break;
			case 0xA:
				s = "&#xA;";
				break;
			case 0xD:
				s = "&#xD;";
				break;
			// Spaces become &nbsp; so runs of spaces survive in HTML. Tab, newline and CR become
			// numeric references.
			case ' ':
				s = "&nbsp;";
				break;

			default:
				s = String.valueOf(in);
				break;
		}

		return s;
	}
}
