/*
 * Reads and saves the settings of one process definition, keyed by the `pdid` request value, for a
 * group of debug pages. Each method builds SQL in a `StringBuffer`, then runs it through the
 * inherited `sql` object. That object is reused, so the SQL text must be set before its parameters
 * and executed before the next statement replaces it. Read methods collect their result sets into
 * a new `DataObject` under fixed keys the pages read. `savePdTimeLimit` checks `gjsj` and `cqsj`
 * before it updates or inserts the one `pd_timelimit` row for the `pdid`.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

public class PdVAPBPO extends BPO
{

    /**
     * Loads the header row and the published version list for a `pdid`; throws `AppException` when
     * no `process_define` row exists.
     */
    public final DataObject fwPageProVerInfo(DataObject para) throws Exception
    {
        StringBuffer str = new StringBuffer();
        String pdid = para.getString("pdid");

        str.setLength(0);
        // Database type 0 uses Oracle syntax (`nvl`, `decode`, `(+)` outer join) and type 1 uses
        // `COALESCE`, `CASE` and `LEFT JOIN`; any other type is rejected. Both forms keep the
        // definition row even without a `pd_timelimit` row, with `gjsj`/`cqsj` defaulting to 0.
        if (DatabaseSessionUtil.getDBType() == 0)
        {
            str.append(" select pd.pdid,pd.pdlabel,nvl(pt.gjsj,'0') gjsj,nvl(pt.cqsj,'0') cqsj ,decode(pd.standardflag,'0','普适','1','专用','2','客户化') standardflag,pd.standard_pdid ,pd.wsdataurl,pd.status ");
            str.append("   from bpzone.pd_timelimit pt,bpzone.process_define pd              ");
            str.append("  where  pd.pdid = ?    and     pd.pdid = pt.pdid(+)       ");
        } else if (DatabaseSessionUtil.getDBType() == 1)
        {
            str.append("select pd.pdid,pd.pdlabel, pd.standard_pdid ,pd.wsdataurl,pd.status, ");
            str.append("       COALESCE(pt.gjsj, 0) as  gjsj , ");
            str.append("       COALESCE(pt.cqsj, 0) as cqsj  , ");
            str.append("       (case  when pd.standardflag='0' then '普适' when pd.standardflag='1' then '专用' when pd.standardflag='2' then '客户化' end ) as standardflag  ");
            str.append("from bpzone.process_define pd left join bpzone.pd_timelimit pt  ");
            str.append("     on pd.pdid = pt.pdid              ");
            str.append("where  pd.pdid = ? ");
        } else
        {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                    + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore topform = sql.executeQuery();
        if (topform == null || topform.rowCount() == 0)
        {
            throw new AppException("不存在流程定义[" + pdid + "]的信息。");
        }
        // Only row 0 is read; `pdid` is the filter, so at most one definition row is expected.
        String wsdataurl = topform.getString(0, "wsdataurl");

        str.setLength(0);
        str.append(" select bp.pdaid,bp.publish_time, bp.bv , bp.mv, bp.sv ");
        str.append("   from bpzone.process_define_in_activiti bp  ");
        str.append("  where pdid = ?       order by bp.publish_time desc ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore vds = sql.executeQuery();

        // The list is sorted newest first here as well as by the SQL `order by`, so the order does
        // not depend on the database.
        vds = vds.sortdesc("publish_time");
        for (int i = 0; i < vds.rowCount(); i++)
        {
            String bv = vds.getString(i, "bv");
            String mv = vds.getString(i, "mv");
            String sv = vds.getString(i, "sv");
            // Builds a dotted version, e.g. bv=2, mv=1, sv=3 gives "2.1.3"; a null part becomes
            // the text "null" through string concatenation.
            String version = bv + "." + mv + "." + sv;
            vds.put(i, "version", version);
            // Every row gets the same "√" value in the `active` column.
            vds.put(i, "active", "√");
        }

        DataObject vdo = new DataObject();

        vdo.put("wsdataurl", wsdataurl);
        vdo.put("topform", topform);
        vdo.put("vds", vds);

        return vdo;
    }

    /**
     * Checks the two day counts, then updates the existing `pd_timelimit` row or inserts one. For
     * example, gjsj=5, cqsj=3 fails the `gjsj > cqsj` check, and gjsj=0, cqsj=0 passes and is
     * stored.
     */
    public final void savePdTimeLimit(DataObject para) throws Exception
    {
        String pdid = para.getString("pdid");
        int gjsj = para.getInt("gjsj");
        int cqsj = para.getInt("cqsj");
        // Equal values are rejected here, except when both are zero (no limit).
        if (gjsj == cqsj && gjsj != 0)
        {
            throw new BusinessException("告警时间不能与超期时间相同");
        }

        // Both counts are limited to 999; each bound is checked separately so the message names
        // the value that failed.
        if (gjsj > 999)
        {
            throw new BusinessException("告警时间不能大于999天");
        }

        if (cqsj > 999)
        {
            throw new BusinessException("超期时间不能大于999天");
        }

        if(gjsj > cqsj)
		{
        	throw new BusinessException("告警时间不能大于超期时间");
		}
		else if(gjsj == cqsj && gjsj != 0)
		{
        	throw new BusinessException("告警时间不能等于超期时间");
		}

        StringBuffer str = new StringBuffer();
        str.append(" select 1 ");
        str.append("   from bpzone.pd_timelimit  ");
        str.append("  where pdid = ? ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        // Checking whether a row exists decides between update and insert, so repeated saves keep
        // one row per `pdid`.
        DataStore pdvds = sql.executeQuery();

        if (pdvds.rowCount() > 0)
        {
            str.setLength(0);
            str.append(" update bpzone.pd_timelimit ");
            str.append("  set gjsj=?, cqsj=?  ");
            str.append("  where pdid=?");
            sql.setSql(str.toString());
            // Parameter positions differ between the update (`pdid` last) and the insert (`pdid`
            // first).
            sql.setInt(1, gjsj);
            sql.setInt(2, cqsj);
            sql.setString(3, pdid);
            sql.executeUpdate();
        } else
        {
            str.setLength(0);
            str.append(" insert into bpzone.pd_timelimit (pdid,gjsj,cqsj)");
            str.append("                                values (  ? ,  ? ,? )");
            sql.setSql(str.toString());
            sql.setString(1, pdid);
            sql.setInt(2, gjsj);
            sql.setInt(3, cqsj);
            sql.executeUpdate();
        }

    }

    /**
     * Re-reads the header fields by joining the published rows (`process_define_in_activiti`) to
     * `process_define` on `pdaid`. It does not check for an empty result and can return one row
     * per published row.
     */
    public final DataObject refrehTopForm(DataObject para) throws Exception
    {
        String pdid = para.getString("pdid");
        StringBuffer str = new StringBuffer();
        str.setLength(0);
        if (DatabaseSessionUtil.getDBType() == 0)
        {
            str.append(" select bp.pdid,bp.pdlabel,nvl(pt.gjsj,'0') gjsj,nvl(pt.cqsj,'0') cqsj ,decode(pd.standardflag,'0','普适','1','专用','2','客户化') standardflag,pd.standard_pdid ,pd.wsdataurl");
            str.append("   from bpzone.process_define_in_activiti bp ,bpzone.pd_timelimit pt,bpzone.process_define pd              ");
            str.append("  where  bp.pdid = ?   and bp.pdid = pt.pdid (+) and     pd.pdaid = bp.pdaid                        ");
        } else if (DatabaseSessionUtil.getDBType() == 1)
        {
            str.append(" select bp.pdid,bp.pdlabel,COALESCE(pt.gjsj,'0') gjsj,COALESCE(pt.cqsj,'0') cqsj , ");
            str.append("        (case when pd.standardflag='0' then '普适' when pd.standardflag='1' then '专用' when pd.standardflag='2' then '客户化' end) standardflag,pd.standard_pdid ,pd.wsdataurl ");
            str.append(" from bpzone.process_define_in_activiti bp  left join bpzone.pd_timelimit pt on bp.pdid = pt.pdid , bpzone.process_define pd     ");
            str.append("  where  bp.pdid = ?   and     pd.pdaid = bp.pdaid                        ");
        } else
        {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
                    + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore topform = sql.executeQuery();

        DataObject vdo = new DataObject();
        vdo.put("topform", topform);
        return vdo;
    }

    /**
     * Returns the `pd_dbid` rows for the `pdid` and the `alldbidflag` shown as "×" for '0' and "√"
     * for '1'. Any other flag value gives NULL, because the CASE has no ELSE.
     */
    public final DataObject fwPageDBID(DataObject para) throws Exception
    {
        String pdid = para.getString("pdid");
        StringBuffer str = new StringBuffer();
        str.setLength(0);
        str.append(" select pd.pdid,pd.dbid\t,pd.dbidmc\t\t ");
        str.append("   from bpzone.pd_dbid      pd       ");
        str.append("  where pd.pdid = ?         ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore dbds = sql.executeQuery();

        str.setLength(0);
        str.append(" select (case when p.alldbidflag='0' then '×' when p.alldbidflag='1' then '√' end )\talldbidflag\t ");
        str.append("   from bpzone.process_define p        ");
        str.append("  where p.pdid = ?         ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore flagds = sql.executeQuery();

        DataObject vdo = new DataObject();
        vdo.put("dbds", dbds);
        vdo.put("flagds", flagds);

        return vdo;
    }

    /**
     * Returns the customised copies whose `customed_pdid` is this `pdid`, joined to
     * `pd_customed_pdid` on `dbid`. The second query returns the definition's `standard_pdid`.
     */
    public final DataObject fwPagePDCustom(DataObject para) throws Exception
    {
        String pdid = para.getString("pdid");
        StringBuffer str = new StringBuffer();
        str.setLength(0);
        // `distinct` removes duplicate rows that the `dbid` join produces when several
        // `pd_customed_pdid` rows share a `dbid`; `ywjbjg` '1' is shown as "√".
        str.append(" select distinct pc.orgno,pc.customed_pdid,pc.orgname,pc.dbid,(case when pc.ywjbjg='0' then '' when pc.ywjbjg='1' then '√' end ) ywjbjg");
        str.append("   from bpzone.pd_customed  pc,\t\tbpzone.pd_customed_pdid pcp      ");
        str.append("  where pc.customed_pdid = ?    and   pcp.dbid = pc.dbid               ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore pcds = sql.executeQuery();

        str.setLength(0);
        str.append(" select pd.standard_pdid ");
        str.append("   from bpzone.process_define pd\t\t      ");
        str.append("  where pd.pdid = ?                     ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore spdds = sql.executeQuery();

        DataObject vdo = new DataObject();
        vdo.put("pcds", pcds);
        vdo.put("spdds", spdds);

        return vdo;
    }

    /**
     * Lists the duty-position tasks with their `task_point` flags shown as "×"/"√". It then
     * replaces each `exclusivedp` id with the label of the task it names.
     */
    public DataObject fwPagePostTask(DataObject para) throws Exception
    {
        String pdid = para.getString("pdid");
        StringBuffer str = new StringBuffer();
        str.append(" select distinct dpt.dptdlabel,dpt.dptdid, (case when tp.zcyqclr='0' then '×' when tp.zcyqclr='1' then '√' end ) zcyqclr,(case when tp.autodpclaim='0' then '×' when tp.autodpclaim='1' then '√' end ) autodpclaim,tp.exclusivedp,status");
        str.append("   from bpzone.dutyposition_task dpt,bpzone.task_point tp ");
        str.append(" where dpt.pdid = ? and dpt.dptdid = tp.dptdid");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        DataStore vds = sql.executeQuery();

        for(int i = 0;i<vds.rowCount();i++)
		{
			String exclusivedp = vds.getString(i,"exclusivedp");
			if(exclusivedp != null && !exclusivedp.equals(""))
			{
				// The lookup runs over the same result set; a return of -1 means no row matched,
				// and the raw id is kept. Only the `exclusivedp` column is overwritten, so
				// `dptdid` values used by later lookups are unchanged.
				int temp = vds.find("dptdid == " + exclusivedp);
				String dptdlabel;
				if(temp == -1)
				{
					dptdlabel = exclusivedp;
				}
				else
				{
					dptdlabel = vds.getString(temp,"dptdlabel");
				}
				vds.put(i,"exclusivedp",dptdlabel);
			}
		}

        DataObject vdo = new DataObject();
        vdo.put("vds", vds);
        return vdo;
    }

    /**
     * Returns three result sets for one duty-position task, each filtered by both `pdid` and
     * `dptdid`.
     */
    public DataObject dutypos(DataObject para) throws Exception
    {
        String pdid = para.getString("pdid");
        String dptdid = para.getString("dptdid");
        StringBuffer str = new StringBuffer();
        str.append(" select bd.dptdlabel, bd.dptdid ");
        str.append("   from bpzone.dutyposition_task bd ");
        str.append(" where bd.pdid = ? and bd.dptdid = ?  ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        sql.setString(2, dptdid);
        DataStore vds1= sql.executeQuery();

        DataObject vdo = new DataObject();
        vdo.put("vds1", vds1);

        str.setLength(0);
        str.append(" select dptr.roleid, bs.name ");
        str.append("   from bpzone.dutyposition_task_role dptr, bpzone.syscode bs  ");
        // Roles are joined to `syscode` on `roleeffectmode`, so a role whose mode has no matching
        // `syscode.value` is left out.
        str.append(" where dptr.pdid = ? and dptr.dptdid = ? and dptr.roleeffectmode = bs.value ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        sql.setString(2, dptdid);
        DataStore vds2 = sql.executeQuery();
        vdo.put("vds2", vds2);

        str.setLength(0);
        str.append(" SELECT dr.roletypeid,dr.roletypelabel ");
        str.append("   from bpzone.dproletype dr  ");
        str.append(" where dr.pdid = ? and dr.dptdid = ?  ");
        sql.setSql(str.toString());
        sql.setString(1, pdid);
        sql.setString(2, dptdid);
        DataStore vds3 = sql.executeQuery();
        vdo.put("vds3", vds3);

        return vdo;
    }

}
