/*
 * Builds one aggregation definition from the bpzone tables by its adid and keeps the result as
 * read-only state. The private constructor runs all the queries in sequence on one reused Sql
 * object. It reads the definition row, picks one task point's task_appid using the dialect
 * reported by DatabaseSessionUtil, collects the buttons, then merges the task point ids from two
 * relations. createADBean goes through the BeanCacheUtil cache, while createNewADBean always
 * queries the database again. The getters expose the loaded values, and the two lists are returned
 * as the bean's own instances.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ADBean类，对应一条聚集定义信息。
 * <p>
 * Description: 用于封装一个聚集定义。
 */
public class ADBean {
    private String adid;            //聚集编号
    private String jjms;            //聚集定义
    private String adcurl;             // 聚集初始化页面路径
    private String jjfs;
    private String adptitle;
    private String wsdid;
    private List<DataObject> buttons = new ArrayList<>();
    private String wso_appid;
    private List<String> tpidlist;

    /**
     * Every query that follows uses the same Sql object, so each one calls setSql and then
     * setString(1, adid) before executeQuery. Any failure raises AppException, and no bean is
     * produced.
     */
    private ADBean(String adid)
            throws AppException {
        this.adid = adid;

        Sql sql = new Sql();
        sql.setSql("select distinct t.adid, t.adlabel, t.jjfs, t.jjms, t.adcurl, adptitle ,t.wsdid " +
                "  from bpzone.aggregation_define t " +
                "  where t.adid=? " +
                " ");
        sql.setString(1, adid);
        DataStore adVds = sql.executeQuery();
        // The adid must match exactly one definition row. Both a null or empty result and a
        // duplicate adid are rejected, so every constructed bean holds one definition.
        if (adVds == null || adVds.rowCount() == 0) {
            throw new AppException("获取聚集定义信息时出错：不存在adid为[" + adid + "]的聚集定义信息。");
        } else if (adVds.rowCount() > 1) {
            throw new AppException("获取聚集定义信息时出错：存在多条adid为[" + adid + "]的聚集定义信息。");
        } else {
            jjms = adVds.getString(0, "jjms");
            adcurl = adVds.getString(0, "adcurl");
            jjfs = adVds.getString(0, "jjfs");
            adptitle = adVds.getString(0, "adptitle");
            wsdid = adVds.getString(0, "wsdid");
        }

        // The one buffer serves four queries, and setLength(0) clears it before each rebuild.
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // 数据库类型：0 为 oracle，1 为 postgre
        if (DatabaseSessionUtil.getDBType() == 0) {
            sqlBF.append("select t.tpid, t.task_appid  ");
            sqlBF.append("from bpzone.task_point t ");
            sqlBF.append("where t.adid=? ");
            sqlBF.append("      and t.task_appid is not null  ");
            sqlBF.append("  and rownum=1 ");
        } else if (DatabaseSessionUtil.getDBType() == 1) {
            sqlBF.append("select t.tpid, t.task_appid  ");
            sqlBF.append("from bpzone.task_point t ");
            sqlBF.append("where t.adid=? ");
            sqlBF.append("      and t.task_appid is not null  ");
            sqlBF.append("      and t.task_appid <>''  ");
            sqlBF.append("  limit 1   ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, adid);
        DataStore tmpds = sql.executeQuery();
        // With no matching task point, or a NULL task_appid, the value falls back to "".
        // getWsoAppid therefore never returns null.
        if (tmpds == null || tmpds.rowCount() == 0) {
            wso_appid = "";
        } else {
            wso_appid = tmpds.getString(0, "task_appid");
            if (wso_appid == null) {
                wso_appid = "";
            }
        }
        //下面为该聚集定义下面的按钮信息
        sqlBF.setLength(0);
        sqlBF.append("SELECT ab.btnid,  ");
        sqlBF.append("       ab.btnlabel,  ");
        sqlBF.append("       ab.btnactionmethod,  ");
        sqlBF.append("       ab.tosubmit,  ");
        sqlBF.append("       ab.btnname,  ");
        sqlBF.append("       ab.btnsn,  ");
        sqlBF.append("       ab.iconid  ");
        sqlBF.append("  FROM bpzone.aggdefine_btn ab  ");
        sqlBF.append(" WHERE ab.adid = ? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, adid);
        DataStore btnds = sql.executeQuery();

        // Each button row becomes a DataObject with seven entries, and btnsn is read as an int.
        // There is no ORDER BY, so the list follows the order the database returns.
        if (btnds != null && btnds.rowCount() > 0) {
            for (int i = 0; i < btnds.rowCount(); i++) {
                DataObject temp = new DataObject();
                temp.put("btnid", btnds.getString(i, "btnid"));
                temp.put("btnlabel", btnds.getString(i, "btnlabel"));
                temp.put("btnactionmethod", btnds.getString(i, "btnactionmethod"));
                temp.put("tosubmit", btnds.getString(i, "tosubmit"));
                temp.put("btnname", btnds.getString(i, "btnname"));
                temp.put("btnsn", btnds.getInt(i, "btnsn"));
                temp.put("iconid", btnds.getString(i, "iconid"));

                buttons.add(temp);
            }
        }

        //以下代码用于获取一个聚集定义下面的接待点和服务点id
        tpidlist = new ArrayList<>();
        //关联接待点与聚集关系
        sqlBF.setLength(0);
        sqlBF.append(" SELECT t.tpid ");
        sqlBF.append("  FROM bpzone.task_point t ");
        sqlBF.append(" WHERE t.adid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, adid);
        DataStore vdsTP = sql.executeQuery();
        if (vdsTP != null && vdsTP.rowCount() > 0) {
            for (int i = 0; i < vdsTP.rowCount(); i++) {
                String tpid = vdsTP.getString(i, "tpid");
                if (!tpidlist.contains(tpid)) {
                    tpidlist.add(tpid);
                }
            }
        }
        //关联接待点与环节关系
        sqlBF.setLength(0);
        // This is the second source: task points whose tdid is linked to this adid through
        // bpzone.ad_td.
        sqlBF.append(" SELECT a.tpid  ");
        sqlBF.append(" FROM bpzone.task_point a, ");
        sqlBF.append("      bpzone.ad_td b ");
        sqlBF.append(" WHERE a.tdid=b.tdid ");
        sqlBF.append(" AND b.adid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, adid);
        DataStore vdsTD = sql.executeQuery();
        if (vdsTD != null && vdsTD.rowCount() > 0) {
            for (int j = 0; j < vdsTD.rowCount(); j++) {
                String tpid = vdsTD.getString(j, "tpid");
                if (!tpidlist.contains(tpid)) {
                    tpidlist.add(tpid);
                }
            }
        }


    }

    /**
     * 根据聚集编号创建一个ADBean
     *
     * @param adid - 聚集编号
     * @return 创建的ADBean实例
     * @throws AppException .
     */
    public static final ADBean createADBean(String adid)
            throws AppException {
        // A cached instance may be returned, so later database changes are not seen until the
        // ADBean cache is cleared.
        return BeanCacheUtil.getADBean(adid);
    }

    /**
     * 用于重新读取数据库，生成一个新的ADBean，注意，与createADBean不同，不使用缓存。
     *
     * @param adid - 用于创建ADBean的adid
     * @return 创建的新ADBean
     * @throws AppException .
     */
    public static ADBean createNewADBean(String adid)
            throws AppException {
        // This skips the cache and runs every constructor query. BeanCacheUtil calls it on a cache
        // miss.
        return new ADBean(adid);
    }

    /**
     * @return 聚集编号。
     */
    public String getAdid() {
        return adid;
    }

    /**
     * @return 聚集的定义信息。
     */
    public String getJjms() {
        return jjms;
    }

    public String getJjfs() {
        return jjfs;
    }

    public String getAdptitle() {
        return adptitle;
    }

    public String getAdcurl() {
        return adcurl;
    }

    public String getWsdid() {
        return wsdid;
    }

    public String getWsoAppid() {
        return wso_appid;
    }

    /**
     * This is the list the constructor built, not a copy. Changes made through it show in the
     * cached bean.
     */
    public List<String> getTpidlist() {
        return tpidlist;
    }

    public List<DataObject> getADButtons() {
        return buttons;
    }
}
