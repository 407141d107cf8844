/*
 * Base type for startup plugins: a subclass implements addContent, and each instance gets its own
 * Sql helper.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import javax.servlet.ServletContextEvent;

public abstract class AppPlugIn {
	protected DataStore result=null;
	protected Sql sql =new Sql();
	public abstract void addContent(ServletContextEvent sce,String name);
}
