/*
 * Business object behind the printer setup screens, run through the inherited sql helper: each
 * method calls setSql, binds placeholders in order, then executes. It reads a template's print
 * type from sep.printingtemplate and lists print types from sep.syscode. It also saves and reads
 * the printer model per machine in sep.printconfig. Those rows are keyed by a prefixed biosid, a
 * system name derived from GlobalNames.WEB_APP, and the print type. Rows that carry only jqid with
 * a null biosid serve as a fallback and get biosid filled in once matched.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class PrintConfigBPO extends BPO {
	/**
	 * Throws when mbmc is missing or the template has no row; otherwise returns the first row,
	 * which carries dylx, with the whole result also stored under "vds".
	 */
	public DataObject getDylx(DataObject para) throws AppException {
		//查询打印类型
		//获取参数：mbmc
		String mbmc=para.getString("mbmc");
		if(mbmc==null||mbmc.isEmpty()){
			throw new AppException("获取解析的模板名称为空");
		}
		//定义返回对象
		DataObject vdo=new DataObject();
		//定义sql语句
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select dylx                ");
		sqlBF.append("  from sep.printingtemplate ");
		sqlBF.append(" where mbmc = ?             ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, mbmc);
		//执行sql
		DataStore vds=sql.executeQuery();
		//判断查询结果
		if(vds.rowCount()==0){
			throw new AppException("名称为"+mbmc+"的打印模板未配置打印类型");
		}
		//获取数据对象
		vdo=vds.getRow(0);
		//记录查询结果集
		vdo.put("vds", vds);
		//返回对象
		return vdo;
	}
	/**
	 * Aliases code as dylx so callers read the same column name as getDylx; an empty code list is
	 * returned as is, with no exception.
	 */
	public DataObject getAllDylx(DataObject para) throws AppException {
		//查询打印类型
		//定义返回对象
		DataObject vdo=new DataObject();
		//定义sql语句
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select code dylx          ");
		sqlBF.append("  from sep.syscode ");
		sqlBF.append(" where dmbh= 'DYLX'             ");
		sql.setSql(sqlBF.toString());
		//执行sql
		DataStore vds=sql.executeQuery();
		//记录查询结果集
		vdo.put("vds", vds);
		//返回对象
		return vdo;
	}
	/**
	 * Upserts one sep.printconfig row per grid row of gridPrintConfig. A row matched by biosid is
	 * updated first; failing that, a row matched by jqid with null biosid is updated and claimed;
	 * otherwise a new row is inserted.
	 */
	public DataObject savePrintConfigToDB(DataObject para) throws AppException {
		//获取参数jqid
		String jqid=para.getString("jqid");
		if(jqid==null||jqid.isEmpty()){
			throw new AppException("获取到的机器ID为空");
		}
		//获取参数biosid
		String biosid=para.getString("biosid");
		if(biosid==null||biosid.isEmpty()){
			throw new AppException("获取到的biosid为空");
		}
		// The same prefix is applied in getPrintConfigFromDB, so stored and looked-up keys agree;
		// for example "ABC" becomes "biosid_ABC".
		biosid = "biosid_" + biosid;
		//获取当前运行的系统名称
		String appname = GlobalNames.WEB_APP;
		if(appname==null||appname.isEmpty()){
			throw new AppException("当前运行系统未配置系统名称");
		}
		// Drops the first character, so a value of "/app" gives "app"; a one-character value gives
		// an empty system name.
		appname = appname.substring(1, appname.length());
		//获取打印配置列表
		DataStore vds_config=para.getDataStore("gridPrintConfig");
		// Each grid row is handled on its own with fresh queries; an empty grid writes nothing.
		for (int i = 0; i < vds_config.rowCount(); i++) {
			//获取打印类型标识
			String dylx = vds_config.getString(i, "dylx");
	        String dyjxh=vds_config.getString(i, "dyjxh");
	        //定义sql 语句
	        StringBuffer sqlBF=new StringBuffer();
	        sqlBF.setLength(0);
	        sqlBF.append(" select 1 from sep.printconfig a \t");
	        sqlBF.append("  where a.biosid = ?              \t");
	        sqlBF.append("    and a.systemtype = ?        \t");
	        sqlBF.append("\t  and a.dylx = ? \t\t\t\t");
	        sql.setSql(sqlBF.toString());
	        //设置sql参数
	        sql.setString(1, biosid);//机器标识
	        sql.setString(2, appname);//系统名称
	        sql.setString(3, dylx);//打印类型
	        //执行sql
	        DataStore vds=sql.executeQuery();
	        //判断查询结果
	        if(vds.rowCount()>0){
	        	//配置更新操作
	        	sqlBF.setLength(0);
	        	// This machine already has a row for the print type: overwrite its printer model
	        	// and record the current jqid.
	        	sqlBF.append(" update sep.printconfig set dyjxh = ?, jqid = ? \t");
	        	sqlBF.append("  where biosid = ?\t\t\t\t\t\t\t\t\t");
	        	sqlBF.append("    and systemtype = ?        \t\t\t\t\t\t");
	        	sqlBF.append("\t  and dylx = ? \t\t\t\t\t\t\t\t\t\t");
	        	sql.setSql(sqlBF.toString());
	        	//设置sql参数
	        	sql.setString(1, dyjxh);
	        	sql.setString(2,jqid);
	        	sql.setString(3, biosid);
	        	sql.setString(4, appname);
	        	sql.setString(5, dylx);
	        	//执行
	        	sql.executeUpdate();
	        }else{
	        	//校验配置是否存在
	        	//定义sql 语句
	        	sqlBF.setLength(0);
	        	// No biosid match, so look for a row identified only by jqid whose biosid is still
	        	// null.
	        	sqlBF.append(" select 1 from sep.printconfig a \t");
	        	sqlBF.append("  where a.biosid is null         \t");
	        	sqlBF.append("    and a.systemtype = ?        \t");
	        	sqlBF.append("\t  and a.dylx = ? \t\t\t\t");
	        	sqlBF.append("\t  and a.jqid = ? \t\t\t\t");
	        	sql.setSql(sqlBF.toString());
	        	//设置sql参数
	        	sql.setString(1, appname);//系统名称
	        	sql.setString(2, dylx);//打印类型
	        	sql.setString(3, jqid);//机器ID
	        	//执行sql
	        	vds=sql.executeQuery();
	        	//判断查询结果
	        	if(vds.rowCount()>0){
	        		//配置更新操作
	        		sqlBF.setLength(0);
	        		// Claiming the row by setting biosid means the next save or lookup matches at
	        		// the first query.
	        		sqlBF.append(" update sep.printconfig set dyjxh = ? ,biosid = ?\t");
	        		sqlBF.append("  where jqid = ?              \t\t\t\t\t");
	        		sqlBF.append("\t  and biosid is null\t\t\t\t\t\t\t");
	        		sqlBF.append("    and systemtype = ?        \t\t\t\t\t");
	        		sqlBF.append("\t  and dylx = ? \t\t\t\t\t\t\t\t\t");
	        		sql.setSql(sqlBF.toString());
	        		//设置sql参数
	        		sql.setString(1, dyjxh);
	        		sql.setString(2,biosid);
	        		sql.setString(3, jqid);
	        		sql.setString(4, appname);
	        		sql.setString(5, dylx);
	        		//执行sql
	        		sql.executeUpdate();
	        	}else{
	        		//定义插入sql
	        		sqlBF.setLength(0);
	        		// Neither form exists; the placeholder order jqid, biosid, dylx, dyjxh,
	        		// systemtype follows the column list.
	        		sqlBF.append(" insert into sep.printconfig    \t\t\t");
	        		sqlBF.append("   (jqid,biosid,dylx,dyjxh,systemtype) \t");
	        		sqlBF.append(" values                         \t\t\t");
	        		sqlBF.append("   (?, ?, ?, ?, ?)                \t\t");
	        		sql.setSql(sqlBF.toString());
	        		//设置sql参数
	        		sql.setString(1, jqid);
	        		sql.setString(2, biosid);
	        		sql.setString(3, dylx);
	        		sql.setString(4, dyjxh);
	        		sql.setString(5, appname);
	        		//执行sql
	        		sql.executeUpdate();
	        	}
	        }
		}
		// Callers get null, so nothing should be read from the result.
		return null;
	}
	/**
	 * Looks up the printer model by biosid first, then by jqid with null biosid; requires jqid,
	 * biosid and dylx.
	 */
	public DataObject getPrintConfigFromDB(DataObject para) throws AppException {
		//定义参数jqid
		String jqid=para.getString("jqid");
		if(jqid==null||jqid.isEmpty()){
			throw new AppException("入参jqid为空");
		}
		//定义参数biosid
		String biosid=para.getString("biosid");
		if(biosid==null||biosid.isEmpty()){
			throw new AppException("入参biosid为空");
		}
		biosid = "biosid_" + biosid;
		//定义参数dylx
		String dylx=para.getString("dylx");
		if(dylx==null||dylx.isEmpty()){
			throw new AppException("入参dylx为空");
		}
		//获取当前运行的系统名称
		String appname = GlobalNames.WEB_APP;
		if(appname==null||appname.isEmpty()){
			throw new AppException("当前运行系统未配置系统名称");
		}
		appname = appname.substring(1, appname.length());
		//定义sql语句
		StringBuffer sqlBF=new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.dyjxh     \t\t\t");
		sqlBF.append("   from sep.printconfig a  \t");
		sqlBF.append("  where a.biosid = ?       \t");
		sqlBF.append("    and a.systemtype = ?   \t");
		sqlBF.append("\t  and a.dylx = ?\t\t\t");
		sql.setSql(sqlBF.toString());
		//设置sql参数
		sql.setString(1, biosid);
		sql.setString(2, appname);
		sql.setString(3, dylx);
		//执行sql
		DataStore vds=sql.executeQuery();
		//定义返回对象
		DataObject vdo;
		//校验查询结果
		if(vds.rowCount()>0){
			vdo=vds.getRow(0);
		}else{
			//定义sql语句
			sqlBF.setLength(0);
			sqlBF.append(" select a.dyjxh     \t\t\t");
			sqlBF.append("   from sep.printconfig a  \t");
			sqlBF.append("  where a.jqid = ?         \t");
			sqlBF.append("\t  and a.biosid is null\t\t");
			sqlBF.append("    and a.systemtype = ?   \t");
			sqlBF.append("\t  and a.dylx = ?\t\t\t");
			//设置sql
			sql.setSql(sqlBF.toString());
			//设置sql参数
			sql.setString(1, jqid);
			sql.setString(2, appname);
			sql.setString(3, dylx);
			//执行sql
			vds=sql.executeQuery();
			//判断查询结果
			if(vds.rowCount()>0){
				//更新配置类型的机器标识
				sqlBF.setLength(0);
				// The lookup has a side effect: the jqid-only row gets this biosid, so the next
				// call for the same print type hits the first query.
				sqlBF.append(" update sep.printconfig set biosid = ?  \t");
				sqlBF.append("  where jqid = ?         \t");
				sqlBF.append("\t  and biosid is null\t\t");
				sqlBF.append("    and systemtype = ?   \t");
				sqlBF.append("\t  and dylx = ?\t\t\t");
				//设置sql
				sql.setSql(sqlBF.toString());
				//设置sql参数
				sql.setString(1, biosid);
				sql.setString(2, jqid);
				sql.setString(3, appname);
				sql.setString(4, dylx);
				sql.executeUpdate();
				vdo=vds.getRow(0);
			}else{
				// With no configuration, an empty dyjxh is returned instead of throwing; the
				// controller treats blank as unconfigured.
				vdo=new DataObject();
				vdo.put("dyjxh", "");
			}
		}
		return vdo;
	}
}
