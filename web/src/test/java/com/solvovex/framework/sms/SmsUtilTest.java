/*
 * Inserts SMS templates into sep.sms_model once, after loading the data source context and
 * FramePlugIn's frame content. It then sends through SmsUtil and catches each published message
 * with a log4j appender on the PLHClient logger. The messages collect in a static list that is
 * emptied before every test, so each test counts only its own sends. The tests check which
 * template text and values reach the message.
 */
package com.solvovex.framework.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.apps.dwpublish.publisher.PLHClient;
import com.solvovex.framework.plugin.FramePlugIn;
import com.solvovex.framework.util.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Template SMS: the template (sep.sms_model) is narrowed by the institution traits of the application's getter, which
 * FramePlugIn names from framePlugin.xml (SMSJGTZCLASS), and the message goes to the publish client (its stand-in logs
 * it).
 */
public class SmsUtilTest {

	/**
	 * Filled by publishLog on the logging thread and read by the tests; it is static because the
	 * appender is.
	 */
	private static final List<String> published = new ArrayList<String>();
	/**
	 * Keeps only each event's rendered message; no layout is needed.
	 */
	private static final AppenderSkeleton publishLog = new AppenderSkeleton() {
		@Override
		protected void append(LoggingEvent event) {
			published.add(event.getRenderedMessage());
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(new ClassPathXmlApplicationContext("spring/dataSource.xml").getBean("dataSource", DataSource.class));
		// Called with a null first argument; only the frame content is added.
		new FramePlugIn().addContent(null, "frame");
		// a template for every institution, and ORG1's own
		String insert = "insert into sep.sms_model (appid, mbbh, mbmc, mbnr, tfbz) values (?, ?, ?, ?, ?)";
		jdbc.update(insert, "SEF", "SMSTEST", "notice", "您好${xm}", "0");
		// The institution's own template is keyed as the base number plus a dot and the
		// institution, here SMSTEST.ORG1; ORG2 has none.
		jdbc.update(insert, "SEF", "SMSTEST.ORG1", "notice", "ORG1: 您好${xm}", "0");
		// a template whose SQL (a Blob) fetches the phone number and the variables
		jdbc.update("insert into sep.sms_model (appid, mbbh, mbmc, mbnr, sql, tfbz) values (?, ?, ?, ?, ?, ?)", "SEF", "SMSSQL",
				"notice", "您好${xm}", "select '13900000000' sjhm, :xm xm from dual".getBytes(), "0");
		// INFO lets the publish client's messages reach publishLog whatever the configured level
		// is.
		Logger.getLogger(PLHClient.class).setLevel(Level.INFO);
		Logger.getLogger(PLHClient.class).addAppender(publishLog);
	}

	@AfterClass
	public static void stop() {
		// Removed after the class so later classes don't write into the list.
		Logger.getLogger(PLHClient.class).removeAppender(publishLog);
	}

	@Before
	public void clear() {
		published.clear();
	}

	@Test
	public void templateIsTheInstitutionsOwnElseTheGeneralOne() throws Exception {
		DataObject para = new DataObject();
		para.put("xm", "张三");
		// ORG1 finds SMSTEST.ORG1, while ORG2 falls back to SMSTEST; each send adds one message.
		SmsUtil.sendSMS("ORG1", "SMSTEST", para, "13800000000", "110101199001011234");
		SmsUtil.sendSMS("ORG2", "SMSTEST", para, "13800000000", "110101199001011234");
		assertEquals(published.toString(), 2, published.size());
		assertTrue(published.get(0), published.get(0).contains("ORG1: 您好张三"));
		assertTrue(published.get(1), published.get(1).contains("您好张三") && !published.get(1).contains("ORG1: "));
	}

	@Test
	public void templateSqlFetchesThePhoneNumberAndTheVariables() throws Exception {
		DataObject para = new DataObject();
		para.put("xm", "李四");
		// No phone or ID number is passed: the template's SQL gives 13900000000 as sjhm and
		// returns xm bound from para, so the message reads 您好李四.
		SmsUtil.sendSMS("ORG1", "SMSSQL", para);
		assertEquals(published.toString(), 1, published.size());
		assertTrue(published.get(0), published.get(0).contains("13900000000") && published.get(0).contains("您好李四"));
	}

	@Test
	public void variableValueWithDollarAndBracesIsSentAsWritten() throws Exception {
		DataObject para = new DataObject();
		// The value holds a dollar sign, a digit and braces, characters that template and
		// replacement syntax give meaning to; they must come out as written.
		para.put("xm", "$5 {含税}");
		SmsUtil.sendSMS("ORG2", "SMSTEST", para, "13800000000", "110101199001011234");
		assertEquals(published.toString(), 1, published.size());
		assertTrue(published.get(0), published.get(0).contains("您好$5 {含税}"));
	}
}
