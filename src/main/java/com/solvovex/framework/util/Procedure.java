package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 过程调用类。
 * <br>
 * <b>功能：</b>过程调用工具类<br>
 * <b>用法：</b><br>
 *     Procedure proc = new Procedure();
        proc.setProcedure("{call test1(?)}");
        proc.setOutPutInt(0);
        proc.executeProcedure();
        System.out.println(proc.getInt(0));
 */
public class Procedure {
	/**
	 * One instance holds one call's parameters and results. The fields are unsynchronized, and
	 * outputList is replaced on every executeProcedure.
	 */
	private JdbcTemplate jdbcTemplate = null;
	private String procedureString = null;
	private String dbName = null;
	/**
	 * Marks positions in outputTypeList that are not out parameters. These positions are never
	 * registered and get a dummy result, so this value must differ from every java.sql.Types code
	 * passed as an out type.
	 */
	private final static int OUTPUT_TYPE_PLACE_HOLDER=0xfffa;
	
	/**
	 * 输入参数的列表，个数必须与?保持一致
	 * */
	private final  ArrayList<Object> paraList = new ArrayList<Object>();
	  
	/**
	 * 所有输出参数类型的列表，当输出变量类型设置时，如果前面位置没有即采用OUTPUT_TYPE_PLACE_HOLDER在前面占位。
	 * 为OUTPUT_TYPE_PLACE_HOLDER代表输入参数
	 * */
	private final  ArrayList<Integer> outputTypeList = new ArrayList<Integer>();
	/**
	 * 执行完毕的输出参数。输出参数返回数组时也按照输入参数时列表位置的方式，没有的用虚值填补
	 * */
	private ArrayList<Object> outputList = null;

	/**
	 * 缺省数据库为系统主数据库即dataSource<br>
	 * 调用本方法创建的对象调用setProcedure和executeProcedure即可。
	 */
	public Procedure() {
		dbName = "dataSource";
	}

	/**
	 * 创建数据库连接名为dbName的过程处理类实例<br>
	 * 适用于非系统主数据库得情况。如果设置不存在的dbName则可能由于没有当前session而不能Commit
	 * 
	 * @param dbName
	 */
	public Procedure(String dbName) {
		this.dbName = dbName;
	}
	
	/**
	 * 设置存储过程的语句，即语句字符串
	 * 
	 * @param procedureString
	 *            存储过程的语句
	 */
	public void setProcedure(String procedureString) throws AppException {
		this.procedureString = procedureString;
	}
	
	//内部专用的类，表示指定SQL类型的空值
	class NullValue {
		/**
		 * JDBC setNull needs an SQL type, so a null input is stored together with its type instead
		 * of as a bare null.
		 */
		private int type = 0;

		public NullValue(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	
	/**
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 * @param value SQL类型
	 * @throws AppException
	 */
	public void setNull(int index,int value) throws AppException {
		// Indices are zero-based and map to JDBC position index+1. ArrayList.add inserts, so
		// inputs must be set in ascending order without gaps. An index above the current size
		// throws IndexOutOfBoundsException, and a smaller one shifts the values after it.
		paraList.add(index,new NullValue(value));
	}
	
	
	/**
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 * @param value
	 * @throws AppException
	 */
	public void setString(int index,String value) throws AppException {
		if (value == null)
			setNull(index,Types.VARCHAR);
		else{
			paraList.add(index,value);
		}
	}

	/**
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 * @param value
	 * @throws AppException
	 */
	public void setInt(int index,int value) throws AppException {
		paraList.add(index,new Integer(value));
	}
	
	/**
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 * @param value
	 * @throws AppException
	 */
	public void setDouble(int index,double value) throws AppException {
		paraList.add(index,new Double(value));
	}

	/**
	 * 尽管可以准备null的值，但是由于必须指定类型，而java.sql.Date又定义为java.util.date的
	 * 子类，故如果传进来的是个null，由于无法判断是不是位java.sql.Date,所以就定为varchar了。这样 对包装实现各种数据库前提下不可取。
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 * @param value
	 * @throws AppException
	 */
	public void setDate(int index,Date value) throws AppException {
		if (value == null)
			setNull(index,Types.VARCHAR);
		else
			paraList.add(index,value);
	}

	/**
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 * @param value
	 * @throws AppException
	 */
	public void setDateTime(int index,Date value) throws AppException {
		if (value == null)
			setNull(index,Types.VARCHAR);
		else
			paraList.add(index,value);
	}
	
	
	/**
	 *  本方法是为了注明当前位置不是输入参数，而是输出参数，并且现在不知道确切的类型，所以占一个位置，之后因为是
	 *  输出参数，所以在执行语句时，不会执行到该位置
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 */
	public void setOutPutNull(int index) throws AppException {
		// Types.NULL (0) is not the placeholder, so this position is still registered as an out
		// parameter.
		setOutPutType(index, Types.NULL);
	}

	/**
	 *  本方法是为了注明当前位置是输出参数而不是输入参数，且为输出参数的类型为String
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 */
	public void setOutPutString(int index) throws AppException {
		setOutPutType(index, Types.VARCHAR);
	}

	/**
	 * 本方法是为了注明当前位置是输出参数而不是输入参数，且为输出参数的类型为int
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 */
	public void setOutPutInt(int index) throws AppException {
		setOutPutType(index, Types.INTEGER);
	}
	
	/**
	 *  本方法是为了注明当前位置是输出参数而不是输入参数，且为输出参数的类型为double
	 * 
	 * @param index ？从0开始，如果是输出也是一样
	 */
	public void setOutPutDouble(int index) throws AppException {
		setOutPutType(index, Types.DOUBLE);
	}

	/**
	 * 本方法是为了注明当前位置是输出参数而不是输入参数，且为输出参数的类型为Date，
	 * 没有时间精度了
	 * @param index ？从0开始，如果是输出也是一样
	 */
	public void setOutPutDate(int index) throws AppException {
		setOutPutType(index, java.sql.Types.DATE);
	}

	/**
	 * 本方法是为了注明当前位置是输出参数而不是输入参数，且为输出参数的类型为DateTime，
	 * 含时间精度(是否有毫秒视JDBC驱动程序而定)
	 * @param index ？从0开始，如果是输出也是一样
	 */
	public void setOutPutTime(int index) throws AppException {
		setOutPutType(index, java.sql.Types.TIMESTAMP);
	}

	/**
	 * Pads the list with placeholders through index and then replaces that position, so
	 * setOutPutType(2, VARCHAR) on an empty list gives [P, P, VARCHAR].
	 */
	private void setOutPutType(int index, int type) {
		for (int i=outputTypeList.size();i<index+1;i++){
			outputTypeList.add(OUTPUT_TYPE_PLACE_HOLDER);
		}
		outputTypeList.set(index, type);
	}

	/**
	 * 执行过程调用，输入参数通过setXXX方法传入，
	 * 执行完毕后的输出参数通过getXXX方法获得
	 */
	public void executeProcedure() throws Exception {
		// Checked before anything is logged or bound, so a thread marked for termination never
		// reaches the database.
		if (ActiveThread.isToTerminateThread()) {
			throw new AppException("当前线程已被设置为关闭!");
		}
		StringBuffer paraStr = new StringBuffer();
		for (int i = 0; i < paraList.size(); i++) {
			if (paraList.get(i) == null)
				paraStr.append("null,\n");
			if (paraList.get(i)  instanceof NullValue)
				paraStr.append("null,\n");
			else
				paraStr.append(paraList.get(i).toString()+"\n");
		}
		if (!ActiveThread.isTraceMySql()) {
			ActiveThread.registSqlBegin(procedureString, paraStr.toString());
		}
		String beginDate = DateUtil.getCurrentDateToString("yyyy-MM-dd hh:mm:ss SSS");
		LogHandler.saveSystemRun("处理SQl语句" + procedureString + "的开始时间为：" + beginDate);
		jdbcTemplate =DatabaseSessionUtil.getCurrentSession(dbName);
		Transaction trans = TransactionManager.getTransaction(dbName);
		// This call commits or rolls back only when begin() returned 1. For any other value the
		// transaction is neither committed nor rolled back here.
		int flag = trans.begin();
		try {
			jdbcTemplate.execute(procedureString, new CallableStatementCallback<Object>() {
				public Object doInCallableStatement(CallableStatement cs) throws SQLException,
						DataAccessException {
					// Inputs are bound first and outputs are registered after them, both at
					// 1-based positions.
					for (int i = 0; i < paraList.size(); i++) {
						Object paraValue = paraList.get(i);
						if (paraValue instanceof NullValue)
							cs.setNull(i + 1, ((NullValue) paraValue).getType());
						else
							cs.setObject(i + 1, paraList.get(i));
					}
					//占位的位置为输入参数，不注册为输出参数
					for (int i = 0; i < outputTypeList.size(); i++) {
						if(outputTypeList.get(i)!=OUTPUT_TYPE_PLACE_HOLDER)
							cs.registerOutParameter(i + 1, outputTypeList.get(i));
					}

					cs.execute();
					// Rebuilt on every run with one entry per outputTypeList position.
					// Placeholders get a fresh Object so that indices stay aligned with the
					// setOutPut calls.
					outputList=new ArrayList<Object>(outputTypeList.size());
					for (int i = 0; i < outputTypeList.size(); i++) {
						if(outputTypeList.get(i)==OUTPUT_TYPE_PLACE_HOLDER){
							outputList.add(i, new Object());
						}else{
							outputList.add(i, cs.getObject(i + 1));
						}
					}
					 
					return cs;
				}

			});
			String endDate = DateUtil.getCurrentDateToString("yyyy-MM-dd hh:mm:ss SSS");
			LogHandler.saveSystemRun("处理SQl语句" + procedureString + "的结束时间为：" + endDate);
			if (!ActiveThread.isTraceMySql()) {
				ActiveThread.registSqlEnd(false, 1);
			}
			if (1 == flag ) {
				trans.commitWithoutStart();
			}

		} catch (Exception e) {
			if (!ActiveThread.isTraceMySql()) {
				ActiveThread.registSqlEnd(true, 0);
			}
			if (1 == flag && trans != null) {
				trans.rollbackWithoutStart();
			}
			throw e;
		}
	}
	 

	/**
	 * <br>
	 * <b>功能：</b>设置输出变量后,获得String变量<br>
	 * <b>用法：</b><br>
	 * <pre>
	 * 		Procedure procedure=new Procedure();
			procedure.setProcedure("{call test(?)}");
			procedure.setOutPutString(0);
			procedure.executeProcedure();
			System.out.println(procedure.getString(0));
	 *  </pre>
	 * @param index 输出变量位置，从0开始
	 * @return 如果输出变量为null,则返回null
	 * @throws AppException 
	 */
	public String getString(int index) throws AppException{
		// Before executeProcedure, outputList is null and this throws NullPointerException.
		// Reading a placeholder index throws ClassCastException.
		return (String)outputList.get(index);
	}

	/**
	 * <br>
	 * <b>功能：</b>设置输出变量后,获得int变量<br>
	 * <b>用法：</b><br>
	 * <pre>
	 * 		Procedure procedure=new Procedure();
			procedure.setProcedure("{call test(?)}");
			procedure.setOutPutInt(0);
			procedure.executeProcedure();
			System.out.println(procedure.getInt(0));
	 *  </pre>
	 * @param index 输出变量位置，从0开始
	 * @return 输出变量的int值，输出变量须不为null
	 * @throws AppException 
	 */
	public int getInt(int index) throws AppException{
		return (Integer)outputList.get(index);
	}
	
	/**
	 * <br>
	 * <b>功能：</b>设置输出变量后,获得double变量<br>
	 * <b>用法：</b><br>
	 * <pre>
	 * 		Procedure procedure=new Procedure();
			procedure.setProcedure("{call test(?)}");
			procedure.setOutPutDouble(0);
			procedure.executeProcedure();
			System.out.println(procedure.getDouble(0));
	 *  </pre>
	 * @param index 输出变量位置，从0开始
	 * @return 输出变量的double值，输出变量须不为null
	 * @throws AppException
	 */
	public double getDouble(int index) throws AppException{
		return (Double)outputList.get(index);
	}
	
	/**
	 * <br>
	 * <b>功能：</b>设置输出变量后,获得Date（无精度，不含时间）变量<br>
	 * <b>用法：</b><br>
	 * <pre>
	 * 		Procedure procedure=new Procedure();
			procedure.setProcedure("{call test(?)}");
			procedure.setOutPutDate(0);
			procedure.executeProcedure();
			System.out.println(procedure.getDate(0));
	 *  </pre>
	 * @param index 输出变量位置，从0开始
	 * @return 如果输出变量为null,则返回null
	 * @throws AppException
	 */
	public Date getDate(int index) throws AppException{
		return (Date)outputList.get(index);
	}
	
	/**
	 * <br>
	 * <b>功能：</b>设置输出变量后,获得DateTime（有精度，含时间）变量<br>
	 * <b>用法：</b><br>
	 * <pre>
	 * 		Procedure procedure=new Procedure();
			procedure.setProcedure("{call test(?)}");
			procedure.setOutPutTime(0);
			procedure.executeProcedure();
			System.out.println(DateUtil.dateToDateTimeString(procedure.getDateTime(0)));
	 *  </pre>
	 * @param index 输出变量位置，从0开始
	 * @return 输出变量的时间值，输出变量须不为null
	 * @throws AppException
	 */
	public Date getDateTime(int index) throws AppException{
		// Valid only for a position set with setOutPutTime. The Timestamp's millisecond value is
		// copied into a plain Date.
		return new Date(((java.sql.Timestamp)outputList.get(index)).getTime());
	}
	
	public static void main(String[] args) throws Exception {
		Procedure proc = new Procedure();
		proc.setProcedure("{call test(?)}");
	 
		proc.setInt(0, 1);
		proc.executeProcedure();
		 
		System.out.println();
	}
}
