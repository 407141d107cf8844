/*
 * Runs one parameterized SQL statement as a batch, binding one set of values for each DataStore
 * row. Callers may first register named helper values with the typed set*Var methods. They then
 * call executeUpdate with a template whose :{name} placeholders name helper values or DataStore
 * columns, or insertTable with a column relation list from which an insert statement is built.
 * Both paths check the names, build an ordered SqlVarBean list that fixes the position of each ?
 * parameter, and bind typed values or typed nulls into the shared Sql object. They then clear this
 * object's own state with reset and run the batch, whose outcome is read through
 * getSqlExecuteResult.
 */
package com.solvovex.framework.util.dssql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.sql.BatchUpdateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
动态批量根据datastore中的数据，执行相关操作
1、DSSql.executeUpdate(sqlstring,DataStore);
//根据模板语句执行批量删除、修改等操作。
2、DSSql.insertTable(String tablename, DataStore paras,String columnlist);
//根据物理结构表名、DataStore数据、字段名和列名的关系执行批量插入操作。
3、其他辅助方法有：
	// 设置模板sql语句中的变量值   例如：update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
	// 中的failure和batch_id 的值就通过该方法设置
	// 然后 根据每条datastore的值，得到string类型的变量
	public void setStringVar(String var,String value)
	// 设置模板sql语句中的变量值
	public void setIntVar(String var, int value)
	// 设置模板sql语句中的变量值
	public void setDoubleVar(String var, double value)
	// 设置模板sql语句中的变量值
	public void setDateVar(String var, Date value)
	// 当批量操作成功时，可通过此方法获取操作结果。
	public int[] getSqlExecuteResult() throws AppException 
 */
public class DSSql
{
    /**
     * RECEIVEPARA and REJECTPARA are the two values of canSetPara.
     */
    static boolean RECEIVEPARA = true;
    static boolean REJECTPARA = false;
    /**
     * These three strings are the values sqlstate moves through: not run, running, and finished,
     * where finished is set whether the batch succeeded or threw.
     */
    static String SQLUNDONE = "0";
    static String SQLISRUNNING = "1";
    static String SQLDONE = "2";
    //标识当前DSSql是否可以设置辅助变量 true 可以，false 不可以
    private boolean canSetPara;
    /**
     * Sentinel kept in index when no count is known: after reset, after an executeUpdate with
     * nothing to bind, and after a failure that is not a BatchUpdateException.
     */
    private int UNKOWNIDEX=-1;

    /*
     * 如果执行成功，这个值将表示成功的记录数目。其他值表示失败
     * 值为-1 ，标识运行期间出现了未知异常
     */
    private int index;

    // 标识当前sql语句的执行状态
    private String sqlstate;
    //执行的sql语句
    private String sqlString;
    //模板sql语句中的变量值 存放的数据(例如：update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
    // 中的failure和batch_id 的值就通过该方法设置)
    private HashMap<String, VarBean> varMap;
    //sql语句中的变量集合
    private ArrayList<SqlVarBean> sqlvarlist;
    //参数结果对象（批量执行的datastore对象）
    private DataStore paras;
    //执行结果， values[i] 大于 0， 正确执行
    private int[] row;
    //标识数据库操作的工具类
    private Sql sql;

    public DSSql()
    {
    	// One Sql helper is created per DSSql and reused by every call; each run resets its batch
    	// before setting the new statement.
    	sql = new Sql();
        reset();
    }

    /**
     * 重置当前变量值，sql执行完成或者中途有未检验的异常时，调用该方法
     * 
     * 
     */
    public void reset()
    {
        // Both executeUpdate and insertTable call this after binding and before running the batch,
        // so helper values set through set*Var apply to a single call and must be set again for
        // the next one.
        canSetPara = RECEIVEPARA;
        sqlstate = SQLUNDONE;
        paras = new DataStore();
        sqlString = "";
        row = null;
        index  = UNKOWNIDEX;
        varMap = new HashMap<String, VarBean>();
        sqlvarlist = new ArrayList<SqlVarBean>();
    }

    /**
     * 设置最终sql语句中的变量值
     * 
     * @param var 设置变量名（如 update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
     *  中的failure和batch_id ）
     * @param value sql变量值
     */
    public void setStringVar(String var, String value) throws AppException
    {
        // A null name is rejected here because setVar calls toLowerCase on it, which would
        // otherwise throw a NullPointerException.
        if (var == null)
        {
            throw new AppException("DSSql类中中传入的参数名为空！");
        }

        // 当正在进行批量数据operation,此时不可以修改变量
        if (!canSetPara)
        {
            throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
        }

        setVar("string", var, value);
    }

    /**
     * 设置最终sql语句中的变量值(int型)
     * 
     * @param var 设置变量名（如 update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
     *  中的failure和batch_id ）
     * @param value sql变量值
     */
    public void setIntVar(String var, int value) throws AppException
    {
        if (var == null)
        {
            throw new AppException("DSSql类中中传入的参数名为空！");
        }

        // 当正在进行批量数据operation,此时不可以修改变量
        if (!canSetPara)
        {
            throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
        }

        // Int values are stored under type "number", the same as doubles, so they are later bound
        // with setDouble; for example 5 is sent as 5.0.
        setVar("number", var, value);
    }

    /**
     * 设置最终sql语句中的变量值(double型)
     * 
     * @param var 设置变量名（如 update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
     *  中的failure和batch_id ）
     * @param value sql变量值
     */
    public void setDoubleVar(String var, double value) throws AppException
    {
        if (var == null)
        {
            throw new AppException("DSSql类中中传入的参数名为空！");
        }

        // 当正在进行批量数据operation,此时不可以修改变量
        if (!canSetPara)
        {
            throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
        }

        setVar("number", var, value);
    }

    /**
     * 设置最终sql语句中的变量值(date型)
     * 
     * @param var 设置变量名（如 update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
     *  中的failure和batch_id ）
     * @param value sql变量值
     */
    public void setDateVar(String var, Date value) throws AppException
    {
        if (var == null)
        {
            throw new AppException("DSSql类中中传入的参数名为空！");
        }

        // 当正在进行批量数据operation,此时不可以修改变量
        if (!canSetPara)
        {
            throw new AppException("有批量操作正在执行，此时不允许设置辅助参数!");
        }

        // Date values are cast back to java.util.Date when bound, and a null Date is bound as a
        // DATE-typed null.
        setVar("date", var, value);
    }

    /**
     * 设置sql语句中的变量值
     * 
     * @param type 设置变量值的类型
     * @param var 设置变量名（如 update selfrisk set failure=:{failure} where batch_id=:{batch_id}; 
     *  中的failure和batch_id ）
     * @param value sql变量值
     */

    private void setVar(String type, String var, Object value)
            throws AppException
    {
        // Names are stored in lower case to match the lowercased template and column list. Setting
        // the same name twice keeps one entry with the latest type and value: setIntVar("A", 1)
        // followed by setStringVar("a", "x") leaves a single string entry "x".
        String key = var.toLowerCase();
        if (varMap.containsKey(key))
        {
            VarBean vb = varMap.get(key);
            vb.setType(type);
            vb.setValue(value);
            varMap.put(key, vb);
        }
        else
        {
            VarBean vb = new VarBean();
            vb.setType(type);
            vb.setValue(value);
            varMap.put(key, vb);
        }
    }

    /**
     * 根据模板sql语句和datastore的值批量执行sql文
     * 
     * @param sqlString 执行的sql语句，exampl ： update pca_paa_gzjtb t set t.revise_status='2' where t.task_id=:{task_id} and t.dept_id=:{dept_id} 
     * “:{}”作为obj或者variable的记号，需要字段与变量一一对应。
     * @param paras 执行sqlString需要用到的参数值
     * 
     */
    public void executeUpdate(String sqlString, DataStore paras)
            throws AppException
    {
        // The setters stay locked from here until reset runs. sqlstate goes back to not-run, so
        // getSqlExecuteResult refuses to return an earlier result while this call is in progress.
        canSetPara = REJECTPARA;
        sqlstate = SQLUNDONE;
        if (sqlString == null || sqlString.trim().isEmpty())
        {
            // Every rejection path calls reset before throwing, so the setters are unlocked again
            // and no partial state is left behind.
            reset();
            throw new AppException("DSSql类中excuteUpdate方法,传入的参数sqlString为空！");
        }
        if (paras == null)
        {
            reset();
            throw new AppException("DSSql类中excuteUpdate方法,传入的参数ds为空！");
        }
        // Lowercasing the whole template makes placeholder names match the lowercased helper keys;
        // it also lowercases everything else in the statement, so set name='ABC' becomes 'abc'.
        this.sqlString = sqlString.toLowerCase();
        this.paras = paras;
        // Both checks run before any batch work, and each one resets and throws on failure.
        checkDataStoreRepeatWithVar();
        checkSqlStringValidation();

        // With no rows and no helper values there is nothing to bind, so no batch runs. The state
        // becomes done with index -1, and getSqlExecuteResult then returns an empty array.
        if (paras.rowCount() == 0 && varMap.size() == 0)
        {
            reset();
            sqlstate = SQLDONE;
            index = UNKOWNIDEX;
        }
        else
        {
            // The placeholder list must exist before replaceSqlString, which walks it to swap each
            // :{name} for ?. Its order is the text order of the placeholders, which is also the
            // order of the resulting ? marks.
            this.getSqlVarListFromSqlString();
            sql.resetBatch();
            sql.setSql(replaceSqlString());

            for (int i = 0; i < paras.rowCount(); i++)
            {
                // Parameter positions are 1-based and restart for every row. count advances once
                // per placeholder occurrence, so a name used twice in the template is bound twice.
                int count = 1;
                for (SqlVarBean sqlvarBean : sqlvarlist)
                {
                    boolean isvar = sqlvarBean.isIsvar();
                    String type = sqlvarBean.getType();
                    String sqlvar = sqlvarBean.getSqlvar();
                    Object value;
                    if (isvar)
                    {
                        // Helper values are the same for every row; column values are read from
                        // row i under the lowercased placeholder name.
                        value = sqlvarBean.getValue();
                    }
                    else
                    {
                        value = paras.getObject(i, sqlvar);
                    }
                    // Nulls are bound with the SQL type that matches the declared type string, so
                    // a null in a "number" column becomes a DOUBLE null. Any type other than
                    // string, number or date aborts the call after reset.
                    if (value == null)
                    {
                        if ("string".equals(type))
                        {
                            sql.setNull(count, java.sql.Types.VARCHAR);
                        }
                        else if ("number".equals(type))
                        {
                            sql.setNull(count, java.sql.Types.DOUBLE);
                        }
                        else if ("date".equals(type))
                        {
                            sql.setNull(count, java.sql.Types.DATE);
                        }
                        else
                        {
                            reset();
                            throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                        }
                    }
                    else
                    {
                        if ("string".equals(type))
                        {
                            sql.setString(count, String.valueOf(value));
                        }
                        else if ("number".equals(type))
                        {
                            // Numbers pass through their string form: an Integer 7 becomes 7.0 and
                            // a value printing as 7.50 becomes 7.5. Text that is not a number
                            // throws NumberFormatException.
                            sql.setDouble(count, Double.valueOf(value
                                    .toString()));
                        }
                        else if ("date".equals(type))
                        {
                            sql.setDateTime(count, (Date) value);
                        }
                        else
                        {
                            reset();
                            throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                        }
                    }
                    count++;
                }
                // One batch entry is added per DataStore row, so 3 rows and 2 placeholders give 3
                // entries of 2 parameters each.
                sql.addBatch();
            }
            // 处理variable map ,有辅助辅助变量，但datastore无数据
            if (paras.rowCount() == 0 && varMap.size() > 0)
            {
                // When the DataStore is empty but helper values exist, exactly one batch entry is
                // bound from each bean's stored value, so a template that uses only helpers runs
                // once.
                int count = 1;
                for (SqlVarBean sqlvarBean : sqlvarlist)
                {
                    String type = sqlvarBean.getType();
                    String sqlvar = sqlvarBean.getSqlvar();

                    Object value = sqlvarBean.getValue();
                    if (value == null)
                    {
                        if ("string".equals(type))
                        {
                            sql.setNull(count, java.sql.Types.VARCHAR);
                        }
                        else if ("number".equals(type))
                        {
                            sql.setNull(count, java.sql.Types.DOUBLE);
                        }
                        else if ("date".equals(type))
                        {
                            sql.setNull(count, java.sql.Types.DATE);
                        }
                        else
                        {
                            reset();
                            throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                        }
                    }
                    else
                    {
                        if ("string".equals(type))
                        {
                            sql.setString(count, String.valueOf(value));
                        }
                        else if ("number".equals(type))
                        {
                            sql.setDouble(count, Double.valueOf(value
                                    .toString()));
                        }
                        else if ("date".equals(type))
                        {
                            sql.setDateTime(count, (Date) value);
                        }
                        else
                        {
                            reset();
                            throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                        }
                    }
                    count++;
                }
                sql.addBatch();
            }

            // 正在执行批量操作
            // 更新当前方法执行批量操作的index
            reset();
            // reset runs after binding and before execution. It does not touch the Sql object,
            // which already holds the bound batch, and it re-enables the setters; row, index and
            // sqlstate are then set from the outcome.
            sqlstate = SQLISRUNNING;
            try
            {
                row = sql.executeBatch();
                sqlstate = SQLDONE;
                // On success index is the number of entries in the returned array, for example 3
                // after three rows.
                index = row == null ? UNKOWNIDEX : row.length;
            }
            catch (Exception e)
            {
                if (e instanceof BatchUpdateException)
                {
                    // For a BatchUpdateException index becomes the length of its update-count
                    // array; any other exception leaves the -1 set by reset. The state is still
                    // marked done and row stays null, so getSqlExecuteResult afterwards returns an
                    // empty array.
                    index = ((BatchUpdateException) e).getUpdateCounts().length;
                }

                sqlstate = SQLDONE;
                throw new DSSomeRowFailedException(index, e.getMessage());
            }
        }

    }

    /**
     * 根据datastore数据，字段和参数的关系执行批量插入操作
     * 
     * @exception 操作失败,抛出参数不能为空异常，包括：表名、datastore参数集、字段名和参数的关系。
      其中，columnlist中元素关系之间以“,”分隔，（字段名
	              or  字段名:参数名）
	 如“aaa,bbb,ccc”的含义为，存在3个字段，分别为aaa、bbb、ccc,及对应的参数变量分别为aaa、bbb、ccc;

     */
    public void insertTable(String tablename, DataStore paras,
            String columnlist) throws AppException
    {

        // 批量操作期间不允许设置辅助参数
        canSetPara = REJECTPARA;

        // paras is stored before validation because checkDataStoreRepeatWithVar and the later
        // helpers read the field, not a parameter.
        this.paras = paras;
        if (tablename == null || tablename.trim().isEmpty())
        {
            reset();
            throw new AppException("批量插入数据时，传入的参数tablename不能为空！");
        }
        if (paras == null)
        {
            reset();
            throw new AppException("批量插入数据时，传入的参数集不能为空！");
        }
        if (columnlist == null || columnlist.trim().isEmpty())
        {
            reset();
            throw new AppException("批量插入数据时，传入的字段与列名的关系不能为空！");
        }

        // The table name must contain a dot, as in owner.table; a bare name is rejected.
        if (!tablename.contains("."))
        {
            reset();
            throw new AppException("批量插入数据时，表名必须包含所属的用户名!");
        }

        // 表名称和mapname字段，转换成小写
        String lowerTableName = tablename.toLowerCase();
        String lowerColumnList = columnlist.toLowerCase();

        // Order matters here. The checks and the SqlVarBean list must exist before getInsertSql
        // writes the field and ? lists, and setInsertPara binds in that same list order.
        checkDataStoreRepeatWithVar();
        getColumnMapFormDs(lowerColumnList);
        geSqlvarListfromColumnList(lowerColumnList);
        sql.resetBatch();
        sql.setSql(getInsertSql(lowerTableName));
        setInsertPara();

        // 正在执行批量操作
        // 更新当前方法执行批量操作的index
        reset();
        // After binding, the object is reset and the outcome is recorded exactly as in
        // executeUpdate, including the index rules for failures.
        sqlstate = SQLISRUNNING;
        try
        {
            row = sql.executeBatch();
            sqlstate = SQLDONE;
            index = row == null ? UNKOWNIDEX : row.length;
        }
        catch (Exception e)
        {
            if (e instanceof BatchUpdateException)
            {
                index = ((BatchUpdateException) e).getUpdateCounts().length;
            }
            sqlstate = SQLDONE;
            throw new DSSomeRowFailedException(index, e.getMessage());
        }
    }

    /**
     * 获得批量执行的结果
     * 
     * 
     * @return int[] 返回的sql语句执行结果
     * @throws AppException
     */
    public int[] getSqlExecuteResult() throws AppException
    {
        // Results are available only once a run has finished, whether it succeeded or not.
        if (!SQLDONE.equals(sqlstate))
        {
            throw new AppException("当前sql未执行完成，不可使用该方法！");
        }
        else
        {
            if (row == null)
            {
                // A null row is reported as an empty array. This happens after an empty
                // executeUpdate and after a failed batch, where the thrown exception carries the
                // index instead.
                row = new int[0];
            }
            return row;
        }
    }

    private void checkDataStoreRepeatWithVar() throws AppException
    {
        // Helper names and DataStore columns share one namespace, so a lowercased helper name
        // equal to a column name is rejected. Column names are compared exactly as the DataStore
        // reports them.
        String[] columns = paras.getColumnName();
        for (String column : columns)
        {
            if (varMap.containsKey(column))
            {
                reset();
                throw new AppException("dssql类中传入的辅助变量【" + column + "】,与datastore变量集中的列名存在重复情况。");
            }
        }
    }

    private void checkSqlStringValidation() throws AppException
    {
        String[] columns = paras.getColumnName();
        HashMap<String, String> dscolmap = new HashMap<String, String>();
        for (String column : columns)
        {
            dscolmap.put(column, null);
        }

        // Splitting on ':' or '}' leaves each placeholder as a piece that starts with '{'. For
        // example, "set a=:{a} where b=:{b}" yields "set a=", "{a", " where b=" and "{b", so a and
        // b must each be a helper or a column.
        String[] sqlStrs = sqlString.split(":|}");
        for (String sqlstr : sqlStrs)
        {
            if (sqlstr.startsWith("{"))
            {
                sqlstr = sqlstr.substring(1);
                if (!varMap.containsKey(sqlstr)
                        && !dscolmap.containsKey(sqlstr))
                {
                    reset();
                    throw new AppException(
                            "sql语句中的变量未找到对应的参数值，请检查参数设置或修改sql语句！");
                }
            }
        }
    }

    /**
     * 从字符串中获得sql变量名和参数结果
     * 
     */
    private void getSqlVarListFromSqlString() throws AppException
    {
        // Builds one SqlVarBean per placeholder occurrence, in text order. Helper names take the
        // helper's type and value now; column names take their type from the DataStore type map
        // and are read row by row later.
        String[] columns = paras.getColumnName();
        HashMap<String, String> dscolmap = new HashMap<String, String>();
        for (String column : columns)
        {
            dscolmap.put(column, null);
        }

        String[] sqlStrs = sqlString.split(":|}");
        for (String sqlstr : sqlStrs)
        {
            if (sqlstr.startsWith("{"))
            {
                sqlstr = sqlstr.substring(1);
                if (varMap.containsKey(sqlstr))
                {
                    SqlVarBean svb = new SqlVarBean();
                    svb.setIsvar(true);
                    svb.setSqlvar(sqlstr);
                    svb.setType(varMap.get(sqlstr).getType());
                    svb.setValue(varMap.get(sqlstr).getValue());
                    sqlvarlist.add(svb);
                }
                else if (dscolmap.containsKey(sqlstr))
                {
                    // A column with no entry in the type map, or whose type is the string "null",
                    // cannot be bound and aborts the call.
                    LinkedHashMap<String, String> paratype = paras.getTypeMap();
                    if (!paratype.containsKey(sqlstr))
                    {
                        reset();
                        throw new AppException("对应关系中的参数【" + sqlstr
                                + "】,未查询到对应的参数值！");
                    }

                    String type = paratype.get(sqlstr);
                    if ("null".equals(type))
                    {
                        reset();
                        throw new AppException("对应关系中的参数【" + sqlstr
                                + "】,未查询到对应的参数值！");
                    }
                    SqlVarBean vb = new SqlVarBean();
                    vb.setIsvar(false);
                    vb.setSqlvar(sqlstr);
                    vb.setType(type);
                    vb.setParaname(sqlstr);
                    sqlvarlist.add(vb);
                }
                else
                {
                    reset();
                    throw new AppException(
                            "sql语句中的变量未找到对应的参数值，请检查参数设置或修改sql语句！");
                }
            }
        }
    }

    /**
     * 将参数值替换为“？”，执行批量语句
     * 
     */
    private String replaceSqlString()
    {
        String sql = sqlString;

        for (SqlVarBean sqlVarbean : sqlvarlist)
        {
            String sqlVar = sqlVarbean.getSqlvar();
            // String.replace swaps every occurrence at once, so a repeated name is fully replaced
            // on its first list entry and later entries for it find nothing left. The number of ?
            // marks still equals the list size; for example ":{a} and :{a}" becomes "? and ?".
            sql = sql.replace(":{" + sqlVar + "}", "?");
        }

        return sql;
    }

    /**
     * 检验字段参数和datastore中数据结果的关系
     * 
     */
    private void getColumnMapFormDs(String columnList) throws AppException
    {
        String[] columnslist = paras.getColumnName();
        HashMap<String, String> dscolmap = new HashMap<String, String>();
        for (String column : columnslist)
        {
            dscolmap.put(column, null);
        }

        // Each entry is either field or field:param, and only the source name is checked: the part
        // after the colon, or the field itself when there is none. For example "aaa,bbb:ccc"
        // checks aaa and ccc against the helpers and the DataStore columns.
        String[] columns = columnList.split(",");
        for (String col : columns)
        {
            String colname;
            if (col.split(":").length == 1)
            {
                colname = col;
            }
            else
            {
                colname = col.split(":")[1];
            }
            if (!varMap.containsKey(colname) && !dscolmap.containsKey(colname))
            {

                reset();
                throw new AppException("未获取到关系中的变量【" + colname
                        + "】,对应的变量值！");
            }
        }

    }

    /**
     * 获得字段和参数的关系，参数结果对应的类型
     * 
     */
    public void geSqlvarListfromColumnList(String columnlist)
            throws AppException
    {

        String[] columns = paras.getColumnName();
        HashMap<String, String> dscolmap = new HashMap<String, String>();
        for (String column : columns)
        {
            dscolmap.put(column, null);
        }

        // Each entry yields one SqlVarBean whose sqlvar is the target field and whose paraname is
        // the source name, so "bbb:ccc" inserts the value of ccc into field bbb. Helpers are
        // looked up before columns.
        String[] columnsrela = columnlist.split(",");
        for (String columnrela : columnsrela)
        {
            String fieldname = columnrela.split(":")[0];
            String columnname;
            if (columnrela.split(":").length == 1)
            {
                columnname = fieldname;
            }
            else
            {
                columnname = columnrela.split(":")[1];
            }

            if (varMap.containsKey(columnname))
            {
                SqlVarBean vb = new SqlVarBean();
                vb.setIsvar(true);
                vb.setSqlvar(fieldname);
                vb.setType(varMap.get(columnname).getType());
                vb.setParaname(columnname);
                vb.setValue(varMap.get(columnname).getValue());
                sqlvarlist.add(vb);
            }
            else if (dscolmap.containsKey(columnname))
            {
                // As with templates, a source column missing from the type map, or typed "null",
                // aborts the call; the message names the target field rather than the source.
                LinkedHashMap<String, String> paratype = paras.getTypeMap();
                if (!paratype.containsKey(columnname))
                {
                    reset();
                    throw new AppException("对应关系中的参数【" + fieldname
                            + "】,未查询到对应的参数值！");
                }
                String type = paratype.get(columnname);
                if ("null".equals(type))
                {
                    reset();
                    throw new AppException("对应关系中的参数【" + fieldname
                            + "】,未查询到对应的参数值！");
                }
                SqlVarBean vb = new SqlVarBean();
                vb.setIsvar(false);
                vb.setSqlvar(fieldname);
                vb.setType(type);
                vb.setParaname(columnname);
                sqlvarlist.add(vb);
            }
            else
            {
                reset();
                throw new AppException("对应关系中的参数【" + fieldname + "】,未查询到对应的参数值！");
            }
        }

    }

    /**
     * 拼装insert sql语句
     * 
     */
    private String getInsertSql(String tablename)
    {

        // Field names and ? marks both follow list order. With fields aaa and bbb on s.t the text
        // is "insert into s.t ( aaa,bbb) values( ?, ? )".
        StringBuffer insertBF = new StringBuffer();
        insertBF.setLength(0);
        insertBF.append("insert into " + tablename + " ( ");
        int i;
        for (i = 0; i < sqlvarlist.size(); i++)
        {
            SqlVarBean vb = sqlvarlist.get(i);
            String sqlvar = vb.getSqlvar();
            if (i == sqlvarlist.size() - 1)
            {
                insertBF.append(sqlvar + ")");
            }
            else
            {
                insertBF.append(sqlvar + ",");
            }
        }
        insertBF.append(" values( ");
        for (i = 0; i < sqlvarlist.size(); i++)
        {

            if (i == sqlvarlist.size() - 1)
            {
                insertBF.append("? )");
            }
            else
            {
                insertBF.append("?, ");
            }
        }
        return insertBF.toString();
    }

    /**
     * 设置sql中的参数值
     * 
     */
    private void setInsertPara() throws AppException
    {
        // Binding follows the same rules as executeUpdate, except that column values are read
        // under paraname, the source name, rather than under the target field name.
        for (int i = 0; i < paras.rowCount(); i++)
        {
            int count = 1;
            for (SqlVarBean sqlvarBean : sqlvarlist)
            {
                boolean isvar = sqlvarBean.isIsvar();
                String type = sqlvarBean.getType();
                String sqlvar = sqlvarBean.getSqlvar();
                String paraname = sqlvarBean.getParaname();
                Object value;
                if (isvar)
                {
                    value = sqlvarBean.getValue();
                }
                else
                {
                    // For an entry such as bbb:ccc, this reads column ccc of row i, and the value
                    // goes to the ? placed for field bbb.
                    value = paras.getObject(i, paraname);
                }
                if (value == null)
                {
                    if ("string".equals(type))
                    {
                        sql.setNull(count, java.sql.Types.VARCHAR);
                    }
                    else if ("number".equals(type))
                    {
                        sql.setNull(count, java.sql.Types.DOUBLE);
                    }
                    else if ("date".equals(type))
                    {
                        sql.setNull(count, java.sql.Types.DATE);
                    }
                    else
                    {
                        reset();
                        throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                    }
                }
                else
                {
                    if ("string".equals(type))
                    {
                        sql.setString(count, String.valueOf(value));
                    }
                    else if ("number".equals(type))
                    {
                        sql.setDouble(count, Double.valueOf(value.toString()));
                    }
                    else if ("date".equals(type))
                    {
                        sql.setDateTime(count, (Date) value);
                    }
                    else
                    {
                        reset();
                        throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                    }
                }
                count++;
            }
            sql.addBatch();
        }

        // 处理variable map ,有辅助辅助变量，但datastore无数据
        if (paras.rowCount() == 0 && varMap.size() > 0)
        {
            // With no rows but helper values present, one entry is bound from each bean's stored
            // value, so at most one row is inserted.
            int count = 1;
            for (SqlVarBean sqlvarBean : sqlvarlist)
            {
                String type = sqlvarBean.getType();
                String sqlvar = sqlvarBean.getSqlvar();

                Object value = sqlvarBean.getValue();
                if (value == null)
                {
                    if ("string".equals(type))
                    {
                        sql.setNull(count, java.sql.Types.VARCHAR);
                    }
                    else if ("number".equals(type))
                    {
                        sql.setNull(count, java.sql.Types.DOUBLE);
                    }
                    else if ("date".equals(type))
                    {
                        sql.setNull(count, java.sql.Types.DATE);
                    }
                    else
                    {
                        reset();
                        throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                    }
                }
                else
                {
                    if ("string".equals(type))
                    {
                        sql.setString(count, String.valueOf(value));
                    }
                    else if ("number".equals(type))
                    {
                        sql.setDouble(count, Double.valueOf(value.toString()));
                    }
                    else if ("date".equals(type))
                    {
                        sql.setDateTime(count, (Date) value);
                    }
                    else
                    {
                        reset();
                        throw new AppException("参数【 " + sqlvar + "】，对应的参数变量存在错误。");
                    }
                }
                count++;
            }
            // Only this single entry is added in the no-row case, which makes the insert write one
            // row.
            sql.addBatch();
        }

    }
}
