/*
 * Runs the database layer against an in-memory H2 database in Oracle mode. The database is
 * registered as bean dataSource in a Spring context that is handed to DatabaseSessionUtil once for
 * the class. The tests cover the thread-bound Transaction's begin, commit and rollback results,
 * Sql query typing and parameter binding, DuidUtil numbers drawn from a table, and DSSql batches.
 * committedCount queries from a fresh thread, so it sees only committed rows, which tells
 * committed work apart from work pending in the test thread. Both tables are emptied before each
 * test.
 */
package com.solvovex.framework.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.dssql.DSSql;
import com.solvovex.framework.util.duid.DuidUtil;

import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DatabaseLayerTest
{
	@BeforeClass
	public static void setUpDatabase() throws Exception
	{
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.getBeanFactory().registerSingleton("dataSource",
				new DriverManagerDataSource("jdbc:h2:mem:dblayer;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", ""));
		ctx.refresh();
		new DatabaseSessionUtil().setApplicationContext(ctx);
		update("create table t_item (id number(10), name varchar2(40), price number(10,2), created date)");
		update("create table t_copy (id number(10), name varchar2(40))");
	}

	@Before
	public void clearTables() throws Exception
	{
		update("delete from t_item");
		update("delete from t_copy");
	}

	/**
	 * Values are bound by position starting at 1. An Integer goes through setInt; any other value
	 * is cast to String, and a non-String value would fail that cast.
	 */
	private static int update(String statement, Object... values) throws AppException
	{
		Sql sql = new Sql();
		sql.setSql(statement);
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] instanceof Integer)
				sql.setInt(i + 1, (Integer) values[i]);
			else
				sql.setString(i + 1, (String) values[i]);
		}
		return sql.executeUpdate();
	}

	/** Counted on a connection of another thread, so it sees committed rows only. */
	private static int committedCount(final String table) throws Exception
	{
		// The one-element array lets the anonymous thread hand back its result. It stays -1 if the
		// query throws.
		final int[] count = { -1 };
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Sql sql = new Sql();
					sql.setSql("select count(*) n from " + table);
					count[0] = sql.executeQuery().getInt(0, "n");
				}
				catch (AppException e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
		// join makes count[0] be read only after the thread has finished.
		t.join();
		return count[0];
	}

	@Test
	public void innerBeginJoinsOuterTransactionAndRollbackWithoutStartUndoesBoth() throws Exception
	{
		assertEquals(0, DatabaseSessionUtil.getDBType());
		Transaction outer = TransactionManager.getTransaction();
		// begin gives 1 when it opens a transaction and 0 when one is already open on this thread.
		assertEquals(1, outer.begin());
		update("insert into t_item (id, name) values (?, ?)", 1, "outer");

		Transaction inner = TransactionManager.getTransaction("dataSource");
		// The named and the default lookup return the same Transaction for this thread.
		assertSame(outer, inner);
		assertEquals(0, inner.begin());
		update("insert into t_item (id, name) values (?, ?)", 2, "inner");

		// the thread's JdbcTemplate works on the same connection; other threads see nothing yet
		assertEquals(Integer.valueOf(2),
				DatabaseSessionUtil.getCurrentSession().queryForObject("select count(*) from t_item", Integer.class));
		assertEquals(0, committedCount("t_item"));

		// Both inserts are undone, and the following begin gives 1, so no transaction is left
		// open. A second rollbackWithoutStart in a row does not throw.
		outer.rollbackWithoutStart();
		assertEquals(0, committedCount("t_item"));
		assertEquals(1, outer.begin());
		outer.rollbackWithoutStart();
		outer.rollbackWithoutStart();
	}

	@Test
	public void commitStartsAgainAndCommitWithoutStartEnds() throws Exception
	{
		Transaction tm = TransactionManager.getTransaction();
		assertEquals(1, tm.begin());
		update("insert into t_item (id, name) values (?, ?)", 1, "kept");
		// commit leaves a transaction open, so the next begin gives 0. rollback below behaves the
		// same way.
		tm.commit();
		assertEquals(1, committedCount("t_item"));

		assertEquals(0, tm.begin());
		update("insert into t_item (id, name) values (?, ?)", 2, "undone");
		tm.rollback();
		assertEquals(0, tm.begin());
		update("insert into t_item (id, name) values (?, ?)", 3, "kept too");
		// Row 3 is committed and the transaction is closed: the committed rows are 1 and 3, and
		// the next begin gives 1.
		tm.commitWithoutStart();
		assertEquals(2, committedCount("t_item"));
		assertEquals(1, tm.begin());
		tm.commitWithoutStart();
	}

	@Test
	public void executeQueryLowerCasesColumnsAndTypesThem() throws Exception
	{
		Sql sql = new Sql();
		sql.setSql("insert into t_item (id, name, price, created) values (?, ?, ?, ?)");
		sql.setInt(1, 7);
		sql.setString(2, "pen");
		sql.setDouble(3, 2.5);
		sql.setDateTime(4, new Date());
		sql.executeUpdate();

		// Column labels come back lower-cased: ID becomes id and ItemName becomes itemname. The
		// subquery column total is typed number.
		sql.setSql("select ID, Name as ItemName, price, created, (select count(*) from t_item) total from t_item where id = ?");
		sql.setInt(1, 7);
		DataStore ds = sql.executeQuery();
		assertEquals(1, ds.rowCount());
		assertEquals("pen", ds.getString(0, "itemname"));
		assertEquals(7, ds.getInt(0, "id"));
		assertEquals("number", ds.getTypeMap().get("id"));
		assertEquals("string", ds.getTypeMap().get("itemname"));
		assertEquals("number", ds.getTypeMap().get("price"));
		assertEquals("date", ds.getTypeMap().get("created"));
		assertEquals("number", ds.getTypeMap().get("total"));
		assertTrue(ds.getDate(0, "created") != null);

		sql.setSql("select name from t_item where id = ?");
		sql.setInt(1, 8);
		// No match gives an empty store, not null.
		assertEquals(0, sql.executeQuery().rowCount());
	}

	@Test
	public void executeUpdateCountsRowsAndParametersMustMatch() throws Exception
	{
		// The prices are bound as the strings 1, 5 and 9. price > 4 matches 5 and 9, so 2 rows are
		// updated.
		update("insert into t_item (id, name, price) values (?, ?, ?)", 1, "a", "1");
		update("insert into t_item (id, name, price) values (?, ?, ?)", 2, "b", "5");
		update("insert into t_item (id, name, price) values (?, ?, ?)", 3, "c", "9");
		assertEquals(2, update("update t_item set name = ? where price > ?", "dear", "4"));
		assertEquals(0, update("delete from t_item where id = ?", 99));

		Sql sql = new Sql();
		sql.setSql("update t_item set name = ? where id = ?");
		sql.setString(1, "x");
		try
		{
			// Only one of the two placeholders is bound, so executeUpdate throws an AppException
			// whose message contains the asserted text.
			sql.executeUpdate();
			fail("one parameter short");
		}
		catch (AppException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("少于"));
		}
		// Rebinding parameter 1 replaces x. getSqlString inlines the values: the string is quoted
		// with its single quote doubled, and the int is written as is.
		assertEquals("update t_item set name = 'it''s' where id = 2", withParams(sql, "it's", 2));
	}

	private static String withParams(Sql sql, String name, int id) throws AppException
	{
		sql.setString(1, name);
		sql.setInt(2, id);
		return sql.getSqlString();
	}

	@Test
	public void duidCountsOnFromATwelveDigitHead() throws Exception
	{
		update("create schema if not exists sep");
		// DuidUtil reads its settings from sep.duid_info, which is created here with a 12-digit
		// head.
		update("create table sep.duid_info (duidname varchar2(40), puredigital char(1), fixedheadlength number(4),"
				+ " currenthead varchar2(40))");
		update("insert into sep.duid_info values ('long_seq', '1', 12, '201705220000')");
		// The head 201705220000 becomes 201705220001 in the first twelve digits, followed by a
		// four-digit counter that starts at 0000 and then gives 0001.
		assertEquals("2017052200010000", DuidUtil.generate("long_seq"));
		assertEquals("2017052200010001", DuidUtil.generate("long_seq"));
	}

	@Test
	public void dsSqlRunsItsStatementsAsOneBatch() throws Exception
	{
		update("insert into t_item (id, name) values (?, ?)", 1, "a");
		update("insert into t_item (id, name) values (?, ?)", 2, "b");
		update("insert into t_item (id, name) values (?, ?)", 3, "c");
		Sql sql = new Sql();
		sql.setSql("select id, name from t_item order by id");
		DataStore rows = sql.executeQuery();

		DSSql dsSql = new DSSql();
		// One statement runs per row, giving 3 results. Another thread sees all 3 rows, so they
		// are committed by the time insertTable returns.
		dsSql.insertTable("public.t_copy", rows, "id,name");
		assertEquals(3, dsSql.getSqlExecuteResult().length);
		assertEquals(3, committedCount("t_copy"));

		dsSql.setStringVar("newname", "z");
		// :{newname} is filled from setStringVar and :{id} from each row, so one update runs per
		// row, 3 in all.
		dsSql.executeUpdate("update t_copy set name = :{newname} where id = :{id}", rows);
		assertEquals(3, dsSql.getSqlExecuteResult().length);
		sql.setSql("select count(*) n from t_copy where name = 'z'");
		assertEquals(3, sql.executeQuery().getInt(0, "n"));
	}
}
