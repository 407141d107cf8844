package com.solvovex.apps.process.archive;

import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.junit.Test;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

/**
 * The process archive in the running app (WebAppRunner): an archived instance's history is read from the MongoDB that
 * bpzone.mongodb_config names and the app starts with itself (standin.mongo).
 */
public class ArchiveEngineAPITest extends WebAppRunner {

	@Test
	public void archivedInstanceTasksAreReadFromTheArchive() throws Exception {
		// an instance as archiving leaves it: flagged in bpzone.pi_hi_addition, its history in the archive
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:sef;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
				PreparedStatement insert = db.prepareStatement("insert into bpzone.pi_hi_addition (piid, pdid, archive_flag) values (?, ?, ?)")) {
			insert.setString(1, "ARCHIVED1");
			insert.setString(2, "demo");
			insert.setString(3, "1");
			insert.executeUpdate();
		}
		BasicDBList tasks = new BasicDBList();
		tasks.add(new BasicDBObject("id_", "ARCHIVEDTASK1").append("name_", "checked").append("assignee_", "U1")
				.append("end_time_", "20260101120000"));
		MongoClient mongo = new MongoClient("127.0.0.1", 27017);
		try {
			mongo.getDB("archive_pi_instance").getCollection("archive_data_collection_SEFDB")
					.insert(new BasicDBObject("piid", "ARCHIVED1").append("activiti_act_hi_taskinst", tasks));
		} finally {
			mongo.close();
		}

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
}
