/*
 * Drives the monitor pages in a headless browser signed in as U1, starting from the enabled-work
 * list in the monitor's first frame. It pauses DoBTWithPoidPWO through the pause settings page in
 * the list's own frame, then checks three things: the list shows the flag and the user, the other
 * work is untouched, and the instance page's pauseflag field reads 1. Each click that loads a
 * frame is followed by a wait before the frame's page is read. The pause is lifted at the end so
 * later tests find the work running.
 */
package com.solvovex.framework.pwe.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTableRow;
import org.junit.Test;

/**
 * The planned-work monitor in a browser: the tree, the list of enabled work, and pausing one work for a day, which its
 * instance's page shows.
 */
public class PweMonitorPageTest extends WebAppRunner {

	@Test
	public void pausingAnEnabledWorkShowsItPausedByTheUser() throws Exception {
		// try-with-resources closes the browser and its windows when the test ends.
		try (WebClient browser = WebAppRunner.browser()) {
			String key = WebAppRunner.signIn(browser, "U1");
			HtmlPage monitor = WebAppRunner.open(browser, "pwe.do?method=openPweMonitor&_width=1000&_height=600", key);
			monitor.getAnchorByText("启用的任务列表").click();
			browser.waitForBackgroundJavaScript(2000);
			// The click only starts the load; after the wait, the list is read from the monitor's
			// first frame.
			HtmlPage list = (HtmlPage) monitor.getFrames().get(0).getEnclosedPage();
			HtmlTableRow work = row(list, "DoBTWithPoidPWO");
			// Cell 2 is the pause flag, 0 before the pause; cell 5, checked later, holds the user
			// who paused.
			assertEquals("0", work.getCell(2).asNormalizedText());

			work.click();
			list.getAnchorByText("暂停设置").click();
			browser.waitForBackgroundJavaScript(2000);
			HtmlPage pauseSet = (HtmlPage) list.getFrames().get(0).getEnclosedPage();
			pauseSet.getAnchorByText("暂停").click();
			// sef-answer shows the pause call's answer, 0 when the pause was made.
			assertEquals("0", pauseSet.getElementById("sef-answer").asNormalizedText());
			pauseSet.getAnchorByText("关闭").click();
			browser.waitForBackgroundJavaScript(2000);

			// Closing reloads the list frame, so its page is fetched again; the old reference
			// would still show the page from before the pause.
			list = (HtmlPage) monitor.getFrames().get(0).getEnclosedPage();
			work = row(list, "DoBTWithPoidPWO");
			assertEquals("1", work.getCell(2).asNormalizedText());
			assertEquals("U1", work.getCell(5).asNormalizedText());
			assertEquals("0", row(list, "DoBTWithoutPoidPWO").getCell(2).asNormalizedText());

			// the work's instance page shows it paused too
			work.click();
			list.getAnchorByText("打开").click();
			browser.waitForBackgroundJavaScript(2000);
			// Opening the work replaces the list in the same first frame with the work's page,
			// where its instance row is chosen and opened in turn.
			HtmlPage pwd = (HtmlPage) monitor.getFrames().get(0).getEnclosedPage();
			row(pwd, "DoBTWithPoidPWO_1").click();
			pwd.getAnchorByText("打开").click();
			browser.waitForBackgroundJavaScript(2000);
			HtmlPage pwi = (HtmlPage) monitor.getFrames().get(0).getEnclosedPage();
			assertEquals("1", pwi.executeJavaScript("getObject('pauseflag').getValue()").getJavaScriptResult());

			// The pause is lifted from a freshly loaded list, and a final reread must show 0
			// again.
			monitor.getAnchorByText("启用的任务列表").click();
			browser.waitForBackgroundJavaScript(2000);
			list = (HtmlPage) monitor.getFrames().get(0).getEnclosedPage();
			row(list, "DoBTWithPoidPWO").click();
			list.getAnchorByText("解除暂停").click();
			browser.waitForBackgroundJavaScript(2000);
			list = (HtmlPage) monitor.getFrames().get(0).getEnclosedPage();
			assertEquals("0", row(list, "DoBTWithPoidPWO").getCell(2).asNormalizedText());
		}
	}

	private static HtmlTableRow row(HtmlPage page, String pwdid) {
		// The first table row whose first cell's text equals pwdid. getFirstByXPath gives null
		// when none matches, and the assertion reports that by name.
		HtmlTableRow row = page.getFirstByXPath("//tr[td[1]='" + pwdid + "']");
		assertTrue(pwdid + " is listed", row != null);
		return row;
	}
}
