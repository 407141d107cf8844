/*
 * Turns a comma-separated list into quoted SQL literals.
 */
package com.solvovex.framework.util;

public class CharUtil
{
    /*
            传入字符串
            替换准备给SQL传入IN条件
         */
    public static String replaceC2QCQ(String pStr)
    {
        StringBuffer sbf = new StringBuffer();
        String s;
        if (pStr != null && !"".equals(pStr))
        {
            sbf.append("'");
            sbf.append(pStr);
            if (pStr.indexOf(",") < 0)
            {
                s = sbf.toString() + "'";
            }
            else
            {
                if (sbf.substring(sbf.length() - 1).equalsIgnoreCase(","))
                {
                    sbf = sbf.deleteCharAt(sbf.length() - 1);
                }
                // One trailing comma is dropped first, then each comma becomes ','. For example
                // "a,b," gives 'a','b', "a" gives 'a', and null or "" gives an empty string.
                s = sbf.toString().replace(",", "','") + "'";
            }
        }
        else
        {
            s = "";
        }
        return s;
    }
}
