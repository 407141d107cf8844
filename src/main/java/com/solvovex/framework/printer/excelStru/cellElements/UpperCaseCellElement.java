/*
 * Evaluates upperCase(text) by trimming the argument text and upper-casing it with the default
 * locale; absent argument text gives null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * 转成大写函数
 * 在模板中用upperCase(exp)表示
 * 其中的exp由各种基本字符串函数及单引号括起来的字符串经过串联后组成。
 */
public class UpperCaseCellElement extends FunctionCellElement {

    public UpperCaseCellElement() {
        this.operator = "upperCase";
    }

    @Override
    public String getFunctionResult(PrintInfo pInfo) {
        String s;
        if (functionPara == null) {
            s = null;
        } else {
            String content = functionPara.trim();
            s = content.toUpperCase();

        }
        return s;

    }
}
