/*
 * Estimates the screen space that label text needs and escapes text for HTML output.
 * getLabelNeedWidth turns character counts into pixels using per-theme widths.
 * calcTextContentHeight divides that width by the available width to get a line count, then
 * multiplies by a per-theme line height. escapeHTMLCharacterEntities drops characters outside the
 * allowed ranges and maps each remaining one through escape.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.taglib.sform.widgets.FormElement;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

/********************************************************************************
 * 描述   表单工具类
 * 
 ********************************************************************************
 */
public class FormUtil {
	
	/**
	 * 默认主题的中文字符的宽度(px)
	 */
	private final static int CHN_CHAR_WIDTH_PX = 14;

	/**
	 * 默认主题的英文字符的宽度(px)
	 */
	private final static int ENG_CHAR_WIDTH_PX = 7;

	/**
	 * EXT主题的中文字符的宽度(px)
	 */
	private final static int CHN_CHAR_WIDTH_PX_EXT = 12;

	/**
	 * EXT主题的英文字符的宽度(px)
	 */
	private final static int ENG_CHAR_WIDTH_PX_EXT = 6;

	/**
	 * 计算文本长度与指定content的宽度需要占用的高度
	 * 
	 * @param labelValue
	 * @param contentWidth
	 * @return
	 */
	public static int calcTextContentHeight(String labelValue,
			int contentWidth) {
		int height = 0;

		// Empty text or a non-positive width needs no height, and returning here also keeps the
		// division below from dividing by zero.
		if (labelValue == null || "".equals(labelValue) || contentWidth <= 0) {
			return 0;
		}

		double needWidth = getLabelNeedWidth(labelValue);
				
		// In the ext theme a width of at least 12 is rounded down to a multiple of 12, e.g. 100 becomes 96.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") && contentWidth >= CHN_CHAR_WIDTH_PX_EXT) {
			// 按EXT主题中文字符宽度取整
			contentWidth = contentWidth - contentWidth % CHN_CHAR_WIDTH_PX_EXT;
		}

		// A needed width of zero, as for a theme other than default or ext, still counts as one
		// line. Example in the ext theme: 150px of text in 100px, trimmed to 96, gives
		// ceil(150/96) = ceil(1.5625) = 2 lines.
		double linecount = 1;
		if(Math.ceil(needWidth / contentWidth )> 0){
			linecount = Math.ceil(needWidth / contentWidth); 
		}

		// 每行高度：默认主题22px，其他主题14px
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			height = new Double(FormElement.FORM_LABELVALUE_HEIGHT_PER_LINE * linecount).intValue();
		} else {
			height = new Double(FormElement.FORM_LABELVALUE_HEIGHT_PER_LINE_EXT * linecount).intValue();
		}

		return height;
	}

	/**
	 * 获取文本的占用的宽度
	 * 
	 * @param labelValue
	 * @return
	 */
	public static int getLabelNeedWidth(String labelValue) {
		int width = 0;
		if (labelValue == null || "".equals(labelValue)) {
			return 0;
		}

		// The getChnNumber count is multiplied by the wider per-theme constant and the
		// getchrNumber count by the narrower one. For example, counts of 2 and 3 in the default
		// theme give 2*14 + 3*7 = 49px. Themes other than default and ext get 0.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			width = StringUtil.getChnNumber(labelValue) * CHN_CHAR_WIDTH_PX + StringUtil.getchrNumber(labelValue) * ENG_CHAR_WIDTH_PX;

		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			width = StringUtil.getChnNumber(labelValue) * CHN_CHAR_WIDTH_PX_EXT + StringUtil.getchrNumber(labelValue) * ENG_CHAR_WIDTH_PX_EXT;

		}
		return width;
	}
	
	public static String escapeHTMLCharacterEntities(String in) {
		 
	     StringBuffer out = new StringBuffer();
	     // Null and empty input both give an empty string.
	     if(in == null || "".equals(in)){
	    	 return "";
	     }

		    for (int i=0; i<in.length(); i++) {
		        char current = in.charAt(i); //NOTE: No IndexOutOfBoundsException caught here; it should not happen.
		        // a valid surrogate pair encodes a character in 0x10000-0x10FFFF and is kept whole
		        if (Character.isHighSurrogate(current) && i + 1 < in.length() && Character.isLowSurrogate(in.charAt(i + 1))) {
		            out.append(current).append(in.charAt(++i));
		            continue;
		        }
		        // Characters outside these ranges, such as most control characters below 0x20 and
		        // unpaired surrogates, are dropped rather than escaped.
		        if ((current == 0x9) ||
		            (current == 0xA) ||
		            (current == 0xD) ||
		            ((current >= 0x20) && (current <= 0xD7FF)) ||
		            ((current >= 0xE000) && (current <= 0xFFFD)) ||
		            ((current >= 0x10000) && (current <= 0x10FFFF))){
		            out.append(escape(current));
		        }
		    }
		    return out.toString();    
		            
	}
	
	// 将单个字符转换为HTML实体
	 private static String escape(char in) {
	    // Only the nine characters below are replaced; any other character is returned as a
	    // one-character string.
	    String entityName = null;

	      switch(in) {
	         
	        // Spaces become &nbsp; so the browser does not collapse runs of them.
	        case ' ':
	          entityName = "&nbsp;";
	          break;
	          
	      		case '>':
	           entityName = "&gt;";
	           break;
	           
	        case '<':
	           entityName = "&lt;";
	           break;
	           
	        case '&':
	           entityName = "&amp;";
	           break;
	           
	        case '"':
	           entityName = "&quot;";
	           break;
	           
	        case '\'':
	           entityName = "&#39;";
	           break;
	           
	        case '\t':
	           entityName = "&#x9;";
	           break;
	           
	        case '\n':
	           entityName = "&#xA;";
	           break;
	           
	        case '\r':
	           entityName = "&#xD;";
	           break;
     }
	   
	 if (entityName == null) {
	     entityName = String.valueOf(in);
	 }

	 return entityName;
   } 

}
