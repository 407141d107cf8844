/*
 * Estimates text size in pixels and escapes text for HTML output. getLabelNeedWidth weights two
 * character counts from StringUtil at 14 and 7 pixels, and calcTextContentHeight divides that
 * width by the available width to get wrapped lines, each given a fixed line height.
 * escapeHTMLCharacterEntities drops characters not allowed in XML and passes each kept character
 * through escape.
 */
package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.mobileTaglib.mform.widgets.MFormElement;
import com.solvovex.framework.util.StringUtil;

public class MFormUtil
{
    private static final int CHN_CHAR_WIDTH_PX = 14;
    private static final int ENG_CHAR_WIDTH_PX = 7;

    public static int calcTextContentHeight(String labelValue,int contentWidth)
    {
        // Null or empty text, or a width of zero or less, gives height 0, which also avoids
        // dividing by zero.
        if(labelValue != null && !"".equals(labelValue) && contentWidth > 0)
        {
            double needWidth = (double)getLabelNeedWidth(labelValue);
            double linecount = 0;
            // Needing 300 px in 140 px gives ceil(2.14) = 3 lines; the else branch runs only when
            // needWidth is 0, and still counts one line.
            if(Math.ceil(needWidth/contentWidth) > 0)
            {
                linecount = Math.ceil(needWidth/contentWidth);
            } else
            {
                linecount = 1;
            }

            return new Double(MFormElement.MFORM_LABELVALUE_HEIGHT_PER_LINE*linecount).intValue();
        }

        return 0;
    }

    public static int getLabelNeedWidth(String labelValue)
    {
        if(labelValue != null && !"".equals(labelValue))
        {
            return StringUtil.getChnNumber(labelValue)*CHN_CHAR_WIDTH_PX + StringUtil.getchrNumber(labelValue)*ENG_CHAR_WIDTH_PX;
        }
        return 0;
    }
    public static String escapeHTMLCharacterEntities(String in)
    {
        StringBuffer out = new StringBuffer();
        // Null or empty input returns an empty string.
        if(in != null && !"".equals(in))
        {
            for (int i = 0; i < in.length(); i++)
            {
                char current = in.charAt(i);
                // a valid surrogate pair encodes a character in 0x10000-0x10FFFF and is kept whole
                if(Character.isHighSurrogate(current) && i + 1 < in.length() && Character.isLowSurrogate(in.charAt(i + 1)))
                {
                    out.append(current).append(in.charAt(++i));
                    continue;
                }
                // only characters that are valid in XML are kept
                if((current == 0x9) ||
                        (current == 0xA) ||
                        (current == 0xD) ||
                        ((current >= 0x20) && (current <= 0xD7FF)) ||
                        ((current >= 0xE000) && (current <= 0xFFFD)) ||
                        ((current >= 0x10000) && (current <= 0x10FFFF)))
                    out.append(escape(current));
            }
            return out.toString();
        }else
        {
            return "";
        }
    }

    /**
     * Escapes markup characters and turns tab, line feed and carriage return into numeric
     * references; for example "a<b c" becomes "a&lt;b&nbsp;c".
     */
    private static String escape(char in)
    {
        switch (in) {
            case '<':
                return "&lt;";
            case '>':
                return "&gt;";
            case '\"':
                return "&quot;";
            case '&':
                return "&amp;";
            case '\'':
                return "&#39;"; // decimal form of hex 27
            case 0x9:
                return "&#x9;";
            case 0xA:
                return "&#xA;";
            case 0xD:
                return "&#xD;";
            // A space becomes &nbsp; so that runs of spaces are not collapsed when rendered.
            case 0x20:
                return "&nbsp;";
            default:
                return String.valueOf(in);

        }
    }

}
