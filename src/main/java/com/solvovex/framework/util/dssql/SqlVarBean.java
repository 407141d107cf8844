package com.solvovex.framework.util.dssql;

/**
 * One :{name} placeholder of a DSSql statement: isvar tells a helper variable (value set here)
 * from a DataStore column (paraname, read per row); type is "string", "number" or "date".
 */
public class SqlVarBean {

	private boolean isvar;
	private String sqlvar;
	private String type;
	private Object value;
	private String paraname;

	public boolean isIsvar() {
		return isvar;
	}

	public void setIsvar(boolean isvar) {
		this.isvar = isvar;
	}

	public String getSqlvar() {
		return sqlvar;
	}

	public void setSqlvar(String sqlvar) {
		this.sqlvar = sqlvar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getParaname() {
		return paraname;
	}

	public void setParaname(String paraname) {
		this.paraname = paraname;
	}
}
