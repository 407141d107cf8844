/*
 * Turns an infix logic expression into a postfix token list and evaluates such a list.
 * infixExpToPostExp scans characters one by one. It keeps quoted literals (quotes included) and
 * other operands as String tokens. It orders operators on a Character stack by priority. The
 * keywords like, in and contains travel on that stack as one-letter flags and are written back as
 * words. doEval then works through the list with a value stack, once DataStoreStatement has put
 * values in place of parameters and column names.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 逻辑表达式
 *  1.逻辑表达式包含操作数、操作符、括号
 *  2.操作数可以是常量（数值、布尔值、字符串）
 *  3.操作数可以是列名
 * 
 */
public class ExpressParser {
	/**
	 * 后缀表达式的求值
	 * @param list 后缀表达式
	 * @return 计算结果
	 * @throws AppException 
	 */
	public static Object doEval(List<Object> list) throws AppException {
		// Operands are pushed. Each operator pops the right operand first, then the left, and
		// pushes ALU.doOperation(left, right, op); [3, 5, "<"] calls doOperation(3, 5, "<"). An
		// operator with fewer than two values below it makes Stack.pop throw EmptyStackException.
		Stack<Object> stack = new Stack<Object>();
		for (int i = 0; i < list.size(); i++) {
			Object element = list.get(i);
			if (Operator.isOperator(element)) {
				Object operand1 = stack.pop();
				Object operand2 = stack.pop();
				Object result = ALU.doOperation(operand2, operand1, element);
				stack.push(result);
			} else {
				stack.push(element);
			}
		}
		// Values left over mean the list had too few operators.
		if (stack.size() != 1) {
			throw new AppException(ExceptionCode.DQLEXCEPTION, "表达式不正确:" + stack.toString());
		}
		return stack.pop();
	}

	/**
	 * 中缀逻辑表达式转后缀表达式
	 * @param exp 中缀表达式
	 * @return 后缀表达式
	 * @throws AppException 
	 */
	public static List<Object> infixExpToPostExp(String exp) throws AppException {
		// The trailing space gives the operand scan in the default branch a delimiter to stop on
		// before the end of the text.
		String spacedExp = exp + ' ';
		// Example: "a = ? & b > ?" yields [a, ?, =, b, ?, >, &].
		List<Object> postExp = new ArrayList<Object>();

		StringBuffer operandBuffer = new StringBuffer();
		Stack<Character> opStack = new Stack<Character>();
		// The '#' sentinel has priority 0, so pushOperator never pops past it; the final drain
		// skips it.
		opStack.push('#');

		// inStringOperand is true between an opening and a closing quote. couldEnd is false right
		// after an odd run of backslashes, which escapes the next quote. tmpStack gathers a
		// literal's characters, quotes included.
		boolean inStringOperand = false;
		boolean couldEnd = true;
		Stack<Character> tmpStack = new Stack<Character>();

		for (int i = 0; i < spacedExp.length();) {
			char ch = spacedExp.charAt(i);

			switch (ch) {
			// A closing quote with couldEnd true emits the gathered characters, so 'abc' becomes
			// the token 'abc'. After an escaping backslash the two toggles cancel and the quote
			// stays inside, so 'a\'b' becomes one token 'a\'b'.
			case '\'':
				tmpStack.push(ch);

				if (!couldEnd) {
					if (!inStringOperand) {
						inStringOperand = true;
					} else {
						inStringOperand = false;
					}

					if (!couldEnd) {
						couldEnd = true;
					} else {
						couldEnd = false;
					}

				} else if (inStringOperand) {
					String tmpOpStr = tmpStack.toString();
					Stack<Character> tmpOp = new Stack<Character>();
					// Popping into tmpOp and then popping again restores the original character
					// order.
					while (!tmpStack.isEmpty()) {
						Character tmpch = tmpStack.pop();
						tmpOp.push(tmpch);
					}
					StringBuffer buf = new StringBuffer();
					while (!tmpOp.isEmpty()) {
						buf.append(tmpOp.pop());
					}

					String operand = buf.toString();
					postExp.add(operand);
					tmpStack = new Stack<Character>();
				}

				if (!inStringOperand) {
					inStringOperand = true;
				} else {
					inStringOperand = false;
				}
				i++;
				break;
			// Outside a literal these characters, the double quote included, are dropped. Inside
			// one they are kept and end a pending escape.
			case '\n'://回车
			case '\t'://tab
			case '\r':
			case '\b':
			case '\f':
			case '"':
				if (inStringOperand) {
					tmpStack.push(ch);
					if (!couldEnd) {
						if (!couldEnd) {
							couldEnd = true;
						} else {
							couldEnd = false;
						}
					}
				}

				i++;//下一个字符
				break;

			case ' '://字符串外的空格直接跳过
				if (inStringOperand) {
					tmpStack.push(ch);
				}
				i++;
				break;

			//运算符
			case '&'://与
			case '|'://或
			case '>':
			case '<':
			case '=':
			case '!':
			case '+':
			case '-':
			case '*':
			case '/':
			case '%':
				if (inStringOperand) {
					tmpStack.push(ch);
				} else {//运算符优先级
					pushOperator(opStack, postExp, ch);
				}

				i++;//下一个字符
				break;

			case '('://压入左括号
				if (inStringOperand) {
					tmpStack.push(ch);
				} else {
					opStack.push(ch);
				}
				i++;
				break;

			case ')'://遇到右括号，弹出栈中元素，直到遇到左括号；in like contains关键字要还原
				if (inStringOperand) {
					tmpStack.push(ch);
				} else {
					// The matching '(' is popped and discarded.
					char c = opStack.pop();
					while (c != '(') {
						postExp.add(operatorWord(c));
						c = opStack.pop();
					}
				}
				i++;
				break;

			// Counts the backslashes now at the top. An odd count escapes the next character; an
			// even count, as in \\, means they escape each other.
			case '\\':
				if (tmpStack.isEmpty()) {
					throw new AppException(ExceptionCode.DQLEXCEPTION, "用法不正确,\\需要用在字符串内部使用 如下 '\\abc'\t等等'");
				}
				tmpStack.push(ch);
				int num = 0;
				Stack<Character> tmp = new Stack<Character>();
				while (tmpStack.peek() == '\\') {
					tmp.push(tmpStack.pop());
					num++;
				}
				while (!tmp.isEmpty()) {
					tmpStack.push(tmp.pop());
				}
				if (num % 2 == 0) {
					couldEnd = true;
				} else {
					couldEnd = false;
				}
				i++;
				break;

			default:
				if (inStringOperand)//此标志用来标记是否在字符串内，如果是字符串内，则也不需要比较运算符
				{
					tmpStack.push(ch);
					couldEnd = true;
					i++;
				} else {
					// Stops at a space, operator character, parenthesis or '#'. Letters, digits,
					// '?', '[', ']' and ',' stay in, so ? and nvl[b,?] each form one token.
					while (isValidChar(ch) || !couldEnd) {//操作数三个标志（非空格、非运算符、一个单元的操作数）
						operandBuffer.append(ch);

						if (ch == '\'') {
							if (!couldEnd) {
								couldEnd = true;
							} else {
								couldEnd = false;
							}
						}
						i++;
						ch = spacedExp.charAt(i);
					}

					// like, in and contains, in any letter case, become operators with the
					// comparison priority.
					if (ReservedWord.LIKE.equalsIgnoreCase(operandBuffer.toString().trim())) {//like
						pushOperator(opStack, postExp, ReservedWord.likeflag);
					} else if (ReservedWord.IN.equalsIgnoreCase(operandBuffer.toString().trim())) {//如果操作数结束后遇到in
						pushOperator(opStack, postExp, ReservedWord.inflag);
					} else if (ReservedWord.CONTAINS.equalsIgnoreCase(operandBuffer.toString().trim())) {//如果操作数结束后遇到contiains
						pushOperator(opStack, postExp, ReservedWord.containsflag);
					} else {//变量
						postExp.add(operandBuffer.toString());
					}

					operandBuffer = new StringBuffer();
				}
			}
		}

		// Remaining operators go out in stack order, so the one pushed last comes first.
		while (!opStack.isEmpty()) {
			char operator = opStack.pop();
			if (operator != '#') {
				postExp.add(operatorWord(operator));
			}
		}
		return postExp;
	}

	/**
	 * 运算符或关键字入栈前弹出优先级不低于它的运算符
	 */
	private static void pushOperator(Stack<Character> opStack, List<Object> postExp, char flag) throws AppException {
		// Pops while the top has priority at least as high as the new operator, which makes equal
		// priorities group left: a - b + c gives a b - c +. '(' and '#' have priority 0 and stop
		// the loop.
		char preChar = opStack.peek();
		while (priority(preChar) >= priority(flag)) {
			postExp.add(operatorWord(preChar));
			opStack.pop();
			preChar = opStack.peek();
		}
		opStack.push(flag);
	}

	/**
	 * 出栈运算符在后缀表达式中的写法：关键字标志写回关键字，其余为运算符本身
	 */
	private static String operatorWord(char flag) {
		// Keyword flags are written back as words. Other operators become one-character strings.
		if (flag == ReservedWord.inflag) {
			return ReservedWord.IN;
		} else if (flag == ReservedWord.likeflag) {
			return ReservedWord.LIKE;
		} else if (flag == ReservedWord.containsflag) {
			return ReservedWord.CONTAINS;
		}
		return flag + "";
	}

	/**
	 * 是否为有效字符
	 * @param ch
	 * @return
	 */
	private static boolean isValidChar(char ch) {
		// Returns false for the characters that end an unquoted operand.
		boolean valid = true;
		switch (ch) {
		case ' ':
		case '&'://与
		case '|'://或
		case '>':
		case '<':
		case '=':
		case '*':
		case '(':
		case ')':
		case '#':
		case '!':
		case '+':
		case '-':
		case '%':
		case '/':
			valid = false;
		}
		return valid;
	}

	/**
	 * 保持操作符优先级
	 * @param op
	 * @return
	 * @throws AppException
	 */
	private static int priority(char op) throws AppException {
		// From low to high: '|' 1, '&' 2, comparisons and keywords 3, '+' '-' 4, '*' '/' '%' 5. So
		// a | b & c groups as a | (b & c). Any other character raises a DQL exception.
		int i = 0;
		switch (op) {
		case '&':
			i = 2;
			break;
		case '|':
			i = 1;
			break;
		case '>':
		case '!':
		case '=':
		case '<':
		case ReservedWord.likeflag:
		case ReservedWord.inflag:
		case ReservedWord.containsflag:
			i = 3;
			break;
		case '(':
		case '#':
			i = 0;
			break;
		case '+':
		case '-':
			i = 4;
			break;
		case '*':
		case '%':
		case '/':
			i = 5;
			break;
		default:
			throw new AppException(ExceptionCode.DQLEXCEPTION, "非法运算符" + op);
		}
		return i;
	}

}
