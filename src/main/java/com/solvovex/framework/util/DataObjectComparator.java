package com.solvovex.framework.util;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Orders rows ascending by one column or by a comma-joined list of columns ("a,b", a first).
 * Nulls and missing cells come first; numbers compare as numbers, dates as dates, anything else
 * by its text.
 */
public class DataObjectComparator implements Comparator<DataObject> {

	private final String[] columns;

	public DataObjectComparator(String column) {
		this.columns = column.split(",");
		for (int i = 0; i < columns.length; i++) {
			columns[i] = columns[i].trim();
		}
	}

	public int compare(DataObject a, DataObject b) {
		for (String col : columns) {
			int r = compareValues(((Map<?, ?>) a).get(col), ((Map<?, ?>) b).get(col));
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}

	static int compareValues(Object x, Object y) {
		if (x == null || y == null) {
			return x == null ? (y == null ? 0 : -1) : 1;
		}
		if (x instanceof Number && y instanceof Number) {
			return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
		}
		if (x instanceof Date && y instanceof Date) {
			return Long.compare(((Date) x).getTime(), ((Date) y).getTime());
		}
		return DataObject.toStr(x).compareTo(DataObject.toStr(y));
	}
}
