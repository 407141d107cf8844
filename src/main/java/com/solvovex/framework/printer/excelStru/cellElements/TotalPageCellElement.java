/*
 * Evaluates totalPage(), which takes no argument. It returns the sheet's total page count from
 * ExcelSheet.getTotalPages as a decimal string, or null when no argument text was parsed at all.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.excelStru.ExcelCell;
import com.solvovex.framework.printer.excelStru.ExcelSheet;

/**
 * 对于返回报表总页数函数的封装
 * 总页数指的的打印的时候这次请求一共要打印的页数
 * 函数的参数为空
 */
public class TotalPageCellElement extends FunctionCellElement{
    public TotalPageCellElement() {
        this.operator = "totalPage";
    }
    @Override
    public String getFunctionResult(PrintInfo pInfo) {
        String s;
        if (functionPara == null) {
            s = null;
        } else {
            String content = functionPara.trim();
            ExcelCell ec = this.getParentCell();
            String op = this.getOperator();
            int clmn = ec.getMColumnId();
            int row = ec.getMRowId();
            StringBuffer s1 = new StringBuffer();
            s1.append("在模板文件中，行：[").append(row).append("],列：[").append(
                    clmn).append("]").append(op).append("(").append(content).
                    append(")");
            // A non-empty argument or a missing PrintInfo only logs an error, with the row and
            // column as stored rather than shifted by one. The page count is still computed and
            // returned.
            if ((content != null && !"".equals(content)) || pInfo == null) {
                ec.getParentSheet().addAsmErrIntoSet("数据存在问题:" + s1.toString());
            }
            ExcelSheet es = ec.getParentSheet();
            int totalPage = es.getTotalPages(pInfo);
            s = String.valueOf(totalPage);

        }
        return s;

    }

}
