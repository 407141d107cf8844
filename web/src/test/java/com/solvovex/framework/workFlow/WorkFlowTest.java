/*
 * Exercises BPO.doMethod and BizDispatchControler.handleRequest against an in-memory H2 database
 * in Oracle mode, whose tables setUpDatabase creates once through the framework's Sql class.
 * NoteBPO inserts a note and refuses id 99 after the insert, and saveTwice nests two saves, so the
 * tests can see whether a failure undoes the work of the method that threw and of the calls that
 * enclose it. NoteController either delegates to NoteBPO or throws an AppException; through it the
 * tests follow request parameters, the call-trace tree, and the error path to the error page and
 * the error log. The database, CallStackTracer, CustomizationCache and GlobalNames.DEBUGMODE are
 * static, so the tests clear or restore them themselves.
 */
package com.solvovex.framework.workFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.TransactionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

public class WorkFlowTest
{
	public static class NoteBPO extends BPO
	{
		public DataObject save(DataObject para) throws Exception
		{
			sql.setSql("insert into t_note (id, note) values (?, ?)");
			sql.setInt(1, para.getInt("id"));
			sql.setString(2, para.getString("note"));
			sql.executeUpdate();
			// The check comes after the insert, so the row for 99 already exists when the
			// exception is raised; the zero count afterwards shows that a rollback removed it.
			if (para.getInt("id") == 99)
				bizException("id 99 is refused");
			DataObject vdo = new DataObject();
			// Records what begin() returns inside a doMethod call; the first test expects 0 here,
			// against 1 from a begin() on an idle thread.
			vdo.put("joined", TransactionManager.getTransaction().begin());
			return vdo;
		}

		public DataObject saveTwice(DataObject para) throws Exception
		{
			// Both inner calls go through doMethod on new instances, so each is a separately
			// traced call; with input 98 the second save uses 99, is refused, and the first insert
			// is undone as well.
			newBPO(NoteBPO.class).doMethod(null, "save", para, getUser());
			DataObject second = new DataObject();
			second.put("id", para.getInt("id") + 1);
			second.put("note", para.getString("note"));
			return newBPO(NoteBPO.class).doMethod(null, "save", second, getUser());
		}
	}

	public static class NoteController extends BizDispatchControler
	{
		public ModelAndView show(HttpServletRequest request, HttpServletResponse response, DataObject para)
				throws Exception
		{
			// This AppException is what appExceptionReachesTheErrorViewAndTheErrorLog expects
			// handleRequest to turn into the error page and an error-log row.
			if ("bad".equals(para.getString("note", "")))
				throw new AppException("备注不合法");
			// Only requests that carry an id save a note, with no user passed.
			if (para.containsKey("id"))
				newBPO(NoteBPO.class).doMethod(null, "save", para, null);
			// The parameter object itself becomes the model, so the tests read request parameters
			// back from the view's model.
			return new ModelAndView("/jsp/note.jsp", para);
		}
	}

	@BeforeClass
	public static void setUpDatabase() throws Exception
	{
		// A minimal context holding only a dataSource bean; passing it to DatabaseSessionUtil lets
		// the Sql statements here run against this database.
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.getBeanFactory().registerSingleton("dataSource",
				new DriverManagerDataSource("jdbc:h2:mem:workflow;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", ""));
		// The context must be refreshed before it is handed on, because an unrefreshed
		// GenericApplicationContext refuses to serve beans.
		ctx.refresh();
		new DatabaseSessionUtil().setApplicationContext(ctx);
		run("create table t_note (id number(10), note varchar2(40))");
		run("create schema sep");
		// The sep schema, sequence and error_log table support the error-log row that
		// appExceptionReachesTheErrorViewAndTheErrorLog reads back.
		run("create sequence sep.seq_errorlogid");
		run("create table sep.error_log (errorlogid varchar2(40), requri varchar2(200), reqpara clob,"
				+ " errormsg varchar2(4000), errorstack clob, createtime date)");
	}

	private static void run(String statement) throws AppException
	{
		Sql sql = new Sql();
		sql.setSql(statement);
		sql.executeUpdate();
	}

	private static int count(String query) throws AppException
	{
		Sql sql = new Sql();
		// The argument is a table name plus an optional where clause: "t_note where id = 1"
		// becomes select count(*) n from t_note where id = 1.
		sql.setSql("select count(*) n from " + query);
		return sql.executeQuery().getInt(0, "n");
	}

	private static DataObject note(int id, String text) throws AppException
	{
		DataObject para = new DataObject();
		para.put("id", id);
		para.put("note", text);
		return para;
	}

	@Test
	public void doMethodCommitsAndRollsBackWhenTheMethodThrows() throws Exception
	{
		DataObject vdo = new NoteBPO().doMethod(null, "save", note(1, "kept"), null);
		// 0 from begin() inside save, against 1 below outside any call, shows that save ran inside
		// a transaction doMethod had already begun.
		assertEquals(0, vdo.getInt("joined"));
		assertEquals(1, count("t_note where id = 1"));
		// no transaction is left open on the thread
		assertEquals(1, TransactionManager.getTransaction().begin());
		// Discards the probe transaction just begun, so the next call starts on an idle thread.
		TransactionManager.getTransaction().rollbackWithoutStart();

		try
		{
			new NoteBPO().doMethod(null, "save", note(99, "undone"), null);
			fail("save refuses id 99");
		}
		catch (BusinessException e)
		{
			assertEquals("id 99 is refused", e.getMessage());
		}
		// The refused insert is gone, so the exception rolled back the method's work.
		assertEquals(0, count("t_note where id = 99"));

		// the inner calls join the outer one, so the failing second insert undoes the first
		try
		{
			new NoteBPO().doMethod(null, "saveTwice", note(98, "both undone"), null);
			fail("the second save refuses id 99");
		}
		catch (BusinessException e)
		{
			assertEquals(0, count("t_note where id in (98, 99)"));
		}
	}

	@Test
	public void callStackTracerNestsTheCalls() throws Exception
	{
		// Closes a node an earlier test may have left open
		// (aFailedMethodLookupLeavesTheCallerNodeOpen does), since the tracer's state outlives
		// each test.
		CallStackTracer.endNode();
		CallStackTracer.begin();
		new NoteBPO().doMethod(null, "saveTwice", note(20, "traced"), null);
		CallStackTracer.endNode();
		JSONArray nodes = new JSONArray(CallStackTracer.end());
		// Three nodes: saveTwice as the root with an empty parent id, and its two save calls, both
		// pointing to it.
		assertEquals(3, nodes.length());
		assertEquals("saveTwice", nodes.getJSONObject(0).getString("methodName"));
		assertEquals("", nodes.getJSONObject(0).getString("parentNodeId"));
		String root = nodes.getJSONObject(0).getString("nodeId");
		for (int i = 1; i < 3; i++)
		{
			assertEquals(NoteBPO.class.getName(), nodes.getJSONObject(i).getString("className"));
			assertEquals("save", nodes.getJSONObject(i).getString("methodName"));
			assertEquals(root, nodes.getJSONObject(i).getString("parentNodeId"));
		}
		// A second end returns an empty array, so end also clears the nodes it returned.
		assertEquals("[]", CallStackTracer.end());
	}

	@Test
	public void aFailedMethodLookupLeavesTheCallerNodeOpen() throws Exception
	{
		CallStackTracer.begin();
		CallStackTracer.startNode("Caller", "run");
		// The customization value names a class as well as a method; doMethod refuses that with an
		// AppException, and save never runs.
		CustomizationCache.addCustomization("ORG1", NoteBPO.class.getName() + ".save", "Other.save");
		try
		{
			new NoteBPO().doMethod("ORG1", "save", note(21, "lost"), null);
			fail("a customization with a class name is refused");
		}
		catch (AppException e)
		{
		}
		finally
		{
			// Cleared in finally so the customization cannot reach other tests.
			CustomizationCache.clear();
		}
		CallStackTracer.startNode("Caller", "next");
		JSONArray nodes = new JSONArray(CallStackTracer.end());
		// The new node's parent is "1" rather than a node from the failed call, so the failed
		// lookup left the caller's node as the open one.
		assertEquals("1", nodes.getJSONObject(1).getString("parentNodeId"));
	}

	@Test
	public void actionIsChosenByMethodAndGetsTheRequestParameters() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/note.do");
		request.addParameter("method", "show");
		request.addParameter("note", "pen");
		// A parameter with several values reaches the model as its first value only, "a".
		request.addParameter("tags", new String[] { "a", "b" });
		ModelAndView mv = new NoteController().handleRequest(request, new MockHttpServletResponse());
		assertEquals("/jsp/note.jsp", mv.getViewName());
		assertEquals("pen", mv.getModel().get("note"));
		assertEquals("a", mv.getModel().get("tags"));
		// The dispatch parameter itself also stays in the model.
		assertEquals("show", mv.getModel().get("method"));
	}

	@Test
	public void debugModeLeavesTheRequestCallTreeForThePage() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/note.do");
		request.addParameter("method", "show");
		request.addParameter("id", "30");
		request.addParameter("note", "traced");
		// DEBUGMODE is a static flag, so it is reset in finally to keep the other tests out of
		// debug mode.
		GlobalNames.DEBUGMODE = true;
		try
		{
			new NoteController().handleRequest(request, new MockHttpServletResponse());
		}
		finally
		{
			GlobalNames.DEBUGMODE = false;
		}
		// In debug mode the call tree is left on the request under this attribute as a JSON array:
		// the controller's show node and the nested save node beneath it.
		JSONArray nodes = new JSONArray((String) request.getAttribute("__requestTraceStr__"));
		assertEquals(2, nodes.length());
		assertEquals(NoteController.class.getName(), nodes.getJSONObject(0).getString("className"));
		assertEquals("show", nodes.getJSONObject(0).getString("methodName"));
		assertEquals(nodes.getJSONObject(0).getString("nodeId"), nodes.getJSONObject(1).getString("parentNodeId"));
		// The row for id 30 exists, so the save made during the traced request was committed.
		assertEquals(1, count("t_note where id = 30"));
	}

	@Test
	public void appExceptionReachesTheErrorViewAndTheErrorLog() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/note.do");
		request.addParameter("method", "show");
		request.addParameter("note", "bad");
		ModelAndView mv = new NoteController().handleRequest(request, new MockHttpServletResponse());
		// handleRequest returns the error page view instead of throwing, with a message that
		// begins with the AppException text.
		assertEquals("/jsp/errorPage.jsp", mv.getViewName());
		assertTrue((String) mv.getModel().get("message"), ((String) mv.getModel().get("message")).startsWith("备注不合法"));
		assertNotNull(request.getAttribute("exception"));

		// LogWriter4DB writes the error row on its own thread
		for (int i = 0; i < 100 && count("sep.error_log") == 0; i++)
			Thread.sleep(100);
		// Read only after the polling loop, which waits at most 100 × 100 ms, about 10 s, for the
		// row that LogWriter4DB writes on its own thread.
		Sql sql = new Sql();
		sql.setSql("select requri, reqpara, errormsg from sep.error_log");
		com.solvovex.framework.util.DataStore log = sql.executeQuery();
		assertEquals(1, log.rowCount());
		assertEquals("/note.do", log.getString(0, "requri"));
		// reqpara holds the request parameters in name=value form, so note=bad appears in it.
		assertTrue(log.getString(0, "reqpara").contains("note=bad"));
		assertEquals("备注不合法", log.getString(0, "errormsg"));
	}
}
