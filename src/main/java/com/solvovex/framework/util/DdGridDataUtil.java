/*
 * Builds and stores the rows of a named grid data source for one patentId. The source's init SQL
 * is read from sep.ddgrid_data_info and run with patentId bound as its first parameter. Code pairs
 * from the source's grid definition then replace matching column values. The rows are stored in
 * sep.ddgrid_data as JSON, together with the MD5 of its UTF-8 bytes and the row count, inside a
 * transaction.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.io.UnsupportedEncodingException;

public class DdGridDataUtil
{
	
	public static void setDdgridData(String ddgridDataName,String patentId) throws AppException, UnsupportedEncodingException {
		// "".equalsIgnoreCase(null) is false, so null still reaches the second test; both null and
		// empty input throw.
		if("".equalsIgnoreCase(ddgridDataName) || ddgridDataName == null) {
			throw new AppException("DdGridDataUtil.setDdgridData的入参【"+ddgridDataName+"】不可为空,请检查!");
		}
		if("".equalsIgnoreCase(patentId) || patentId == null) {
			throw new AppException("DdGridDataUtil.setDdgridData的入参【"+patentId+"】不可为空,请检查!");
		}
		String  initSql="";
		Sql dsSql = new Sql();
		dsSql.setSql("select * from sep.ddgrid_data_info where ddgriddataname = ?");
		dsSql.setString(1,ddgridDataName );
		DataStore ds=dsSql.executeQuery();
		if(ds.size()>0) {
			if(ds.getClobAsString(0, "initsql")!=null) {
				initSql=ds.getClobAsString(0, "initsql");
			}
		}else {
			throw new AppException("数据库中不存在名称为【"+ddgridDataName+"】的数据源,请检查!");
		}
		
		Sql sql=new Sql();
		sql.setSql(initSql);
		// The parameter is bound only when there is init SQL to run.
		if(!"".equalsIgnoreCase(initSql)) {
			sql.setString(1, patentId);
		}
		DataStore data=sql.executeQuery();
		
		
		
		Sql sql3 = new Sql();
		sql3.setSql("select * from sep.ddgrid_data_info where ddgriddataname = ?");
		sql3.setString(1,ddgridDataName );
		DataStore vds=sql3.executeQuery();
		if(vds.rowCount()>0) {
				DataStore gridDefine=new DataStore();
				if(vds.getClobAsString(0, "griddefine")!=null) {
					// Each definition row names a column in colname and a comma-separated list of
					// stored:shown pairs in code. For example, code "1:Yes,0:No" on column flag
					// turns every flag of "1" into "Yes".
					gridDefine=DataStoreUtil.parseJSON(vds.getClobAsString(0, "griddefine"));
				}
				for(int i=0;i<gridDefine.rowCount();i++) {
					String[] code=gridDefine.getString(i, "code").split(",");
					String colname=gridDefine.getString(i, "colname");
					for(int l=0;l<code.length;l++) {
						// An empty entry stops the remaining entries for that column, so
						// "1:Yes,,0:No" never applies 0:No.
						if("".equalsIgnoreCase(code[l]))
							break;
						for(int j=0;j<data.rowCount();j++) {
							// Entries run over all rows in order, so a replaced value can match a
							// later entry: "1:2,2:3" turns 1 into 3.
							if(code[l].split(":")[0].equalsIgnoreCase(data.getString(j, colname))) {
								data.put(j, colname, code[l].split(":")[1]);
							}
						}
					}
				}
				
				Sql existsSql = new Sql();
				existsSql.setSql("select patentid from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
				existsSql.setString(1,ddgridDataName);
				existsSql.setString(2,patentId);
				boolean exists = existsSql.executeQuery().rowCount() > 0;
				// The existence check and the reads run before begin, so only the write is inside
				// the transaction.
				Transaction transaction = TransactionManager.getTransaction();
				transaction.begin();
				Sql sql2 = new Sql();
				// An existing row for this name and patentId is changed; otherwise a new row is added.
				sql2.setSql(exists ? "update sep.ddgrid_data set ddgriddata = ?, md5 = ?, datarowcount = ? where ddgriddataname = ? and patentid = ?"
						: "insert into  sep.ddgrid_data(ddgriddata, md5, datarowcount, ddgriddataname, patentid) values(?,?,?,?,?)");
				sql2.setBlob(1,data.toJSON());
				sql2.setString(2,Md5Util.hex_md5(data.toJSON().getBytes("UTF-8"))); 
				sql2.setInt(3,data.size());
				sql2.setString(4,ddgridDataName);
				sql2.setString(5,patentId);
				sql2.executeUpdate();
				transaction.commit();
		
			
		}else {
			Transaction transaction = TransactionManager.getTransaction();
			transaction.begin();
			Sql sql2 = new Sql();
			sql2.setSql("insert into  sep.ddgrid_data(ddgriddataname, patentid, ddgriddata, md5, datarowcount) values(?,?,?,?,?)");
			sql2.setString(1,ddgridDataName );
			sql2.setString(2,patentId);
			sql2.setBlob(3,data.toJSON());
			sql2.setString(4, Md5Util.hex_md5(data.toJSON().getBytes("UTF-8")));
			sql2.setInt(5,data.size());
			sql2.executeUpdate();
			transaction.commit();
		}
	}
	
	
}
