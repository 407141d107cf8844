package com.solvovex.framework.plugin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The web application in an embedded Jetty 9.4 with JSP on a free port, laid out as the war is: src/main/webapp,
 * the browser library of stubs/web/src/main/webapp, and the compiled classes under WEB-INF/classes, where
 * AppContextPlugIn looks for xml/frameAppPlugin.xml. A headless browser (HtmlUnit) signs in and opens its pages.
 * A test class that extends it runs with the app started before its tests and stopped after them.
 * Run under Maven (mvn -pl web test).
 */
public class WebAppRunner {

	public static Server server;
	public static WebAppContext webapp;
	/** http://127.0.0.1:port/sef/ */
	public static String base;

	@BeforeClass
	public static void start() throws Exception {
		Path root = Files.createTempDirectory("sefweb");
		copy(new File("src/main/webapp").toPath(), root);
		copy(new File("../stubs/web/src/main/webapp").toPath(), root);
		copy(new File(AppContextPlugIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(),
				root.resolve("WEB-INF/classes"));
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		webapp = new WebAppContext(root.toString(), "/sef");
		webapp.setThrowUnavailableOnStartupException(true);
		// JSP: Jasper started as the container would start it
		webapp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/sef/";
		// the tests run planned work when they ask for it (pwe.do dowork, process.do doAUTAboutPI): the scheduler's own
		// ticks would run the same work beside their requests
		for (Object s : new StdSchedulerFactory().getAllSchedulers())
			((Scheduler) s).standby();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// the planned-work scheduler outlives the webapp (nothing stops it on context destroy); stop it for the tests after this one
		for (Object s : new StdSchedulerFactory().getAllSchedulers())
			((Scheduler) s).shutdown(true);
	}

	/** A headless browser that fails on a script error, as a user would see the page break. */
	public static WebClient browser() {
		WebClient browser = new WebClient();
		browser.getOptions().setThrowExceptionOnScriptError(true);
		browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
		return browser;
	}

	/** Signs userid in through logon.do in browser's session; answers the session key __usersession_uuid. */
	public static String signIn(WebClient browser, String userid) throws Exception {
		Page answer = browser.getPage(base + "logon.do?method=logon&userid=" + userid);
		return new JSONObject(answer.getWebResponse().getContentAsString()).getString("__usersession_uuid");
	}

	/** Opens path (relative to base) in browser with the session key; answers the page once its scripts have run. */
	@SuppressWarnings("unchecked")
	public static <P extends Page> P open(WebClient browser, String path, String key) throws IOException {
		P page = browser.getPage(new URL(base + path + (path.contains("?") ? "&" : "?") + "__usersession_uuid=" + key));
		browser.waitForBackgroundJavaScript(2000);
		return page;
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
