/*
 * Checks what BeSqlController and SerializeUtil do with input built in memory. A DataObject
 * survives a serialize and deserialize round trip, but a class outside the allow-list is refused.
 * An order-by text that is not column names is turned away in the controller's response, which is
 * a Spring mock.
 */
package com.solvovex.framework.deployConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvovex.framework.deployConfig.BE.BeSqlController;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.Sql;

import java.io.File;
import java.math.BigDecimal;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** What the BE side reads from an FE: serialized objects and the page query's order-by text. */
public class DeployConfigBeTest {

	@Test
	public void deserializeTakesTheProgramsObjectsOnly() throws Exception {
		DataObject d = new DataObject();
		d.put("a", "b");
		d.put("n", new BigDecimal("3"));
		// A DataObject holding a string and a BigDecimal must come back equal, so both value types
		// pass the allow-list.
		assertEquals(d, SerializeUtil.deserialize(SerializeUtil.serialize(d)));
		try {
			SerializeUtil.deserialize(SerializeUtil.serialize(new File("x")));
			fail("a class outside the allow-list must be refused");
		} catch (AppException e) {
			// The refusal's message names the rejected class.
			assertTrue(e.getMessage(), e.getMessage().contains("java.io.File"));
		}
	}

	@Test
	public void selectPageRowsTakesColumnNamesAsOrderBy() throws Exception {
		Sql sql = new Sql();
		sql.setSql("select 1 as v from dual");
		DataObject para = new DataObject();
		para.put("beginRowNo", "1");
		para.put("endRowNo", "5");
		// A subquery in parentheses is not a comma-separated list of column names, so the response
		// must carry the controller's message saying so.
		para.put("orderByExpress", "(select 1 from dual)");
		para.put("sqlObjBase64Str", SerializeUtil.serialize(sql));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new BeSqlController().selectPageRows(new MockHttpServletRequest(), res, para);
		assertTrue(res.getContentAsString().contains("排序表达式只能是以逗号分隔的列名"));
	}
}
