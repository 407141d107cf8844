package com.solvovex.apps.process.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

/**
 * The process archive in the running app (WebAppRunner): an archived instance's history is read from the MongoDB that
 * bpzone.mongodb_config names and the app starts with itself (standin.mongo).
 */
public class ArchiveEngineAPITest extends WebAppRunner {

	/** Instance piid as archiving leaves it: flagged in bpzone.pi_hi_addition, its history table (rows) in the archive. */
	private static void archive(String piid, String table, BasicDBList rows) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:sef;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
				PreparedStatement insert = db.prepareStatement("insert into bpzone.pi_hi_addition (piid, pdid, archive_flag) values (?, ?, ?)")) {
			insert.setString(1, piid);
			insert.setString(2, "demo");
			insert.setString(3, "1");
			insert.executeUpdate();
		}
		MongoClient mongo = new MongoClient("127.0.0.1", 27017);
		try {
			mongo.getDB("archive_pi_instance").getCollection("archive_data_collection_SEFDB")
					.insert(new BasicDBObject("piid", piid).append(table, rows));
		} finally {
			mongo.close();
		}
	}

	@Test
	public void archivedInstanceTasksAreReadFromTheArchive() throws Exception {
		BasicDBList tasks = new BasicDBList();
		tasks.add(new BasicDBObject("id_", "ARCHIVEDTASK1").append("name_", "checked").append("assignee_", "U1")
				.append("end_time_", "20260101120000"));
		archive("ARCHIVED1", "activiti_act_hi_taskinst", tasks);

		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		String answer = browser.getPage(WebAppRunner.base + "processdetail.do?method=forwardTabProcessDoneTasks&piid=ARCHIVED1&_width=800&_height=600&__usersession_uuid=" + key)
				.getWebResponse().getContentAsString();
		// the page's grid holds the tasks in the session; its rows as the grid asks for them
		Matcher grid = Pattern.compile("\"gridSessionID\":\"(\\w+)\"").matcher(answer);
		assertTrue(answer, grid.find());
		String rows = browser.getPage(WebAppRunner.base + "sgrid.do?method=getAllData&gridSessionid=" + grid.group(1) + "&__usersession_uuid=" + key)
				.getWebResponse().getContentAsString();
		assertTrue(rows, rows.contains("ARCHIVEDTASK1") && rows.contains("checked"));
	}

	/** The variables page of an archived instance shows each variable's value, as it does for a live one. */
	@Test
	public void archivedInstanceVariablesKeepTheirValues() throws Exception {
		BasicDBList variables = new BasicDBList();
		variables.add(new BasicDBObject("proc_inst_id_", "ARCHIVED2").append("execution_id_", "ARCHIVED2")
				.append("task_id_", null).append("name_", "biz").append("var_type_", "string").append("text_", "ARCHIVEDBIZ2"));
		archive("ARCHIVED2", "activiti_act_hi_varinst", variables);

		WebClient browser = WebAppRunner.browser();
		HtmlPage page = WebAppRunner.open(browser, "seftivap.do?method=getProcessVariable&piid=ARCHIVED2&_width=800&_height=600",
				WebAppRunner.signIn(browser, "U1"));
		assertEquals(1, page.getByXPath("//tr[td='biz' and td='ARCHIVEDBIZ2']").size());
	}

	/** An instance archived with a decimal amount in its rows reads back with the amount's fraction. */
	@Test
	public void archivedDecimalAmountKeepsItsFraction() throws Exception {
		new ClassPathXmlApplicationContext("spring/dataSource.xml");
		DataStore rows = new DataStore();
		rows.put(0, "amount", new BigDecimal("12.50"));
		DataObject pi = new DataObject();
		pi.put("piid", "ARCHIVED3");
		pi.put("ws_pay", rows);
		ArchiveEngineAPI.getDefaultArchiveEngineAPI().insertPI(pi);
		assertEquals(12.5, ArchiveEngineAPI.getDefaultArchiveEngineAPI().queryPIByPiid("ARCHIVED3").getDataStore("ws_pay").getDouble(0, "amount"), 0);
	}
}
