package com.solvovex.framework.util.dssql;

/**
 * A DSSql helper variable: its type ("string", "number" or "date") and value.
 */
public class VarBean {

	private String type;
	private Object value;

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
}
