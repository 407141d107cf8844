/*
 * Finds parent organisations in odsv.ir_grant_view and stores them in a static map, so later calls
 * for an organisation already found are answered without a query. getParentOrg goes through a
 * lazily created single instance, and ORGROOT returns null without a query. Empty input, an
 * unknown organisation or one without a parent raises AppException. These failures are not cached,
 * so the next call queries again.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.util.HashMap;
import java.util.Map;

/**
 * 机构族谱
 */
public class OrgClan {
    public final static String DEFAULT_ROOTORG = "ORGROOT";
    private static OrgClan orgClan = null;
    private static Map<String, String> orgClanMap = null;

    private static OrgClan getOrgClan() {
        if (orgClan == null)
            orgClan = new OrgClan();
        return orgClan;
    }

    public static String getParentOrg(String corg) throws AppException {
        return getOrgClan().getParentOrgInternal(corg);
    }

    //获得corg的父机构，根机构返回null，查询结果缓存
    private String getParentOrgInternal(String corg) throws AppException {
        if (corg == null || "".equals(corg))
            throw new AppException("机构族谱查询父机构时出错：入参为空。");

        String porg;
        if (DEFAULT_ROOTORG.equals(corg)) {
            porg = null;
        } else {
            // On the first call the new map is empty, so the cache check is skipped and the lookup
            // goes straight to the query.
            if (orgClanMap == null) {
                orgClanMap = new HashMap<String, String>();
            } else {
                if (orgClanMap.containsKey(corg)) {
                    porg = orgClanMap.get(corg);
                    return porg;
                }
            }
            StringBuffer sb = new StringBuffer();
            Sql sql = new Sql();
            sb.append(" select t.pidenttno ");
            sb.append(" from odsv.ir_grant_view t ");
            // Both sides of the relation must have type '1'.
            sb.append(" where t.pidentttype='1' ");
            sb.append("       and t.cidentttype='1' ");
            sb.append("       and t.cidenttno=? ");

            sql.setSql(sb.toString());
            sql.setString(1, corg);
            DataStore vdsPorg = sql.executeQuery();
            if (vdsPorg == null || vdsPorg.rowCount() == 0)
                throw new AppException("机构族谱查询父机构时出错：不存在机构[" + corg + "]。");
            // When several rows match, the first row's parent is used.
            porg = vdsPorg.getString(0, "pidenttno");
            if (porg == null || "".equals(porg))
                throw new AppException("机构族谱查询父机构时出错：机构[" + corg + "]未配置父机构。");
            // Only successful lookups are cached.
            orgClanMap.put(corg, porg);
        }
        return porg;
    }


}
