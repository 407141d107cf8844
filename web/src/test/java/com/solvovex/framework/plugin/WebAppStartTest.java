package com.solvovex.framework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The web application (web.xml, the plug-ins, Spring, the controllers) in an embedded Jetty (WebAppRunner).
 */
public class WebAppStartTest extends WebAppRunner {

	static String cookie;

	@Test
	public void signedInRequestAnswersThroughDispatcherServletUntilSignedOut() throws Exception {
		assertTrue(WebAppRunner.webapp.isAvailable());
		String key = new JSONObject(get("logon.do?method=logon&userid=tester")).getString("__usersession_uuid");

		// the framework's menu bar controller asks the signed-in user for a function
		assertEquals("false", get("menubar.do?method=hasFunction&functionId=F1&__usersession_uuid=" + key));
		// the mobile search list's controller is mapped (it answers through the error page: no such list yet)
		String lov = get("msearchlovobject.do?method=getAllData&searchObjectSessionid=x");
		assertFalse(lov, lov.contains("Error 404"));

		// the DB date, read on the 24-hour clock, is now
		String date = get("common.do?method=getDBDate&__usersession_uuid=" + key).trim();
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		assertTrue(date, Math.abs(shown - System.currentTimeMillis()) < 60000);

		assertEquals("true", get("logon.do?method=logoff&__usersession_uuid=" + key));
		assertNotEquals("false", get("menubar.do?method=hasFunction&functionId=F1&__usersession_uuid=" + key));
	}

	/** GET in the session of the first answer; the body of any answer, error statuses included. */
	static String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(WebAppRunner.base + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null)
			cookie = setCookie.split(";")[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString("GBK");
	}
}
