/*
 * Runs DQL where-expressions against an in-memory DataStore through DataStoreStatement: rows are
 * added, the expression and its ? parameters are set, and queryResult returns the matching rows.
 */
package com.solvovex.framework.dql;

import static org.junit.Assert.assertEquals;

import com.solvovex.framework.util.DataStore;

import org.junit.Test;

/**
 * A DQL where-expression over a DataStore, with the remainder operator.
 */
public class DataStoreStatementTest {

	@Test(timeout = 10000)
	public void remainderOperatorEvaluates() throws Exception {
		DataStore ds = new DataStore();
		for (int i = 1; i <= 6; i++) {
			ds.addRow();
			ds.put(i - 1, "n", i);
		}
		DataStoreStatement st = new DataStoreStatement();
		st.setResultSet(ds);
		// With parameters 3, 0 and 1 this reads n % 3 = 0 & n > 1, so of 1 to 6 only 3 and 6
		// match, and the result lists 6 before 3.
		st.setLogicExpress("n % ? = ? & n > ?");
		st.setInt(1, 3);
		st.setInt(2, 0);
		st.setInt(3, 1);
		DataStore result = st.queryResult();
		assertEquals(2, result.rowCount());
		assertEquals(6, result.getInt(0, "n"));
		assertEquals(3, result.getInt(1, "n"));
	}

	@Test(timeout = 10000)
	public void stringLiteralsKeepTheirBlanksAndBackslashes() throws Exception {
		DataStore ds = new DataStore();
		String[] names = { "a b", "ab", "C:\\dir", "x" };
		for (int i = 0; i < names.length; i++) {
			ds.addRow();
			ds.put(i, "name", names[i]);
		}
		DataStoreStatement st = new DataStoreStatement();
		st.setResultSet(ds);
		// In the expression text the second literal is C:\dir with a single backslash; the row ab
		// must not match 'a b', so the blank inside the quotes is kept.
		st.setLogicExpress("name = 'a b' | name = 'C:\\dir'");
		DataStore result = st.queryResult();
		assertEquals(2, result.rowCount());
		assertEquals("C:\\dir", result.getString(0, "name"));
		assertEquals("a b", result.getString(1, "name"));
	}
}
