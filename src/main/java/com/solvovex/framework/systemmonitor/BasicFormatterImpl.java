package com.solvovex.framework.systemmonitor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays out a SQL statement for reading on the monitor pages: each clause on its own line, the
 * items of a select list and the and/or conditions indented under it, subqueries indented one
 * level more. Quoted text is kept as it is.
 */
public class BasicFormatterImpl
{
	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'?|\"[^\"]*\"?|<>|<=|>=|!=|\\|\\||[\\w.$#:{}]+|\\S");

	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("select", "from", "where", "group",
			"order", "having", "union", "minus", "intersect", "insert", "update", "delete", "set", "values", "join",
			"left", "right", "inner", "full", "cross", "on"));

	private static final Set<String> JOIN_PREFIXES = new HashSet<String>(Arrays.asList("left", "right", "inner", "full",
			"cross", "outer"));

	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("in", "exists", "and", "or", "not",
			"as", "into", "table", "then", "else", "when"));

	private static final String INDENT = "    ";

	public String formatSql(String source)
	{
		if (source == null)
			return null;
		StringBuilder out = new StringBuilder();
		// one entry per open parenthesis: true when it holds a subquery
		LinkedList<Boolean> parens = new LinkedList<Boolean>();
		int indent = 0;
		String previous = "";
		Matcher m = TOKEN.matcher(source);
		while (m.find())
		{
			String token = m.group();
			String lower = token.toLowerCase();
			if ("(".equals(token))
			{
				boolean subquery = source.substring(m.end()).trim().toLowerCase().startsWith("select");
				parens.push(subquery);
				// a function call keeps its name and parenthesis together: nvl(a, b)
				if (!subquery && previous.matches("\\w+") && !CLAUSES.contains(previous) && !KEYWORDS.contains(previous))
					out.append(token);
				else
					append(out, token);
				if (subquery)
					indent++;
			}
			else if (")".equals(token))
			{
				if (!parens.isEmpty() && parens.pop())
				{
					indent--;
					newLine(out, indent);
				}
				append(out, token);
			}
			else if (",".equals(token))
			{
				append(out, token);
				if (parens.isEmpty() || parens.peek())
					newLine(out, indent + 1);
			}
			else if ("and".equals(lower) || "or".equals(lower))
			{
				newLine(out, indent + 1);
				append(out, token);
			}
			else if (CLAUSES.contains(lower) && !(("join".equals(lower) || "outer".equals(lower)) && JOIN_PREFIXES.contains(previous)))
			{
				newLine(out, indent);
				append(out, token);
				if ("select".equals(lower) || "set".equals(lower))
					newLine(out, indent + 1);
			}
			else
				append(out, token);
			previous = lower;
		}
		return out.toString().trim();
	}

	private static void append(StringBuilder out, String token)
	{
		if (out.length() > 0)
		{
			char last = out.charAt(out.length() - 1);
			if (last != '(' && last != ' ' && last != '\n' && !",".equals(token) && !")".equals(token))
				out.append(' ');
		}
		out.append(token);
	}

	private static void newLine(StringBuilder out, int indent)
	{
		while (out.length() > 0 && Character.isWhitespace(out.charAt(out.length() - 1)))
			out.setLength(out.length() - 1);
		if (out.length() == 0)
			return;
		out.append('\n');
		for (int i = 0; i < indent; i++)
			out.append(INDENT);
	}
}
