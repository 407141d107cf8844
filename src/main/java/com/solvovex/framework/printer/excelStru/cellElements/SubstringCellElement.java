/*
 * Evaluates substring(text,start,length). It splits the argument text with
 * ParseTool.getWordBySpilt and returns the characters from start up to start+length.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseTool;

import java.util.ArrayList;

/**
 * 截取字符串
 * 函数内容是用逗点号（','）隔开的三个参数
 * 第 1个参数是需要截取的数据
 * 第 2个参数是截取的起始位置
 * 第 3个参数是截取的长度
 */
public class SubstringCellElement extends FunctionCellElement {

    public SubstringCellElement() {
        this.operator = "substring";
    }

    @Override
    public String getFunctionResult(PrintInfo pInfo) {
        if (functionPara == null) {
            return null;
        }
        String s = "";
        String content = functionPara.trim();

        try {
            ArrayList<?> list = ParseTool.getWordBySpilt(content, ",");
            String string = list.get(0).toString();
            int start = Integer.valueOf(list.get(1).toString());
            int len = Integer.valueOf(list.get(2).toString());
            // The end index is exclusive: start 1 and length 3 on abcdef give bcd. An index
            // outside the text throws and is caught below.
            s = string.substring(start, start + len);


        }
        catch (Exception e) {
            // Any failure, including missing or non-numeric arguments, is logged to the sheet and
            // the empty string is returned; only absent argument text gives null.
            this.getParentCell().getParentSheet().addAsmErrIntoSet("装配问题:" +
                    getOperator() + "方法，参数[" + content + "]");

        }


        return s;

    }

}
