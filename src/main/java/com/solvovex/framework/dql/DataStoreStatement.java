/*
 * Finds, updates and deletes the rows of a DataStore that match a where-style logic expression
 * with positional ? parameters. Each public operation turns logicExpress into a postfix token list
 * once through ExpressParser. It then walks the rows from last to first. For each row it copies
 * the token list and stores the row in rowObject. It lets replaceParaAndKey (or the mask variant)
 * put values in place of parameters, boolean words, nvl calls and column names, then evaluates the
 * list with ExpressParser.doEval, which must yield a Boolean. Call setResultSet, setLogicExpress
 * and the setX parameter setters before any operation; values in para stay across calls.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataStoreStatement implements PrepareStatement {
	/**
	 * Infix text, parsed again on each query, update or delete call.
	 */
	private String logicExpress;//逻辑表达式
	private DataStore resultSet;//数据源
	private DataObject rowObject;//数据源中的一行记录
	/**
	 * Values keyed by 1-based position: the k-th ? or nvl call met in the token list, counted left
	 * to right, takes entry k, and a position never set yields null.
	 */
	public Map<Integer, Object> para = new HashMap<Integer, Object>();

	public DataObject getRowObject() {
		return rowObject;
	}

	/**
	 * replaceParaAndKey and filterFunction read column values from this field, so each row loop
	 * sets it to the current row before substituting.
	 */
	public void setRowObject(DataObject rowObject) {
		this.rowObject = rowObject;
	}

	/**
	 * Each typed setter boxes its value into para under the given position, replacing any value
	 * already there.
	 */
	public void setDouble(int position, double value) {
		para.put(position, value);
	}

	public void setInt(int position, int value) {
		para.put(position, value);
	}

	public void setFloat(int position, float value) {
		para.put(position, value);
	}

	public void setLong(int position, long value) {
		para.put(position, value);
	}

	@Override
	public void setDate(int position, Date value) {
		para.put(position, value);
	}

	@Override
	public void setString(int position, String value) {
		para.put(position, value);
	}

	public void setBool(int position, Boolean bool) {
		para.put(position, bool);
	}

	/**
	 * Rewrites the postfix list in place and returns the same list. Example: tokens [a, ?, =] with
	 * para 1 = "x" and column a = "y" become ['y', 'x', =].
	 */
	@Override
	public List<Object> replaceParaAndKey(List<Object> infixExpList) throws AppException {
		// Shared by ? tokens and function tokens, so both kinds use up positions in one sequence.
		int paraPosition = 1;
		for (int i = 0; i < infixExpList.size(); i++) {
			Object infixValue = infixExpList.get(i);

			if ("?".equals(infixValue)) {//参数
				Object value = para.get(paraPosition);
				if (value instanceof String) {
					// Wrapping in single quotes makes the value look like a string literal from
					// the expression text, which keeps its quotes and is what
					// Operand.isConstanceString tests for.
					value = "'" + value.toString() + "'";
				}
				infixExpList.set(i, value);
				paraPosition++;
			} else if (Operator.isOperator(infixValue) || Operand.isConstanceString(infixValue)) {//跳过运算符和字符串常量
				continue;
			} else if (Operand.isConstanceBoolean(infixValue)) {
				// The words true and false in any letter case become Boolean objects.
				infixExpList.set(i, Boolean.valueOf(infixValue.toString()));
			} else {
				Object columnValue;
				// An nvl call such as nvl[b,?] reaches here as one token and uses up one parameter
				// position.
				if (infixValue.toString().contains("?")) {//函数表达式
					columnValue = filterFunction(rowObject, infixValue, paraPosition);
					paraPosition++;
				} else {//列名
					columnValue = rowObject.get(infixValue);
				}
				if (columnValue instanceof String) {
					columnValue = "'" + columnValue.toString() + "'";
				}

				infixExpList.set(i, columnValue);
			}
		}
		return infixExpList;
	}

	/**
	 * Same walk as replaceParaAndKey, except that each column value is first reformatted by the
	 * mask that columnMaskMap holds under that column name.
	 */
	public List<Object> replaceParaAndKeyByMask(List<Object> infixExpList, DataObject columnMaskMap) throws AppException {
		int paraPosition = 1;
		for (int i = 0; i < infixExpList.size(); i++) {
			Object infixValue = infixExpList.get(i);
			if ("?".equals(infixValue)) {//参数
				Object value = para.get(paraPosition);
				if (value instanceof String) {
					value = "'" + value.toString() + "'";
				}
				infixExpList.set(i, value);
				paraPosition++;
			} else if (Operator.isOperator(infixValue) || Operand.isConstanceString(infixValue)) {//跳过运算符和字符串常量
				continue;
			} else if (Operand.isConstanceBoolean(infixValue)) {
				infixExpList.set(i, Boolean.valueOf(infixValue.toString()));
			} else {
				Object columnValue;
				if (infixValue.toString().contains("?")) {//函数表达式
					columnValue = filterFunction(rowObject, infixValue, paraPosition);
					paraPosition++;
				} else {//列名
					columnValue = rowObject.get(infixValue);
					//按字段的定义格式转换列值，使格式不一致的where条件仍能匹配
					String mask = columnMaskMap.getString(infixValue.toString());
					// A null, empty or "card" mask leaves the value untouched.
					if (mask == null || "".equalsIgnoreCase(mask) || "card".equals(mask)) {//卡号、不用转格式
					} else {
						// Each branch formats the value with the mask into text and parses that
						// text back into the same Java type. Types other than Date, Integer,
						// Double and BigDecimal pass through unchanged.
						if (columnValue instanceof Date) {
							columnValue = DateUtil.stringToDate(DataFormat.formatValue(columnValue, mask));
						} else if (columnValue instanceof Integer) {
							columnValue = StringUtil.stringToInt(DataFormat.formatValue(columnValue, mask));
						} else if (columnValue instanceof Double) {
							columnValue = StringUtil.stringToDouble(DataFormat.formatValue(columnValue, mask));
						} else if (columnValue instanceof BigDecimal) {
							BigDecimal columnValue1 = new BigDecimal(DataFormat.formatValue(columnValue, mask));
							columnValue = columnValue1;
						}
					}
				}
				if (columnValue instanceof String) {
					columnValue = "'" + columnValue.toString() + "'";
				}

				infixExpList.set(i, columnValue);//设置值
			}
		}
		return infixExpList;
	}

	/**
	 * Parses name[args]: the name is the text before the first '[' and is compared without case.
	 * The args are the text up to the first ']', split by commas. Only the first arg is read, as a
	 * column name. Example: nvl[amount,?] with amount null in the row and para 2 = 0, called with
	 * position 2, returns 0.
	 */
	private Object filterFunction(DataObject rowObject, Object infixValue, int position) throws AppException {
		Object result = null;
		String infixString = String.valueOf(infixValue);
		int indexOfLeftFlag = infixString.indexOf(Para.PARA_LEFT);
		int indexOfRightFlag = infixString.indexOf(Para.PARA_RIGHT);

		// A missing '[' or ']' raises a DQL exception.
		if (indexOfLeftFlag > -1 && indexOfRightFlag > -1) {
			String functionName = infixString.substring(0, indexOfLeftFlag).trim();
			if (Function.NVL.equalsIgnoreCase(functionName)) {
				String[] operands = infixString.substring(indexOfLeftFlag + 1, indexOfRightFlag).split(Para.SEPARATOR);
				result = rowObject.get(operands[0].trim());
				if (result == null) {
					result = para.get(position);
				}
			} else throw new AppException(ExceptionCode.DQLEXCEPTION, "除nvl函数外，暂不支持其他函数格式");
		} else
			throw new AppException(ExceptionCode.DQLEXCEPTION, "当前输入的逻辑表达式有误：函数表达式没有正确终止 " + infixValue);
		return result;
	}

	/**
	 * Puts every entry of columnsAndPara (column name to new value) into each row that matches and
	 * returns how many rows matched. Example: 5 rows with 2 matches gives 2.
	 */
	public int updateDataStore(Map<String, Object> columnsAndPara) throws AppException {
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);//表达式只计算一次
		int affectedRows = 0;
		for (int i = resultSet.size() - 1; i >= 0; i--) {
			List<Object> tmpList = clone(infixList);//每次表达式解析都不能影响原始表达式List
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			// A non-Boolean result means the expression is not a condition and aborts the whole
			// call.
			Object where = ExpressParser.doEval(replaceParaAndKey(tmpList));
			if (!(where instanceof Boolean))
				throw new AppException(ExceptionCode.DQLEXCEPTION, "where条件的返回值不是Boolean类型 逻辑表达式计算有误");
			if ((Boolean) where) {
				//开始赋值
				Set<Map.Entry<String, Object>> entrySet = columnsAndPara.entrySet();
				for (Map.Entry<String, Object> entry : entrySet) {
					rowObject.put(entry.getKey(), entry.getValue());
				}
				affectedRows++;
			}

		}
		return affectedRows;
	}

	/**
	 * 为了避免表达式改变
	 * @param infixList
	 * @return
	 */
	private List<Object> clone(List<Object> infixList) {
		// The copy shares the token objects. replaceParaAndKey only calls set on the list, so the
		// parsed list stays intact for the next row.
		List<Object> lst = new ArrayList<Object>();
		int size = infixList.size();
		for (int i = 0; i < size; i++) {
			lst.add(infixList.get(i));
		}
		return lst;
	}

	public DataStore getResultSet() {
		return resultSet;
	}

	public void setResultSet(DataStore resultSet) {
		this.resultSet = resultSet;
	}

	@Override
	public void setLogicExpress(String logicExpress) {
		this.logicExpress = logicExpress;
	}

	/**
	 * Builds a new DataStore with the source's type list and passes each matching row to addRow,
	 * from the last index down to the first.
	 */
	public DataStore queryResult() throws AppException {
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);//表达式只计算一次
		DataStore queryResult = new DataStore();
		queryResult.setTypeList(resultSet.getTypeList());
		for (int i = resultSet.size() - 1; i >= 0; i--) {
			List<Object> tmpList = clone(infixList);//每次表达式解析都不能影响原始表达式List
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			Object where = ExpressParser.doEval(replaceParaAndKey(tmpList));
			if (!(where instanceof Boolean))
				throw new AppException(ExceptionCode.DQLEXCEPTION, "where条件的返回值不是Boolean类型 逻辑表达式计算有误");
			if ((Boolean) where) {
				queryResult.addRow(rowObject);
			}
		}
		return queryResult;
	}

	/**
	 * Like queryResult, but columns are compared through the masks in columnMask via
	 * replaceParaAndKeyByMask.
	 */
	public DataStore queryResultByMask(DataObject columnMask) throws AppException {
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);//表达式只计算一次
		DataStore queryResult = new DataStore();
		queryResult.setTypeList(resultSet.getTypeList());
		for (int i = resultSet.size() - 1; i >= 0; i--) {
			List<Object> tmpList = clone(infixList);//每次表达式解析都不能影响原始表达式List
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			Object where = ExpressParser.doEval(replaceParaAndKeyByMask(tmpList, columnMask));
			if (!(where instanceof Boolean))
				throw new AppException(ExceptionCode.DQLEXCEPTION, "where条件的返回值不是Boolean类型 逻辑表达式计算有误");
			if ((Boolean) where) {
				queryResult.addRow(rowObject);
			}
		}
		return queryResult;
	}

	/**
	 * Removes each matching row from resultSet and returns the number removed.
	 */
	public int delSelectedRow() throws AppException {
		List<Object> infixList = ExpressParser.infixExpToPostExp(logicExpress);//表达式只计算一次
		int affectedRows = 0;
		for (int i = resultSet.size() - 1; i >= 0; i--) {//倒序遍历，删除行不影响未遍历的下标
			List<Object> tmpList = clone(infixList);//每次表达式解析都不能影响原始表达式List
			DataObject rowObject = resultSet.get(i);
			setRowObject(rowObject);
			Object where = ExpressParser.doEval(replaceParaAndKey(tmpList));
			if (!(where instanceof Boolean))
				throw new AppException(ExceptionCode.DQLEXCEPTION, "where条件的返回值不是Boolean类型 逻辑表达式计算有误");
			if ((Boolean) where) {
				resultSet.remove(rowObject);
				affectedRows++;
			}
		}
		return affectedRows;
	}

	/**
	 * Stores the value under its position, like the other setters.
	 */
	@Override
	public void setBigDecimal(int position, BigDecimal value) {
		para.put(position, value);
	}

	/**
	 * Because ExpressParser.isValidChar stops an operand at '(' or ')' but not at '[', ',' or ']',
	 * a call written nvl[col,?] stays one token.
	 */
	static class Para {
		static final char PARA_LEFT = '[';
		static final char PARA_RIGHT = ']';
		static final String SEPARATOR = ",";
	}

	/**
	 * filterFunction compares function names with this value without regard to case.
	 */
	static class Function {
		//目前支持函数
		static final String NVL = "nvl";
	}

	static class Type {
		//特殊值
		static final char NUMBER_DOT_FLAG = '.';
		static final char STRING_UNIT_FLAG = '\'';//字符串的表示符号标志

		//布尔值
		static final char BOOL_TRUE_FLAG = 't';//true 
		static final char BOOL_FALSE_FLAG = 'f';//false

		//数字
		static final char NUMBER_0_FLAG = '0';
		static final char NUMBER_1_FLAG = '1';
		static final char NUMBER_2_FLAG = '2';
		static final char NUMBER_3_FLAG = '3';
		static final char NUMBER_4_FLAG = '4';
		static final char NUMBER_5_FLAG = '5';
		static final char NUMBER_6_FLAG = '6';
		static final char NUMBER_7_FLAG = '7';
		static final char NUMBER_8_FLAG = '8';
		static final char NUMBER_9_FLAG = '9';

	}

}
