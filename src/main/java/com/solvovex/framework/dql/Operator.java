package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;

/**
 * The operator tokens ExpressParser.infixExpToPostExp emits: one-character operators and the
 * keywords in, like and contains. Operands (column names, numbers, Booleans, quoted strings) are
 * not operators.
 */
public class Operator {

	private static final String OPERATOR_CHARS = "&|><=!+-*/%";

	public static boolean isOperator(Object token) throws AppException {
		if (!(token instanceof String)) {
			return false;
		}
		String s = (String) token;
		return (s.length() == 1 && OPERATOR_CHARS.indexOf(s.charAt(0)) >= 0) || ReservedWord.IN.equals(s)
				|| ReservedWord.LIKE.equals(s) || ReservedWord.CONTAINS.equals(s);
	}
}
