/*
 * Serves a dropdown grid's data from two tables: a per-name grid definition table, and a per-name,
 * per-patentId cache holding generated data, its MD5 fingerprint and its row count.
 * getDataFileFinger fills the cache on first request by running the configured init SQL, replacing
 * coded column values with their configured text, and storing the JSON result with its MD5.
 * getDataFile then returns that stored data as base64. getGridInfo merges the stored column
 * definitions with visibility and width settings from the request or the definition table, and
 * reports the cached row count. A missing patentId is read as an empty string in each of these
 * lookups.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.Md5Util;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

public class DropdownGridBPO extends BPO{


	/**获取数据文件，以base64编码返回
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject getDataFile(DataObject para)throws Exception{
		String dataFileName = para.getString("dataFileName");
		String patentId = para.getString("patentId", "");
		// A null or empty name is rejected before any query runs.
		if(dataFileName==null||"".equals(dataFileName)){
			throw new AppException("传入的数据文件名称为空，请检查");
		}
		
		Sql sql=new Sql();
		sql.setSql("select ddgriddata from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
		sql.setString(1,dataFileName);
		sql.setString(2,patentId);
		DataStore ds=sql.executeQuery();
		// Stays empty when no cache row exists, so the data is only available after
		// getDataFileFinger has stored it for this name and patentId.
		String base64="";
		if(ds.size()>0){
			base64 = SecUtil.base64Encode(ds.getBlob(0, "ddgriddata").getBytes("UTF-8"),"UTF-8");
		}
		DataObject vdo=new DataObject();
		vdo.put("base64",base64);
		return vdo;
	}
	
	/**获取数据指纹，如果之前没有数据，则按照代码配置转换后生成并保存
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject getDataFileFinger(DataObject para)throws Exception{
		String dataFileName = para.getString("dataFileName");
		String patentId = para.getString("patentId", "");
		if(dataFileName==null||"".equals(dataFileName)){
			throw new AppException("传入的数据文件名称为空，请检查");
		}
		Sql md5Sql = new Sql();
		md5Sql.setSql("select md5 from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
		md5Sql.setString(1, dataFileName);
		md5Sql.setString(2, patentId);
		DataStore md5DS = md5Sql.executeQuery();
		String md5="";
		// A cached row means the fingerprint was already generated, so it is returned without
		// reading the definition table.
		if(md5DS.size()>0){
			md5 = md5DS.getString(0,"md5");
		}else{
			Sql gridInfoSql = new Sql();
			// Locking the definition row makes concurrent first requests for the same name wait
			// here, which is what lets the recheck below see a row inserted meanwhile.
			gridInfoSql.setSql("select initsql, griddefine from sep.ddgrid_data_info where ddgriddataname = ? for update");
			gridInfoSql.setString(1, dataFileName);
			DataStore gridInfo = gridInfoSql.executeQuery();
			// The info row is locked, so check again for a row cached by another request meanwhile.
			md5DS = md5Sql.executeQuery();
			if(md5DS.size()>0){
				md5 = md5DS.getString(0,"md5");
			}else if(gridInfo.rowCount()>0){
				String initsql = gridInfo.getClobAsString(0, "initsql");
				if(initsql!=null){
					Sql completeInitSql = new Sql();
					completeInitSql.setSql(initsql);
					// Only the first placeholder is bound, to patentId; init SQL without a ? runs
					// unchanged for every patentId.
					if(initsql.indexOf("?")!=-1){
						completeInitSql.setString(1, patentId);
					}
					DataStore initDataDS = completeInitSql.executeQuery();
					
					if(initDataDS.rowCount()>0){
						//根据代码配置转换列值
						DataStore gridDefine = new DataStore();
						if(gridInfo.getClobAsString(0, "griddefine")!=null){
							gridDefine=DataStoreUtil.parseJSON(gridInfo.getClobAsString(0, "griddefine"));
						}
						// Each griddefine row has a colname and a comma-separated code list of
						// raw:text pairs, and each data cell in that column equal, ignoring case,
						// to a raw value is overwritten with its text; for example code
						// "1:Yes,0:No" turns a cell "1" into "Yes".
						for(int i = 0 ;i<gridDefine.rowCount(); i++){
							String[] codes = gridDefine.getString(i, "code").split(",");
							String colname=gridDefine.getString(i, "colname");
							// Scanning stops at the first empty entry, such as the single entry
							// produced when code is an empty string.
							for(int l=0;l<codes.length&&!"".equalsIgnoreCase(codes[l]);l++){
								for(int j = 0;j<initDataDS.rowCount();j++){
									if(codes[l].split(":")[0].equalsIgnoreCase(initDataDS.getString(j, colname))){
										initDataDS.put(j, colname, codes[l].split(":")[1]);
									}
								}
							}
						}
						String initData=initDataDS.toJSON();
						// The fingerprint is computed over the same UTF-8 JSON text that is stored
						// below.
						md5=Md5Util.hex_md5(initData.getBytes("UTF-8"));
						
						Sql updateDataSql = new Sql();
						// Values are bound by position, so the table's column order must be name,
						// patentId, data, MD5, row count.
						updateDataSql.setSql("insert into sep.ddgrid_data values(?,?,?,?,?)");
						updateDataSql.setString(1, dataFileName);
						updateDataSql.setString(2, patentId);
						updateDataSql.setBlob(3, initData);
						updateDataSql.setClob(4, md5);
						updateDataSql.setInt(5, initDataDS.size());
						updateDataSql.executeUpdate();
					}
				}
			}
			
		}
		DataObject vdo = new DataObject();
		vdo.put("md5", md5);
		return vdo;
	}
	/**
	 * 获取下拉表格的界面定义信息
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject getGridInfo(DataObject para) throws Exception{
		// Returns existData "false" when no definition row exists; otherwise it returns each
		// column's definition with a computed width, the total width of visible columns, and the
		// cached row count, which is 0 until getDataFileFinger has cached data.
		String ddgridDataName = para.getString("ddgridDataName");
		String patentId = para.getString("patentId", "");
		String[] widthConfigBQ = null;
		String[] widthConfigDB = null;
		String[] visiableColNames = null; 
		
		DataObject resultObj=new DataObject();
		//获取标签界面定义信息
		Sql gridInfoSql = new Sql();
		gridInfoSql.setSql("select griddefine, searchablecolumns, visiablecolumns, widthconfig  from sep.ddgrid_data_info where  ddgriddataname = ?");
		gridInfoSql.setString(1, ddgridDataName);
		DataStore gridInfoDS = gridInfoSql.executeQuery();
		if(gridInfoDS.size()>0){
			String searchablecolumns=gridInfoDS.getClobAsString(0, "searchablecolumns");
			DataStore gridDefine = DataStoreUtil.parseJSON(gridInfoDS.getClobAsString(0, "griddefine"));
			
			//获取数据行数
			Sql dataRowCountSql = new Sql();
			dataRowCountSql.setSql("select datarowcount from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
			dataRowCountSql.setString(1, ddgridDataName);
			dataRowCountSql.setString(2, patentId);
			DataStore dataVds = dataRowCountSql.executeQuery();
			int datarowcount=0;
			if(dataVds.rowCount()>0){
				datarowcount = dataVds.getInt(0, "datarowcount");
			}
			
			int gridWidth=0;
			
			// A non-empty visiableColNames from the request replaces the stored visiablecolumns
			// list entirely; when neither is present, no column is visible.
			if(!"".equalsIgnoreCase(para.getString("visiableColNames"))){
				visiableColNames =para.getString("visiableColNames").split(","); 
			}else if(gridInfoDS.getClobAsString(0, "visiablecolumns")!=null){
				visiableColNames =gridInfoDS.getClobAsString(0, "visiablecolumns").split(",");
			}
				
			// Width settings are comma-separated name:number pairs; the request's pairs are
			// consulted first for each column, and the stored pairs only when the request gives
			// that column no width.
			if(!"".equalsIgnoreCase(para.getString("widthConfig"))) 
				widthConfigBQ =para.getString("widthConfig").split(",");
			if(gridInfoDS.getClobAsString(0, "widthconfig")!=null){
				widthConfigDB =gridInfoDS.getClobAsString(0, "widthconfig").split(",");
			}
			DataStore gridDefines=new DataStore();
			for(int i=0;i<gridDefine.size();i++){
				
				DataObject obj = new DataObject();
				obj.put("colname", gridDefine.getString(i, "colname"));
				obj.put("colmask", gridDefine.getString(i, "colmask"));
				obj.put("coltype", gridDefine.getString(i, "coltype"));
				obj.put("colhead", gridDefine.getString(i, "colhead"));
				//计算可见列的宽度，不可见列宽度为0
				String colName = gridDefine.getString(i, "colname");
				String colwidth = null;
				if(visiableColNames!=null){
					for(int l=0;l<visiableColNames.length;l++){
						// For visible columns a,b with request widths "a:80" and stored widths
						// "a:100,b:60", a gets 80, b falls back to 60, and gridWidth is 140.
						if(colName.equalsIgnoreCase(visiableColNames[l])){
							
							if(widthConfigBQ!=null){
								for(int j=0;j<widthConfigBQ.length;j++){
									if(widthConfigBQ[j].split(":")[0].equalsIgnoreCase(colName)){
										colwidth=widthConfigBQ[j].split(":")[1];
										gridWidth += Integer.parseInt(widthConfigBQ[j].split(":")[1]);
									}
								}
							}
							
							if(colwidth==null&&widthConfigDB!=null){
								for(int j=0;j<widthConfigDB.length;j++){
									if(widthConfigDB[j].split(":")[0].equalsIgnoreCase(colName)){
										colwidth=widthConfigDB[j].split(":")[1];
										gridWidth += Integer.parseInt(widthConfigDB[j].split(":")[1]);
									}
								}
							}
								
						}
					}
				}
				// Columns that are not visible, or are visible without any width entry, get width
				// "0" and add nothing to gridWidth.
				if(colwidth==null){
					colwidth="0";
				}
				
				obj.put("colwidth", colwidth);
				gridDefines.addRow(obj);
			}
			
			resultObj.put("existData", "true");
			resultObj.put("searchablecolumns", searchablecolumns);
			resultObj.put("griddefine", gridDefines.toJSON());
			resultObj.put("gridWidth", gridWidth);
			resultObj.put("gridRowCount", datarowcount);
			
		}else{
			resultObj.put("existData", "false");
		}
		return resultObj;
	}
	
}
