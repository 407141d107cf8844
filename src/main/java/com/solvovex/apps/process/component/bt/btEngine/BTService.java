/*
 * Looks up the not-yet-terminated BTs of one PO instance in bpzone.btlist, ordered by btid. The
 * single-argument form adds each row's process definition id and label, found by going from the
 * row's piid through PIBean to a PDABean. The two-argument form uses the same lookup only to keep
 * rows whose process definition equals the given pdid. Both public entry points go through a
 * lazily created shared instance and return null when the PO has no unterminated BT.
 */
package com.solvovex.apps.process.component.bt.btEngine;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * 此类作为BT引擎的接口，提供获取BT信息的方法。<br>
 */
public class BTService {
    /**
     * Created on first use by getBTService and shared by all later calls.
     */
    private static BTService btService = null;

    private static BTService getBTService() {
        if (btService == null) {
            btService = new BTService();
        }
        return btService;
    }

    /**
     * poid是PO实例标识<br>
     * 返回列：btid btlabel piid eid btflag<br>
     * createtime pdid pdlabel<br>
     * 没有未结束的BT时返回null
     */
    public static DataStore getUnTerminateBT(String poid) throws AppException {
        return getBTService().getUnTerminateBTInternal(poid);
    }

    /**
     * Rows returned here are copied as queried, so they carry no pdid or pdlabel columns, unlike
     * the single-argument form.
     */
    public static DataStore getUnTerminateBT(String poid, String pdid)
            throws AppException {
        return getBTService().getUnTerminateBTInternal(poid,pdid);
    }
    /**
     * 提供内部输出的是：
     * 【btid btlabel piid eid btflag createtime pdid pdlabel】
     */
    private DataStore getUnTerminateBTInternal(String poid) throws AppException {
        // A null or empty poid is rejected before any query runs.
        if (poid == null || "".equals(poid)) {
            throw new AppException("调用BTService.getUnTerminateBT出错：入参poid不能为空。");
        }
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select t.btid, t.btlabel, t.piid, t.eid, t.btflag, t.createtime ");
        sb.append(" from bpzone.btlist t ");
        sb.append(" where t.poid=? and t.isterminate=? ");
        sb.append(" order by t.btid asc ");
        sql.setSql(sb.toString());
        sql.setString(1, poid);
        // Only rows with isterminate "0" count as unfinished.
        sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
        DataStore vdsBT = sql.executeQuery();
        if (vdsBT == null || vdsBT.rowCount() == 0) {
            // 如果查询未结束的BT内容为空，把vdsBT重置为null，便于后面判断是否存在BT未结束
            vdsBT = null;

        } else {
            // Each row costs a PIBean load and a PDABean lookup; the two columns are then written
            // into the queried DataStore itself.
            for (int i = 0; i < vdsBT.rowCount(); i++) {
                String piid = vdsBT.getString(i, "piid");
                PIBean piBean=new PIBean(piid);
                String pdaid=piBean.getPdaid();
                PDABean pdaBean = PDABean.createPDABean(pdaid);
                String pdid = pdaBean.getPdid();
                String pdlabel = pdaBean.getPdlabel();
                vdsBT.put(i, "pdid", pdid);
                vdsBT.put(i, "pdlabel", pdlabel);
            }
        }
        return vdsBT;
    }
    /**
     * 只返回属于pdid的未结束BT
     */
    private DataStore getUnTerminateBTInternal(String poid, String pdid)
            throws AppException {
        if (poid == null || "".equals(poid)) {
            throw new AppException("调用BTService.getUnTerminateBT出错：入参poid不能为空。");
        }
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select t.btid, t.btlabel, t.piid, t.eid, t.btflag, t.createtime ");
        sb.append(" from bpzone.btlist t ");
        sb.append(" where t.poid=? and t.isterminate=? ");
        sb.append(" order by t.btid asc ");

        sql.setSql(sb.toString());
        sql.setString(1, poid);
        sql.setString(2, BTConstants.BT_ISTERMINATE_NO);
        DataStore vdsBT = sql.executeQuery();

        // Three outcomes: null when the PO has no unterminated BT, an empty DataStore when it has
        // some but none belong to pdid, otherwise the matching rows.
        DataStore vdsResult;
        if (vdsBT == null || vdsBT.rowCount() == 0) {
            // 如果查询未结束的BT内容为空，返回null，便于后面判断是否存在BT未结束
            vdsResult = null;

        } else {
            vdsResult = new DataStore();
            for (int i = 0; i < vdsBT.rowCount(); i++) {
                String piid = vdsBT.getString(i, "piid");
                PIBean piBean=new PIBean(piid);
                String pdaid=piBean.getPdaid();
                PDABean pdaBean = PDABean.createPDABean(pdaid);
                String vpdid = pdaBean.getPdid();

                // A null pdid never matches, so it yields an empty result rather than null.
                if (vpdid.equals(pdid)) {
                    DataObject vdoBT = vdsBT.get(i);
                    vdsResult.addRow(vdoBT);
                }

            }

        }
        return vdsResult;
    }
}
