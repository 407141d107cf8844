package com.solvovex.framework.pwe.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solvovex.framework.plugin.WebAppRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.htmlunit.WebClient;
import org.junit.Test;

/**
 * The planned-work monitor's actions (pwe.do) in the running app (WebAppRunner): each request ends with its
 * transaction ended, so what it changed is committed and the next request finds no transaction left open.
 */
public class PweBPOTest extends WebAppRunner {

	private static String answer(WebClient browser, String path, String key) throws Exception {
		return browser.getPage(WebAppRunner.base + path + "&__usersession_uuid=" + key).getWebResponse().getContentAsString().trim();
	}

	@Test
	public void pauseAfterDoworkIsCommittedAndTheSecondPauseFindsItPaused() throws Exception {
		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		answer(browser, "pwe.do?method=dowork&pwiid=DoBTWithPoidPWO_1", key);
		assertEquals("0", answer(browser, "pwe.do?method=pause&pwdid=DoBTWithPoidPWO&pausetime=1", key));
		// committed: another connection sees the pause
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:sef;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
				PreparedStatement query = db.prepareStatement("select pausebegintime from pwe.planed_work_define where pwdid = ?")) {
			query.setString(1, "DoBTWithPoidPWO");
			try (ResultSet row = query.executeQuery()) {
				row.next();
				assertNotNull(row.getTimestamp(1));
			}
		}
		assertEquals("1", answer(browser, "pwe.do?method=pause&pwdid=DoBTWithPoidPWO&pausetime=1", key));
		// the planned work runs again for the tests after this one
		answer(browser, "pwe.do?method=cancelPause&pwdid=DoBTWithPoidPWO", key);
	}
}
