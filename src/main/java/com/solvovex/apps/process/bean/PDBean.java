/*
 * Loads one process definition by pdid from bpzone.process_define, checks that its standard flag
 * and standard_pdid agree, and collects every version row for that pdid from
 * process_define_in_activiti. The constructor does all the work and throws AppException on any
 * inconsistency, so the getters only return values that passed those checks. createPDBean hands
 * the lookup to BeanCacheUtil, while createNewPDBean always runs both queries.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.ArrayList;
import java.util.List;

public class PDBean {
    /**
     * pdaid values of all versions of this pdid, in the order the unsorted query returns them.
     */
    private List<String> pdaidList = new ArrayList<>();
    /**
     * The whole version query result, including publish_time, which pdaidList does not keep.
     */
    private DataStore pdaDS = null;
    private String pdid;
    private String standard_pdid;
    private boolean standard;
    /**
     * Filled from process_define.pdaid, aliased activepdaid in the query.
     */
    private String activePdaid;
    private String wsdataurl;
    private String pdlabel;
    private String pdalias;
    private String status;
    private String classificationbh;

    private PDBean(String pdid) throws AppException {
        this.pdid = pdid;
        Sql sql = new Sql();

        //根据pdid获取流程信息
        sql.setSql(" select t.pdaid activepdaid, t.standardflag, t.wsdataurl,t.pdlabel,t.pdalias,t.status,t.standard_pdid,t.classificationbh "
                + " from bpzone.process_define t "
                + " where t.pdid=? ");
        sql.setString(1, this.pdid);
        DataStore vdsPD = sql.executeQuery();
        // Exactly one process_define row is required; zero rows and two or more rows raise
        // different messages.
        if ((vdsPD == null) || (vdsPD.rowCount() == 0)) {
            throw new AppException("获取流程信息时出错：不存在pdid为[" + pdid + "]的流程定义信息。");
        } else if (vdsPD.rowCount() > 1) {
            throw new AppException("获取流程信息时出错：存在多条pdid为[" + pdid + "]的流程定义信息。");
        }

//标准流程处理
        String standardflag = vdsPD.getString(0, "standardflag");
        standard_pdid = vdsPD.getString(0, "standard_pdid");
        // A null, empty, "0" or "1" flag marks a standard process: its standard_pdid must be empty
        // or equal to pdid and is then set to pdid, e.g. pdid A with standard_pdid B throws. Any
        // other flag marks a customised process, which must name a non-empty standard_pdid, e.g.
        // flag 2 with standard_pdid B keeps B.
        if (standardflag == null || "".equals(standardflag) || "0".equals(standardflag) || "1".equals(standardflag)) {
            standard = true;
            if (standard_pdid != null && !standard_pdid.equals("") && !standard_pdid.equals(pdid)) {
                throw new AppException("获取流程信息时出错：流程[" + this.pdid + "]是标准流程，但其配置的标准流程定义为[" + standard_pdid + "]，请检查。");
            } else {
                standard_pdid = this.pdid;
            }
        } else {
            standard = false;
            if (standard_pdid == null || standard_pdid.equals("")) {
                throw new AppException("获取流程信息时出错：流程[" + this.pdid + "]是客户化流程，但未配置标准流程，请检查。");
            }
        }


        this.activePdaid = vdsPD.getString(0, "activepdaid");
        this.wsdataurl = vdsPD.getString(0, "wsdataurl");
        this.pdlabel = vdsPD.getString(0, "pdlabel");
        this.pdalias = vdsPD.getString(0, "pdalias");
        this.status = vdsPD.getString(0, "status");
        this.classificationbh = vdsPD.getString(0, "classificationbh");

        sql.setSql(" select t.pdaid, t.publish_time  from bpzone.process_define_in_activiti t  where t.pdid=?");
        sql.setString(1, this.pdid);
        DataStore vdsPDA = sql.executeQuery();
        // A process with no version row is rejected, so pdaidList is never empty after
        // construction.
        if ((vdsPDA == null) || (vdsPDA.rowCount() == 0)) {
            throw new AppException("获取流程信息时出错：不存在pdid为[" + pdid + "]的流程定义信息。");
        }

        for (int i = 0; i < vdsPDA.rowCount(); i++) {
            this.pdaidList.add(vdsPDA.getString(i, "pdaid"));
        }

        this.pdaDS = vdsPDA;
    }

    public static final PDBean createPDBean(String pdid) throws AppException {
        return BeanCacheUtil.getPDBean(pdid);
    }

    public static PDBean createNewPDBean(String pdid) throws AppException {
        return new PDBean(pdid);
    }

    public String getPdid() {
        return this.pdid;
    }

    public String getActivePdaid() {
        return this.activePdaid;
    }

    public String getPdlabel() {
        return this.pdlabel;
    }

    public String getPdalias() {
        return this.pdalias;
    }

    public String getPDStatus() {
        return this.status;
    }

    public String getClassificationBH() {
        return this.classificationbh;
    }

    /**
     * Returns the internal list, not a copy, so a caller's changes alter this bean.
     */
    public List<String> getPdaidList() {
        return this.pdaidList;
    }

    public DataStore getPdaDS() {
        return this.pdaDS;
    }

    public boolean isStandard() {
        return standard;
    }

    public String getStandardPdid() {
        return standard_pdid;
    }

    public String getWsdataurl() {
        return wsdataurl;
    }
}
