/*
 * Loads one process-version definition, keyed by pdaid, by running a chain of queries against the
 * bpzone schema in the constructor and copying the results into fields that only getters expose.
 * The main row comes from process_define_in_activiti joined to pd_timelimit. Then come the first
 * step's tocdmbh from dutyposition_task, the standard pdid through PDBean, and three lists from
 * process_vapinfor, process_var and additionalpo. A missing or duplicated main row, or a named
 * first step with no row, aborts construction with AppException, so every returned bean rests on
 * exactly one main row. createPDABean hands the lookup to BeanCacheUtil, while createNewPDABean
 * always runs the queries.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.ArrayList;
import java.util.List;

public class PDABean {
    /**
     * Key given to the constructor; the main, VAP, required-variable and additional-PO queries all
     * filter on it.
     */
    private String pdaid;
    private String pdid; //流程编号
    private String pdlabel; //流程名称
    private String wsdid;//关联的流程服务编号
    private String wso_fullname;//关联的流程服务全称
    private String wso_appid;//关联的流程服务应用标识
    private String poid;//流程对应的po编号
    private String potypeid;//流程对应的po类型编号
    private String firstdptdid;//流程首个环节的定义编号
    private int gjsj;//告警时间
    private int cqsj;//超期时间
    /**
     * Read as a string from the main row and never interpreted inside this class.
     */
    private String yztdlc;
    private String versionType;//版本类型
    private String peqlabel;
    private String pequrl;
    private String status;
    private String firstdp_tocdmbh;//首个环节办理要求的场景代码
    private String standardPdid;//标准流程配置
    /**
     * One row object per process_vapinfor row for this pdaid, in query order; an empty list, never
     * null, when there are no rows.
     */
    private List<DataObject> vapList;
    /**
     * var_name of each process_var row flagged isnotnull='1'; an empty list rather than null when
     * none exist.
     */
    private List<String> requiredVarList;
    private List<DataObject> additionalPOList; // 附加关联的po列表，每个元素是DataObject{potypeid,poid}

    /**
     * Delegates to BeanCacheUtil.getPDABean instead of calling the constructor, so whether the
     * queries run again depends on that helper; createNewPDABean always runs them.
     */
    public static final PDABean createPDABean(String pdaid) throws AppException {
        return BeanCacheUtil.getPDABean(pdaid);
    }

    public static PDABean createNewPDABean(String pdaid) throws AppException {
        return new PDABean(pdaid);
    }

    /**
     * Private so beans come only from the two factories; it runs every query in sequence on a
     * single Sql object, rebinding the parameters before each executeQuery.
     */
    private PDABean(String pdaid) throws AppException {
        this.pdaid = pdaid;
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sqlBF.setLength(0);
        // 数据库类型：0 为 oracle，1 为 postgre
        if (DatabaseSessionUtil.getDBType() == 0) {
            sqlBF.append("select t.pdid, t.pdlabel, t.wsdid, t.wso_fullname, t.wso_appid, t.poid,t.potypeid,  ");
            sqlBF.append("       t.firstdptdid, t.yztdlc, m.gjsj, m.cqsj, t.versiontype,t.peqlabel,t.pequrl,status  ");
            sqlBF.append("from bpzone.process_define_in_activiti t,  ");
            sqlBF.append("      bpzone.pd_timelimit m   ");
            sqlBF.append("where t.pdid=m.pdid(+) and  t.pdaid=? ");
        } else if (DatabaseSessionUtil.getDBType() == 1) {
            sqlBF.append("select t.pdid, t.pdlabel, t.wsdid, t.wso_fullname, t.wso_appid, t.poid,t.potypeid,  ");
            sqlBF.append("       t.firstdptdid, t.yztdlc, m.gjsj, m.cqsj, t.versiontype,t.peqlabel,t.pequrl,status   ");
            sqlBF.append("from bpzone.process_define_in_activiti t  ");
            sqlBF.append("     left outer join bpzone.pd_timelimit m   ");
            sqlBF.append("     on t.pdid=m.pdid  ");
            sqlBF.append("where t.pdaid=? ");
        } else {
            // Any other database type fails before any query runs.
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);

        DataStore vdsPDA = sql.executeQuery();
        // Exactly one main row is required; zero rows and two or more rows raise different
        // messages.
        if ((vdsPDA == null) || (vdsPDA.rowCount() == 0)) {
            throw new AppException("获取流程信息时出错：不存在pdaid为[" + pdaid + "]的流程定义信息。");
        } else if (vdsPDA.rowCount() > 1) {
            throw new AppException("获取流程信息时出错：存在多条pdaid为[" + pdaid + "]的流程定义信息。");
        }
        this.pdid = vdsPDA.getString(0, "pdid");
        this.pdlabel = vdsPDA.getString(0, "pdlabel");
        this.wsdid = vdsPDA.getString(0, "wsdid");
        this.wso_fullname = vdsPDA.getString(0, "wso_fullname");
        this.wso_appid = vdsPDA.getString(0, "wso_appid");
        this.poid = vdsPDA.getString(0, "poid");
        this.potypeid = vdsPDA.getString(0, "potypeid");
        this.firstdptdid = vdsPDA.getString(0, "firstdptdid");
        this.gjsj = vdsPDA.getInt(0, "gjsj");
        this.cqsj = vdsPDA.getInt(0, "cqsj");
        this.yztdlc = vdsPDA.getString(0, "yztdlc");
        this.versionType = vdsPDA.getString(0, "versiontype");
        this.peqlabel = vdsPDA.getString(0, "peqlabel");
        this.pequrl = vdsPDA.getString(0, "pequrl");
        this.status = vdsPDA.getString(0, "status");

        // A zero time limit is replaced with 10000, e.g. a gjsj of 0 becomes 10000 while 30 stays
        // 30; cqsj is handled the same way just below.
        if (this.gjsj == 0) {
            this.gjsj = 10000;
        }
        if (this.cqsj == 0) {
            this.cqsj = 10000;
        }

        // The dutyposition_task lookup runs only when firstdptdid is non-empty; otherwise
        // firstdp_tocdmbh is simply set to the empty string.
        if ((this.firstdptdid != null) && !"".equals(this.firstdptdid)) {
            sqlBF.setLength(0);
            sqlBF.append("select t.tocdmbh   ");
            sqlBF.append("from bpzone.dutyposition_task t  ");
            sqlBF.append("where t.pdid=?  ");
            sqlBF.append("      and t.dptdid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, this.pdid);
            sql.setString(2, this.firstdptdid);
            DataStore dpds = sql.executeQuery();

            // A first step that is named but has no dutyposition_task row for this pdid aborts
            // construction; if several rows match, only the first is read.
            if ((dpds == null) || (dpds.rowCount() == 0)) {
                throw new AppException("获取流程信息时出错：流程版本[" + pdaid + "]的首个岗位[" + this.firstdptdid + "]不存在岗位定义信息。");
            }

            this.firstdp_tocdmbh = dpds.getString(0, "tocdmbh");
            // Both null and "-" mean no scene code and are normalised to "", so callers only need
            // to test for emptiness.
            if ((this.firstdp_tocdmbh == null) || "-".equals(this.firstdp_tocdmbh)) {
                this.firstdp_tocdmbh = "";
            }
        } else {
            this.firstdp_tocdmbh = "";
        }

        //获取标准流程定义
        PDBean pdBean = PDBean.createPDBean(this.pdid);
        // PDBean.createPDBean throws if the process_define row for this pdid is missing,
        // duplicated or has an inconsistent standard flag, and that exception also aborts this
        // constructor.
        this.standardPdid = pdBean.getStandardPdid();

        // 获取关联的VAP信息
        sql.setSql(
                "select t.vapsn, t.vapid, t.vaptype, t.vapwintitle, t.vapurl, "
                        + " t.vaptreeclassname, t.vaptreeinitmethod, t.vaptreepara, t.vaptreekey, t.vaplabel, t.iconid "
                        + " from bpzone.process_vapinfor t "
                        + " where t.pdaid=? ");
        sql.setString(1, pdaid);//pdaid 作为sqlpara的第一个参数
        DataStore vdsVAP = sql.executeQuery();

        List<DataObject> vapList = new ArrayList<>();
        // Each element is the row object returned by get(n), holding the columns selected above,
        // in the order the unsorted query returns them.
        if ((vdsVAP != null) && (vdsVAP.rowCount() > 0)) {
            for (int n = 0; n < vdsVAP.rowCount(); n++) {
                DataObject vapObj = vdsVAP.get(n);
                vapList.add(vapObj);
            }
        }
        this.vapList = vapList;

        StringBuffer sb = new StringBuffer();
        sb.append(" select t.var_name ");
        sb.append(" from bpzone.process_var t ");
        sb.append(" where t.isnotnull='1' ");
        sb.append(" \t  and t.pdaid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, this.pdaid);
        DataStore vdsVar = sql.executeQuery();

        List<String> requiredVarList = new ArrayList<>();
        // Both branches assign a fresh list, so requiredVarList is never null; a null var_name is
        // added unchanged.
        if (vdsVar == null || vdsVar.rowCount() == 0) {
            this.requiredVarList = requiredVarList;
        } else {
            for (int i = 0; i < vdsVar.rowCount(); i++) {
                String var_name = vdsVar.getString(i, "var_name");
                requiredVarList.add(var_name);
            }
            this.requiredVarList = requiredVarList;
        }

        sb.setLength(0);
        sb.append(" select ap.potypeid,ap.poid ");
        sb.append(" from bpzone.additionalpo ap ");
        sb.append(" where ap.pdaid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, this.pdaid);
        DataStore vdsPO = sql.executeQuery();

        List<DataObject> additionalPOList = new ArrayList<>();
        if (vdsPO == null || vdsPO.rowCount() == 0) {
            this.additionalPOList = additionalPOList;
        } else {
            for (int i = 0; i < vdsPO.rowCount(); i++) {
                // Unlike the VAP list, each row is rebuilt into a new DataObject holding only
                // potypeid and poid.
                DataObject addtionalPOObj = new DataObject();
                String potypeid = vdsPO.getString(i, "potypeid");
                String poid = vdsPO.getString(i, "poid");
                addtionalPOObj.put("potypeid", potypeid);
                addtionalPOObj.put("poid", poid);

                additionalPOList.add(addtionalPOObj);
            }
            this.additionalPOList = additionalPOList;
        }
    }

    public String getPdaid() {
        return this.pdaid;
    }

    public String getPdid() {
        return this.pdid;
    }

    public String getPdlabel() {
        return this.pdlabel;
    }

    public String getWsdid() {
        return this.wsdid;
    }

    public String getWso_fullname() {
        return this.wso_fullname;
    }

    public String getWso_appid() {
        return this.wso_appid;
    }

    public String getPoid() {
        return this.poid;
    }

    public String getFirstdptdid() {
        return this.firstdptdid;
    }

    public String getPotypeid() {
        return this.potypeid;
    }

    public String getYztdlc() {
        return this.yztdlc;
    }

    public String getPeqlabel() {
        return this.peqlabel;
    }

    public String getPequrl() {
        return this.pequrl;
    }

    /**
     * Returns the status column read by the main query.
     */
    public String getPDAStatus() {
        return this.status;
    }

    /**
     * Never 0 after construction, because a zero is replaced with 10000; the same holds for
     * getCqsj.
     */
    public int getGjsj() {
        return this.gjsj;
    }

    public int getCqsj() {
        return this.cqsj;
    }

    public String getVersionType() {
        return this.versionType;
    }

    /**
     * Returns the bean's own list rather than a copy, so a caller's changes are seen by every
     * other holder of this bean; the other two list getters behave the same way.
     */
    public List<DataObject> getVapList() {
        return this.vapList;
    }

    public List<String> getRequiredVarList() {
        return this.requiredVarList;
    }

    public List<DataObject> getAdditionalPOList() {
        return this.additionalPOList;
    }

    public String getStandardPdid() {
        return this.standardPdid;
    }

    /**
     * An empty string, never null, when the first step is unset or its tocdmbh is null or "-".
     */
    public String getFirstDPTocdmbh() {
        return this.firstdp_tocdmbh;
    }
}
