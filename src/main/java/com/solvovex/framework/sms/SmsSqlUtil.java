/*
 * Runs SQL written with named ":name" parameters by rewriting them to positional "?" markers.
 * getSqlString and getParamNames scan in the same way, so the i-th name matches the i-th "?".
 * executeQuery binds each value from a DataObject according to its column type. A colon inside a
 * single-quoted literal is skipped.
 */
package com.solvovex.framework.sms;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsSqlUtil implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sqlStr;

    public SmsSqlUtil(String sqlStr) {
        this.sqlStr = sqlStr;
    }

    /**
     * A position is inside a literal when an odd number of quotes comes before it. For "a=':x'"
     * the colon at index 3 has one quote before it, so it is skipped.
     */
    private boolean isIndexInConstantString(String sqlStr, int index) {
        boolean result = true;
        char[] ca = sqlStr.substring(0, index).toCharArray();
        int count = 0;

        for (int i = 0; i < ca.length; i++) {
            if (ca[i] == '\'') {
                count++;
            }
        }

        if ((count % 2) != 1) {
            result = false;
        }

        return result;
    }

    public String getSqlString() throws AppException {
        String sql = sqlStr;
        int paramBegin = -1;

        // The search resumes one past the "?" just written, because the string shrinks with each
        // replacement. For "a=:id and b=:nm" the result is "a=? and b=?".
        while ((paramBegin = sql.indexOf(":", paramBegin + 1)) != -1) {
            if (!isIndexInConstantString(sql, paramBegin)) {
                int paramEnd = 0;

                // Advances over identifier characters (letters, digits, '_' and '$'). A colon
                // followed by none of these is still replaced with "?".
                for (paramEnd = paramBegin + 1;
                        ((paramEnd != sql.length()) &&
                        Character.isJavaIdentifierPart(sql.charAt(paramEnd)));
                        paramEnd++) {
                    ;
                }

                sql = sql.substring(0, paramBegin) + "?" +
                      sql.substring(paramEnd);
            }
        }

        return sql;
    }

    /**
     * Parameters are required only when the SQL has named markers. If there are none, paraDataObj
     * is ignored and may be null.
     */
    public DataStore executeQuery(DataObject paraDataObj)
            throws AppException {
        Sql sql = new Sql();
        // This one-row store is used only to look up each parameter's column type.
        DataStore paraStore = new DataStore();
        String sqlStr = this.getSqlString();
        ArrayList<String> paramsNames = this.getParamNames();
        sql.setSql(sqlStr);

        if (paramsNames.size() > 0) {
            if (paraDataObj != null) {
                paraStore.addRow(paraDataObj);
            } else {
                throw new AppException("没有获取到参数集！");
            }

            // Binding positions start at 1. A name that appears twice is bound at both positions.
            for (int i = 0; i < paramsNames.size(); i++) {
                String paramName = paramsNames.get(i).toString();

                if (!paraDataObj.containsKey(paramName)) {
                    throw new AppException("取值参数中不存在变量" + paramName +
                        ",请检查！");
                } else {
                    // The parameter type is taken from the column type of the row added above
                    String type = paraStore.getColumnType(paramName);

                    if ("string".equalsIgnoreCase(type)) {
                        sql.setString(i + 1, paraDataObj.getString(paramName));
                    } else if ("number".equalsIgnoreCase(type)) {
                        sql.setDouble(i + 1, paraDataObj.getDouble(paramName));
                    } else if ("date".equalsIgnoreCase(type)) {
                        sql.setDate(i + 1, paraDataObj.getDate(paramName));
                    } else if ("datetime".equalsIgnoreCase(type)) {
                        sql.setDateTime(i + 1, paraDataObj.getDate(paramName));
                    } else {
                        sql.setString(i + 1, paraDataObj.getString(paramName));
                    }
                }
            }
        }

        return sql.executeQuery();
    }

    /**
     * Scans the original SQL and keeps duplicates in order of appearance, so "x=:a or y=:a" gives
     * [a, a].
     */
    public ArrayList<String> getParamNames() {
        String sqlStr = this.sqlStr;
        ArrayList<String> orderedParamNames = new ArrayList<String>();
        int paramBegin = -1;

        while ((paramBegin = sqlStr.indexOf(":", paramBegin + 1)) != -1) {
            if (!isIndexInConstantString(sqlStr, paramBegin)) {
                int paramEnd = 0;

                for (paramEnd = paramBegin + 1;
                        ((paramEnd != sqlStr.length()) &&
                        Character.isJavaIdentifierPart(sqlStr.charAt(paramEnd)));
                        paramEnd++) {
                    ;
                }

                // The stored name leaves out the colon and can be empty for a bare colon.
                String paramName = sqlStr.substring(paramBegin + 1, paramEnd);
                orderedParamNames.add(paramName);
            }
        }

        return orderedParamNames;
    }
}
