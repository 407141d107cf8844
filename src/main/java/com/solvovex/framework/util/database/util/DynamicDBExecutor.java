/*
 * Runs parameterised SQL against an Oracle or PostgreSQL database over one JDBC connection that
 * this object owns, and turns query results into a DataStore. A caller sets connection properties
 * and auto-commit mode, then calls connect. For each statement the caller calls setSql, then the
 * typed setters, then executeQuery or executeUpdate, and closes the work with commit, rollback and
 * disConnect. The setters store values in the shared para list, which setParas later binds to a
 * PreparedStatement and which getSqlString can instead inline as literal text. Every execution
 * first checks ActiveThread's termination flag and, unless isTraceMySql is set, registers the
 * statement's begin and end with ActiveThread.
 */
package com.solvovex.framework.util.database.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class DynamicDBExecutor {    //执行动态SQL

    /**
     * The DB_TYPE values are what analyzeDBType stores in database_type for the two supported
     * driver classes.
     */
    public static final String DB_TYPE_ORACLE = "oracle";
    public static final String DB_TYPE_MYSQL = "mysql";
    public static final String DB_TYPE_POSTGRESQL = "pgsql";

    public static final String DB_DRIVER_CLASS_NAME_ORACLE = "oracle.jdbc.driver.OracleDriver";
    public static final String DB_DRIVER_CLASS_NAME_POSTGRESQL = "org.postgresql.Driver";

    private String connectionUrl = null;
    private String driverClassName = null;
    private String userName = null;
    private String userPWD = null;

    /**
     * Set once in the constructor from the driver class name; later calls to setDriverClassName do
     * not recompute it.
     */
    private String database_type = null;

    /**
     * Applied to the connection inside connect, so it can only be changed while disconnected. It
     * defaults to false, which keeps commit, rollback and the rollback inside disConnect active.
     */
    private boolean isAutoCommit = false;
    private Connection conn = null;
    /**
     * True between a successful connect and disConnect; connect refuses to run a second time, and
     * prepare, commit and rollback require it.
     */
    private boolean isConnected = false;

    /**
     * The statement text and its 1-based parameters. The para list is created only by setSql, so
     * setSql must come before any setter, execute call or getSqlString.
     */
    private String sqlString = null;
    private ArrayList<Object> para = null;

    /**
     * Checks that all four connection properties are non-empty and that the driver is Oracle or
     * PostgreSQL, throwing AppException otherwise; no connection is opened here.
     */
    public DynamicDBExecutor(String driverClassName, String url, String userName, String userPWD) throws AppException {
        this.driverClassName = driverClassName;
        this.connectionUrl = url;
        this.userName = userName;
        this.userPWD = userPWD;
        checkConnectProperties();
        this.database_type = analyzeDBType(driverClassName);
    }

    //根据驱动类名判断数据库类型
    private String analyzeDBType(String driverName) throws AppException {
        // The decision uses the field driverClassName, which the constructor has just set, and
        // compares it exactly with the two driver constants; any other driver class leads to the
        // exception below.
        String database_type_int = null;
        if (DB_DRIVER_CLASS_NAME_ORACLE.equals(this.driverClassName)) {
            database_type_int = DB_TYPE_ORACLE;
        } else if (DB_DRIVER_CLASS_NAME_POSTGRESQL.equals(this.driverClassName)) {
            database_type_int = DB_TYPE_POSTGRESQL;
        } else
            throw new AppException("暂时不支持当前设置的数据库类型[" + this.driverClassName + "]");
        return database_type_int;
    }

    public void connect() throws AppException { //连接数据库
        if (isConnected)
            throw new AppException("已经连接到数据库，不能再次连接。");

        // Checked again because the setters may have changed or cleared a property since
        // construction.
        checkConnectProperties();
        try {
            // Loading the driver class lets it register with DriverManager before the connection
            // is requested.
            Class.forName(this.driverClassName);
            conn = DriverManager.getConnection(this.connectionUrl, this.userName, this.userPWD);
            conn.setAutoCommit(isAutoCommit);
            isConnected = true;
        } catch (SQLException e) {
            throw new AppException("连接数据库出错。", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new AppException("指定的driverClassName[" + this.driverClassName + "]不存在。", e);
        }
    }

    public void disConnect() throws AppException {
        try {
            // Without auto-commit, uncommitted work is rolled back before closing. A failure here
            // is only logged, so the close below is still attempted.
            if (isConnected == true && conn != null) {
                if (!isAutoCommit)
                    conn.rollback();
            }
        } catch (SQLException e) {
            LogHandler.saveException(e);
        }

        try {
            // If close throws, the AppException propagates before isConnected is cleared, so the
            // flag stays true.
            if (isConnected == true && conn != null && !conn.isClosed())
                conn.close();
        } catch (SQLException e) {
            throw new AppException("关闭数据库连接出错。", e);
        }

        isConnected = false;
    }

    public void setSql(String sqlstmt) {
        this.sqlString = sqlstmt;
        // A fresh list discards parameters bound for the previous statement.
        this.para = new ArrayList<Object>();
    }

    public void setString(int index, String value) throws AppException {
        // A null is stored as a typed NullValue marker, not as a null slot, because setParas
        // rejects null slots as parameters that were never set.
        if (value == null)
            setNull(index, java.sql.Types.VARCHAR);
        else
            putPara(index, value);
    }

    public void setInt(int index, int value) throws AppException {
        putPara(index, new Integer(value));
    }

    public void setInt(int index, Integer value) throws AppException {
        if (value == null)
            setNull(index, java.sql.Types.INTEGER);
        else
            putPara(index, value);
    }

    /**
     * The text is turned into bytes by BlobValue and later sent as a binary stream; a null is
     * bound as a LONGVARCHAR-typed NULL.
     */
    public void setBlob(int index, String value) throws AppException {
        if (value == null)
            setNull(index, Types.LONGVARCHAR);
        else {
            putPara(index, new BlobValue(value));
        }
    }

    public void setBlob(int index, byte[] value) throws AppException {
        if (value == null)
            setNull(index, Types.LONGVARCHAR);
        else {
            putPara(index, new BlobValue(value));
        }
    }

    /**
     * The text is kept in a ClobValue and later bound as a character stream of its length.
     */
    public void setClob(int index, String value) throws AppException {
        if (value == null)
            setNull(index, Types.LONGVARCHAR);
        else {
            putPara(index, new ClobValue(value));
        }
    }

    public void setDouble(int index, double value) throws AppException {
        putPara(index, new Double(value));
    }

    public void setDouble(int index, Double value) throws AppException {
        if (value == null)
            setNull(index, java.sql.Types.DOUBLE);
        else
            putPara(index, value);
    }

    public void setBoolean(int index, boolean value) throws AppException {
        putPara(index, Boolean.valueOf(value));
    }

    /**
     * Only the millisecond value is kept, in a java.sql.Date; setParas binds it with setDate and
     * getSqlString renders it as a day-precision to_date literal.
     */
    public void setDate(int index, java.util.Date value) throws AppException {
        if (value == null)
            setNull(index, java.sql.Types.DATE);
        else {
            putPara(index, new java.sql.Date(value.getTime()));
        }
    }

    /**
     * Keeps the full time as a Timestamp; a null is bound as a DATE-typed NULL.
     */
    public void setDateTime(int index, java.util.Date value) throws AppException {
        if (value == null)
            setNull(index, java.sql.Types.DATE);
        else {
            putPara(index, new Timestamp(value.getTime()));
        }
    }

    public void setTimestamp(int index, java.sql.Timestamp value) throws AppException {
        if (null == value)
            setNull(index, java.sql.Types.TIMESTAMP);
        else
            putPara(index, value);
    }

    /**
     * Wrapping the text in a StringBuffer marks it so that setParas streams it with
     * setCharacterStream instead of calling setString.
     */
    public void setLongVarchar(int index, String value) throws AppException {
        if (value == null)
            setNull(index, Types.LONGVARCHAR);
        else {
            putPara(index, new StringBuffer(value));
        }
    }

    public void setNull(int index, int sqlType) throws AppException {
        putPara(index, new NullValue(sqlType));
    }

    /**
     * Index is 1-based and the list is padded with null slots up to it, so parameters may be set
     * in any order. For example, setting index 3 on an empty list adds three nulls and then fills
     * slot 2. A gap left unset stays null and fails at execution, and an index of 0 or less makes
     * the set call throw.
     */
    private void putPara(int index, Object value) {
        while (para.size() < index)
            para.add(null);
        para.set(index - 1, value);
    }

    /**
     * Builds a literal SQL text by rendering each parameter as SQL syntax and putting it in place
     * of each question mark outside quoted literals.
     */
    public String getSqlString() throws AppException {
        Object[] args = new Object[para.size()];
        for (int i = 0; i < para.size(); i++) {
            Object o = para.get(i);
            // Each argument is rendered by its type. Timestamp is tested before java.util.Date
            // because it is a subclass, and the java.sql.Date values made by setDate fall into the
            // java.util.Date branch.
            if (o instanceof Integer)
                args[i] = ((Integer) o).toString();
            else if (o instanceof Double)
                args[i] = ((Double) o).toString();
            else if (o instanceof Boolean)
                args[i] = ((Boolean) o).toString();
            else if (o instanceof String)
                args[i] = "'" + ((String) o).replaceAll("'", "''") + "'";
            else if (o instanceof java.sql.Timestamp) {
                o = (java.util.Date) o;
                // The Java pattern yyyyMMddHHmmss and the SQL format yyyymmddhh24miss describe the
                // same fourteen digits, so the database reads back the time to the second.
                args[i] = "to_date('" + DateUtil.FormatDate((java.util.Date) o, "yyyyMMddHHmmss") + "','yyyymmddhh24miss')";

            } else if (o instanceof java.util.Date) {
                o = (java.util.Date) o;
                args[i] = "to_date('" + DateUtil.FormatDate((java.util.Date) o, "yyyyMMdd") + "','yyyymmdd')";

            } else if (o instanceof Blob)
                Alert.SqlError("第" + (i + 1) + "个参数类型是Blob，不能转成String");
            else if (o instanceof BlobValue) //内部类
                Alert.SqlError("第" + (i + 1) + "个参数类型是BlobValue，不能转成String");
            else if (o instanceof StringReader)
                Alert.SqlError("第" + (i + 1) + "个参数类型是LongVarChar，不能转成String");

            else if (o instanceof NullValue) //内部类
                args[i] = "null";
            else if (o == null) {
                // A slot left null by putPara padding lands here. ClobValue and StringBuffer
                // parameters match no branch above and reach the final else.
                Alert.SqlError("第" + (i + 1) + "个参数未定义");
            } else
                Alert.SqlError("第" + (i + 1) + "个参数类型不合法");
        }

        // 只替换引号外的问号，引号内的字符串原样保留
        String rawSqlStr = this.sqlString;
        StringBuffer resultSqlStr = new StringBuffer();
        int quoteMarkScanPos = 0;
        // Counts question marks replaced so far across all segments, so placeholders are matched
        // to parameters strictly from left to right.
        int varReplaceNum = 0;
        // Each pass takes the text before the next opening quote, replaces its question marks in
        // order, then copies the quoted literal up to its closing quote unchanged. For example,
        // one Integer 5 turns "a=? and b='?'" into "a=5 and b='?'". A doubled quote inside a
        // literal is consumed as two adjacent quoted pieces, so that literal also stays unchanged.
        while (rawSqlStr.indexOf("'", quoteMarkScanPos) != -1) {
            int beginQuoteMarkPos = rawSqlStr.indexOf("'", quoteMarkScanPos);
            int endQuoteMarkPos = rawSqlStr.indexOf("'", beginQuoteMarkPos + 1);
            String varQuestionMarksStr = rawSqlStr.substring(quoteMarkScanPos, beginQuoteMarkPos);
            String strQuestionMarksStr = rawSqlStr.substring(beginQuoteMarkPos, endQuoteMarkPos + 1);
            int questionMarkScanPos = 0;
            while (varQuestionMarksStr.indexOf("?", questionMarkScanPos) != -1) {
                int questionMarkPos = varQuestionMarksStr.indexOf("?", questionMarkScanPos);
                resultSqlStr.append(varQuestionMarksStr.substring(questionMarkScanPos, questionMarkPos) + (String) args[varReplaceNum++]);
                questionMarkScanPos = questionMarkPos + 1;
            }
            resultSqlStr.append(varQuestionMarksStr.substring(questionMarkScanPos) + strQuestionMarksStr);
            quoteMarkScanPos = endQuoteMarkPos + 1;
        }

        // Handles the text after the last closing quote, or the whole statement when it has no
        // quotes at all.
        String varQuestionMarksStr = rawSqlStr.substring(quoteMarkScanPos);
        int questionMarkScanPos = 0;
        while (varQuestionMarksStr.indexOf("?", questionMarkScanPos) != -1) {
            int questionMarkPos = varQuestionMarksStr.indexOf("?", questionMarkScanPos);
            resultSqlStr.append(varQuestionMarksStr.substring(questionMarkScanPos, questionMarkPos) + (String) args[varReplaceNum++]);
            questionMarkScanPos = questionMarkPos + 1;
        }
        resultSqlStr.append(varQuestionMarksStr.substring(questionMarkScanPos));

        return resultSqlStr.toString();
    }

    /**
     * Runs sqlString as a query and returns its rows. The termination check comes before
     * startTraceSql, so a thread marked to stop registers nothing.
     */
    public DataStore executeQuery() throws AppException {

        if (ActiveThread.isToTerminateThread())
            throw new AppException("当前线程已被设置为关闭!");
        startTraceSql();
        StringBuffer paraStr = new StringBuffer();

        for (int i = 0; i < para.size(); i++) {
            if (para.get(i) == null) paraStr.append("null" + ",\n");
            else if (para.get(i) instanceof NullValue) paraStr.append("null" + ",\n");
            else
                paraStr.append(para.get(i).toString() + "\n");
        }

        DataStore ds = null;
        try {
            // On success the row count is reported as the traced end. Both failure paths report an
            // error end, and SQL errors are wrapped in AppException.
            ds = executeSelectSQL(sqlString, para);
            if (!ActiveThread.isTraceMySql())
                ActiveThread.registSqlEnd(false, ds.rowCount());
            return ds;
        } catch (AppException e) {
            if (!ActiveThread.isTraceMySql())
                ActiveThread.registSqlEnd(true, 0L);
            throw e;
        } catch (SQLException e) {
            if (!ActiveThread.isTraceMySql())
                ActiveThread.registSqlEnd(true, ds == null ? 0L : ds.rowCount());
            throw new AppException("sql执行出错。", e);
        }
    }

    /**
     * Runs sqlString as an insert, update or delete and returns the driver's count of affected
     * rows.
     */
    public int executeUpdate() throws AppException {
        PreparedStatement pstmt = null;
        int updateCount = 0;

        if (ActiveThread.isToTerminateThread())
            throw new AppException("当前线程已被设置为关闭!");
        startTraceSql();

        try {
            pstmt = prepare(sqlString);
            // The driver's parameter count lets setParas reject a para list shorter or longer than
            // the number of placeholders.
            ParameterMetaData pmd = pstmt.getParameterMetaData();
            int requiredParaCount = pmd.getParameterCount();
            setParas(pstmt, para.toArray(), requiredParaCount);
            // The statement is closed in finally.
            updateCount = pstmt.executeUpdate();

            if (!ActiveThread.isTraceMySql())
                ActiveThread.registSqlEnd(false, updateCount);
            return updateCount;
        } catch (AppException e) {
            // On failure updateCount is still 0 when it is reported.
            if (!ActiveThread.isTraceMySql())
                ActiveThread.registSqlEnd(true, updateCount);
            throw e;
        } catch (SQLException e) {
            if (!ActiveThread.isTraceMySql())
                ActiveThread.registSqlEnd(true, updateCount);

            throw new AppException("sql执行出错:" + e.getMessage(), e);
        } finally {
            // Close failures are logged, not thrown, so they cannot replace the returned count or
            // the exception already being thrown.
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ex) {
                    LogHandler.saveException(ex);
                }
            }
        }
    }


    /**
     * Commits pending work; it throws in auto-commit mode, when connect has not succeeded, or when
     * the connection is closed, and it wraps SQL errors.
     */
    public void commit() throws AppException {
        if (isAutoCommit == true) // 当前工作在Auto Commit模式下，不允许commit
            throw new AppException("当前工作在Auto Commit模式下，不允许commit。");

        if (isConnected == false || conn == null) // 连接已经断开，无法进行commit操作
            throw new AppException("连接已经断开，无法进行commit操作。");

        try {
            if (conn.isClosed()) // 连接已经断开，无法进行commit操作
                throw new AppException("连接已经断开，无法进行commit操作。");
            conn.commit();
        } catch (SQLException e) {
            throw new AppException(e);
        }
    }

    /**
     * Rolls back pending work under the same conditions as commit, throwing AppException in each
     * refused case.
     */
    public void rollback() throws AppException {
        if (isAutoCommit == true) //Auto Commit模式下不允许回滚
            throw new AppException("当前工作在Auto Commit模式下，不允许commit。");

        if (isConnected == false || conn == null) //连接已经断开，无法进行rollback操作
            throw new AppException("连接已经断开，无法进行rollback操作。");

        try {
            if (conn.isClosed()) //连接已经断开，无法进行rollback操作
                throw new AppException("连接已经断开，无法进行rollback操作。");
            conn.rollback();
        } catch (SQLException e) {
            throw new AppException(e);
        }
    }

    /**
     * Makes the same checks as rollback, but every refused or failing case returns quietly, so it
     * adds no exception when called during error handling.
     */
    public void _rollback_unsafe() { //在..._unsafe()里面出现的数据库连接异常,不对外抛出
        if (isAutoCommit == true)
            return;

        if (isConnected == false || conn == null)
            return;

        try {
            if (!conn.isClosed()) {
                conn.rollback();
            }
        } catch (SQLException e) {
            return;
        }
    }

    /**
     * Prepares the field sqlString, binds the field para and copies every row into a DataStore;
     * the result set and the statement are closed in finally.
     */
    private DataStore executeSelectSQL(String sql, ArrayList<Object> para) throws AppException, SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        DataStore ds;
        try {
            pstmt = prepare(sqlString);
            ParameterMetaData pmd = pstmt.getParameterMetaData();
            int requiredParaCount = pmd.getParameterCount();
            setParas(pstmt, this.para.toArray(), requiredParaCount);
            rs = pstmt.executeQuery();

            ResultSetMetaData rsmd = rs.getMetaData();
            // Column names are lower-cased, so DataStore keys are lower case whatever case the
            // database reports.
            String[] column = new String[rsmd.getColumnCount()];
            LinkedHashMap<String, String> typeList = new LinkedHashMap<String, String>();

            //获取结果集每列的类型，放入linkmap中，方便后面ds通过字段名称获取字段内容

            for (int i = 0; i < column.length; i++) {
                column[i] = rsmd.getColumnName(i + 1);
                column[i] = column[i].toLowerCase(); //全部字段名转换成小写
                int type = rsmd.getColumnType(i + 1); //判断字段类型，添加的时候也要注意

                // Type codes outside those listed, such as DOUBLE, BIGINT or DECIMAL, are labelled
                // "null" in the type list, though their values are still read below with
                // getObject.
                if (type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR) //1 12 -1
                    typeList.put(column[i], "string");
                else if (type == Types.NUMERIC || type == Types.INTEGER) // 2 4
                    typeList.put(column[i], "number");
                else if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP)//91 92 93
                    typeList.put(column[i], "date");
                else if (type == Types.BOOLEAN)  // 16
                    typeList.put(column[i], "boolean");
                else if (type == Types.BLOB) // 2004
                    typeList.put(column[i], "blob");
                else if (type == Types.CLOB) // 2005
                    typeList.put(column[i], "clob");
                else typeList.put(column[i], "null");
            }

            ds = new DataStore();
            ds.setTypeList(typeList); // 先设置字段类型，再按行填充数据

            // rs.getRow() is 1-based, so rows are stored in the DataStore from index 0.
            while (rs.next()) {
                for (int j = 0; j < column.length; j++) {
                    // A rowid column is read as text with getString instead of as the driver's own
                    // object.
                    if ("rowid".equals(column[j].toLowerCase())) { //rowid 列也作为字段添加到DS里面
                        ds.put(rs.getRow() - 1, column[j], rs.getString(j + 1));
                        continue;
                    }
                    // Long text is read one character at a time from the stream into a single
                    // String. A SQL NULL gives a null reader and is stored as null.
                    if (rsmd.getColumnType(j + 1) == Types.LONGVARCHAR) { //超长的String
                        String longVarCharValue = null;
                        Reader reader = rs.getCharacterStream(j + 1);
                        if (reader != null) {
                            StringBuffer sb = new StringBuffer();
                            int ch;

                            while (true) {
                                try {
                                    ch = reader.read();
                                } catch (IOException e) {
                                    throw new AppException("处理LONGVARCHAR类型数据出错!");
                                }
                                if (ch == -1)
                                    break;
                                sb.append((char) ch);
                            }

                            try {
                                reader.close();
                            } catch (IOException e) {
                                throw new AppException("处理LONGVARCHAR类型数据出错!");
                            }

                            longVarCharValue = sb.toString();
                        }
                        ds.put(rs.getRow() - 1, column[j], longVarCharValue);
                    } else if (rsmd.getColumnType(j + 1) == java.sql.Types.TIMESTAMP) {
                        ds.put(rs.getRow() - 1, column[j], rs.getTimestamp(j + 1));
                    } else if (rsmd.getColumnType(j + 1) == java.sql.Types.BLOB) { // 2004
                        // Blob and Clob values are converted to a byte array and a String before
                        // storing, so the DataStore holds plain values rather than JDBC objects.
                        Blob blob = (Blob) rs.getObject(j + 1);
                        byte[] blobBytes = BlobUtil.getBytes(blob);
                        ds.put(rs.getRow() - 1, column[j], blobBytes);
                    } else if (rsmd.getColumnType(j + 1) == Types.CLOB) { // 2005
                        java.sql.Clob clob = (java.sql.Clob) rs.getObject(j + 1);
                        String clobStr = StringUtil.clob2string(clob);
                        ds.put(rs.getRow() - 1, column[j], clobStr);
                    } else {
                        ds.put(rs.getRow() - 1, column[j], rs.getObject(j + 1));
                    }
                }
            }
        } finally {
            // The result set is closed before the statement that produced it, and any close
            // failure is rethrown as SQLException.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    throw e;
                }
            }

            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
        return ds;
    }

    /**
     * Requires connect to have succeeded and the connection to still be open. Each call creates a
     * new statement, which the caller must close.
     */
    private PreparedStatement prepare(String sqlstr) throws AppException { //创建PreparedStatement
        if (isConnected == false || conn == null)
            throw new AppException("数据库未连接，请执行connect方法后在执行sql。");

        try {
            if (conn.isClosed())
                throw new AppException("数据库已断开。");
            return conn.prepareStatement(sqlstr);
        } catch (SQLException e) {
            throw new AppException(e);
        }
    }

    /**
     * Binds each stored value by its Java type at position i+1. The list length must equal the
     * SQL's parameter count exactly; for example, three placeholders with only two setters called
     * gives the "fewer" error before anything is bound.
     */
    private void setParas(PreparedStatement pstmt, Object[] para, int requiredParaCount) throws AppException {
        if (para == null) {
            if (requiredParaCount > 0)
                throw new AppException("设置的参数个数[0]少于sql要求的参数个数[" + requiredParaCount + "]");
        } else {
            if (para.length < requiredParaCount)
                throw new AppException("设置的参数个数[" + para.length + "]少于sql要求的参数个数[" + requiredParaCount + "]");
            if (para.length > requiredParaCount)
                throw new AppException("设置的参数个数[" + para.length + "]多于sql要求的参数个数[" + requiredParaCount + "]");

            try {
                for (int i = 0; i < para.length; i++) {
                    Object o = para[i];
                    // java.sql.Date and Timestamp are tested before java.util.Date because both
                    // are subclasses of it and each needs its own setter.
                    if (o instanceof Integer) //int类型
                        pstmt.setInt((i + 1), ((Integer) o).intValue());
                    else if (o instanceof Double)
                        pstmt.setDouble((i + 1), ((Double) o).doubleValue());
                    else if (o instanceof Boolean)
                        pstmt.setBoolean((i + 1), ((Boolean) o).booleanValue());
                    else if (o instanceof String)
                        pstmt.setString((i + 1), (String) o);
                    else if (o instanceof java.sql.Date) //Date setDate
                        pstmt.setDate((i + 1), (java.sql.Date) o);
                    else if (o instanceof java.sql.Timestamp) //Timestamp setTimestamp
                        pstmt.setTimestamp((i + 1), (java.sql.Timestamp) o);
                    else if (o instanceof java.util.Date) //java.util.Date转换成java.sql.Date
                        pstmt.setDate((i + 1), new java.sql.Date(((Date) o).getTime()));
                    else if (o instanceof Blob)
                        pstmt.setBlob((i + 1), (Blob) o);
                    else if (o instanceof BlobValue) {
                        BlobValue blobValue = (BlobValue) o;
                        // The stream length is the byte count; for a BlobValue built from text,
                        // that is the length of the GBK encoding.
                        pstmt.setBinaryStream((i + 1), new ByteArrayInputStream(blobValue.getValue()), blobValue.getLength());
                    } else if (o instanceof ClobValue) {
                        ClobValue clobValue = (ClobValue) o;
                        StringReader r = new StringReader(clobValue.getValue());
                        pstmt.setCharacterStream((i + 1), r, clobValue.getLength());
                    } else if (o instanceof StringBuffer) {
                        //处理超长的String类型数据
                        StringBuffer longVarCharValue = (StringBuffer) o;
                        StringReader reader = new StringReader(longVarCharValue.toString());
                        // A StringBuffer from setLongVarchar is sent as a character stream whose
                        // length is its character count.
                        pstmt.setCharacterStream((i + 1), reader, longVarCharValue.toString().length());
                    } else if (o instanceof NullValue)
                        pstmt.setNull((i + 1), ((NullValue) o).getType());
                    else if (o == null)
                        throw new AppException("第" + (i + 1) + "个参数未定义");
                    else
                        throw new AppException("第" + (i + 1) + "个参数类型不合法");
                }
            } catch (SQLException e) {
                throw new AppException(e);
            }
        }
    }

    /**
     * Rejects null or empty values for all four properties, including the password.
     */
    private void checkConnectProperties() throws AppException { // 检查连接参数
        if (driverClassName == null || driverClassName.equals("")) {
            throw new AppException("设置的JDBC Driver Class Name为空。");
        }

        if (connectionUrl == null || connectionUrl.equals("")) {
            throw new AppException("设置的JDBC URL为空。");
        }

        if (userName == null || userName.equals("")) {
            throw new AppException("设置的JDBC User Name为空。");
        }

        if (userPWD == null || userPWD.equals("")) {
            throw new AppException("设置的JDBC User Password为空。");
        }
    }

    /**
     * Carries text for setClob; a null becomes the empty string, so getLength never meets a null.
     */
    private class ClobValue implements Serializable { // 将String存入数据库对应的类型
        private static final long serialVersionUID = 1L;

        private String value = null;

        public ClobValue(String value) {
            this.value = value == null ? "" : value;
        }

        public String getValue() {
            return this.value;
        }

        public int getLength() {
            return this.value.length();
        }
    }

    /**
     * Carries binary content for setBlob. A null array becomes an empty array, and text is stored
     * in its encoded form.
     */
    private class BlobValue implements Serializable { //将String存入数据库对应的类型
        private static final long serialVersionUID = 4987534051624333379L;

        private byte[] value = null;

        public BlobValue(byte[] value) {
            this.value = value == null ? new byte[0] : value;
        }

        public BlobValue(String value) {
            if (value == null)
                value = "";
            try {
                // Text is encoded as GBK, where two Chinese characters take four bytes. If that
                // encoding is not available, the platform default charset is used instead.
                this.value = value.getBytes("GBK");
            } catch (Exception e) {
                this.value = value.getBytes();
            }
        }

        public byte[] getValue() {
            return this.value;
        }

        public int getLength() {
            return this.value.length;
        }
    }

    /**
     * Marks a parameter explicitly set to SQL NULL and keeps the java.sql.Types code given to
     * setNull, which sets it apart from a slot that was never set.
     */
    private class NullValue {
        private int type;

        public NullValue(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    /**
     * The setters only store values. connect validates the properties again, but the database type
     * chosen in the constructor is not recomputed.
     */
    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPWD() {
        return userPWD;
    }

    public void setUserPWD(String userPWD) {
        this.userPWD = userPWD;
    }

    public boolean isAutoCommit() {
        return isAutoCommit;
    }

    /**
     * Refused while connected, because the mode is applied to the connection only inside connect.
     */
    public void setAutoCommit(boolean isAutoCommit) throws AppException {
        if (isConnected)
            throw new AppException("已经连接到数据库，不能设置AutoCommit。");

        this.isAutoCommit = isAutoCommit;
    }

    /**
     * Registers the start of the statement with ActiveThread only when isTraceMySql is false,
     * listing each parameter on its own line. Null slots and NullValue markers print as null
     * followed by a comma; other values print their toString with no comma.
     */
    private void startTraceSql() throws AppException {
        if (!ActiveThread.isTraceMySql()) {

            StringBuffer paraStr = new StringBuffer();

            for (int i = 0; i < para.size(); i++) {
                if (para.get(i) == null) paraStr.append("null" + ",\n");
                else if (para.get(i) instanceof NullValue) paraStr.append("null" + ",\n");
                else
                    paraStr.append(para.get(i).toString() + "\n");
            }

            ActiveThread.registSqlBegin(sqlString, paraStr.toString());
        }
    }
}
