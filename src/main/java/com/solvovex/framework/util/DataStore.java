package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A result set: a list of DataObject rows plus a column type list. Types are kept under their full
 * names (string, number, date, boolean, null, blob, clob) and written as "col:s,col2:n" by
 * getTypeList.
 * <p>
 * find, findAll and filter take conditions "col op value" joined by " and " / " or " (and binds
 * tighter), op one of == = != &lt;&gt; &gt; &gt;= &lt; &lt;= like. The value may be quoted with
 * single quotes. A cell matches == when its text equals the value, so "rid == null" matches a null
 * cell and the string "null"; a number cell compares as a number, a date cell as a date, others as
 * text; a null cell fails every ordering test. like takes % and _ as in SQL and must match the
 * whole cell text.
 * <p>
 * The row-and-column methods and the search find a column by its exact name, or else by a name
 * that differs only in case.
 */
public class DataStore extends ArrayList<DataObject> implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> typeMap = new LinkedHashMap<String, String>();

	public DataStore() {
		super();
	}

	/** The capacity is only an initial size. */
	public DataStore(int initialCapacity) throws AppException {
		super(initialCapacity);
	}

	/** Copies the rows (shared, not cloned) and the types of ds. */
	public DataStore(DataStore ds) throws AppException {
		super(ds);
		typeMap.putAll(ds.typeMap);
	}

	@Override
	public DataStore clone() {
		// Each row cloned, so cell edits through the copy leave this store untouched (DSView,
		// MDSView, SGridController's export); with its own copy of the types.
		DataStore ds = new DataStore();
		for (DataObject row : this) {
			ds.add(row.clone());
		}
		ds.typeMap.putAll(typeMap);
		return ds;
	}

	public int rowCount() {
		return size();
	}

	// ---------------------------------------------------------------- rows

	public void addRow(DataObject row) {
		add(row);
	}

	public void addRow() throws AppException {
		add(new DataObject());
	}

	public void addRowWithDefaultColumns() throws AppException {
		add(newRowWithDefaultColumns());
	}

	public void insertRow(int r) throws AppException {
		insertAt(r, new DataObject());
	}

	public void insertRow(int r, DataObject o) throws AppException {
		insertAt(r, o);
	}

	public void insertRowWithDefaultColumns(int r) throws AppException {
		insertAt(r, newRowWithDefaultColumns());
	}

	// Not insertRow: the views override it to mirror the row into their full store.
	private void insertAt(int r, DataObject o) throws AppException {
		if (r < 0 || r > size()) {
			Alert.notExist("无效行号:" + r + ",当前DataStore共有" + size() + "行");
		}
		add(r, o);
	}

	/** Removes the row and returns it. */
	public Object delRow(int r) throws AppException {
		checkRow(r);
		return remove(r);
	}

	public DataObject getRow(int r) throws AppException {
		checkRow(r);
		return get(r);
	}

	private DataObject newRowWithDefaultColumns() throws AppException {
		DataObject row = new DataObject();
		for (String col : getColumnName()) {
			row.put(col, null);
		}
		return row;
	}

	private void checkRow(int r) throws AppException {
		if (r < 0 || r >= size()) {
			Alert.notExist("无效行号:" + r + ",当前DataStore共有" + size() + "行");
		}
	}

	// ---------------------------------------------------------------- cells

	/** Sets a cell; row == rowCount() appends a new row first. */
	public void put(int r, String col, Object v) throws AppException {
		if (r == size()) {
			add(new DataObject());
		}
		getRow(r).put(col, v);
	}

	public boolean containsItem(int r, String col) throws AppException {
		DataObject row = getRow(r);
		return row.containsKey(row.keyOf(col));
	}

	public Object getObject(int r, String col) throws AppException {
		return getRow(r).getObject(col);
	}

	public String getString(int r, String col) throws AppException {
		return getRow(r).getString(col);
	}

	public int getInt(int r, String col) throws AppException {
		return getRow(r).getInt(col);
	}

	public double getDouble(int r, String col) throws AppException {
		return getRow(r).getDouble(col);
	}

	public boolean getBoolean(int r, String col) throws AppException {
		return getRow(r).getBoolean(col);
	}

	public Date getDate(int r, String col) throws AppException {
		return getRow(r).getDate(col);
	}

	public String getDateToString(int r, String col, String fmt) throws AppException {
		return getRow(r).getDateToString(col, fmt);
	}

	public Date getStringDate(int r, String col, String fmt) throws AppException {
		return getRow(r).getDatePara(col, fmt);
	}

	public String getBlob(int r, String col) throws AppException {
		return getRow(r).getBlob(col);
	}

	public byte[] getBlobAsByteArray(int r, String col) throws AppException {
		Object o = getObject(r, col);
		if (o instanceof Blob) {
			return BlobUtil.getBytes((Blob) o);
		}
		if (o instanceof String) {
			try {
				return ((String) o).getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				throw new AppException(e);
			}
		}
		return (byte[]) o;
	}

	public String getClobAsString(int r, String col) throws AppException {
		Object o = getObject(r, col);
		if (o instanceof Clob) {
			return StringUtil.clob2string((Clob) o);
		}
		return (String) o;
	}

	// ---------------------------------------------------------------- columns and types

	/** "col:s,col2:n"; "" when no types are set. */
	public String getTypeList() throws AppException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : typeMap.entrySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(e.getKey()).append(":").append(shortType(e.getValue()));
		}
		return sb.toString();
	}

	/** Replaces the types with "col:s,col2:n" (short or full names); null or "" clears them. */
	public void setTypeList(String typeList) throws AppException {
		typeMap.clear();
		if (typeList == null || "".equals(typeList.trim())) {
			return;
		}
		for (String item : typeList.split(",")) {
			if ("".equals(item.trim())) {
				continue;
			}
			int p = item.lastIndexOf(':');
			if (p <= 0) {
				throw new AppException(ExceptionCode.FormatError, "类型串【" + typeList + "】格式错误，正确的格式为 列名:类型,列名:类型");
			}
			typeMap.put(item.substring(0, p).trim(), fullType(item.substring(p + 1).trim()));
		}
	}

	public void setTypeList(Map<String, String> types) throws AppException {
		typeMap.clear();
		if (types != null) {
			for (Map.Entry<String, String> e : types.entrySet()) {
				typeMap.put(e.getKey(), fullType(e.getValue()));
			}
		}
	}

	/** Column name to full type name, in column order; empty when no types are set. */
	public LinkedHashMap<String, String> getTypeMap() throws AppException {
		return typeMap;
	}

	/** The full type name; a column without a type counts as string. */
	public String getColumnType(String col) throws AppException {
		String t = typeMap.get(col);
		if (t == null && col != null) {
			t = typeMap.get(typeKey(col));
		}
		return (t == null || "null".equals(t)) ? "string" : t;
	}

	/** The typed columns, or, with no types set, every key found in the rows. */
	public String[] getColumnName() throws AppException {
		if (!typeMap.isEmpty()) {
			return typeMap.keySet().toArray(new String[0]);
		}
		LinkedHashSet<String> cols = new LinkedHashSet<String>();
		for (DataObject row : this) {
			for (Object k : row.keySet()) {
				cols.add(String.valueOf(k));
			}
		}
		return cols.toArray(new String[0]);
	}

	public void delColumn(String col) throws AppException {
		typeMap.remove(typeKey(col));
		for (DataObject row : this) {
			row.remove(row.keyOf(col));
		}
	}

	private String typeKey(String col) {
		if (col == null || typeMap.containsKey(col)) {
			return col;
		}
		for (String k : typeMap.keySet()) {
			if (k.equalsIgnoreCase(col)) {
				return k;
			}
		}
		return col;
	}

	private static final String[][] TYPES = { { "string", "s" }, { "number", "n" }, { "date", "d" },
			{ "boolean", "b" }, { "null", "l" }, { "blob", "blob" }, { "clob", "clob" } };

	private static String fullType(String t) throws AppException {
		for (String[] pair : TYPES) {
			if (pair[0].equalsIgnoreCase(t) || pair[1].equalsIgnoreCase(t)) {
				return pair[0];
			}
		}
		throw new AppException(ExceptionCode.FormatError, "不支持的列类型【" + t + "】");
	}

	private static String shortType(String t) {
		for (String[] pair : TYPES) {
			if (pair[0].equals(t)) {
				return pair[1];
			}
		}
		return t;
	}

	// ---------------------------------------------------------------- search

	/** The index of the first matching row, or -1. */
	public int find(String exp) throws AppException {
		List<List<String[]>> cond = parseExpression(exp);
		for (int i = 0; i < size(); i++) {
			if (matches(get(i), cond)) {
				return i;
			}
		}
		return -1;
	}

	/** The matching rows, in order, in a new store with the same types; the rows are shared. */
	public DataStore findAll(String exp) throws AppException {
		List<List<String[]>> cond = parseExpression(exp);
		DataStore ds = new DataStore();
		ds.typeMap.putAll(typeMap);
		for (DataObject row : this) {
			if (matches(row, cond)) {
				ds.add(row);
			}
		}
		return ds;
	}

	/** Keeps only the matching rows. */
	public void filter(String exp) throws AppException {
		List<List<String[]>> cond = parseExpression(exp);
		for (int i = size() - 1; i >= 0; i--) {
			if (!matches(get(i), cond)) {
				remove(i);
			}
		}
	}

	private static final Pattern CONDITION = Pattern.compile(
			"^\\s*([^\\s=!<>]+)\\s*(==|!=|<>|>=|<=|=|>|<|(?i:like)(?=\\s))\\s*(.*?)\\s*$");

	/** Alternatives (or) of conjunctions (and) of {column, operator, value}. */
	private static List<List<String[]>> parseExpression(String exp) throws AppException {
		if (exp == null || "".equals(exp.trim())) {
			throw new AppException(ExceptionCode.FormatError, "DataStore查找条件为空");
		}
		List<List<String[]>> or = new ArrayList<List<String[]>>();
		for (String alt : exp.split("(?i)\\s+or\\s+(?![^']*'(?:\\s+(?:and|or)\\s|\\s*$))")) {
			List<String[]> and = new ArrayList<String[]>();
			for (String part : alt.split("(?i)\\s+and\\s+(?![^']*'(?:\\s+(?:and|or)\\s|\\s*$))")) {
				Matcher m = CONDITION.matcher(part);
				if (!m.matches()) {
					throw new AppException(ExceptionCode.FormatError,
							"DataStore查找条件【" + exp + "】出错，正确的格式为<列名 比较符 值> and <列名 比较符 值>");
				}
				String value = m.group(3);
				if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
					value = value.substring(1, value.length() - 1);
				}
				and.add(new String[] { m.group(1), m.group(2).toLowerCase(), value });
			}
			or.add(and);
		}
		return or;
	}

	private static boolean matches(DataObject row, List<List<String[]>> or) throws AppException {
		for (List<String[]> and : or) {
			boolean all = true;
			for (String[] c : and) {
				if (!test(((Map<?, ?>) row).get(row.keyOf(c[0])), c[1], c[2])) {
					all = false;
					break;
				}
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static boolean test(Object cell, String op, String value) throws AppException {
		String text = cell == null ? "null" : DataObject.toStr(cell);
		if ("like".equals(op)) {
			return likeToRegex(value).matcher(text).matches();
		}
		boolean equality = "==".equals(op) || "=".equals(op) || "!=".equals(op) || "<>".equals(op);
		if (cell == null && !equality) {
			return false;
		}
		int cmp = compareCell(cell, text, value);
		if ("==".equals(op) || "=".equals(op)) {
			return cmp == 0;
		} else if ("!=".equals(op) || "<>".equals(op)) {
			return cmp != 0;
		} else if (">".equals(op)) {
			return cmp > 0;
		} else if (">=".equals(op)) {
			return cmp >= 0;
		} else if ("<".equals(op)) {
			return cmp < 0;
		}
		return cmp <= 0;
	}

	private static int compareCell(Object cell, String text, String value) {
		if (cell instanceof Number) {
			BigDecimal a = toDecimal(text);
			BigDecimal b = toDecimal(value);
			if (a != null && b != null) {
				return a.compareTo(b);
			}
		}
		if (cell instanceof Date) {
			try {
				return ((Date) cell).compareTo(DateUtil.stringToDate(value));
			} catch (AppException e) {
				// not a date: compared as text below
			}
		}
		return text.compareTo(value);
	}

	private static BigDecimal toDecimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Pattern likeToRegex(String like) {
		StringBuilder sb = new StringBuilder();
		StringBuilder lit = new StringBuilder();
		for (char ch : like.toCharArray()) {
			if (ch == '%' || ch == '_') {
				sb.append(Pattern.quote(lit.toString())).append(ch == '%' ? ".*" : ".");
				lit.setLength(0);
			} else {
				lit.append(ch);
			}
		}
		sb.append(Pattern.quote(lit.toString()));
		return Pattern.compile(sb.toString(), Pattern.DOTALL);
	}

	// ---------------------------------------------------------------- order

	/** Stable ascending sort on col, in place; returns this, so sorts chain as secondary keys. */
	public DataStore sort(String col) throws AppException {
		Collections.sort(this, new DataObjectComparator(col));
		return this;
	}

	public DataStore sortdesc(String col) throws AppException {
		Collections.sort(this, Collections.reverseOrder(new DataObjectComparator(col)));
		return this;
	}

	/** Sorts in place by "col[:asc|desc],col2[:asc|desc]", the first column being the main key. */
	public void multiSort(String sortStr) throws AppException {
		if (sortStr == null || "".equals(sortStr.trim())) {
			return;
		}
		String[] items = sortStr.split(",");
		final List<Comparator<DataObject>> cmps = new ArrayList<Comparator<DataObject>>();
		for (String item : items) {
			if ("".equals(item.trim())) {
				continue;
			}
			String[] p = item.trim().split(":");
			Comparator<DataObject> c = new DataObjectComparator(p[0].trim());
			if (p.length > 1 && "desc".equalsIgnoreCase(p[1].trim())) {
				c = Collections.reverseOrder(c);
			}
			cmps.add(c);
		}
		Collections.sort(this, new Comparator<DataObject>() {
			public int compare(DataObject a, DataObject b) {
				for (Comparator<DataObject> c : cmps) {
					int r = c.compare(a, b);
					if (r != 0) {
						return r;
					}
				}
				return 0;
			}
		});
	}

	// ---------------------------------------------------------------- whole store

	/** Rows begin (inclusive) to end (exclusive, may equal rowCount()), with the same types. */
	public DataStore subDataStore(int begin, int end) throws AppException {
		if (begin < 0 || end > size() || begin > end) {
			Alert.notExist("无效行范围:" + begin + "-" + end + ",当前DataStore共有" + size() + "行");
		}
		DataStore ds = new DataStore();
		ds.addAll(subList(begin, end));
		ds.typeMap.putAll(typeMap);
		return ds;
	}

	/** Appends the rows of other to this store and returns this. */
	public DataStore combineDatastore(DataStore other) throws AppException {
		if (other != null) {
			addAll(other);
			for (Map.Entry<String, String> e : other.typeMap.entrySet()) {
				if (!typeMap.containsKey(e.getKey())) {
					typeMap.put(e.getKey(), e.getValue());
				}
			}
		}
		return this;
	}

	/** JSON array text of the rows. */
	public String toJSON() throws AppException {
		return DataObject.toJSONArray(this).toString();
	}

	/**
	 * The rows as text: one line per row ("\r\n"), the values of getColumnName() in order, separated
	 * by tabs; null is empty, dates are yyyyMMddHHmmss; tab, line breaks and backslash are escaped.
	 */
	public String expToString() throws AppException {
		String[] cols = getColumnName();
		StringBuilder sb = new StringBuilder();
		for (DataObject row : this) {
			for (int j = 0; j < cols.length; j++) {
				if (j > 0) {
					sb.append('\t');
				}
				Object v = ((Map<?, ?>) row).get(row.keyOf(cols[j]));
				String s = v instanceof Date ? DateUtil.FormatDate((Date) v, "yyyyMMddHHmmss") : DataObject.toStr(v);
				if (s != null) {
					sb.append(s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
				}
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/** Appends the rows of expToString text, typed by the columns' types. */
	public void impFromString(String text) throws AppException {
		if (text == null) {
			return;
		}
		String[] cols = getColumnName();
		for (String line : text.split("\r\n|\n")) {
			if ("".equals(line)) {
				continue;
			}
			String[] vals = line.split("\t", -1);
			DataObject row = new DataObject();
			for (int j = 0; j < cols.length; j++) {
				String s = j < vals.length ? unescape(vals[j]) : "";
				row.put(cols[j], typedValue(cols[j], s));
			}
			add(row);
		}
	}

	private Object typedValue(String col, String s) throws AppException {
		String type = getColumnType(col);
		if ("string".equals(type)) {
			return s;
		}
		if ("".equals(s)) {
			return null;
		}
		if ("number".equals(type)) {
			return Double.valueOf(StringUtil.stringToDouble(s));
		}
		if ("date".equals(type)) {
			return DateUtil.stringToDate(s, "yyyyMMddHHmmss");
		}
		if ("boolean".equals(type)) {
			return Boolean.valueOf(s);
		}
		return s;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'r' ? '\r' : n == 'n' ? '\n' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
