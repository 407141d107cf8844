/*
 * Evaluates the template function round(number,digits). It splits the argument text on commas,
 * scales the number by ten to the power of digits, and rounds half upward by hand with Math.floor.
 * It then scales the number back and formats it with a DecimalFormat pattern that has exactly
 * digits zeros after the point. Malformed input is reported to the parent sheet's assembly error
 * set with a one-based template row and column, and the result is then null.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

import java.text.DecimalFormat;

/**
 * 四舍五入函数
 * 函数内容是用逗点号（','）隔开的两个参数
 *  第 1个参数是需要四舍五入的数字
 *  第 2个参数是要保留的小数位,按照标准的四舍五入的方法
 * 无论第二个参数是否大于0，函数结果都保留小数
 * 例如round(1,2)表达式的值为 1.00
 */
public class RoundCellElement extends FunctionCellElement {
    public RoundCellElement() {
        this.operator = "round";
    }

    @Override
    public String getFunctionResult(PrintInfo pInfo) {

        String result = null;
        if (functionPara != null) {
            String content = functionPara.trim();
            String[] s = content.split(",");
            // More than two parts is rejected here. A single part passes this check but fails at
            // s[1] below and lands in the catch.
            if ( (s.length > 2) || (s.length <= 0)) {
                getParentCell().getParentSheet().addAsmErrIntoSet(
                        "在模板中第[" + (getParentCell().getMRowId() + 1) +
                        "]行第[" + (getParentCell().getMColumnId() + 1) +
                        "]列，不合法的表达式:" + getOperator() + "(" + content + ")");
                result = null;
            }
            else {
                try { //以下为四舍五入的实际处理方法
                    double dbl = Double.parseDouble(s[0]);
                    int num = Integer.parseInt(s[1]);
                    int d = 1;
                    String format = "#######0.";
                    for (int i = 0; i < num; i++) {
                        d = d * 10;
                        format = format + "0";
                    }
                	// Half-up rounding on the scaled value. For 1.26 with 1 digit, d=10,
                	// dbtmp=12.6, the floor is 12 and divdbl is 1.1, so divnum becomes 13 and the
                	// result is 1.3. For -2.5 with 0 digits, the floor is -3 and divdbl is exactly
                	// 1, so the result is -2; ties therefore go toward positive infinity.
                	double dbtmp=dbl * d;
                	// 向下取整，使负数也按四舍五入处理
                	long inttmp=(long)Math.floor(dbtmp);
                	double divdbl=dbtmp-inttmp+0.5;
                	double divnum=(double)inttmp;
                	if (divdbl >=1) {
                		divnum=divnum+1;
                	}
                	double rslt=divnum / d;
                
                	DecimalFormat df = new DecimalFormat(format);
                    result = df.format(rslt);
                }
                catch (Exception e) {
                    getParentCell().getParentSheet().addAsmErrIntoSet(
                            "在模板中第[" + (getParentCell().getMRowId() + 1) +
                            "]行第[" + (getParentCell().getMColumnId() + 1) +
                            "]列，不合法的表达式:" + getOperator() + "(" + content + ")");
                    result = null;
                }
            }
        }
        return result;
    }
}
