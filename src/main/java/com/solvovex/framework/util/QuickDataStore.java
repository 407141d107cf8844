/*
 * Holds the rows of a DataStore in an in-memory list and answers lookups by simple conditions
 * through binary search. The constructor puts every source row into its own list and keeps the
 * source's column type map. sort orders that list with a DataObjectComparator and records the
 * column and direction in isSorted, sortColumn and sortOrder. findRowNumber parses the condition
 * string with getConditions, re-sorts when the recorded sort column differs from the condition
 * columns, then binary-searches with a DataObjectFindComparator; find and findAll build on it. The
 * typed getters delegate to the DataObject at a row index, and subDataStore and getTypeList turn
 * the data back into a DataStore and its type string.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;

import java.io.Serializable;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * QuickDataStore是通过内存控制数据并存储的一种容器，
 * 能够快速从容器中查找数据，便于不可修改的数据的查询与表现；
 * QuickDataStore中的数据一般在生命周期中是不可修改的；
 * <br>例如实现「权限组」类的逻辑功能
 * 
 */
public class QuickDataStore implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Direction names accepted by sort: SORT_ORDER_AES sorts ascending and SORT_ORDER_DES
     * descending, and any other value makes sort throw.
     */
    public static final String SORT_ORDER_AES = "AES";
	public static final String SORT_ORDER_DES = "DES";

	/**
	 * Full type names and their one-letter abbreviations as they may appear in columnTypeMap;
	 * getColumnType folds both forms to the full name, and convertTypeAbbreviation maps each form
	 * to the other.
	 */
	public static final String TYPE_DATE = "date";
	public static final String TYPE_STRING = "string";
	public static final String TYPE_NUMBER = "number";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_NULL = "null";
	public static final String TYPE_DATE_AB = "d";
	public static final String TYPE_STRING_AB = "s";
	public static final String TYPE_NUMBER_AB = "n";
	public static final String TYPE_BOOLEAN_AB = "b";
	public static final String TYPE_NULL_AB = "l";
	
	/**
	 * Blob and clob use the same text for name and abbreviation, so convertTypeAbbreviation maps
	 * them to themselves.
	 */
	public static final String TYPE_CLOB = "clob";
	public static final String TYPE_CLOB_AB = "clob";
	public static final String TYPE_BLOB = "blob";
	public static final String TYPE_BLOB_AB = "blob";

    /**
     * 存储数据
     */
    private ArrayList<DataObject> container;

    /**
     * 是否已经排序
     */
    private boolean isSorted;

    /**
     * sort元素的排序列
     */
    private String sortColumn;

    /**
     * sort元素的排序方向
     */
    private String sortOrder;

    /**
     * 列的名称，及其数据类型
     */
    private LinkedHashMap<String, String> columnTypeMap;

    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------

    /**
     * 构造一个QuickDataStore。
     * <p>
     *
     * 由于传入的参数是DataStore，所以没有在构造方法里做类型检查
     *
     * @param vds  需要转化为QuickDataStore的数据
     * @throws AppException  父类的异常
     */ 
    public QuickDataStore(DataStore vds) throws AppException
    {
        isSorted = false;
        container = null;
        // Null or empty input is refused, so a newly constructed store always holds at least one
        // row until removeRow takes rows away.
        if ((vds == null) || (vds.rowCount() == 0))
        {
            throw new AppException(-1,"传入的DataStore参数为空。");
        }
        // The source's type map reference is kept; getColumnType, getConditions, getTypeList and
        // getColumnName all read it.
        this.columnTypeMap = vds.getTypeMap();
        if (container == null)
        {
            container = new ArrayList<DataObject>(vds.rowCount());
        }
        // Rows keep the source's iteration order until the first sort.
        for (Iterator<DataObject> it = vds.iterator();it.hasNext();)
        {
            DataObject vdo = it.next();
            container.add(vdo);
        }
    }

    
    

    // 公共方法
    /**
     * @return   返回内部数据
     */
    public ArrayList<DataObject> getData()
    {
        return container;
    }

    /**
     * 将该列进行排序
     * <br>默认为升序排列
     *
     * @param  column   需要进行排序的列
     * @throws  AppException  父类的异常
     */
    public void sort(String column) throws AppException
    {
        this.sort(column,SORT_ORDER_AES);
    }

    /**
     * 将该列进行进行排序
     *
     * @param  column   需要进行排序的列
     * @param  order   排序方向
     * @throws  AppException   父类的异常
     */
    public void sort(String column,String order) throws AppException
    {
        // Both arguments are checked before any sorting. The recorded state at the end is only
        // updated after a successful sort, so a rejected order leaves the earlier sort state
        // intact.
        if (column == null)
        {
            throw new AppException("传入的参数【columnName】为空，请联系开发人员。");
        }
        if (order==null){
            throw new AppException("传入的参数【order】为空，请联系开发人员。");
        }

        if (SORT_ORDER_AES.equals(order))
        {
            Collections.sort(container,new DataObjectComparator(column));
        }
        else if (SORT_ORDER_DES.equals(order))
        {
            // Descending reverses the same comparator instead of using a separate one, so
            // findRowNumber must also flip its search comparator when sortOrder is DES.
            Collections.sort(container,Collections.reverseOrder(new DataObjectComparator(column)));
        }
        else
        {
            throw new AppException("传入的参数【order】为错误，请引用【QuickDataStore】中的静态参数，请联系开发人员。");
        }
        // findRowNumber reads these three fields to decide whether the list is already ordered for
        // its columns; sortColumn may hold a comma-joined column list.
        this.sortColumn = column;
        this.sortOrder = order;
        this.isSorted = true;
    }

    /**
     * @return 返回DataStore中数据的行数
     */
    public int getRowCount()
    {
        // Checks for a null list, unlike rowCount, which calls size directly.
        return (container == null ? 0 : container.size());
    }

    /**
     * 返回该行的DataObject对象
     * @param  rowNum  查询的行号
     * @return  返回该行的DataObject对象
     */
    public DataObject getRow(int rowNum)
    {
        return container.get(rowNum);
    }

    /**
     * @param conditonStr 条件字符串，比如(id='0001' and enable='1')
     * @return int，如果没有此数据则为-1，否则就是行号
     * @throws AppException
     */
    public int findRowNumber(String conditonStr) throws AppException
    {
        // Example: "code = A1 and flag = 1" yields two conditions and the joined column list
        // "code,flag", which becomes the sort key.
        Condition conditions[] = getConditions(conditonStr);

        StringBuffer columNames = new StringBuffer("");
        
        // The probe row holds only a marker entry and is the key given to binarySearch; the
        // conditions to test reach the search through the comparator.
        DataObject conditionPdo = new DataObject();
        conditionPdo.put("__compareObj__", "__compareObj__");
        
        for (Condition condition : conditions)
        {
            if (!columNames.toString().equals(""))
            {
                columNames.append(",");
            }
            columNames.append(condition.getColumnName());
        }

        /**
         * 判断上次排序是排序的列和条件中的列是否一致
         * 如果一致就直接查找，如果不一致就重新排序
         */
        if (!isSorted || (!sortColumn.equals(columNames.toString())))
        {
            // A fresh sort here is always ascending, so a reused descending order only comes from
            // an earlier explicit sort(column, DES) on the same column list.
            sort(columNames.toString());
        }

        // If sortOrder holds neither constant, for example after setSortOrder, no search runs and
        // -1 is returned.
        int rowNum = -1;
        if (SORT_ORDER_AES.equals(this.sortOrder))
        {
            // With several matching rows, binarySearch may land on any one of them, not
            // necessarily the first.
            rowNum = Collections.binarySearch(container,
                    conditionPdo,
                    new DataObjectFindComparator(conditions));
        }
        else if (SORT_ORDER_DES.equals(this.sortOrder))
        {
            final Comparator<DataObject> findComparator = new DataObjectFindComparator(conditions);
            rowNum = Collections.binarySearch(container,
                    conditionPdo,
                    new Comparator<DataObject>()
                    {
                        public int compare(DataObject o1, DataObject o2)
                        {
                            // Negating the sign makes the comparator agree with the reversed list
                            // order, which binarySearch requires.
                            return -Integer.signum(findComparator.compare(o1, o2));
                        }
                    });
        }

        // binarySearch returns -(insertion point) - 1 when nothing matches, and every such
        // negative result is folded to -1; for example, insertion point 3 gives -4, reported as
        // -1.
        if (rowNum < 0)
        {
            rowNum = -1;
        }

        return rowNum;
    }

    /**
     * 通过简单的条件寻找数据
     * @param conditonStr String 条件字符串，比如：id='0001' and enable='1'
     * @return DataObject 如果没有则返回null，否则就返回DataObject
     * @throws AppException 父类的异常
     */
    public DataObject find(String conditonStr)
            throws AppException
    {
        DataObject vdo = null;
        int rowNum = findRowNumber(conditonStr);
        // A -1 from findRowNumber leaves the result null.
        if (rowNum >= 0)
        {
            vdo = container.get(rowNum);
        }
        return vdo;
    }

    /**
     * 通过简单的条件寻找多个数据
     * @param conditonStr 条件字符串，比如：id='0001' and enable='1'
     * @return DataStore其中的值是DataObject，如果没有则为空的DataStore
     * @throws AppException 父类的异常
     */
    public DataStore findAll(String conditonStr)  throws AppException{

        DataStore returnDataStore = null;
        // Conditions are parsed here as well as inside findRowNumber, so the neighbour scan below
        // applies the same tests as the binary search.
        Condition conditions[] = getConditions(conditonStr);
        Comparator<DataObject> comparator = new DataObjectFindComparator(conditions);
        
        //得到其中一个满足要求的行号
        int rowNum = findRowNumber(conditonStr);
       
        
        //以此行号为基准，进行前后相关数据的查找
        returnDataStore = new DataStore();
        DataObject conditionPdo = new DataObject();
        conditionPdo.put("__compareObj__", "__compareObj__");
        // Matching rows sit next to each other once the list is sorted by the condition columns,
        // so the scan walks outward from the hit and stops at the first non-matching row on each
        // side. The result holds the hit, then earlier matches nearest first, then later ones; for
        // example, matches at 3, 4 and 5 with the hit at 4 give 4, 3, 5.
        if (rowNum >=0){
            DataObject vdo = container.get(rowNum);
            returnDataStore.addRow(vdo);
            
            //前段查找
            for (int i=rowNum-1;i>=0;i--){
                DataObject vdotemp = container.get(i);
                if (comparator.compare(vdotemp, conditionPdo)==0){
                    returnDataStore.addRow(vdotemp);
                }
                else{
                    break;
                }                
            }
            
            //后段查找
            for (int i=rowNum+1;i<this.getRowCount();i++){
                DataObject vdotemp = container.get(i);
                if (comparator.compare(vdotemp, conditionPdo)==0){
                    returnDataStore.addRow(vdotemp);
                }
                else{
                    break;
                }                
            }
            
        }
        // Never null: when nothing matches, the result is an empty DataStore.
        return returnDataStore;
    }

    /**
     * 返回该列的数据类型
     * @param column 列名
     * @return 返回该列的数据类型
     * @throws AppException 父类的异常
     */
    public String getColumnType(String column)
            throws AppException
    {
        // The name is lower-cased before the lookup, so the map keys must be lower case; a null
        // column throws NullPointerException here.
        String columnType =columnTypeMap.get(column.toLowerCase());
        if (TYPE_DATE.equals(columnType)
                || TYPE_DATE_AB.equals(columnType))
        {
            columnType = TYPE_DATE;
        }
        else if (TYPE_NUMBER.equals(columnType)
                || TYPE_NUMBER_AB.equals(columnType))
        {
            columnType = TYPE_NUMBER;
        }
        else if (TYPE_BOOLEAN.equals(columnType)
                || TYPE_BOOLEAN_AB.equals(columnType))
        {
            columnType = TYPE_BOOLEAN;
        }
        else if (TYPE_STRING.equals(columnType)
                || TYPE_STRING_AB.equals(columnType))
        {
            columnType = TYPE_STRING;
        }
        else if (TYPE_BLOB.equals(columnType)
                || TYPE_BLOB_AB.equals(columnType))
        {
            columnType = TYPE_BLOB;
        }
        else if (TYPE_CLOB.equals(columnType)
                || TYPE_CLOB_AB.equals(columnType))
        {
            columnType = TYPE_CLOB;
        }
        else
        {
            // Missing or unknown types, including the null type, are treated as string.
            columnType = TYPE_STRING;
        }
        return columnType;
    }
    
	
    /**
     * @return 获取DataStore中数据的行数
     */
    public final int rowCount()
    {
        return container.size();
    }
	    


    /**
     * 取得该行该列的数据
     * @param row 行
     * @param column 列名
     * @return 数据
     * @throws AppException 父类的异常
     */
    public Object getObject(int row
    		, String column) throws AppException
    {
    	// All row getters below go through getRow, so an out-of-range row gives ArrayList's
    	// IndexOutOfBoundsException.
    	return getRow(row).getObject(column);
    }

    /**
     * 取得该行该列的转化为String的数据
     * @param row 行
     * @param column 列名
     * @return str 如果没有这个元素返回null，否则返回String类型的数据
     * @throws AppException 父类的异常
     */

    public String getString(int row,

    		String column) throws AppException

    {
		return getRow(row).getString(column);
    }

    /**
     * 取得该行该列的数据,数据类型必须为数值型
     * @param row 行
     * @param column 列名
     * @return 数据
     * @throws AppException 父类的异常
     */
    public double getDouble(int row
    		, String column) throws AppException
    {
		return getRow(row).getDouble(column);
    }

    /**
     * Boxed counterpart of getDouble, taken from the row's getDoubleClass.
     */
    public Double getDoubleClass(int row,String column)
    throws AppException
	{
		return getRow(row).getDoubleClass(column);
	}

    /**
     * 取得该行该列的数据,数据类型必须为数值型
     * @param row 行
     * @param column 列名
     * @return 数据
     * @throws AppException 父类的异常
     */
    public int getInt(int row
    		, String column) throws AppException
    {
    	return getRow(row).getInt(column);
    }

    /**
     * Boxed counterpart of getInt, taken from the row's getIntClass.
     */
    public Integer getIntClass(int row,String column)
        throws AppException
    {
    	return getRow(row).getIntClass(column);
	}


    /**
     * 取得该行该列的数据,数据类型必须为布尔型（存储该元素时必须为Boolean类型）。
     * 如果为null，则返回false
     * @param row 行
     * @param column 列名
     * @return 数据
     * @throws AppException 父类的异常
     */
    public boolean getBoolean(int row
    		,String column) throws AppException
    {
		return getRow(row).getBoolean(column);
    }


    /**
    * 取得该行该列的blob数据，以字符串返回
    */
    public String getBlob(int row
    		,String column) throws AppException
   	{
   		return	getRow(row).getBlob(column);
    }

    

    /**
    * 取得指定的日期型元素.
    * @param row int值
    * @param column String值
    * @return java.util.Date值
    * @exception AppException在此
    */
    
    public Date getDate(int row
    		,String column) throws AppException {

        return	getRow(row).getDate(column);
    }
    
    public Clob getClob(int rowId,String columnName) throws AppException{
    	return getRow(rowId).getClob(columnName);
    }

    /*------------------------------------------------------------------------------------*/
    /**
    * 取得指定字符串类型日期转换为日期型的元素,需指定输入格式.
    * 用法示例：rootStore.getStringDate(rowID, "date1", "yyyyMMdd")；
    * @param rowId
    *            行索引
    * @param columnName
    *            列名
    * @param targetFormat
    *            输入格式
    * @return 转换为日期型的元素
    */
    public Date getStringDate(int rowId
    		,String columnName
    		,String targetFormat)
        throws AppException
    {
    	// Parsing with the given format is done by the row's getDatePara.
    	return getRow(rowId).getDatePara(columnName,targetFormat);
    }
    /*------------------------------------------------------------------------------------*/

    /**
    * 取得指定日期型元素转换为字符串,需指定输出格式.
    * 用法示例：rootStore.getDateToString(rowID, "date1", "yyyyMMdd")；
    * @param rowId 行索引
    * @param columnName 列名
    * @param targetFormat 输出格式
    * @return String值
    */
    public String getDateToString(int rowId
    		,String columnName
    		,String targetFormat)
        throws AppException
    {
          return getRow(rowId).getDateToString(columnName,targetFormat);
    }

    /**
    * 取得子数据集：从beginRow开始（包括beginRow行）到endRow行（不包括endRow行）。为方便使用，
    * 本方法允许endRow=rowCount();
    * @param beginRow
    *            起始行
    * @param endRow
    *            结束行
    * @return 从beginRow行到endRow行构成的子DataStore
    * @throws AppException
    *             父类的异常
    */
    public DataStore subDataStore(int beginRow
    				,int endRow) throws AppException
		{
			DataStore newStore = null;
			// An empty store yields null rather than an empty DataStore.
			if (this.rowCount() == 0)
			{
				newStore = null;
			}
			else
			{
				checkRow(beginRow);
				// endRow may equal rowCount() so the last row can be included; any other endRow
				// must be a valid index. With 6 rows, (2, 6) takes rows 2 to 5 and (2, 5) takes
				// rows 2 to 4.
				if (endRow != this.rowCount())
				{
					checkRow(endRow);
				}
				newStore = new DataStore(endRow - beginRow + 1);
				for (int i = beginRow; i < endRow; i++)
				{
					newStore.addRow(this.getRow(i));
				}
				// The type string comes from getTypeList, so each type is passed through
				// convertTypeAbbreviation.
				newStore.setTypeList(this.getTypeList());
            }
            return newStore;
    }


    /**
     * 返回类型串，形式为：private:string,public:string,user:number。
     */
    public String getTypeList() throws AppException
    {
        String typeList;
        if (columnTypeMap == null)
        {
            typeList = null;
        }
        else
        {
            // Each type goes through convertTypeAbbreviation, so full names come out abbreviated
            // and abbreviations come out full; for example, {id=string, age=n} gives
            // "id:s,age:number".
            String colName, colType;
            StringBuffer sb = new StringBuffer();
            for (Iterator<String> it = columnTypeMap.keySet().iterator();it.hasNext();)
            {
                colName = it.next();
                colType = convertTypeAbbreviation(columnTypeMap.get(colName));
                sb.append(colName).append(":").append(colType).append(",");
            }
            typeList = sb.toString();
            // Drops the one trailing comma; an empty map gives an empty string.
            if (typeList != null && typeList.endsWith(","))
            {
                typeList = typeList.substring(0, typeList.length() - 1);
            }
        }
        return typeList;
    }
    /**
    * 返回列名数组
    * @return String[]
    * @exception AppException在此
    */
    public String[] getColumnName() throws AppException
    {
        String[] colNames;
        if (columnTypeMap == null)
        {
            colNames = null;
        }
        else
        {
            // Names follow the insertion order of the LinkedHashMap.
            colNames = new String[columnTypeMap.keySet().size()];
            int i=0;
            for (Iterator<String> it = columnTypeMap.keySet().iterator();it.hasNext();)
            {
            	colNames[i]=it.next();
            	i++;
            }
        }
        return colNames;
    }


    /**
     * @return 列名及其数据类型
     * @throws AppException 父类的异常
     */
	public LinkedHashMap<String, String> getTypeMap() throws AppException {
		return this.columnTypeMap;
    }

    /**
    * 取得指定列所有行记录的方法.
    * @param columnName 列名
    * @return Collection
    * @exception AppException 异常
    */
    public Collection<Object> getColumn(String columnName) throws AppException
    {
		ArrayList<Object> l=new ArrayList<Object>();
    	// Holds one entry per row, in row order, read through getObject.
    	for (int i=0;i<rowCount();i++)
		{
			l.add(i, getObject(i,columnName));
		}
		return l;
    }


    /**
     * 类型名与类型缩写互相转换
     * @param colType 元素的类型
     * @return 转换后的类型
     */
    private static String convertTypeAbbreviation(String colType)

    {
        // The lookup works both ways, full names to letters and letters to full names, while blob
        // and clob stay unchanged; null and unknown types give null.
        String s = null;
        if (colType != null)
        {
            if (colType.equals(TYPE_STRING))
            {
                s = "s";
            }
            else if (colType.equals(TYPE_NUMBER))
            {
                s = "n";
            }
            else if (colType.equals(TYPE_DATE))
            {
                s = "d";
            }
            else if (colType.equals(TYPE_BOOLEAN))
            {
                s = "b";
            }
            else if (colType.equals(TYPE_NULL))
            {
                s = "l";
            }
            else if (colType.equals("s"))
            {
                s = TYPE_STRING;
            }
            else if (colType.equals("n"))
            {
                s = TYPE_NUMBER;
            }
            else if (colType.equals("d"))
            {
                s = TYPE_DATE;
            }
            else if (colType.equals("b"))
            {
                s = TYPE_BOOLEAN;
            }
            else if (colType.equals("l"))
            {
                s = TYPE_NULL;
            }
            else if (colType.equals(TYPE_BLOB))
            {
                s = TYPE_BLOB;
            }
            else if (colType.equals(TYPE_BLOB_AB))
            {
                s = TYPE_BLOB;
            }
            else if (colType.equals(TYPE_CLOB))
            {
                s = TYPE_CLOB;
            }
            else if (colType.equals(TYPE_CLOB_AB))
            {
                s = TYPE_CLOB;
            }

        }
        return s;
    }

    /**
     * Turns the literal text of a condition into a value of the column's type. Dates go through
     * DateUtil.stringToDate, numbers through Double.parseDouble and then MathUtil.round with 10,
     * and booleans through Boolean.parseBoolean. Strings stay as they are, while blob, clob and
     * any other type give null. Non-numeric text in a number column makes parseDouble throw
     * NumberFormatException.
     */
    private Object getObjectValue(String value
    		,String type) throws AppException
    {
        Object o;
        if (value == null || type == null)
        {
            o = null;
            return o;
        }
        o = null;
        if (type.equals(TYPE_DATE))
        {
            o = DateUtil.stringToDate(value);
        }
        if (type.equals(TYPE_NUMBER))
        {
			o = MathUtil.round(Double.parseDouble(value),10);
        }
        if (type.equals(TYPE_BOOLEAN))
        {
            o = Boolean.parseBoolean(value);
        }
        if (type.equals(TYPE_STRING))
        {
            o = value;
        }
        return o;
    }
    private void checkRow(int row)
    		throws AppException
    {
        // Valid rows run from 0 to rowCount() - 1; anything else is reported through
        // Alert.notExist.
        if (row < 0 || row >= rowCount())
        {
            Alert.notExist("无效行号:" + row + ",当前DataStore共有" + rowCount() + "行");
        }
    }


    
    /**
     * 获取（符合findString条件的DataObject对象的）所有条件，
     * 并转化为Condition条件对象数组
     * @param conditions  分解为commponment条件字符串
     * @return 将conditions字符串按照条件and连接，转化成Condiotion的数组
     * @throws AppException  父类的异常
     */
    private Condition[] getConditions(String conditions)
            throws AppException
    {
        // Appending " and " before splitting lets one condition work the same as several, because
        // split drops trailing empty pieces. "age > 18" gives one piece and "age > 18 and flag =
        // 1" gives two.
        String strConditions[] = (conditions + " and ").split(" and ");
        Condition results[] = new Condition[strConditions.length];
        for (int i=0; i<strConditions.length;i++)
        {
            String strCon = strConditions[i];
            // Each piece must split on runs of spaces into exactly three parts, the column,
            // operator and value, as in "age > 18"; a value containing spaces breaks this count.
            String cons[] = strCon.trim().split(" +");
            /*
             * 在分解条件字符串的时候，应该只生成3个元素
             * 如果不等于3就说明传入的条件有问题
             */
            if (cons.length != 3)
            {
                Alert.FormatError("DataStore Find 条件出错，正确的格式为\n<列名 比较符 值> and !!");
            }
            Condition condition = new Condition();
            condition.setColumnName(cons[0]);
            condition.setOperator(cons[1]);
            condition.setValue(cons[2]);

            // The raw text is kept alongside a value typed from the column's declared type.
            condition.setObjValue(getObjectValue(cons[2], getColumnType(cons[0])));
            results[i]=condition;
        }
        return results;
    }

    /**
     * 移除指定行号的数据
     * @param rowNumber 需要移除的指定行号
     * @throws AppException  父类异常
     */
    public void removeRow(int rowNumber) throws AppException
    {
        if (rowNumber>=this.getRowCount())
        {
            throw new AppException("删除的行号["+rowNumber+"]超过当前集合的最大值["+this.rowCount()+"]，请检查。");
        }
        // Removing keeps the relative order of the remaining rows, so the recorded sort state
        // stays valid for findRowNumber.
        container.remove(rowNumber);
    }
    
    
    
    //---------------------------------------------------
    //getter setter
    //---------------------------------------------------

	public String getSortColumn() {
		return sortColumn;
	}

	/**
	 * findRowNumber relies on sortColumn, sortOrder and isSorted. Changing them through these
	 * setters without reordering the list makes the binary search run on rows that are not ordered
	 * as recorded.
	 */
	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public boolean isSorted() {
		return isSorted;
	}

	public void setSorted(boolean isSorted) {
		this.isSorted = isSorted;
	}
    
    
    
}
