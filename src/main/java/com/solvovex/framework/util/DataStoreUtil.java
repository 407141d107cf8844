package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import org.json.JSONArray;
import org.json.JSONException;

public class DataStoreUtil {

	/**
	 * Turns JSON array text, as DataStore.toJSON writes it, into a DataStore: one row per object,
	 * nested objects and arrays of objects becoming DataObjects and DataStores.
	 */
	public static DataStore parseJSON(String json) throws AppException {
		try {
			return DataObject.fromJSONArray(new JSONArray(json));
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}
}
