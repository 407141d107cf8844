package com.solvovex.framework.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares a row with the QuickDataStore probe (a DataObject holding only "__compareObj__"): the
 * row's cells against the conditions' typed values, column by column, in the order of
 * DataObjectComparator over the same columns. 0 means the row meets every condition.
 */
public class DataObjectFindComparator implements Comparator<DataObject> {

	private static final String PROBE = "__compareObj__";
	private final Condition[] conditions;

	public DataObjectFindComparator(Condition[] conditions) {
		this.conditions = conditions;
	}

	public int compare(DataObject a, DataObject b) {
		if (a.containsKey(PROBE) && !b.containsKey(PROBE)) {
			return -compare(b, a);
		}
		for (Condition c : conditions) {
			int r = DataObjectComparator.compareValues(((Map<?, ?>) a).get(c.getColumnName()), c.getObjValue());
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}
}
