/*
 * Concatenates a chain of cell elements. The value is the head of a linked list walked through
 * getNextElement, and each element's getResult output is appended in chain order.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

/**
 * 串联字符串
 * 在模板中用$S(exp)表示
 * 其中的exp可由各种基本字符串函数如$V、substring及单引号引起来的字符串用加号(+)串联起来，
 *
 * 例如：$S(operator2(sj)+operator3($V(data.content))+$V(data.sn))
 * 表示表达式$V(data.sn)的结果串到operator3运算的结果之后，
 * 再把operator3运算的结果串到operator2运算的结果之后。
 */

public class StringCellElement extends CellElement {
    public StringCellElement() {
        this.operator = "$S";
    }

    //串联字符串，加上$S(....)，代表串联字符串

    @Override
    public String getResult(PrintInfo pInfo) {
        StringBuffer sb = new StringBuffer();
        CellElement v = (CellElement) this.getValue();
        sb.append(v.getResult(pInfo));
        CellElement tmp;
        // A null result from any element is appended by StringBuffer as the four-letter text null
        // rather than skipped.
        while (v.getNextElement() != null) {
            tmp = v.getNextElement();
            sb.append( (tmp.getResult(pInfo)));
            v = tmp;
        }

        return sb.toString();

    }

}
