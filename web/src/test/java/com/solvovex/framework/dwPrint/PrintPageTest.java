package com.solvovex.framework.dwPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvovex.framework.plugin.WebAppRunner;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.BeanNameUrlHandlerMapping;

/**
 * PrintFactory.printPage called as a business controller calls it, in the running app (WebAppRunner): the et view
 * shows the print's model file, which printPage wrote under the web root from the app's configuration of the model
 * (AppPrintCustom: the seeded model "pay"), and its data; the excel view links the model; a model with no
 * configuration shows the et error page.
 */
public class PrintPageTest extends WebAppRunner {

	/** A business controller's print of a pay list: model modelname (given a style, its own configuration), the data. */
	public static class PrintController extends BizDispatchControler {
		public ModelAndView print(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
			PrintFactory factory = new PrintFactory();
			if (!"".equals(para.getString("style", ""))) {
				PrintConfigInfo config = new PrintConfigInfo();
				config.setPrintStyle(para.getString("style"));
				config.setFilePath("printmodel");
				config.setFileName("pay.xls");
				factory.loadPrintConfigInfo(config);
			}
			PrintDataInfo info = new PrintDataInfo(para.getString("modelname"));
			info.putSingleValue("title", "工资 <1月>");
			DataStore pay = new DataStore();
			pay.setTypeList("name:s,amt:n");
			pay.put(0, "name", "n1");
			pay.put(0, "amt", 100);
			info.putDataStore("pay", pay);
			return factory.printPage(request, info);
		}
	}

	/** The controller is one of the app's classes (WEB-INF/classes) and a bean /printpage.do of its DispatcherServlet. */
	@BeforeClass
	public static void addController() throws Exception {
		String file = PrintController.class.getName().replace('.', '/') + ".class";
		Files.copy(PrintController.class.getClassLoader().getResourceAsStream(file),
				webapp.getWebInf().getFile().toPath().resolve("classes/" + file));
		ConfigurableWebApplicationContext ctx = (ConfigurableWebApplicationContext) webapp.getServletContext()
				.getAttribute(FrameworkServlet.SERVLET_CONTEXT_PREFIX + "sef");
		ctx.getBeanFactory().registerSingleton("/printpage.do",
				ctx.getBeanFactory().createBean(webapp.getClassLoader().loadClass(PrintController.class.getName())));
		BeanNameUrlHandlerMapping mapping = new BeanNameUrlHandlerMapping();
		mapping.setApplicationContext(ctx);
		ctx.getBeanFactory().registerSingleton("printPageMapping", mapping);
		// the DispatcherServlet reads its handler mappings again
		ctx.publishEvent(new ContextRefreshedEvent(ctx));
	}

	@Test
	public void printPageShowsModelAndDataOrTheError() throws Exception {
		WebClient browser = WebAppRunner.browser();
		String key = WebAppRunner.signIn(browser, "U1");
		HtmlPage et = WebAppRunner.open(browser, "printpage.do?method=print&modelname=pay&_width=800&_height=600", key);
		String text = et.asNormalizedText();
		assertTrue(text, text.contains("title\t工资 <1月>") && text.contains("name\tamt\nn1\t100"));
		assertEquals("pay list model", et.getAnchorByText("pay.xls").click().getWebResponse().getContentAsString());

		HtmlPage excel = WebAppRunner.open(browser, "printpage.do?method=print&modelname=pay&style=excel&_width=800&_height=600", key);
		assertEquals("/sef/printmodel/pay.xls", excel.getAnchorByText("pay.xls").getHrefAttribute());

		HtmlPage error = WebAppRunner.open(browser, "printpage.do?method=print&modelname=none&_width=800&_height=600", key);
		assertEquals("打印模板的配置文件为空，请检查数据库表中是否含有该模板的配置文件", error.getBody().asNormalizedText());
	}

	/** A factory that prints twice (a controller's field) gives the second print only its own data. */
	@Test
	public void secondLoadOnAFactoryHoldsOnlyItsOwnData() throws Exception {
		PrintFactory factory = new PrintFactory();
		PrintConfigInfo config = new PrintConfigInfo();
		config.setPrintStyle("et");
		config.setColNum(1); // a model with columns: no model file is written
		factory.loadPrintConfigInfo(config);
		for (String title : new String[] { "a", "b" }) {
			PrintDataInfo info = new PrintDataInfo("pay");
			info.putSingleValue("title", title);
			factory.loadPrintDataInfo(info);
		}
		assertEquals("<?xml version='1.0' encoding='gb2312'?><EtCell><ALIASDATA><title>b</title></ALIASDATA><ROWDATA></ROWDATA></EtCell>",
				config.getPrintData());
	}
}
