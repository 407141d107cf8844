/*
 * Evaluates one binary operator of the query expression language on two already-parsed operand
 * values and returns the result as an Object. doOperation first strips the delimiting character
 * from each end of any String operand. It then branches on the operator text and on the runtime
 * types of the operands: arithmetic and logical operators need both operands to be the same boxed
 * type, while comparison operators pick a type code and delegate to the two compare methods. The
 * four-argument compare turns the three-way result of the three-argument compare into a boolean
 * for the requested relation, and null ranks below every value.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.DateUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Has no fields and only static methods, so callers need no instance or setup before using it.
 */
public class ALU
{
    /**
     * Returns a boxed number, String, Boolean or the value DateUtil gives, chosen by operator: + -
     * * / % for arithmetic, & and | for Booleans, < > = ! for comparisons, and like, in, contains
     * (matched ignoring case) for text. The symbol operators are matched with equals against
     * String literals, so tmpOperator must be a String holding exactly that symbol; any unmatched
     * operator throws AppException.
     */
    public static Object doOperation(Object tmpOperand1, Object tmpOperand2, Object tmpOperator) throws AppException
    {
        //通用运算：+，-，*，/，%
        //逻辑运算：与&，|
        //比较运算：大于>，小于<，等于=，不等于!,like
        //模糊运算：like,in,contains
        boolean tr = true;
        // tr and fa are the two results of the logical branches; the ternaries there box them into
        // Boolean.
        boolean fa = false;
        // Each operator branch below either assigns result or throws.
        Object result = null;
        //因字符型值带有单引号，所以在运算前删除头尾的单引号
        if (tmpOperand1 instanceof String)
        {
            // Drops the first and last character, e.g. 'abc' becomes abc. A String operand must be
            // at least two characters long, because an empty or one-character String makes
            // substring throw StringIndexOutOfBoundsException; non-String operands pass through
            // untouched.
            tmpOperand1 = tmpOperand1.toString().substring(1, tmpOperand1.toString().length() - 1);
        }
        if (tmpOperand2 instanceof String)
        {
            // The right operand is stripped the same way before any branch, so concatenation,
            // comparisons, like, in and contains all see the bare text.
            tmpOperand2 = tmpOperand2.toString().substring(1, tmpOperand2.toString().length() - 1);
        }
        if (tmpOperator.equals("+"))//加法运算，若操作数有日期型的，不合法
        {
            // Arithmetic branches need both operands of one boxed type; a mixed pair such as
            // Integer and Long is not widened and falls through to the exception.
            if (tmpOperand1 instanceof Double && tmpOperand2 instanceof Double)
            {
                result = ((Double) tmpOperand1) + ((Double) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Float && tmpOperand2 instanceof Float)
            {
                result = ((Float) tmpOperand1) + ((Float) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Long && tmpOperand2 instanceof Long)
            {
                // Long and Integer sums wrap on overflow, e.g. Integer.MAX_VALUE + 1 gives
                // Integer.MIN_VALUE.
                result = ((Long) tmpOperand1) + ((Long) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Integer && tmpOperand2 instanceof Integer)
            {
                result = ((Integer) tmpOperand1).intValue() + ((Integer) tmpOperand2).intValue();
            }
            else if (tmpOperand1 instanceof Byte && tmpOperand2 instanceof Byte)
            {
                // Byte and Short values are promoted to int before adding, so the result is an
                // Integer, e.g. Byte 100 + Byte 100 gives Integer 200 rather than wrapping at the
                // byte range.
                result = ((Byte) tmpOperand1).byteValue() + ((Byte) tmpOperand2).byteValue();
            }
            else if (tmpOperand1 instanceof Short && tmpOperand2 instanceof Short)
            {
                result = ((Short) tmpOperand1).shortValue() + ((Short) tmpOperand2).shortValue();
            }
            else if (tmpOperand1 instanceof BigDecimal && tmpOperand2 instanceof BigDecimal)
            {
                result = ((BigDecimal) tmpOperand1).add((BigDecimal) tmpOperand2);
            }
            else if (tmpOperand1 instanceof BigInteger && tmpOperand2 instanceof BigInteger)
            {
                result = ((BigInteger) tmpOperand1).add((BigInteger) tmpOperand2);
            }
            else if (tmpOperand1 instanceof String && tmpOperand2 instanceof String)
            {
                // Concatenates the stripped texts, so 'ab' + 'cd' gives abcd with no delimiting
                // characters around it.
                result = ((String) tmpOperand1) + ((String) tmpOperand2);
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【+】 暂时只支持数字和字符类型操作数");
            }
        }
        else if (tmpOperator.equals("-"))//减法运算，如果操作数中有日期型的，认为是日期减法，返回相差的天数
        {
            // Same type-pairing rule as +; Long and Integer differences wrap on overflow in the
            // same way.
            if (tmpOperand1 instanceof Double && tmpOperand2 instanceof Double)
            {
                result = ((Double) tmpOperand1) - ((Double) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Float && tmpOperand2 instanceof Float)
            {
                result = ((Float) tmpOperand1) - ((Float) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Long && tmpOperand2 instanceof Long)
            {
                result = ((Long) tmpOperand1) - ((Long) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Integer && tmpOperand2 instanceof Integer)
            {
                result = ((Integer) tmpOperand1).intValue() - ((Integer) tmpOperand2).intValue();
            }
            else if (tmpOperand1 instanceof Byte && tmpOperand2 instanceof Byte)
            {
                // As with +, Byte and Short differences are computed in int and come back as
                // Integer.
                result = ((Byte) tmpOperand1).byteValue() - ((Byte) tmpOperand2).byteValue();
            }
            else if (tmpOperand1 instanceof Short && tmpOperand2 instanceof Short)
            {
                result = ((Short) tmpOperand1).shortValue() - ((Short) tmpOperand2).shortValue();
            }
            else if (tmpOperand1 instanceof BigDecimal && tmpOperand2 instanceof BigDecimal)
            {
                result = ((BigDecimal) tmpOperand1).subtract((BigDecimal) tmpOperand2);
            }
            else if (tmpOperand1 instanceof BigInteger && tmpOperand2 instanceof BigInteger)
            {
                result = ((BigInteger) tmpOperand1).subtract((BigInteger) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Date && tmpOperand2 instanceof Date)
            {
                // Two Dates are the only non-numeric pair - accepts; the value is whatever
                // DateUtil.getDayDifferenceBetweenTwoDate returns for this operand order.
                result = DateUtil.getDayDifferenceBetweenTwoDate(((Date) tmpOperand1), ((Date) tmpOperand2));
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【-】暂时只支持数字和日期类型操作数");
            }
        }
        else if (tmpOperator.equals("*"))//乘法运算，目前不支持日期类型操作数
        {
            // Same pairing rule; Strings and Dates are rejected by *.
            if (tmpOperand1 instanceof Double && tmpOperand2 instanceof Double)
            {
                result = ((Double) tmpOperand1) * ((Double) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Float && tmpOperand2 instanceof Float)
            {
                result = ((Float) tmpOperand1) * ((Float) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Long && tmpOperand2 instanceof Long)
            {
                result = ((Long) tmpOperand1) * ((Long) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Integer && tmpOperand2 instanceof Integer)
            {
                result = ((Integer) tmpOperand1).intValue() * ((Integer) tmpOperand2).intValue();
            }
            else if (tmpOperand1 instanceof Byte && tmpOperand2 instanceof Byte)
            {
                // Byte and Short products are int, e.g. Byte 20 * Byte 20 gives Integer 400.
                result = ((Byte) tmpOperand1).byteValue() * ((Byte) tmpOperand2).byteValue();
            }
            else if (tmpOperand1 instanceof Short && tmpOperand2 instanceof Short)
            {
                result = ((Short) tmpOperand1).shortValue() * ((Short) tmpOperand2).shortValue();
            }
            else if (tmpOperand1 instanceof BigDecimal && tmpOperand2 instanceof BigDecimal)
            {
                result = ((BigDecimal) tmpOperand1).multiply((BigDecimal) tmpOperand2);
            }
            else if (tmpOperand1 instanceof BigInteger && tmpOperand2 instanceof BigInteger)
            {
                result = ((BigInteger) tmpOperand1).multiply((BigInteger) tmpOperand2);
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【*】暂时只支持数字类型操作数");
            }
        }
        else if (tmpOperator.equals("/"))//除法运算，目前不支持日期类型操作数
        {
            if (tmpOperand1 instanceof Double && tmpOperand2 instanceof Double)
            {
                result = ((Double) tmpOperand1) / ((Double) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Float && tmpOperand2 instanceof Float)
            {
                result = ((Float) tmpOperand1) / ((Float) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Long && tmpOperand2 instanceof Long)
            {
                // Integral division truncates toward zero, e.g. 7 / 2 gives 3 and -7 / 2 gives -3;
                // a zero divisor throws ArithmeticException for Long, Integer, Byte and Short,
                // while Double and Float give Infinity or NaN.
                result = ((Long) tmpOperand1) / ((Long) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Integer && tmpOperand2 instanceof Integer)
            {
                result = ((Integer) tmpOperand1).intValue() / ((Integer) tmpOperand2).intValue();
            }
            else if (tmpOperand1 instanceof Byte && tmpOperand2 instanceof Byte)
            {
                result = ((Byte) tmpOperand1).byteValue() / ((Byte) tmpOperand2).byteValue();
            }
            else if (tmpOperand1 instanceof Short && tmpOperand2 instanceof Short)
            {
                result = ((Short) tmpOperand1).shortValue() / ((Short) tmpOperand2).shortValue();
            }
            else if (tmpOperand1 instanceof BigDecimal && tmpOperand2 instanceof BigDecimal)
            {
                // BigDecimal.divide with no scale or MathContext throws ArithmeticException when
                // the exact quotient has no terminating decimal form, e.g. 1 / 3, and also when
                // the divisor is zero.
                result = ((BigDecimal) tmpOperand1).divide((BigDecimal) tmpOperand2);
            }
            else if (tmpOperand1 instanceof BigInteger && tmpOperand2 instanceof BigInteger)
            {
                // BigInteger division truncates toward zero, e.g. 7 / 2 gives 3.
                result = ((BigInteger) tmpOperand1).divide((BigInteger) tmpOperand2);
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【/】暂时只支持数字类型操作数");
            }
        }
        else if (tmpOperator.equals("%"))//求余运算，目前不支持日期类型操作数
        {
            if (tmpOperand1 instanceof Double && tmpOperand2 instanceof Double)
            {
                // The remainder takes the sign of the left operand, e.g. -7 % 3 gives -1, and for
                // Doubles 7.5 % 2.0 gives 1.5.
                result = ((Double) tmpOperand1) % ((Double) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Float && tmpOperand2 instanceof Float)
            {
                result = ((Float) tmpOperand1) % ((Float) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Long && tmpOperand2 instanceof Long)
            {
                result = ((Long) tmpOperand1) % ((Long) tmpOperand2);
            }
            else if (tmpOperand1 instanceof Integer && tmpOperand2 instanceof Integer)
            {
                // An integral remainder by zero throws ArithmeticException, as division does.
                result = ((Integer) tmpOperand1).intValue() % ((Integer) tmpOperand2).intValue();
            }
            else if (tmpOperand1 instanceof Byte && tmpOperand2 instanceof Byte)
            {
                result = ((Byte) tmpOperand1).byteValue() % ((Byte) tmpOperand2).byteValue();
            }
            else if (tmpOperand1 instanceof Short && tmpOperand2 instanceof Short)
            {
                result = ((Short) tmpOperand1).shortValue() % ((Short) tmpOperand2).shortValue();
            }
            else if (tmpOperand1 instanceof BigDecimal && tmpOperand2 instanceof BigDecimal)
            {
                // BigDecimal.remainder also keeps the sign of the left operand, e.g. -7 rem 3
                // gives -1.
                result = ((BigDecimal) tmpOperand1).remainder((BigDecimal) tmpOperand2);
            }
            else if (tmpOperand1 instanceof BigInteger && tmpOperand2 instanceof BigInteger)
            {
                result = ((BigInteger) tmpOperand1).remainder((BigInteger) tmpOperand2);
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【%】暂时只支持数字类型操作数");
            }
        }
        else if ("&".equals(tmpOperator))//与操作，目前只支持bool类型操作数
        {
            // & and | accept only a pair of Booleans; a null or any other type on either side
            // throws.
            if (tmpOperand1 instanceof Boolean && tmpOperand2 instanceof Boolean)
            {
                // Both operands were evaluated before this call, so && here only picks the value
                // and never skips work on the right side.
                result = ((Boolean) tmpOperand1) && ((Boolean) tmpOperand2) ? tr : fa;
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【&】暂时只支持Bool类型操作数");
            }
        }
        else if ("|".equals(tmpOperator))//或操作，目前只支持bool类型操作数
        {
            if (tmpOperand1 instanceof Boolean && tmpOperand2 instanceof Boolean)
            {
                result = ((Boolean) tmpOperand1) || ((Boolean) tmpOperand2) ? tr : fa;
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "运算符 【|】暂时只支持Bool类型操作数");
            }
        }
        else if ("<".equals(tmpOperator))//小于操作，目前不支持布尔类型操作数
        {
            // Comparison branches test either operand, so a null on one side still reaches compare
            // with the other side's type code. The first type found in the order Double, Float,
            // Long, Integer, Byte, Short, BigDecimal, BigInteger, String, Date decides the code,
            // and compare casts both operands to it. Code 2 asks for less-than, e.g. null < 5
            // gives true because compare ranks null lowest.
            if (tmpOperand1 instanceof Double || tmpOperand2 instanceof Double)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.DOUBLE));
            }
            else if (tmpOperand1 instanceof Float || tmpOperand2 instanceof Float)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.FLOAT));
            }
            else if (tmpOperand1 instanceof Long || tmpOperand2 instanceof Long)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.LONG));
            }
            else if (tmpOperand1 instanceof Integer || tmpOperand2 instanceof Integer)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.INT));
            }
            else if (tmpOperand1 instanceof Byte || tmpOperand2 instanceof Byte)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.BYTE));
            }
            else if (tmpOperand1 instanceof Short || tmpOperand2 instanceof Short)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.SHORT));
            }
            else if (tmpOperand1 instanceof BigDecimal || tmpOperand2 instanceof BigDecimal)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.BIGDECIMAL));
            }
            else if (tmpOperand1 instanceof BigInteger || tmpOperand2 instanceof BigInteger)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 2, Operand.BIGINTEGER));
            }
            else if (tmpOperand1 instanceof String || tmpOperand2 instanceof String)
            {
                result = Boolean.valueOf(ALU.compare((String) tmpOperand1, (String) tmpOperand2, 2, Operand.STRING));
            }
            else if (tmpOperand1 instanceof Date || tmpOperand2 instanceof Date)
            {
                result = Boolean.valueOf(ALU.compare(((Date) tmpOperand1), ((Date) tmpOperand2), 2, Operand.DATE));
            }
            else
            {
                // Reached when neither operand is a listed type, such as two nulls or two
                // Booleans; < then yields false.
                result = Boolean.valueOf(false);
            }
        }
        else if (">".equals(tmpOperator))//大于操作，目前不支持布尔类型操作数
        {
            // Code 1 asks for greater-than, so 5 > null gives true and null > 5 gives false.
            if (tmpOperand1 instanceof Double || tmpOperand2 instanceof Double)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.DOUBLE));
            }
            else if (tmpOperand1 instanceof Float || tmpOperand2 instanceof Float)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.FLOAT));
            }
            else if (tmpOperand1 instanceof Long || tmpOperand2 instanceof Long)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.LONG));
            }
            else if (tmpOperand1 instanceof Integer || tmpOperand2 instanceof Integer)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.INT));
            }
            else if (tmpOperand1 instanceof Byte || tmpOperand2 instanceof Byte)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.BYTE));
            }
            else if (tmpOperand1 instanceof Short || tmpOperand2 instanceof Short)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.SHORT));
            }
            else if (tmpOperand1 instanceof BigDecimal || tmpOperand2 instanceof BigDecimal)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.BIGDECIMAL));
            }
            else if (tmpOperand1 instanceof BigInteger || tmpOperand2 instanceof BigInteger)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 1, Operand.BIGINTEGER));
            }
            else if (tmpOperand1 instanceof String || tmpOperand2 instanceof String)
            {
                result = Boolean.valueOf(ALU.compare((String) tmpOperand1, (String) tmpOperand2, 1, Operand.STRING));
            }
            else if (tmpOperand1 instanceof Date || tmpOperand2 instanceof Date)
            {
                result = Boolean.valueOf(ALU.compare(((Date) tmpOperand1), ((Date) tmpOperand2), 1, Operand.DATE));
            }
            else
            {
                result = Boolean.valueOf(false);
            }
        }
        else if ("=".equals(tmpOperator))//等于操作
        {
            // Code 0 asks for equality through compareTo, so BigDecimal 1.0 = 1.00 gives true,
            // where BigDecimal.equals would not.
            if (tmpOperand1 instanceof Double || tmpOperand2 instanceof Double)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.DOUBLE));
            }
            else if (tmpOperand1 instanceof Float || tmpOperand2 instanceof Float)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.FLOAT));
            }
            else if (tmpOperand1 instanceof Long || tmpOperand2 instanceof Long)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.LONG));
            }
            else if (tmpOperand1 instanceof Integer || tmpOperand2 instanceof Integer)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.INT));
            }
            else if (tmpOperand1 instanceof Byte || tmpOperand2 instanceof Byte)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.BYTE));
            }
            else if (tmpOperand1 instanceof Short || tmpOperand2 instanceof Short)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.SHORT));
            }
            else if (tmpOperand1 instanceof BigDecimal || tmpOperand2 instanceof BigDecimal)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.BIGDECIMAL));
            }
            else if (tmpOperand1 instanceof BigInteger || tmpOperand2 instanceof BigInteger)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.BIGINTEGER));
            }
            else if (tmpOperand1 instanceof String || tmpOperand2 instanceof String)
            {
                result = Boolean.valueOf(ALU.compare((String) tmpOperand1, (String) tmpOperand2, 0, Operand.STRING));
            }
            else if (tmpOperand1 instanceof Date || tmpOperand2 instanceof Date)
            {
                result = Boolean.valueOf(ALU.compare(((Date) tmpOperand1), ((Date) tmpOperand2), 0, Operand.DATE));
            }
            else if (tmpOperand1 instanceof Boolean || tmpOperand2 instanceof Boolean)
            {
                // Only = and ! accept Boolean operands; Boolean.compareTo ranks false below true.
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 0, Operand.BOOL));
            }
            else
            {
                // Two nulls, or two operands of an unlisted type, count as equal.
                result = Boolean.valueOf(true);
            }
        }
        else if ("!".equals(tmpOperator))//不等于操作
        {
            // Code 3 asks for inequality, so ! is true exactly when compare gives a nonzero sign;
            // the branch order matches that of =.
            if (tmpOperand1 instanceof Double || tmpOperand2 instanceof Double)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.DOUBLE));
            }
            else if (tmpOperand1 instanceof Float || tmpOperand2 instanceof Float)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.FLOAT));
            }
            else if (tmpOperand1 instanceof Long || tmpOperand2 instanceof Long)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.LONG));
            }
            else if (tmpOperand1 instanceof Integer || tmpOperand2 instanceof Integer)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.INT));
            }
            else if (tmpOperand1 instanceof Byte || tmpOperand2 instanceof Byte)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.BYTE));
            }
            else if (tmpOperand1 instanceof Short || tmpOperand2 instanceof Short)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.SHORT));
            }
            else if (tmpOperand1 instanceof BigDecimal || tmpOperand2 instanceof BigDecimal)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.BIGDECIMAL));
            }
            else if (tmpOperand1 instanceof BigInteger || tmpOperand2 instanceof BigInteger)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.BIGINTEGER));
            }
            else if (tmpOperand1 instanceof String || tmpOperand2 instanceof String)
            {
                result = Boolean.valueOf(ALU.compare((String) tmpOperand1, (String) tmpOperand2, 3, Operand.STRING));
            }
            else if (tmpOperand1 instanceof Date || tmpOperand2 instanceof Date)
            {
                result = Boolean.valueOf(ALU.compare(((Date) tmpOperand1), ((Date) tmpOperand2), 3, Operand.DATE));
            }
            else if (tmpOperand1 instanceof Boolean || tmpOperand2 instanceof Boolean)
            {
                result = Boolean.valueOf(ALU.compare(tmpOperand1, tmpOperand2, 3, Operand.BOOL));
            }
            else
            {
                // Pairs that = treats as equal give false here, so ! stays the opposite of = for
                // them.
                result = Boolean.valueOf(false);
            }
        }
        else if ("like".equalsIgnoreCase(tmpOperator.toString()))//like操作
        {
            if (tmpOperand1 instanceof String && tmpOperand2 instanceof String)
            {
                // Turns the SQL-style wildcards into regex: % becomes .* and _ becomes .{1}, e.g.
                // ab%_ becomes ab.*.{1}.
                String tmpOperand = ((String) tmpOperand2).replaceAll("%", ".*").replaceAll("_", ".{1}");
                // Pattern.matches needs the whole left text to match, so the pattern a% matches
                // abc but not xabc.
                result = Pattern.matches(tmpOperand, (String) tmpOperand1) ? true : false;
            }
            else if (tmpOperand1 == null && tmpOperand2 instanceof String)
            {
                // A null column value with a text pattern counts as no match; any other pairing
                // throws.
                result = false;
            }
            else
            {
                throw new AppException(ExceptionCode.DQLEXCEPTION, "like 运算符 目前仅支持字符型列和字符型条件");
            }
        }
        else if ("in".equalsIgnoreCase(tmpOperator.toString()))//in操作
        {
            // in is plain substring search on the toString forms: the left text must appear inside
            // the right, e.g. 'b' in 'a,b,c' is true and 'a' in 'ab' is true as well. Both
            // operands must be non-null, since toString is called on each.
            result = tmpOperand2.toString().contains(tmpOperand1.toString()) ? true : false;
        }
        else if ("contains".equalsIgnoreCase(tmpOperator.toString()))//contains操作
        {
            // contains swaps the roles used by in: the right text must appear inside the left,
            // e.g. 'abc' contains 'bc' is true.
            result = tmpOperand1.toString().contains(tmpOperand2.toString()) ? true : false;
        }
        else
        {
            // The operator's text is put into the message so the failing expression can be traced.
            throw new AppException(ExceptionCode.DQLEXCEPTION, "系统目前不支持运算符为" + tmpOperator + "的运算");
        }
        return result;
    }

    /**
     * 对两个类型可比较，且类型相同的对象进行比较
     */
    static int compare(Object factor1, Object factor2, int dataType) throws AppException
    {
        int c;
        // Nulls rank below every value and two nulls are equal, so compare(null, 3, Operand.INT)
        // gives -1 without looking at dataType.
        if (factor1 == null)
        {
            if (factor2 == null)
            {
                c = 0;
            }
            else
            {
                c = -1;
            }
        }
        else
        {
            if (factor2 == null)
            {
                c = 1;
            }
            else
            {
                // dataType must be one of the Operand type codes; both operands are cast to that
                // type, so each must be an instance of it, and the result is that type's own
                // compareTo.
                switch (dataType)
                {
                    case Operand.BIGDECIMAL:
                    {
                        BigDecimal f1 = (BigDecimal) factor1;
                        BigDecimal f2 = (BigDecimal) factor2;
                        // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 give 0.
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.BIGINTEGER:
                    {
                        BigInteger f1 = (BigInteger) factor1;
                        BigInteger f2 = (BigInteger) factor2;
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.SHORT:
                    {
                        Short f1 = (Short) factor1;
                        Short f2 = (Short) factor2;
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.BYTE:
                    {
                        Byte f1 = (Byte) factor1;
                        Byte f2 = (Byte) factor2;
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.INT:
                    {
                        Integer f1 = (Integer) factor1;
                        Integer f2 = (Integer) factor2;
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.LONG:
                    {
                        Long f1 = (Long) factor1;
                        Long f2 = (Long) factor2;
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.FLOAT:
                    {
                        Float f1 = (Float) factor1;
                        Float f2 = (Float) factor2;
                        // Float.compareTo ranks NaN above every other value and equal to itself,
                        // and -0.0 below 0.0, unlike the primitive < and ==.
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.DOUBLE:
                    {
                        Double f1 = (Double) factor1;
                        Double f2 = (Double) factor2;
                        // Double.compareTo follows the same NaN and signed-zero ordering as Float.
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.STRING:
                    {
                        String f1 = (String) factor1;
                        String f2 = (String) factor2;
                        // String.compareTo compares UTF-16 code units and is case-sensitive, so B
                        // ranks below a.
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.DATE:
                    {
                        Date f1 = (Date) factor1;
                        Date f2 = (Date) factor2;
                        // Date.compareTo orders by the millisecond time value.
                        c = f1.compareTo(f2);
                        break;
                    }
                    case Operand.BOOL:
                    {
                        Boolean f1 = (Boolean) factor1;
                        Boolean f2 = (Boolean) factor2;
                        // Boolean.compareTo ranks false below true.
                        c = f1.compareTo(f2);
                        break;
                    }
                    default:
                    {
                        // Any type code not listed above throws, naming the code in the message.
                        throw new AppException(ExceptionCode.DQLEXCEPTION, "目前不支持此种类型的数据格式 数据类型值：[" + dataType + "]");
                    }
                }
            }
        }
        return c;
    }

    /**
     * 对类型可比较的两个对象进行比较，并返回比较结果
     */
    static boolean compare(Object factor, Object parafactor, int comparebehavior, int compareType) throws
            AppException
    {
        boolean result;
        // Reduces the operands to a sign first; comparebehavior then picks the relation: 0 equal,
        // 1 greater, 2 less, 3 not equal, 4 less or equal, 5 greater or equal. doOperation passes
        // only codes 0 to 3.
        int tmp = compare(factor, parafactor, compareType);
        switch (comparebehavior)
        {
            case 1:
            {
                //大于
                if (tmp > 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            }
            case 2:
            {
                //小于
                if (tmp < 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            }
            case 3:
            {
                //不等于
                if (tmp == 0 || (tmp > 0 || tmp < 0) == false)
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
                break;
            }
            case 4:
            {
                //小于等于
                if (tmp == 0 || tmp <= 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            }
            case 5:
            {
                //大于等于
                if (tmp == 0 || tmp >= 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            }
            case 0:
            {
                //等于
                if (tmp == 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            }
            default:
            {
                // Any other behavior code throws instead of guessing a relation.
                throw new AppException(ExceptionCode.DQLEXCEPTION, "目前不支持此种类型的比较运算符");
            }
        }
        return result;
    }
}
