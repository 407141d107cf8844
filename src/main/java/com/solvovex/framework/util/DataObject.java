package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row or a parameter set: a raw HashMap with String keys; a getter, and put, fall back to a key that
 * differs only in case.
 * put(String,Object) and get(String) are overloads that declare AppException; the Map methods stay
 * as HashMap has them. The one-argument getters throw AppException for a missing key and give null
 * (false or 0 for primitives) for a stored null; the getters with a default give the default for
 * both.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataObject extends HashMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Date text used by getString and toJSON. */
	static final String DATE_TEXT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public DataObject() {
		super();
	}

	public DataObject(Map map) throws AppException {
		super(map);
	}

	@Override
	public DataObject clone() {
		// A shallow copy: the values are shared, the entries are not.
		return (DataObject) super.clone();
	}

	public Object put(String key, Object value) throws AppException {
		return super.put(keyOf(key), value);
	}

	public Object get(String key) throws AppException {
		return value(key);
	}

	private Object value(String key) throws AppException {
		key = keyOf(key);
		if (!containsKey(key)) {
			throw new AppException(ExceptionCode.NotExist, "DataObject中不存在键【" + key + "】");
		}
		return super.get(key);
	}

	/** The key itself, or else a key that differs only in case: rows carry lower-cased column names. */
	String keyOf(String key) {
		if (key == null || containsKey(key)) {
			return key;
		}
		for (Object k : keySet()) {
			if (key.equalsIgnoreCase(String.valueOf(k))) {
				return (String) k;
			}
		}
		return key;
	}

	public Object getObject(String key) throws AppException {
		return value(key);
	}

	public Object getObject(String key, Object def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : o;
	}

	public String getString(String key) throws AppException {
		return toStr(value(key));
	}

	public String getString(String key, String def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : toStr(o);
	}

	public int getInt(String key) throws AppException {
		Object o = value(key);
		return o == null ? 0 : toNumber(key, o).intValue();
	}

	public int getInt(String key, int def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : toNumber(key, o).intValue();
	}

	public Integer getIntClass(String key) throws AppException {
		Object o = value(key);
		return o == null ? null : Integer.valueOf(toNumber(key, o).intValue());
	}

	public double getDouble(String key) throws AppException {
		Object o = value(key);
		return o == null ? 0 : toNumber(key, o).doubleValue();
	}

	public Double getDoubleClass(String key) throws AppException {
		Object o = value(key);
		return o == null ? null : Double.valueOf(toNumber(key, o).doubleValue());
	}

	public boolean getBoolean(String key) throws AppException {
		return toBoolean(value(key));
	}

	public boolean getBoolean(String key, boolean def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : toBoolean(o);
	}

	public Date getDate(String key) throws AppException {
		return toDate(value(key));
	}

	public Date getDate(String key, Date def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : toDate(o);
	}

	/** Formats a date value with fmt; null stays null. */
	public String getDateToString(String key, String fmt) throws AppException {
		Date d = getDate(key);
		return d == null ? null : DateUtil.FormatDate(d, fmt);
	}

	/** Parses a String value with fmt; a Date value is returned as it is. */
	public Date getDatePara(String key, String fmt) throws AppException {
		Object o = value(key);
		if (o == null || o instanceof Date) {
			return (Date) o;
		}
		String s = o.toString();
		return "".equals(s) ? null : DateUtil.stringToDate(s, fmt);
	}

	/** The blob as text, decoded as GBK, the framework's blob charset. */
	public String getBlob(String key) throws AppException {
		Object o = value(key);
		if (o == null || o instanceof String) {
			return (String) o;
		}
		byte[] b = o instanceof Blob ? BlobUtil.getBytes((Blob) o) : (byte[]) o;
		try {
			return b == null ? null : new String(b, "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}

	public Clob getClob(String key) throws AppException {
		return (Clob) value(key);
	}

	/** A DataStore value, or JSON array text turned into a DataStore. */
	public DataStore getDataStore(String key) throws AppException {
		return toDataStore(value(key));
	}

	public DataStore getDataStore(String key, DataStore def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : toDataStore(o);
	}

	/** A DataObject value, or JSON object text turned into a DataObject. */
	public DataObject getDataObject(String key) throws AppException {
		return toDataObject(value(key));
	}

	public DataObject getDataObject(String key, DataObject def) throws AppException {
		Object o = super.get(keyOf(key));
		return o == null ? def : toDataObject(o);
	}

	/** JSON object text; nested DataObjects and DataStores become objects and arrays. */
	public String toJSON() throws AppException {
		return toJSONObject(this).toString();
	}

	public static DataObject parseJSON(String json) throws AppException {
		try {
			return fromJSONObject(new JSONObject(json));
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}

	// ---------------------------------------------------------------- conversions

	static String toStr(Object o) {
		if (o == null || o instanceof String) {
			return (String) o;
		}
		if (o instanceof Date) {
			return new java.text.SimpleDateFormat(DATE_TEXT_FORMAT).format((Date) o);
		}
		if (o instanceof BigDecimal || o instanceof Double || o instanceof Float) {
			// 3.0 and 3.00 both give "3"; 0.5 gives "0.5".
			BigDecimal bd = new BigDecimal(o.toString());
			return bd.signum() == 0 ? "0" : bd.stripTrailingZeros().toPlainString();
		}
		return o.toString();
	}

	private static Number toNumber(String key, Object o) throws AppException {
		if (o instanceof Number) {
			return (Number) o;
		}
		String s = o.toString().trim();
		if ("".equals(s)) {
			return Integer.valueOf(0);
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new AppException(ExceptionCode.FormatError, "键【" + key + "】的值【" + s + "】不是数字");
		}
	}

	private static boolean toBoolean(Object o) {
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		return o != null && Boolean.parseBoolean(o.toString().trim());
	}

	private static Date toDate(Object o) throws AppException {
		if (o == null || o instanceof Date) {
			return (Date) o;
		}
		String s = o.toString().trim();
		return "".equals(s) ? null : DateUtil.stringToDate(s);
	}

	private static DataStore toDataStore(Object o) throws AppException {
		if (o == null || o instanceof DataStore) {
			return (DataStore) o;
		}
		return DataStoreUtil.parseJSON(o.toString());
	}

	private static DataObject toDataObject(Object o) throws AppException {
		if (o == null || o instanceof DataObject) {
			return (DataObject) o;
		}
		if (o instanceof Map) {
			return new DataObject((Map) o);
		}
		return parseJSON(o.toString());
	}

	static JSONObject toJSONObject(Map map) throws AppException {
		JSONObject jo = new JSONObject();
		try {
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				jo.put(String.valueOf(e.getKey()), toJSONValue(e.getValue()));
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
		return jo;
	}

	static JSONArray toJSONArray(DataStore ds) throws AppException {
		JSONArray ja = new JSONArray();
		for (DataObject row : ds) {
			ja.put(toJSONObject(row));
		}
		return ja;
	}

	private static Object toJSONValue(Object v) throws AppException {
		if (v == null) {
			return JSONObject.NULL;
		}
		if (v instanceof DataStore) {
			return toJSONArray((DataStore) v);
		}
		if (v instanceof Map) {
			return toJSONObject((Map) v);
		}
		if (v instanceof Date) {
			return toStr(v);
		}
		if (v instanceof Number || v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray) {
			return v;
		}
		return v.toString();
	}

	static DataObject fromJSONObject(JSONObject jo) throws AppException {
		DataObject vdo = new DataObject();
		for (Iterator<String> it = jo.keys(); it.hasNext();) {
			String key = it.next();
			vdo.put(key, fromJSONValue(jo.opt(key)));
		}
		return vdo;
	}

	static DataStore fromJSONArray(JSONArray ja) throws AppException {
		DataStore ds = new DataStore();
		for (int i = 0; i < ja.length(); i++) {
			Object o = ja.opt(i);
			if (!(o instanceof JSONObject)) {
				throw new AppException(ExceptionCode.FormatError, "JSON数组的第" + i + "个元素不是对象，不能转为DataStore");
			}
			ds.addRow(fromJSONObject((JSONObject) o));
		}
		return ds;
	}

	private static Object fromJSONValue(Object o) throws AppException {
		if (o == null || JSONObject.NULL.equals(o)) {
			return null;
		}
		if (o instanceof JSONObject) {
			return fromJSONObject((JSONObject) o);
		}
		if (o instanceof JSONArray) {
			JSONArray ja = (JSONArray) o;
			for (int i = 0; i < ja.length(); i++) {
				if (!(ja.opt(i) instanceof JSONObject)) {
					return ja; // an array of plain values stays a JSONArray
				}
			}
			return fromJSONArray(ja);
		}
		return o;
	}
}
