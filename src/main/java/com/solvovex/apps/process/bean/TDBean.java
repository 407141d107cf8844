/*
 * Loads one task definition by tpid from the task point, duty-position task and process definition
 * tables, then fills the fields from that row. Around that row it also loads the page definition
 * fallback, the duty-position control code, the task's buttons sorted into PC and mobile lists,
 * the fjsx settings and, when a watchdog is fully configured, its path values. All loading happens
 * in the private constructor, reached through createTDBean, which goes through BeanCacheUtil, or
 * through createNewTDBean, which always queries. A single Sql object is reused for every query,
 * each setSql replacing the previous statement before its parameters are bound. After construction
 * only getters exist, and they return the bean's own list and map instances.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *      任务定义信息bean，其中封装了任务定义的所有信息，并且应保证其中的字段值不能被修改。
 *
 */
public class TDBean {

    private String tpid;                // Oracle中任务定义表/结点表的主键
    private String taskOperation;       // 页面对应的操作
    private String tdlabel;             // 任务定义名称
    private String appid;               // 服务id
    private String windowTitle;         // 服务UTP
    private String adid;                // 任务定义对于的页面定义id
    private String isTodoDrive;						// 节点是否是Activiti节点或系统驱动的任务
    private String atoFullName;         // ATO实现类
    private String tdid;                // 任务定义id
    private String tpWatchdogClass;     // 实现任务看门狗功能的类
    private String tpWatchdogMethod;    // 实现任务看门狗功能的方法
    private String tpWatchdogAppid;     // 实现任务看门狗功能的服务id
    private boolean isHaveWatchdog;     // 是否有任务看门狗功能
    private boolean zcyztdlc;           // 能否转出已挂起任务
    private boolean autodpclaim;        // 是否自动签收
    private String tasktype;            // 任务类型
    private String exclusivedp;         // 签收/接收到Mailbox的个人任务可否进行排它性校验
    private String dptdid;              // 任务定义对应的岗位任务id
    private String dptdlabel;           // 岗位任务标题
    private String todoabstractmodel;   // 待办摘要生成模型的url或者类名
    private boolean isDPExclusived;     // 是否是岗位排他性任务
    private String pdid;
    /**
     * True unless the close_btn_visible column is "0"; a null column reads as "1" through the SQL
     * default.
     */
    private boolean close_btn_visible;
    /**
     * Window width from the query, 1024 when the column is null; utp_height below falls back to
     * 600 the same way.
     */
    private int utp_width;
    private int utp_height;
    /**
     * When non-empty, every button is also sorted into the three mobile lists; when empty those
     * lists stay empty.
     */
    private String mutc_url;
    /**
     * Control code of the duty-position task; a null or "-" value is stored as an empty string.
     */
    private String dp_tocdmbh;

    private List<DataObject> pButtons; // PC端可见按钮
    /**
     * Only visible PC buttons with a non-empty iconid go here, while visible buttons without an
     * icon go to pButtons.
     */
    private List<DataObject> pButtonsPic; // PC端可见按钮
    private List<DataObject> pHiddenButtons; // PC端隐藏按钮
    /**
     * Mobile counterparts of the PC lists, filled only when mutc_url is non-empty; the picture
     * list takes buttons with either iconid or m_iconid set.
     */
    private List<DataObject> mButtons;
    private List<DataObject> mButtonsPic;
    private List<DataObject> mHiddenButtons;
    private Map<String, DataObject> btnWithJSMap; // 有自定义页面调整Js的按钮Map，key=按钮name，value=desktopadjustjsp+desktopadjustjs

    private List<String> flowpathList;  // 出口线按钮集合

    private Map<String, String> fjsxMap; // key=fjsx的name, value=有无约束值

    /**
     * Stays null unless isHaveWatchdog is true.
     */
    private List<String> tpWatchdogPathkey;     // 实现任务看门狗功能的类路径参数

    /**
     * 通过BeanCacheUtil获取任务定义信息bean。
     *
     * @param tpid 任务定义id
     *
     * @throws AppException 构造出错时抛出。
     */
    public static final TDBean createTDBean(String tpid) throws AppException {
        // Returns what BeanCacheUtil yields for tpid; call createNewTDBean when values must come
        // straight from the database.
        return BeanCacheUtil.getTDBean(tpid);
    }

    /**
     * 此方法每次都会查询数据库而不是从缓存中获取。
     * @param tpid 任务定义id
     * @return 新构造的任务定义信息bean
     * @throws AppException 构造出错时抛出。
     */
    public static TDBean createNewTDBean(String tpid) throws AppException{
        return new TDBean(tpid);
    }

    /**
     * Throws when the database type is neither 0 nor 1, when the main join returns zero or several
     * rows, or when no duty-position row exists; every other lookup tolerates an empty result.
     */
    private TDBean(String tpid) throws AppException {
        this.tpid = tpid;
        Sql sql = new Sql();
        // Type 0 uses nvl and type 1 uses COALESCE; the selected columns, defaults and joins are
        // otherwise the same, so both branches yield identical column names.
        if (DatabaseSessionUtil.getDBType() == 0) {
            sql.setSql("select tp.tdlabel, tp.task_operation, tp.task_appid, tp.utptitle, tp.adid, " +
                    "        tp.is_todo_drive, tp.atofullname, tp.tpwatchdogclass, tp.tpwatchdogmethod, tp.tpwatchdogappid, " +
                    "        tp.zcyqclr, tp.autodpclaim, tp.exclusivedp, tp.dptdid, tp.task_type,dpt.dptdlabel, tp.todoabstractmodel, " +
                    "        tp.DPEXCLUSIVEDFLAG, tp.pdid, tp.tdid, nvl(tp.close_btn_visible,'1') close_btn_visible, mutc_url," +
                    "        nvl(tp.utp_width, 1024) utp_width, nvl(tp.utp_height, 600) utp_height  " +
                    "from bpzone.task_point tp,bpzone.dutyposition_task dpt,bpzone.process_define_in_activiti pdia "+
                    "where tp.tpid=? and dpt.dptdid = tp.dptdid and pdia.pdaid = tp.pdaid and pdia.pdid = dpt.pdid ");
        } else if (DatabaseSessionUtil.getDBType() == 1) {
            sql.setSql("select tp.tdlabel, tp.task_operation, tp.task_appid, tp.utptitle, tp.adid, " +
                "        tp.is_todo_drive, tp.atofullname, tp.tpwatchdogclass, tp.tpwatchdogmethod, tp.tpwatchdogappid, " +
                "        tp.zcyqclr, tp.autodpclaim, tp.exclusivedp, tp.dptdid, tp.task_type,dpt.dptdlabel, tp.todoabstractmodel, " +
                "        tp.DPEXCLUSIVEDFLAG, tp.pdid, tp.tdid, COALESCE(tp.close_btn_visible,'1') close_btn_visible, mutc_url," +
                "        COALESCE(tp.utp_width, 1024) utp_width, COALESCE(tp.utp_height, 600) utp_height " +
                "  from bpzone.task_point tp,bpzone.dutyposition_task dpt,bpzone.process_define_in_activiti pdia "+
                "where tp.tpid=? and dpt.dptdid = tp.dptdid and pdia.pdaid = tp.pdaid and pdia.pdid = dpt.pdid ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sql.setString(1, tpid);
        // The three-table inner join means a task_point row whose dptdid or pdaid has no match
        // returns no row and ends in the "not found" exception below.
        DataStore vdsTask = sql.executeQuery();
        if (vdsTask == null || vdsTask.rowCount() == 0) {
            throw new AppException("获取任务信息时出错：不存在tpid为[" + tpid + "]的任务定义信息。");
        }
        if (vdsTask.rowCount() > 1) {
            throw new AppException("获取任务信息时出错：存在多条tpid为[" + tpid + "]的任务定义信息。");
        }
        this.taskOperation = vdsTask.getString(0, "task_operation");
        this.tdlabel = vdsTask.getString(0, "tdlabel");
        this.appid = vdsTask.getString(0, "task_appid");
        this.windowTitle = vdsTask.getString(0, "utptitle");
        this.adid = vdsTask.getString(0, "adid");
        this.isTodoDrive = vdsTask.getString(0, "is_todo_drive");
        this.atoFullName = vdsTask.getString(0, "atofullname");
        // Any non-empty atofullname replaces task_appid with "SEFSupportApp", so getAppid never
        // returns the stored appid for such tasks.
        if (atoFullName != null && !"".equals(atoFullName)) {
            this.appid = "SEFSupportApp";
        }
        this.tdid = vdsTask.getString(0, "tdid");
        // Falls back to ad_td by tdid; the first row is used when several match, and adid stays as
        // read when none match.
        if(adid == null || adid.equals("")) {
            sql.setSql("select t.adid " +
                    " from bpzone.ad_td t " +
                    " where t.tdid=? ");
            sql.setString(1, tdid);
            DataStore vdsAd = sql.executeQuery();
            if (null != vdsAd && vdsAd.rowCount() > 0) {
                this.adid = vdsAd.getString(0, "adid");
            }
        }
        this.tpWatchdogClass = vdsTask.getString(0, "tpwatchdogclass");
        this.tpWatchdogMethod = vdsTask.getString(0, "tpwatchdogmethod");
        this.tpWatchdogAppid = vdsTask.getString(0, "tpWatchdogAppid");
        // All three values must be non-empty; for example, class and method set but appid empty
        // gives false, and the path-key lookup is then skipped.
        if (tpWatchdogClass != null && !"".equals(tpWatchdogClass) && tpWatchdogMethod != null
                && !"".equals(tpWatchdogMethod) && tpWatchdogAppid != null && !"".equals(tpWatchdogAppid)) {
            this.isHaveWatchdog = true;
        } else {
            this.isHaveWatchdog = false;
        }
        String zcyqclrStr = vdsTask.getString(0, "zcyqclr");
        // Only the exact string "1" gives true; "0", null or any other value gives false, and
        // autodpclaim and isDPExclusived below follow the same rule.
        if (null != zcyqclrStr && "1".equals(zcyqclrStr)) {
            this.zcyztdlc = true;
        } else {
            this.zcyztdlc = false;
        }
        String autoclaimStr = vdsTask.getString(0, "autodpclaim");
        if (null != autoclaimStr && "1".equals(autoclaimStr)) {
            this.autodpclaim = true;
        } else {
            this.autodpclaim = false;
        }
        this.tasktype = vdsTask.getString(0, "task_type");
        this.exclusivedp = vdsTask.getString(0, "exclusivedp");
        this.dptdid = vdsTask.getString(0, "dptdid");
        this.dptdlabel = vdsTask.getString(0, "dptdlabel");
        this.todoabstractmodel = vdsTask.getString(0, "todoabstractmodel");
        String dpExclusivedFlag = vdsTask.getString(0, "dpExclusivedFlag");
        if ("1".equals(dpExclusivedFlag)) {
            this.isDPExclusived = true;
        } else {
            this.isDPExclusived = false;
        }
        this.pdid=vdsTask.getString(0, "pdid");

        String close_btn_visible =vdsTask.getString(0, "close_btn_visible");
        // The reverse rule: only "0" hides the close button, and any other value, including
        // unexpected ones, shows it.
        if ("0".equals(close_btn_visible)) {
            this.close_btn_visible=false;
        }else{
            this.close_btn_visible=true;
        }
        // The SQL defaults keep these columns from being null, so a missing width or height reads
        // as 1024 or 600.
        utp_width=vdsTask.getInt(0, "utp_width");
        utp_height=vdsTask.getInt(0, "utp_height");
        mutc_url=vdsTask.getString(0, "mutc_url");

        //查找岗位任务所属的控制码id
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.tocdmbh   ");
		sqlBF.append("from bpzone.dutyposition_task t  ");
		sqlBF.append("where t.pdid=?  ");
		sqlBF.append("      and t.dptdid=? ");
		// Matches on both pdid and dptdid taken from the main row; a missing row is treated as
		// broken configuration and throws.
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdid);
		sql.setString(2, dptdid);
		DataStore dpds = sql.executeQuery();
		if (dpds == null || dpds.rowCount() == 0) {
			throw new AppException("获取任务信息时出错：任务节点[" + tpid + "]的岗位[" + dptdid + "]不存在岗位定义信息。");
		}
		dp_tocdmbh=dpds.getString(0, "tocdmbh");
		if(dp_tocdmbh==null ||"-".equals(dp_tocdmbh)){
        	dp_tocdmbh="";
        }

		// 获取此任务定义的所有按钮
        Map<String,DataObject> btnWithJSMap= new HashMap<String,DataObject>();
        // Ordered by btn_order, so every list filled below keeps that order.
        sql.setSql("select t.btn_name, t.btn_label, t.bp_method, t.is_tosubmit, t.is_closewindow, t.check_presubmit, t.isvisible, t.iconid," +
                   "t.m_iconid, t.desktopadjustjsp, t.desktopadjustjs, t.m_visible " +
                   " from bpzone.task_btn t " +
                   " where t.tpid=? " +
                   " order by t.btn_order asc ");
        sql.setString(1, tpid);
        DataStore vdsBtn = sql.executeQuery();
        List<DataObject> btnsList = new ArrayList<DataObject>();
        List<DataObject> btnsPicList = new ArrayList<DataObject>();
        List<DataObject> hiddenBtnsList = new ArrayList<DataObject>();
        List<DataObject> mbtnsList = new ArrayList<DataObject>();
        List<DataObject> mbtnsPicList = new ArrayList<DataObject>();
        List<DataObject> mhiddenBtnsList = new ArrayList<DataObject>();
        List<String> flowpathList = new ArrayList<String>();
        if (null != vdsBtn && vdsBtn.rowCount() > 0) {
            for (int i = 0; i < vdsBtn.rowCount(); i++) {
                String name = vdsBtn.getString(i, "btn_name");
                String label = vdsBtn.getString(i, "btn_label");
                String bpmethod = vdsBtn.getString(i, "bp_method");
                // A null method becomes "", so consumers of the button object see a string instead
                // of null.
                if (bpmethod == null) {
                    bpmethod = "";
                }
                String tosubmit = vdsBtn.getString(i, "is_tosubmit");
                // A submitting button is recorded by name in flowpathList and still goes into the
                // display lists like any other.
                if (tosubmit != null && "1".equals(tosubmit)) {
                    flowpathList.add(name);
                }
                String checkPreSubmit = vdsBtn.getString(i, "check_presubmit");
                if (checkPreSubmit == null) {
                    checkPreSubmit = "";
                }
                // Kept exactly as read, so it may be null in the button object.
                String closewindow = vdsBtn.getString(i, "is_closewindow");

                String isvisible = vdsBtn.getString(i, "isvisible");
                // Missing visibility counts as hidden, so a null isvisible sends the button to
                // pHiddenButtons.
                if (isvisible == null || "".equals(isvisible)) {
                    isvisible = "0";
                }
                String m_visible = vdsBtn.getString(i, "m_visible");
                if(m_visible == null || "".equals(m_visible)){
                	m_visible = "0";
                }
                
                String desktopadjustjsp = vdsBtn.getString(i, "desktopadjustjsp");
                String desktopadjustjs = vdsBtn.getString(i, "desktopadjustjs");
                // Recorded only when both the jsp and js values are non-empty; a repeated btn_name
                // replaces the earlier entry.
                if(desktopadjustjsp != null && !"".equals(desktopadjustjsp)
		   	    	&& desktopadjustjs != null && !"".equals(desktopadjustjs)) {
                    DataObject jsObj = new DataObject();
                    jsObj.put("desktopadjustjsp", desktopadjustjsp);
                    jsObj.put("desktopadjustjs", desktopadjustjs);
                    btnWithJSMap.put(name, jsObj);
                }

                // 封装按钮定义信息
                DataObject btnObj = new DataObject();
                btnObj.put("name", name);
                btnObj.put("label", label);
                btnObj.put("bpmethod", bpmethod);
                btnObj.put("tosubmit", tosubmit);
                btnObj.put("checkPreSubmit", checkPreSubmit);
                btnObj.put("closewindow", closewindow);
                btnObj.put("isvisible", isvisible);
                btnObj.put("desktopadjustjsp", desktopadjustjsp);
                btnObj.put("desktopadjustjs",desktopadjustjs);
                
                // 按钮图标
        		String iconid = vdsBtn.getString(i, "iconid");
        		String m_iconid = vdsBtn.getString(i, "m_iconid");
        		// 指定utc url时，表示该应用扩展到移动可使用
        		if(mutc_url != null && !"".equals(mutc_url)){
        			if("0".equals(m_visible)){
        				mhiddenBtnsList.add(btnObj);
        			}else{
        				if((iconid !=null && !iconid.equals("")) || (m_iconid !=null && !m_iconid.equals(""))){
        					btnObj.put("iconid", iconid);
			                btnObj.put("m_iconid", m_iconid);
        					mbtnsPicList.add(btnObj);
        				}else{
        					mbtnsList.add(btnObj);
        				}
        			}
	             }
        		// pc按钮 
                if ("0".equals(isvisible)) {
                    hiddenBtnsList.add(btnObj);
                } else {
                	if (iconid !=null && !iconid.equals("")){
			                btnObj.put("iconid", iconid);
			                btnsPicList.add(btnObj);
                	} else {
                		btnsList.add(btnObj);
                	}
                }
            }
        }
        // Assigned even when no button rows exist, so these getters return empty lists instead of
        // null.
        pButtons = btnsList;
        pButtonsPic = btnsPicList;
        pHiddenButtons = hiddenBtnsList;
        mButtons = mbtnsList;
        mButtonsPic = mbtnsPicList;
        mHiddenButtons = mhiddenBtnsList;
        this.btnWithJSMap = btnWithJSMap;
        this.flowpathList = flowpathList;

        // 获取任务的fjsx配置
        sql.setSql("select t.fjsx, t.fjsxz " +
                " from bpzone.task_fjsx t " +
                " where t.tpid=? ");
        sql.setString(1, tpid);
        DataStore fjsxVds = sql.executeQuery();
        // Always created; when two rows share an fjsx name, the later row's value wins.
        fjsxMap = new HashMap<String, String>();
        if (null != fjsxVds && fjsxVds.rowCount() > 0) {
            for (int i = 0; i < fjsxVds.rowCount(); i++) {
                String fjsx = fjsxVds.getString(i, "fjsx");
                String fjsxz = fjsxVds.getString(i, "fjsxz");
                fjsxMap.put(fjsx, fjsxz);
            }
        }

        // 获取任务看门狗的路径id
        if (this.isHaveWatchdog == true) {
            this.tpWatchdogPathkey = new ArrayList<String>();
            StringBuffer sb = new StringBuffer();
            sb.append(" select t.path_value ");
            sb.append(" from bpzone.pathkey t ");
            sb.append(" where t.tpid=? ");
            sql.setSql(sb.toString());
            sql.setString(1, this.tpid);
            DataStore vdsPathkey = sql.executeQuery();
            if (null != vdsPathkey && vdsPathkey.rowCount() > 0) {
                for (int k = 0; k < vdsPathkey.rowCount(); k++) {
                    String pathkey = vdsPathkey.getString(k, "path_value");
                    this.tpWatchdogPathkey.add(pathkey);
                }
            }
        }
    }

    public String getTpid() {
        return tpid;
    }

    public String getTdid() {
        return tdid;
    }

    public String getTdlabel() {
        return tdlabel;
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public String getTaskOperation() {
        return taskOperation;
    }

    public String getAppid() {
        // Returns "SEFSupportApp" whenever an ATO class is configured, and the stored service id
        // otherwise.
        return appid;
    }

    public String getAdid() {
        // May come from ad_td instead of task_point, and may be null when neither table supplies
        // it.
        return adid;
    }

    public String getIsTodoDrive() {
        return isTodoDrive;
    }

    public String getAtoFullName() {
        return atoFullName;
    }

    public List<DataObject> getpButtons() {
        return pButtons;
    }

    public List<DataObject> getpButtonsPic() {
            return pButtonsPic;
    }
    
    public List<DataObject> getpHiddenButtons() {
        return pHiddenButtons;
    }
    
    public List<DataObject> getmButtons() {
		return mButtons;
	}

    public List<DataObject> getmButtonsPic() {
		return mButtonsPic;
	}

	public List<DataObject> getmHiddenButtons() {
		return mHiddenButtons;
	}

	public Map<String, String> getFjsxMap() {
        return fjsxMap;
    }

    public boolean getIsHaveWatchdog() {
        return isHaveWatchdog;
    }

    public String getTpWatchdogClass() {
        return tpWatchdogClass;
    }

    public String getTpWatchdogAppid() {
        return tpWatchdogAppid;
    }

    public String getTpWatchdogMethod() {
        return tpWatchdogMethod;
    }

    public List<String> getTpWatchdogPathkey() {
        // Null when getIsHaveWatchdog is false, and possibly empty when it is true.
        return tpWatchdogPathkey;
    }

    public boolean isZcyztdlc() {
        return zcyztdlc;
    }

    public boolean isAutodpclaim() {
        return autodpclaim;
    }

    public String getExclusivedp() {
        return exclusivedp;
    }

    public String getDptdid() {
        return dptdid;
    }

    public String getDptdlabel() {
        return dptdlabel;
    }

    public String getTasktype() {
        return tasktype;
    }

    public Map<String, DataObject> getBtnWithJSMap() {
        return btnWithJSMap;
    }

    public String getTodoabstractmodel() {
        return todoabstractmodel;
    }

    public boolean isDPExclusived() {
        return isDPExclusived;
    }

    public String getPdid() {
        return pdid;
    }

    public List<String> getFlowpathList() {
        return flowpathList;
    }

    public boolean getCloseBtnVisible(){
        return this.close_btn_visible;
    }

    public int getUTPWidth(){
        return this.utp_width;
    }

    public int getUTPHeight(){
        return this.utp_height;
    }

    public String getMUTCURL() {
        return mutc_url;
    }
    
    // 获取岗位任务控制码
	public String getDPTocdmbh() {
	    // Never null, because null and "-" are both turned into an empty string during
	    // construction.
	    return dp_tocdmbh;
	}
}
