/*
 * Holds a literal text fragment. setValue strips one pair of surrounding single quotes, so 'abc'
 * is stored as abc, and getResult returns the stored value as text.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;
import com.solvovex.framework.printer.parse.ParseException;

/**
 * 普通文本
 * 在模板中用单引号括起来的字符串
 */
public class TextCellElement extends CellElement {
    public TextCellElement() {
        this.operator = "text";
        this.value = null;
    }

    @Override
    public String getResult(PrintInfo pInfo) {
        // Requires setValue to have run first: the constructor leaves value null, and toString on
        // it would throw NullPointerException.
        return this.value.toString();
    }

    @Override
    public void setValue(Object value) throws ParseException {
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("'") && s.endsWith("'")) {
                value = s.substring(1, s.length() - 1);
            } else if ( (s.startsWith("'") && !s.endsWith("'")) ||
                       (!s.startsWith("'") && s.endsWith("'"))) {
                throw new ParseException("解析失败的表达式:" + s);
            }
        }
        this.value = value;
    }

}
