/*
 * Tests DataObject's typed getters and DataStore's row operations: condition strings for find,
 * findAll and filter, sorting, writing past the end, and round trips through text, XML and JSON.
 * The helper row builds a DataObject from alternating key and value arguments. The helper
 * components builds a four-row store whose rid column holds both the text "null" and a real null,
 * and the search tests share it. DSView is checked to edit a copy rather than the store passed in.
 */
package com.solvovex.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sgrid.gridDataSource.DSView;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

/** DataObject getters and DataStore search, order and row rules. */
public class DataStoreTest {

	/**
	 * Arguments alternate key, value. Keys must be Strings, or the cast fails.
	 */
	private static DataObject row(Object... kv) throws AppException {
		DataObject o = new DataObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** The component store OTIBPMNUtil builds: ints in type, the string "null" in rid. */
	private static DataStore components() throws AppException {
		DataStore ds = new DataStore();
		// Rows 0 and 1 have types 0 and 1, and rows 2 and 3 are type 6. Row 3 alone holds a real
		// null in rid, while rows 0 and 2 hold the text "null".
		ds.addRow(row("id", "s1", "type", 0, "rid", "null", "parentcmiid", "null", "nextanalysised", "0"));
		ds.addRow(row("id", "t1", "type", 1, "rid", "s1", "parentcmiid", "null", "nextanalysised", "0"));
		ds.addRow(row("id", "f1", "type", 6, "rid", "null", "parentcmiid", "null", "fromid", "s1"));
		ds.addRow(row("id", "f2", "type", 6, "rid", null, "parentcmiid", "sub", "fromid", "t1"));
		return ds;
	}

	@Test
	public void gettersOnMissingKeyAndNullValue() throws AppException {
		DataObject o = row("nul", null, "num", new BigDecimal("3.50"), "txt", "12", "flag", "true");
		try {
			o.getString("absent");
			fail("a missing key must throw");
		} catch (AppException e) {
			// expected
		}
		try {
			o.get("absent");
			fail("a missing key must throw");
		} catch (AppException e) {
			// expected
		}
		// A key holding null reads as null, 0 or false, whereas a missing key throws.
		assertNull(o.getString("nul"));
		assertNull(o.getDate("nul"));
		assertEquals(0, o.getInt("nul"));
		assertFalse(o.getBoolean("nul"));
		assertEquals("dflt", o.getString("absent", "dflt"));
		assertEquals("dflt", o.getString("nul", "dflt"));
		assertEquals(7, o.getInt("absent", 7));
		assertEquals("", o.getObject("nul", ""));
		// BigDecimal 3.50 is read as "3.5", without the trailing zero.
		assertEquals("3.5", o.getString("num"));
		assertEquals(12, o.getInt("txt"));
		assertEquals(true, o.getBoolean("flag"));
		// a row's lower-cased column is also read under the SQL's spelling (WLEngineBPO reads "alarmType")
		assertEquals("12", o.getString("TXT"));
		try {
			o.getInt("flag");
			fail("non-numeric text must throw");
		} catch (AppException e) {
			// expected
		}
	}

	@Test
	public void findAndFindAllExpressions() throws AppException {
		DataStore ds = components();
		// find gives the index of the first matching row, or -1 when no row matches.
		assertEquals(1, ds.find("id == t1"));
		assertEquals(-1, ds.find("id == zz"));
		assertEquals(2, ds.find(" fromid == s1 and type == 6"));
		// "null" matches the string "null" and a real null alike.
		assertEquals(3, ds.findAll(" rid == null").size());
		// and binds tighter than or. (type 0 and parentcmiid null) matches row 0, and type 1
		// matches row 1, giving 2. The other grouping would give 1.
		assertEquals(2, ds.findAll(" type == 0 and parentcmiid == null or type == 1").size());
		// Only row 1 has a rid other than null together with nextanalysised 0.
		assertEquals(1, ds.find(" rid != null and nextanalysised == 0"));
		// The single quotes around s1 are stripped, so row 0 matches.
		assertEquals(0, ds.find("id == 's1'"));
		DataStore lines = ds.findAll("type == 6");
		assertEquals(2, lines.rowCount());
		// findAll's result holds the same DataObject instances as the source store, not copies.
		assertSame(ds.get(2), lines.get(0));
		// No match gives an empty store, not null.
		assertEquals(0, ds.findAll("type == 9").rowCount());
		// column names match ignoring case, as OTIBPMNUtil.getFirstUT reads its rows
		DataStore flows = new DataStore();
		flows.addRow(row("sourceRef", "s1", "targetRef", "t1"));
		assertEquals("t1", flows.findAll("sourceref == s1").getString(0, "targetref"));
		try {
			// A condition without an operator throws.
			ds.find("id t1");
			fail("a malformed condition must throw");
		} catch (AppException e) {
			// expected
		}
	}

	@Test
	public void quotedValueMayHoldAndOr() throws AppException {
		DataStore ds = new DataStore();
		ds.addRow(row("n", "salt"));
		ds.addRow(row("n", "salt and pepper"));
		// The quoted value is not split at "and", so only row 1 matches.
		assertEquals(1, ds.find("n == 'salt and pepper'"));
	}

	@Test
	public void filterKeepsMatchingRows() throws AppException {
		DataStore ds = components();
		// type >= 1 keeps rows t1, f1 and f2. f% then matches f1 and f2, and t_ matches t1 (one
		// character after t). A like without a wildcard matches only the exact text f, which
		// leaves none.
		ds.filter(" type >= 1 ");
		assertEquals(3, ds.rowCount());
		ds.filter(" id like f% or id like t_");
		assertEquals(3, ds.rowCount());
		ds.filter("id like f");
		assertEquals(0, ds.rowCount());
	}

	@Test
	public void sortIsStableAndChains() throws AppException {
		DataStore ds = new DataStore();
		ds.addRow(row("k", 2, "n", "b"));
		ds.addRow(row("k", 10, "n", "a"));
		ds.addRow(row("k", null, "n", "b"));
		ds.addRow(row("k", 1, "n", "a"));
		// numbers compare as numbers, nulls first
		assertSame(ds, ds.sort("k"));
		// 10 sorts after 2, so keys compare as numbers; the null comes first.
		assertEquals("null,1,2,10", keys(ds));
		// secondary key first, then the main key: ties keep the earlier order
		ds.sort("k").sortdesc("n");
		assertEquals("null,2,1,10", keys(ds));
		// n ascending puts the a rows (k 10, 1) first, then the b rows (k 2, null). k descending
		// within each group puts the null last.
		ds.multiSort("n:asc,k:desc");
		assertEquals("10,1,2,null", keys(ds));
	}

	private static String keys(DataStore ds) throws AppException {
		StringBuilder sb = new StringBuilder();
		// A DataStore can be iterated over its rows as DataObjects.
		for (DataObject r : ds) {
			sb.append(sb.length() > 0 ? "," : "").append(r.getString("k"));
		}
		return sb.toString();
	}

	@Test
	public void putAtRowCountAppendsARow() throws AppException {
		DataStore ds = new DataStore();
		for (int i = 0; i < 3; i++) {
			// Each put targets row == rowCount(), which appends a new row.
			ds.put(i, "v", i);
		}
		assertEquals(3, ds.rowCount());
		assertEquals(2, ds.getInt(2, "v"));
		try {
			// Row 5 lies past rowCount() 3. Below, reading row 3 (equal to rowCount()) also
			// throws.
			ds.put(5, "v", 1);
			fail("a row past rowCount() must throw");
		} catch (AppException e) {
			// expected
		}
		try {
			ds.getString(3, "v");
			fail("a bad row number must throw");
		} catch (AppException e) {
			// expected
		}
	}

	@Test
	public void gridViewEditsLeaveTheCallerStoreUntouched() throws AppException {
		// DSView works on a clone of the store: "The clone keeps the caller's store untouched".
		DataStore ds = components();
		DSView view = new DSView(ds);
		view.put(0, "id", "changed");
		assertEquals("s1", ds.getString(0, "id"));
		assertEquals("changed", view.getString(0, "id"));
	}

	@Test
	public void typeListAndTextRoundTrip() throws AppException {
		// As SPrinter writes a print model and TxtPrintFactory.loadPrintModel reads it back.
		DataStore ds = new DataStore();
		// Each entry is column:code; s and n are used here, and n maps to "number" in getTypeMap.
		ds.setTypeList("wz:s,jgtz:s,xh:n,gs:s");
		ds.put(0, "wz", "h");
		ds.put(0, "jgtz", "");
		ds.put(0, "xh", 1);
		// An empty value and a value holding a tab must both survive the text export.
		ds.put(0, "gs", "a\tb");
		DataStore back = new DataStore();
		back.setTypeList(ds.getTypeList());
		back.impFromString(ds.expToString());
		assertEquals("wz:s,jgtz:s,xh:n,gs:s", back.getTypeList());
		assertEquals("number", back.getTypeMap().get("xh"));
		assertEquals(1, back.getInt(0, "xh"));
		assertEquals("a\tb", back.getString(0, "gs"));
		// The trailing space after the value in the condition is ignored.
		assertEquals(1, back.findAll("wz == h ").rowCount());
	}

	@Test
	public void xmlRoundTripThroughXMLUtil() throws AppException {
		DataStore ds = new DataStore();
		ds.setTypeList("name:s,amount:n,created:d");
		Date when = DateUtil.stringToDate("20240105133005");
		// A Chinese string, a double and a date with seconds are nested under vds, inside a
		// DataObject.
		ds.addRow(row("name", "张三", "amount", 2.5, "created", when));
		DataObject vdo = row("vds", ds, "flag", "1");
		DataObject back = XMLUtil.xmlStringToDataObject(XMLUtil.DataObjectToXmlString(vdo));
		DataStore b = back.getDataStore("vds");
		assertEquals("张三", b.getString(0, "name"));
		assertEquals(2.5, b.getDouble(0, "amount"), 0);
		assertEquals(when, b.getDate(0, "created"));
		assertEquals("1", back.getString("flag"));
	}

	@Test
	public void xmlRoundTripKeepsCharactersBeyondTheBasicPlane() throws AppException {
		// The value ends in a surrogate pair, which must come back as the same pair.
		DataObject back = XMLUtil.xmlStringToDataObject(XMLUtil.DataObjectToXmlString(row("name", "\u9f98\ud840\udc0b")));
		assertEquals("\u9f98\ud840\udc0b", back.getString("name"));
	}

	@Test
	public void jsonRoundTrip() throws AppException {
		DataStore ds = new DataStore();
		// b must come back as a real null, not as the text "null".
		ds.addRow(row("a", 1, "b", null, "c", "x"));
		DataStore back = DataStoreUtil.parseJSON(ds.toJSON());
		assertEquals(1, back.getInt(0, "a"));
		assertNull(back.getString(0, "b"));
		// A DataObject's JSON carries a nested store, which parses back as a DataStore.
		DataObject o = DataObject.parseJSON(row("ds", ds, "s", "t").toJSON());
		assertEquals("x", o.getDataStore("ds").getString(0, "c"));
	}
}
