/*
 * Imports a DUKEY record into sep.dukey_info on request. It checks by dukeyid whether a row
 * already exists and, if not, runs the statement passed in dukimpsql, reporting the outcome as
 * impflag and impcont.
 */
package com.solvovex.framework.dukey;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.lesb.workFlow.SIO;

public class DUKeyService extends SIO {

    /**
     * 服务名称：importDUKeyToSep
     * 功能描述：DUKEY导入到SEP服务
     *
     * @param para
     * @return DataObject
     *         para参数列表：DUKEYID、DUKEY导入语句
     *         返回参数列表：DUKEY导入标识（2-表示成功导入 1-已存在，无需导入 0-既不存在，也未导入）、DUKEY导入结果描述
     * @throws AppException
     */
    public DataObject importDUKeyToSep(DataObject para) throws AppException {
        //参数校验
        String dukeyid = para.getString("dukeyid");
        if (dukeyid == null || dukeyid.trim().isEmpty())
            throw new AppException("服务调用失败：DUKEYID为空！");
        String dukimpsql = para.getString("dukimpsql");
        if (dukimpsql == null || dukimpsql.trim().isEmpty()) throw new AppException("服务调用失败：DUKEY导入语句为空！");

        DataObject ret_vdo = new DataObject();
        // These defaults are what is returned when the import statement affects any number of rows
        // other than one.
        String imp_flag = "0";
        String imp_cont = "即不存在，也未导入";
        //判断DUKEY是否已存在于SEP中
        StringBuffer sb = new StringBuffer();
        sb.append(" select 1 from sep.dukey_info a ");
        sb.append(" where a.dukeyid = ? ");
        sql.setSql(sb.toString());
        sql.setString(1, dukeyid);
        DataStore vds = sql.executeQuery();
        // Only exactly one matching row counts as present. Zero rows, or several rows for the same
        // dukeyid, lead to running the import statement.
        if (vds.rowCount() == 1) {
            imp_flag = "1";
            imp_cont = "已存在，无需导入";
            ret_vdo.put("impflag", imp_flag);
            ret_vdo.put("impcont", imp_cont);
        } else {
            //不存在则导入
            sql.setSql(dukimpsql);
            // executeUpdate returns the number of affected rows, and only 1 counts as success. For
            // example, a statement that inserts nothing returns 0 and leaves impflag at "0".
            int i = sql.executeUpdate();
            if (i == 1) {
                imp_flag = "2";
                imp_cont = "成功导入";
                ret_vdo.put("impflag", imp_flag);
                ret_vdo.put("impcont", imp_cont);
            } else {//导入条数不正确时，返回未导入
                ret_vdo.put("impflag", imp_flag);
                ret_vdo.put("impcont", imp_cont);
            }
        }
        return ret_vdo;
    }
}
