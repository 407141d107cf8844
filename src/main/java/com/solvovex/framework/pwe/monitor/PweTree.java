/*
 * Builds the navigation tree of the monitor console for the current application. init adds two
 * root nodes, for enabled and disabled work definitions. Each addChildItem call takes the name of
 * a method in this class that produces that node's children, with null marking a leaf. The two
 * list builders query planed_work_define by availableflag and give each definition node the method
 * createPwiNodes, with a parameter object holding only its pwdid. createPwiNodes then lists that
 * definition's instances. Each node link uses a method= value that matches a handler name in
 * PWEControler.
 */
package com.solvovex.framework.pwe.monitor;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class PweTree extends STreeBuilderSupport {
    public void init(DataObject para) throws Exception {
        // Root nodes use an empty parent id and get no extra parameters beyond the incoming para.
        addChildItem("", "enableWorkList", "启用的任务列表", "pwe.do?method=fwPageEnableWorkListJsp", "createEnableWorkListNodes", para).setIconId("pwe_qyworklist");
        addChildItem("", "disableWorkList", "停用的任务列表", "pwe.do?method=fwPageDisableWorkListJsp", "createDisableWorkListNodes", para).setIconId("pwe_tyworklist");
    }

    /********************************
    * 生成“启用的任务列表”节点的树节点；
    * @param pBiz
    * @param para
    * @throws AppException
    */
    public void createEnableWorkListNodes(String pBiz, DataObject para) throws AppException {
        Sql sql = new Sql();
        // availableflag '1' selects enabled definitions, limited to rows whose appinstanceid
        // equals BusinessNames.APPID.
        sql.setSql(" select pwdid, pwdname, pausebegintime, pauseendtime from pwe.planed_work_define where appinstanceid = ? and availableflag = '1' ");
        sql.setString(1, BusinessNames.APPID);
        DataStore enableWorkds = sql.executeQuery();
        if (enableWorkds.rowCount() != 0) {
            for (int i = 0; i < enableWorkds.rowCount(); i++) {
                String pwdid = enableWorkds.getString(i, "pwdid");
                String pwdname = enableWorkds.getString(i, "pwdname");
                DataObject para1 = new DataObject();
                // createPwiNodes reads only pwdid from this object, so nothing else needs to be
                // passed down.
                para1.put("pwdid", pwdid);
                // The definition id doubles as the node id, and the link carries both pwdid and
                // pwdname to the enabled-work control page.
                addChildItem("", pwdid, pwdname, "pwe.do?method=fwPageEnableWorkJsp&pwdid=" + pwdid + "&pwdname=" + pwdname, "createPwiNodes", para1)
                        .setIconId("pwe_qypwd");
            }
        }
    }

    /********************************
    * 生成“停用的任务列表”节点的树节点；
    * @param pBiz
    * @param para
    * @throws AppException
    */
    public void createDisableWorkListNodes(String pBiz, DataObject para) throws AppException {
        Sql sql = new Sql();
        // Identical to the enabled query except availableflag '0'.
        sql.setSql(" select pwdid, pwdname, pausebegintime, pauseendtime from pwe.planed_work_define where appinstanceid = ? and availableflag = '0' ");
        sql.setString(1, BusinessNames.APPID);
        DataStore enableWorkds = sql.executeQuery();
        if (enableWorkds.rowCount() != 0) {
            for (int i = 0; i < enableWorkds.rowCount(); i++) {
                String pwdid = enableWorkds.getString(i, "pwdid");
                String pwdname = enableWorkds.getString(i, "pwdname");
                DataObject para1 = new DataObject();
                para1.put("pwdid", pwdid);
                // Disabled definitions link to fwPageDisableWorkJsp and get a different icon, but
                // expand with the same createPwiNodes.
                addChildItem("", pwdid, pwdname, "pwe.do?method=fwPageDisableWorkJsp&pwdid=" + pwdid + "&pwdname=" + pwdname, "createPwiNodes", para1)
                        .setIconId("pwe_typwd");
            }
        }
    }

    /********************************
    * 生成任务定义下的任务实例节点；
    * @param pBiz
    * @param para 须含pwdid，任务定义ID
    * @throws AppException
    */
    public void createPwiNodes(String pBiz, DataObject para) throws AppException {
        String pwdid = para.getString("pwdid");
        Sql sql = new Sql();
        // The join brings in the parent definition's availableflag, so an instance's icon follows
        // its definition's state rather than any flag of its own.
        sql.setSql(" select a.pwiid, a.pwiname, b.availableflag from pwe.planed_work_instance a,pwe.planed_work_define b  where a.pwdid = b.pwdid and a.pwdid = ? ");
        sql.setString(1, pwdid);
        DataStore pwids = sql.executeQuery();
        if (pwids.rowCount() != 0) {
            for (int i = 0; i < pwids.rowCount(); i++) {

                String pwiid = pwids.getString(i, "pwiid");
                String pwiname = pwids.getString(i, "pwiname");
                String availableflag = pwids.getString(i, "availableflag");
                // Only '1' and '0' add a node, so an instance whose definition has any other flag
                // value gets no node; both cases open the same detail page as leaves.
                if (availableflag.equals("1")) {
                    addChildItem("", pwiid, pwiname, "pwe.do?method=fwPagePwixx&pwiid=" + pwiid + "&pwiname=" + pwiname, null, null).setIconId("pwe_qypwi");
                }
                if (availableflag.equals("0")) {
                    addChildItem("", pwiid, pwiname, "pwe.do?method=fwPagePwixx&pwiid=" + pwiid + "&pwiname=" + pwiname, null, null).setIconId("pwe_typwi");
                }

            }
        }
    }
}
