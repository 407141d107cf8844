/*
 * Loads the position definition for one business id and position id, together with its role
 * assignments. The constructor first reads dutyposition_task and requires exactly one row. It then
 * reads dutyposition_task_role into a DataStore that is kept as returned. Both factory methods
 * build a fresh instance, and BeanCacheUtil.getDPBean caches beans through createNewDPBean.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * DPBean类，用于封装pd以及环节的岗位定义，含权限信息。
 */
public class DPBean {

    private String pdid;
    private String dptdid;
    private String dptdlabel;
    private String status;
    private DataStore vdsRole;

    /**
     * 完成对DPBean的构造，用于获取pd和dp的岗位对应信息。
     *
     * @param pdid   - 业务编号
     * @param dptdid - 岗位台账环节编号
     * @return DPBean对象。
     * @throws AppException 如果无法装载对象
     */
    public static final DPBean createDPBean(String pdid, String dptdid)
            throws AppException {
        // This does not use BeanCacheUtil, so every call queries the database in the same way
        // createNewDPBean does.
        return new DPBean(pdid, dptdid);
    }

    public static DPBean createNewDPBean(String pdid, String dptdid)
            throws AppException {
        return new DPBean(pdid, dptdid);
    }

    private DPBean(String pdid, String dptdid)
            throws AppException {
        this.pdid = pdid;
        this.dptdid = dptdid;
        Sql sql = new Sql();

        StringBuffer sb = new StringBuffer();
        sb.append(" select t.dptdlabel,t.status ")
                .append(" from bpzone.dutyposition_task t ")
                .append(" where t.dptdid=?  ")
                .append("       and t.pdid=? ");
        sql.setSql(sb.toString());
        // The bind order follows the placeholders, with dptdid first and pdid second.
        sql.setString(1, this.dptdid);
        sql.setString(2, this.pdid);
        DataStore vdsDP = sql.executeQuery();
        // A missing or duplicated position for the pdid aborts construction with AppException.
        if (vdsDP == null || vdsDP.rowCount() == 0) {
            throw new AppException("获取岗位信息时出错：业务[" + pdid + "]不存在dptdid为[" + this.dptdid + "]的岗位定义。");
        } else if (vdsDP.rowCount() > 1) {
            throw new AppException("获取岗位信息时出错：业务[" + pdid + "]存在多条dptdid为[" + this.dptdid + "]的岗位定义。");
        } else {
            dptdlabel = vdsDP.getString(0, "dptdlabel");
            status = vdsDP.getString(0, "status");
        }

        sb.setLength(0);
        sb.append(" select t.roleid, t.roleeffectmode ")
                .append(" from bpzone.dutyposition_task_role t ")
                .append(" where t.dptdid=?  ")
                .append("       and t.pdid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, this.dptdid);
        sql.setString(2, this.pdid);
        // The role rows, with roleid and roleeffectmode, are stored without a row-count check, so
        // a position can have no role rows.
        vdsRole = sql.executeQuery();

    }


    /**
     * @return dptdid岗位台账定义编号。
     */
    public String getDptdid() {
        return dptdid;
    }

    public String getPdid() {
        return pdid;
    }

    /**
     * @return dptdid岗位台账定义名称。
     */
    public String getDptdlabel() {
        return dptdlabel;
    }

    /**
     * @return 岗位台账状态
     */
    public String getDpStatus() {
        return status;
    }

    public DataStore getVdsRole() {
        return vdsRole;
    }
}
