/*
 * Resolves a $V variable. The inner element is evaluated to produce the variable expression, which
 * PrintInfo.getSingleValue looks up and converts with toString.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

/**
 * 存储变量表达试
 * 在模板中用$V(exp)表示
 * 其中的exp由各种基本字符串函数及单引号括起来的字符串经过串联后组成。
 */

public class VariableCellElement extends CellElement {
    public VariableCellElement() {
        this.operator = "$V";
    }

    @Override
    public String getResult(PrintInfo pInfo) {
        String result = null;
        CellElement ce = (CellElement) this.getValue();
        String content = ce.getResult(pInfo);
        ExcelSheet sheet = this.getParentCell().getParentSheet();
        try {
            Object obj = pInfo.getSingleValue(content);
            // A null value gives a null result. An unknown expression is logged to the sheet's
            // assembly error set and also leaves the result null.
            if (obj != null) {
                result = obj.toString();
            }
        }
        catch (PrinterAssembleException e) {
            sheet.addAsmErrIntoSet("不存在变量表达式:" + content);

        }

        return result;
    }

}
