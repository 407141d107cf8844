package com.solvovex.framework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The web application (web.xml, the plug-ins, Spring, the controllers) in an embedded Jetty 9.4 on a free port.
 * The webapp folder is laid out as the war is: src/main/webapp plus the compiled classes under WEB-INF/classes,
 * where AppContextPlugIn looks for xml/frameAppPlugin.xml. Run under Maven (mvn -pl web test).
 */
public class WebAppStartTest {

	static Server server;
	static WebAppContext webapp;
	static String base;
	static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		Path root = Files.createTempDirectory("sefweb");
		copy(new File("src/main/webapp").toPath(), root);
		copy(new File(AppContextPlugIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(),
				root.resolve("WEB-INF/classes"));
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		webapp = new WebAppContext(root.toString(), "/sef");
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/sef/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// the planned-work scheduler outlives the webapp (nothing stops it on context destroy); stop it for the tests after this one
		for (Object s : new StdSchedulerFactory().getAllSchedulers())
			((Scheduler) s).shutdown(true);
	}

	@Test
	public void signedInRequestAnswersThroughDispatcherServletUntilSignedOut() throws Exception {
		assertTrue(webapp.isAvailable());
		String key = new JSONObject(get("logon.do?method=logon&userid=tester")).getString("__usersession_uuid");

		// the framework's menu bar controller asks the signed-in user for a function
		assertEquals("false", get("menubar.do?method=hasFunction&functionId=F1&__usersession_uuid=" + key));
		// the mobile search list's controller is mapped (it answers through the error page: no such list yet)
		String lov = get("msearchlovobject.do?method=getAllData&searchObjectSessionid=x");
		assertFalse(lov, lov.contains("Error 404"));

		assertEquals("true", get("logon.do?method=logoff&__usersession_uuid=" + key));
		assertNotEquals("false", get("menubar.do?method=hasFunction&functionId=F1&__usersession_uuid=" + key));
	}

	/** GET in the session of the first answer; the body of any answer, error statuses included. */
	static String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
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

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(q);
				else
					Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
