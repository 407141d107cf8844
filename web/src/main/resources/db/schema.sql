-- Schema of the H2 1.4.197 (MODE=Oracle) stand-in for the application's Oracle database.
-- Run by Spring's jdbc:initialize-database (spring/dataSource.xml) each time the context starts;
-- every statement is idempotent (IF NOT EXISTS), so it may run again on the same database.
-- Tables and columns are those the SQL in src/main/java reads and writes. Oracle DATE columns
-- are TIMESTAMP here: H2's DATE drops the time of day.

CREATE SCHEMA IF NOT EXISTS sep;
CREATE SCHEMA IF NOT EXISTS bpzone;
CREATE SCHEMA IF NOT EXISTS pwe;
CREATE SCHEMA IF NOT EXISTS odssu;
CREATE SCHEMA IF NOT EXISTS dwlesb;
CREATE SCHEMA IF NOT EXISTS odsv;
CREATE SCHEMA IF NOT EXISTS activiti;

-- Sequences, read through DBUtil.getSequence ("select <seq>.nextval seqid from dual").
CREATE SEQUENCE IF NOT EXISTS sep.seq_errorlogid;
CREATE SEQUENCE IF NOT EXISTS sep.seq_updatelogid;
CREATE SEQUENCE IF NOT EXISTS sep.seq_updatedetaillogid;
CREATE SEQUENCE IF NOT EXISTS pwe.seq_logid;
CREATE SEQUENCE IF NOT EXISTS bpzone.seq_cx_send_news;
CREATE SEQUENCE IF NOT EXISTS bpzone.btid_seq;
CREATE SEQUENCE IF NOT EXISTS sep.sq_bizlog_id;

-- Oracle functions H2 1.4.197 lacks. The Java source is compiled by H2 when the alias is created
-- (needs a JDK at run time).
-- TO_NUMBER(x) and TO_NUMBER(x, '99'): the format is only ever '99', so it is not read.
CREATE ALIAS IF NOT EXISTS TO_NUMBER AS 'java.math.BigDecimal toNumber(String... a) {
    return a[0] == null || a[0].trim().length() == 0 ? null : new java.math.BigDecimal(a[0].trim());
}';
-- EMPTY_BLOB(): a zero-length BLOB value (SystemSaveThreadBPO).
CREATE ALIAS IF NOT EXISTS EMPTY_BLOB AS 'byte[] emptyBlob() {
    return new byte[0];
}';
-- sep.gettimestamp(start, end): milliseconds from start to end (SystemMonitorBPO).
CREATE ALIAS IF NOT EXISTS sep.gettimestamp AS 'Long getTimestamp(java.sql.Timestamp b, java.sql.Timestamp e) {
    return b == null || e == null ? null : Long.valueOf(e.getTime() - b.getTime());
}';

-- Oracle dictionary views. user_tab_columns lists schema bpzone, whose tables TableBPO reads by
-- bare name; all_tab_columns names the schema in owner (PiVAPBPO).
CREATE VIEW IF NOT EXISTS user_tab_columns AS
    SELECT table_name, column_name, type_name data_type, ordinal_position column_id
      FROM information_schema.columns WHERE table_schema = 'BPZONE';
CREATE VIEW IF NOT EXISTS all_tab_columns AS
    SELECT table_schema owner, table_name, column_name, type_name data_type, ordinal_position column_id
      FROM information_schema.columns;

-- Activiti 5.22's own tables, from the H2 create scripts inside activiti-engine-5.22.0.jar, in
-- schema activiti (the engine runs with tablePrefix "activiti." and tablePrefixIsSchema). They are
-- created only if act_ge_property is missing, so the engine must not create them itself
-- (databaseSchemaUpdate false).
CREATE ALIAS IF NOT EXISTS activiti.create_tables AS 'void createTables(java.sql.Connection c) throws java.sql.SQLException {
    java.sql.Statement s = c.createStatement();
    java.sql.ResultSet r = s.executeQuery("select count(*) from information_schema.tables where table_schema = ''ACTIVITI'' and table_name = ''ACT_GE_PROPERTY''");
    r.next();
    if (r.getInt(1) == 0) {
        s.execute("SET SCHEMA ACTIVITI");
        for (String part : new String[] {"engine", "history", "identity"}) {
            s.execute("RUNSCRIPT FROM ''classpath:org/activiti/db/create/activiti.h2.create." + part + ".sql''");
        }
        s.execute("SET SCHEMA PUBLIC");
    }
    s.close();
}';
CALL activiti.create_tables();

-- bpzone
CREATE TABLE IF NOT EXISTS bpzone.ad_td (
    adid VARCHAR2(4000),
    tdid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.additionalpo (
    pdaid VARCHAR2(4000),
    poid VARCHAR2(4000),
    poid_schema VARCHAR2(4000),
    potypeid VARCHAR2(4000),
    potypelabel VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.aggdefine_btn (
    adid VARCHAR2(4000),
    btnactionmethod VARCHAR2(4000),
    btnid VARCHAR2(4000),
    btnlabel VARCHAR2(4000),
    btnname VARCHAR2(4000),
    btnsn NUMBER,
    iconid VARCHAR2(4000),
    tosubmit VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.aggregation_define (
    adcurl VARCHAR2(4000),
    adid VARCHAR2(4000),
    adlabel VARCHAR2(4000),
    adptitle VARCHAR2(4000),
    afcurl VARCHAR2(4000),
    jjfs VARCHAR2(4000),
    jjms VARCHAR2(4000),
    wsdid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.app_process_deploy_stamp (
    appid VARCHAR2(4000) PRIMARY KEY,
    appprocessdeploystamp NUMBER,
    sefcoreprocessdeploystamp NUMBER
);
CREATE TABLE IF NOT EXISTS bpzone.approvelog (
    isvalid VARCHAR2(4000),
    piid VARCHAR2(4000),
    spjg VARCHAR2(4000),
    spr VARCHAR2(4000),
    spsj TIMESTAMP,
    spyj VARCHAR2(4000),
    tiid VARCHAR2(4000),
    tpid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.btlist (
    bkoappid VARCHAR2(4000),
    bkoclass VARCHAR2(4000),
    bkomethod VARCHAR2(4000),
    btflag VARCHAR2(4000),
    btid NUMBER PRIMARY KEY,
    btlabel VARCHAR2(4000),
    btreporttext VARCHAR2(4000),
    createtime TIMESTAMP,
    eid VARCHAR2(4000),
    endtime TIMESTAMP,
    isterminate VARCHAR2(4000),
    piid VARCHAR2(4000),
    poid VARCHAR2(4000),
    starttime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS bpzone.btlocker (
    btid NUMBER PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS bpzone.callactiviti_task (
    act_id_ VARCHAR2(4000),
    catid VARCHAR2(4000),
    dpmnpng BLOB,
    pdaid VARCHAR2(4000),
    pdid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.cx_send_news_log (
    cancel_flag VARCHAR2(4000),
    cancel_sj VARCHAR2(4000),
    eid VARCHAR2(4000),
    news_body VARCHAR2(4000),
    news_sj VARCHAR2(4000),
    news_type VARCHAR2(4000),
    piid VARCHAR2(4000),
    tid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.dataversion (
    dataversion VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.dpp (
    dppsn VARCHAR2(4000),
    jgtz VARCHAR2(4000),
    pdaid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.dproletype (
    dptdid VARCHAR2(4000),
    pdid VARCHAR2(4000),
    roletypeid VARCHAR2(4000),
    roletypelabel VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.dutyposition_task (
    dptdid VARCHAR2(4000),
    dptdlabel VARCHAR2(4000),
    pdid VARCHAR2(4000),
    status VARCHAR2(4000),
    tocdmbh VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.dutyposition_task_role (
    dptdid VARCHAR2(4000),
    pdid VARCHAR2(4000),
    roleeffectmode VARCHAR2(4000),
    roleid VARCHAR2(4000),
    rolelabel VARCHAR2(4000),
    toccode VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ei_addition (
    ancestoreid VARCHAR2(4000),
    createtime TIMESTAMP,
    eid VARCHAR2(4000),
    receivetask_workflag VARCHAR2(4000),
    receivetask_worktime TIMESTAMP,
    rootpiid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ei_callback (
    desktopadjustjs VARCHAR2(4000),
    desktopadjustjsp VARCHAR2(4000),
    eid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ei_dp_user (
    dptdid VARCHAR2(4000),
    eid VARCHAR2(4000),
    userid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ei_listener_exception (
    eid VARCHAR2(4000),
    exceptionclob CLOB,
    exceptiontext VARCHAR2(4000),
    exceptiontime TIMESTAMP,
    listenername VARCHAR2(4000),
    piid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ei_receivetask_error_log (
    eid VARCHAR2(4000),
    receivetask_error_time TIMESTAMP,
    receivetask_error_txt CLOB
);
CREATE TABLE IF NOT EXISTS bpzone.loadws (
    pdaid VARCHAR2(4000),
    wsdid VARCHAR2(4000),
    wso_appid VARCHAR2(4000),
    wsoname VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.mongodb_config (
    csm VARCHAR2(4000) PRIMARY KEY,
    csz VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.oti_attachment (
    attachment BLOB,
    belong_tpid VARCHAR2(4000),
    filename VARCHAR2(4000),
    fileno VARCHAR2(4000),
    oti_piid VARCHAR2(4000),
    upload_sj VARCHAR2(4000),
    upload_tpid VARCHAR2(4000),
    userid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.oti_d (
    oti_bpmn_deploy_version VARCHAR2(4000),
    oti_pd_create_sj VARCHAR2(4000),
    oti_pd_createuser VARCHAR2(4000),
    oti_pdcomments VARCHAR2(4000),
    oti_pdid VARCHAR2(4000),
    oti_piid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.oti_d_task_users (
    tpid VARCHAR2(4000),
    userid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.oti_d_tp (
    cqsj VARCHAR2(4000),
    gjsj VARCHAR2(4000),
    task_description VARCHAR2(4000),
    tpid VARCHAR2(4000),
    yyzb VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.oti_i_watcher (
    oti_piid VARCHAR2(4000),
    send_msg VARCHAR2(4000),
    userid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pathkey (
    comments VARCHAR2(4000),
    path_value VARCHAR2(4000),
    tpid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pd_customed (
    customed_pdid VARCHAR2(4000),
    dbid VARCHAR2(4000),
    orgname VARCHAR2(4000),
    orgno VARCHAR2(4000),
    standard_pdid VARCHAR2(4000),
    ywjbjg VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pd_customed_pdid (
    dbid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pd_dbid (
    dbid VARCHAR2(4000),
    dbidmc VARCHAR2(4000),
    pdid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pd_timelimit (
    cqsj NUMBER,
    gjsj NUMBER,
    pdid VARCHAR2(4000) PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS bpzone.pi_addition (
    alarmtype VARCHAR2(4000),
    createtime TIMESTAMP,
    pdaid VARCHAR2(4000),
    pdid VARCHAR2(4000),
    piid VARCHAR2(4000),
    pistartappid VARCHAR2(4000),
    poid VARCHAR2(4000),
    standardpdid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pi_dp_list (
    alarmtype VARCHAR2(4000),
    begintime TIMESTAMP,
    did VARCHAR2(4000),
    dptdid VARCHAR2(4000),
    eid VARCHAR2(4000),
    endtime TIMESTAMP,
    first_claim_time TIMESTAMP,
    first_claim_userid VARCHAR2(4000),
    pdid VARCHAR2(4000),
    piid VARCHAR2(4000),
    userid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pi_hi_addition (
    alarmtype VARCHAR2(4000),
    archive_flag VARCHAR2(4000) DEFAULT '0',
    pdaid VARCHAR2(4000),
    pdid VARCHAR2(4000),
    pi_end_biz VARCHAR2(4000),
    pi_end_bljgid VARCHAR2(4000),
    pi_init_biz VARCHAR2(4000),
    pi_init_bljgid VARCHAR2(4000),
    piid VARCHAR2(4000),
    pistartappid VARCHAR2(4000),
    standardpdid VARCHAR2(4000),
    zfbz VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pi_hi_pso (
    piid VARCHAR2(4000),
    psoid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.pi_pso (
    piid VARCHAR2(4000),
    psoid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.process_boundary_vars (
    eid VARCHAR2(4000),
    varname VARCHAR2(4000),
    vartype VARCHAR2(4000),
    varvalue_clob CLOB,
    varvalue_text VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.process_businesstype (
    pdaid VARCHAR2(4000),
    ywlxid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.process_define (
    alldbidflag VARCHAR2(4000),
    classificationbh VARCHAR2(4000),
    mwsdataurl VARCHAR2(4000),
    pdaid VARCHAR2(4000),
    pdalias VARCHAR2(4000),
    pdid VARCHAR2(4000) PRIMARY KEY,
    pdlabel VARCHAR2(4000),
    standard_pdid VARCHAR2(4000),
    standardflag VARCHAR2(4000),
    status VARCHAR2(4000),
    wsdataurl VARCHAR2(4000),
    xtkqlczxms VARCHAR2(4000),
    yhpzkqlcms VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.process_define_in_activiti (
    allowbiz VARCHAR2(4000),
    bpmn_orig BLOB,
    bv VARCHAR2(4000),
    ddlb VARCHAR2(4000),
    deployed_bpmn_activiti_ver VARCHAR2(4000),
    deployedflag VARCHAR2(4000),
    dpmnpng BLOB,
    dpmnxml BLOB,
    filterbiz VARCHAR2(4000),
    firstdptdid VARCHAR2(4000),
    mv VARCHAR2(4000),
    pdaid VARCHAR2(4000) PRIMARY KEY,
    pdalias VARCHAR2(4000),
    pdid VARCHAR2(4000),
    pdlabel VARCHAR2(4000),
    peqlabel VARCHAR2(4000),
    pequrl VARCHAR2(4000),
    poid VARCHAR2(4000),
    potypeid VARCHAR2(4000),
    ptms VARCHAR2(4000),
    publish_time TIMESTAMP,
    qsyth VARCHAR2(4000),
    status VARCHAR2(4000),
    sutieversion VARCHAR2(4000),
    sv VARCHAR2(4000),
    usewso VARCHAR2(4000),
    versiontype VARCHAR2(4000),
    wit VARCHAR2(4000),
    wpt VARCHAR2(4000),
    wsdid VARCHAR2(4000),
    wsdlabel VARCHAR2(4000),
    wso_appid VARCHAR2(4000),
    wso_fullname VARCHAR2(4000),
    ywbljglx VARCHAR2(4000),
    yztdlc VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.process_vapinfor (
    iconid VARCHAR2(4000),
    iconname VARCHAR2(4000),
    pdaid VARCHAR2(4000),
    vapid VARCHAR2(4000),
    vaplabel VARCHAR2(4000),
    vapsn VARCHAR2(4000),
    vaptreeclassname VARCHAR2(4000),
    vaptreeinitmethod VARCHAR2(4000),
    vaptreekey VARCHAR2(4000),
    vaptreepara VARCHAR2(4000),
    vaptype VARCHAR2(4000),
    vapurl VARCHAR2(4000),
    vapwintitle VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.process_var (
    comments VARCHAR2(4000),
    isnotnull VARCHAR2(4000),
    objectkey VARCHAR2(4000),
    pdaid VARCHAR2(4000),
    var_chname VARCHAR2(4000),
    var_name VARCHAR2(4000),
    var_type VARCHAR2(4000),
    wsdidlist VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.syscode (
    code VARCHAR2(4000),
    dbid VARCHAR2(4000),
    name VARCHAR2(4000),
    value VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.syspara (
    config_name VARCHAR2(4000) PRIMARY KEY,
    config_value VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.task_btn (
    bp_method VARCHAR2(4000),
    btn_label VARCHAR2(4000),
    btn_name VARCHAR2(4000),
    btn_order VARCHAR2(4000),
    check_presubmit VARCHAR2(4000),
    desktopadjustjs VARCHAR2(4000),
    desktopadjustjsp VARCHAR2(4000),
    hovericonid VARCHAR2(4000),
    hovericonname VARCHAR2(4000),
    hovericonpath VARCHAR2(4000),
    iconid VARCHAR2(4000),
    iconname VARCHAR2(4000),
    iconpath VARCHAR2(4000),
    is_closewindow VARCHAR2(4000),
    is_tosubmit VARCHAR2(4000),
    isvisible VARCHAR2(4000),
    m_iconid VARCHAR2(4000),
    m_visible VARCHAR2(4000),
    tpid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.task_fjsx (
    fjsx VARCHAR2(4000),
    fjsxz VARCHAR2(4000),
    tpid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.task_point (
    adid VARCHAR2(4000),
    atofullname VARCHAR2(4000),
    autodpclaim VARCHAR2(4000),
    close_btn_visible VARCHAR2(4000),
    dpexclusivedflag VARCHAR2(4000),
    dpmnpng BLOB,
    dptdid VARCHAR2(4000),
    elementid VARCHAR2(4000),
    excceed_end VARCHAR2(4000),
    exclusivedp VARCHAR2(4000),
    is_todo_drive VARCHAR2(4000),
    mutc_url VARCHAR2(4000),
    nodename VARCHAR2(4000),
    pdaid VARCHAR2(4000),
    pdid VARCHAR2(4000),
    task_appid VARCHAR2(4000),
    task_def_key_ VARCHAR2(4000),
    task_operation VARCHAR2(4000),
    task_type VARCHAR2(4000),
    tdid VARCHAR2(4000),
    tdlabel VARCHAR2(4000),
    todoabstractmodel VARCHAR2(4000),
    tpid VARCHAR2(4000) PRIMARY KEY,
    tpwatchdog_priority VARCHAR2(4000),
    tpwatchdogappid VARCHAR2(4000),
    tpwatchdogclass VARCHAR2(4000),
    tpwatchdogmethod VARCHAR2(4000),
    utp_height NUMBER,
    utp_width NUMBER,
    utpclosejs VARCHAR2(4000),
    utpclosejsp VARCHAR2(4000),
    utptitle VARCHAR2(4000),
    watchdog_method VARCHAR2(4000),
    zcyqclr VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ti_addition (
    adid VARCHAR2(4000),
    alarmtype VARCHAR2(4000),
    atoexetime TIMESTAMP,
    atoreport VARCHAR2(4000),
    atoworkflag VARCHAR2(4000),
    createtime TIMESTAMP,
    eid VARCHAR2(4000),
    exclusiveuser VARCHAR2(4000),
    piid VARCHAR2(4000),
    pistartappid VARCHAR2(4000),
    rootpiid VARCHAR2(4000),
    tid VARCHAR2(4000),
    tpid VARCHAR2(4000),
    tpwatchdog_workflag VARCHAR2(4000),
    tpwatchdog_worktime TIMESTAMP,
    utpdistitle VARCHAR2(4000),
    tid_ VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ti_listener_exception (
    eid VARCHAR2(4000),
    exceptionclob CLOB,
    exceptiontext VARCHAR2(4000),
    exceptiontime TIMESTAMP,
    listenername VARCHAR2(4000),
    piid VARCHAR2(4000),
    tid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ti_tpwatchdog_error_log (
    tid VARCHAR2(4000),
    tpwathcdog_error_time TIMESTAMP,
    tpwathcdog_error_txt CLOB
);
CREATE TABLE IF NOT EXISTS bpzone.workday_type (
    commonday TIMESTAMP,
    workdayflag VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.workday_worktime (
    afternoonbegintime TIMESTAMP,
    afternoonendtime TIMESTAMP,
    morningbegintime TIMESTAMP,
    morningendtime TIMESTAMP,
    qsrq TIMESTAMP
);
CREATE TABLE IF NOT EXISTS bpzone.ws_ipay_abandon_order (
    appid VARCHAR2(4000),
    biz VARCHAR2(4000),
    bljgid VARCHAR2(4000),
    customid VARCHAR2(4000),
    customname VARCHAR2(4000),
    customtype VARCHAR2(4000),
    description VARCHAR2(4000),
    dsforderid VARCHAR2(4000),
    jfdzsj VARCHAR2(4000),
    jfje NUMBER,
    jfjzrq VARCHAR2(4000),
    jgid VARCHAR2(4000),
    jym VARCHAR2(4000),
    netbank_opened VARCHAR2(4000),
    orderid VARCHAR2(4000),
    paystate VARCHAR2(4000),
    piid VARCHAR2(4000),
    rebirthpdid VARCHAR2(4000),
    yhid VARCHAR2(4000),
    ywlxid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ws_ipay_order (
    appid VARCHAR2(4000),
    biz VARCHAR2(4000),
    bljgid VARCHAR2(4000),
    customid VARCHAR2(4000),
    customname VARCHAR2(4000),
    customtype VARCHAR2(4000),
    description VARCHAR2(4000),
    dsforderid VARCHAR2(4000),
    jfdzsj VARCHAR2(4000),
    jfje NUMBER,
    jfjzrq VARCHAR2(4000),
    jgid VARCHAR2(4000),
    jym VARCHAR2(4000),
    netbank_opened VARCHAR2(4000),
    orderid VARCHAR2(4000),
    paystate VARCHAR2(4000),
    piid VARCHAR2(4000),
    rebirthpdid VARCHAR2(4000),
    yhid VARCHAR2(4000),
    ywlxid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ws_oti_d (
    oti_bpmn BLOB,
    oti_bpmn_deploy_version VARCHAR2(4000),
    oti_pd_create_sj VARCHAR2(4000),
    oti_pd_createuser VARCHAR2(4000),
    oti_pdalias VARCHAR2(4000),
    oti_pdcomments VARCHAR2(4000),
    oti_pdid VARCHAR2(4000),
    oti_pdlabel VARCHAR2(4000),
    oti_piid VARCHAR2(4000),
    piid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ws_oti_d_task_users (
    oti_tp_elementid VARCHAR2(4000),
    piid VARCHAR2(4000),
    userid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ws_oti_d_tp (
    cqsj VARCHAR2(4000),
    gjts NUMBER,
    isused VARCHAR2(4000),
    oti_tp_elementid VARCHAR2(4000),
    oti_tp_label VARCHAR2(4000),
    piid VARCHAR2(4000),
    task_description VARCHAR2(4000),
    yyzb VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ws_oti_i_ti (
    handle_sj VARCHAR2(4000),
    handler VARCHAR2(4000),
    piid VARCHAR2(4000),
    tid VARCHAR2(4000),
    work_summary VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS bpzone.ws_table (
    is_mastertable VARCHAR2(4000),
    pdaid VARCHAR2(4000),
    table_name VARCHAR2(4000),
    wsdid VARCHAR2(4000),
    wsdlabel VARCHAR2(4000)
);

-- dwlesb
CREATE TABLE IF NOT EXISTS dwlesb.tapregister (
    tappiid VARCHAR2(4000),
    tsid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS dwlesb.tradingcredential (
    tsflag VARCHAR2(4000),
    tsid VARCHAR2(4000)
);

-- odssu
CREATE TABLE IF NOT EXISTS odssu.custome_footstone (
    orgno VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS odssu.sys_para (
    csm VARCHAR2(4000) PRIMARY KEY,
    csz VARCHAR2(4000)
);

-- odsv
CREATE TABLE IF NOT EXISTS odsv.ir_grant_view (
    cidenttno VARCHAR2(4000),
    cidentttype VARCHAR2(4000),
    pidenttno VARCHAR2(4000),
    pidentttype VARCHAR2(4000)
);

-- pwe
CREATE TABLE IF NOT EXISTS pwe.business_exception_log (
    dealtime TIMESTAMP,
    dealuser VARCHAR2(4000),
    exceptioninfo VARCHAR2(4000),
    isdealflag VARCHAR2(4000),
    logid NUMBER,
    logtime TIMESTAMP,
    pwiid VARCHAR2(4000),
    run_log_id NUMBER
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_business_log (
    logid NUMBER,
    loginfo VARCHAR2(4000),
    logtime TIMESTAMP,
    pwiid VARCHAR2(4000),
    run_log_id NUMBER
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_define (
    appinstanceid VARCHAR2(4000),
    availableflag VARCHAR2(4000),
    comments VARCHAR2(4000),
    executeworkclass VARCHAR2(4000),
    pausebegintime TIMESTAMP,
    pauseendtime TIMESTAMP,
    pauseuser VARCHAR2(4000),
    pwdid VARCHAR2(4000) PRIMARY KEY,
    pwdname VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_exception_log (
    dealtime TIMESTAMP,
    dealuser VARCHAR2(4000),
    endtime TIMESTAMP,
    exceptioninfo VARCHAR2(4000),
    isdealflag VARCHAR2(4000),
    pwiid VARCHAR2(4000),
    run_log_id NUMBER,
    segmentnum NUMBER,
    starttime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_instance (
    paras VARCHAR2(4000),
    pwdid VARCHAR2(4000),
    pwiid VARCHAR2(4000) PRIMARY KEY,
    pwiname VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_log (
    dualobjectnum NUMBER,
    endtime TIMESTAMP,
    pwiid VARCHAR2(4000),
    run_log_id NUMBER,
    segmentnum NUMBER,
    serveraddr VARCHAR2(4000),
    serverport NUMBER,
    starttime TIMESTAMP,
    status VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_run_info (
    dualobjectnum NUMBER,
    endtime TIMESTAMP,
    pwiid VARCHAR2(4000),
    run_log_id NUMBER,
    segmentnum NUMBER,
    serveraddr VARCHAR2(4000),
    serverport NUMBER,
    starttime TIMESTAMP,
    status VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS pwe.planed_work_trigger (
    endclock NUMBER,
    endminute NUMBER,
    interval NUMBER,
    pwdid VARCHAR2(4000),
    serial NUMBER,
    startclock NUMBER,
    startminute NUMBER
);

-- sep
CREATE TABLE IF NOT EXISTS sep.app_info (
    appid VARCHAR2(4000),
    appname VARCHAR2(4000),
    apptype VARCHAR2(4000),
    parent VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.biz_log_today (
    appid VARCHAR2(4000),
    bz VARCHAR2(4000),
    czlx VARCHAR2(4000),
    data VARCHAR2(4000),
    hs NUMBER,
    id VARCHAR2(4000),
    ip VARCHAR2(4000),
    jbr VARCHAR2(4000),
    jbsj TIMESTAMP,
    ywdx VARCHAR2(4000),
    ywdxbs VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.dda_info (
    authtext VARCHAR2(4000),
    authtypeid VARCHAR2(4000),
    ddabasestr VARCHAR2(4000),
    dwdigitalauthid VARCHAR2(4000) PRIMARY KEY,
    dwdigitalauthversion VARCHAR2(4000),
    licenseeadditionalinfor VARCHAR2(4000),
    licenseeid VARCHAR2(4000),
    licenseename VARCHAR2(4000),
    licenseetypecode VARCHAR2(4000),
    licenseetypename VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.ddgrid_data (
    ddgriddataname VARCHAR2(4000),
    patentid VARCHAR2(4000),
    ddgriddata BLOB,
    md5 VARCHAR2(4000),
    datarowcount NUMBER
);
CREATE TABLE IF NOT EXISTS sep.ddgrid_data_info (
    ddgriddataname VARCHAR2(4000),
    griddefine VARCHAR2(4000),
    initsql VARCHAR2(4000),
    searchablecolumns VARCHAR2(4000),
    visiablecolumns VARCHAR2(4000),
    widthconfig VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.digitalcertinfo (
    apptypeid VARCHAR2(4000),
    digitalcert BLOB,
    dsid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.duid_info (
    currenthead VARCHAR2(4000),
    duidname VARCHAR2(4000) PRIMARY KEY,
    fixedheadlength NUMBER,
    puredigital VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.dukey_info (
    dukeyid VARCHAR2(4000) PRIMARY KEY,
    filesize VARCHAR2(4000),
    publickey VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.error_log (
    createtime TIMESTAMP,
    errorlogid NUMBER PRIMARY KEY,
    errormsg VARCHAR2(4000),
    errorstack CLOB,
    reqpara CLOB,
    requri VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.exceptioninfo (
    csbh VARCHAR2(4000) PRIMARY KEY,
    csz VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.m_monitor_sql_info (
    sqlbegintime TIMESTAMP,
    sqlendtime TIMESTAMP,
    sqlno NUMBER,
    sqlnrows NUMBER,
    sqlpara VARCHAR2(4000),
    sqlstate VARCHAR2(4000),
    sqlstring BLOB,
    uuid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.m_monitor_thread_info (
    clientip VARCHAR2(4000),
    clientname VARCHAR2(4000),
    endtime TIMESTAMP,
    sqlnumber NUMBER,
    starttime TIMESTAMP,
    threadlabel VARCHAR2(4000),
    threadstate VARCHAR2(4000),
    uuid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.pdid_runnable_in_tz (
    pdid VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.printconfig (
    biosid VARCHAR2(4000),
    dyjxh VARCHAR2(4000),
    dylx VARCHAR2(4000),
    jqid VARCHAR2(4000),
    systemtype VARCHAR2(4000)
);
-- The print centre's templates (SPrinter), read by the application's AppPrintFormatGetter: by name (mbmc) its
-- type (mblx: 01 jasper, 02 txt) and content (mbnr), and its pictures by name (tpmc).
CREATE TABLE IF NOT EXISTS sep.printingtemplate (
    dylx VARCHAR2(4000),
    mblx VARCHAR2(4000),
    mbmc VARCHAR2(4000),
    mbnr BLOB,
    yzmx VARCHAR2(4000),
    yzmy VARCHAR2(4000),
    zlbbh VARCHAR2(4000),
    zx VARCHAR2(4000),
    zy VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.printingtemplate_tp (
    mbmc VARCHAR2(4000),
    tpmc VARCHAR2(4000),
    tpnr BLOB
);
-- The print models' configurations, read by the application's AppPrintCustom (PrintFactory).
CREATE TABLE IF NOT EXISTS sep.printmodel (
    filecontent BLOB,
    filename VARCHAR2(4000),
    filepath VARCHAR2(4000),
    modelname VARCHAR2(4000),
    printstyle VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.sms_model (
    appid VARCHAR2(4000),
    mbbh VARCHAR2(4000),
    mbmc VARCHAR2(4000),
    mbnr VARCHAR2(4000),
    sql BLOB,
    tfbz VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.syscode (
    code VARCHAR2(4000),
    dmbh VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.syspara (
    csbh VARCHAR2(4000) PRIMARY KEY,
    csz VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.updatelog_custom (
    appid VARCHAR2(4000),
    subappid VARCHAR2(4000),
    userid VARCHAR2(4000),
    username VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.updatelog_detail (
    gnwz VARCHAR2(4000),
    logdetaiid VARCHAR2(4000),
    logid NUMBER,
    sjsm VARCHAR2(4000),
    subappid VARCHAR2(4000),
    xqczh VARCHAR2(4000),
    xqms VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.updatelog_natl (
    appid VARCHAR2(4000),
    createtime TIMESTAMP,
    logid NUMBER,
    version VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS sep.updatelog_read (
    logcount NUMBER,
    logid NUMBER,
    readstatus VARCHAR2(4000),
    userid VARCHAR2(4000)
);

-- Views of the workflow data: the act_* tables joined with the *_addition tables.
-- ti_view: active task instances.
CREATE VIEW IF NOT EXISTS bpzone.ti_view AS
    SELECT t.id_ tid, t.execution_id_ eid, t.proc_inst_id_ piid, t.task_def_key_,
           t.name_, t.description_, t.assignee_, t.create_time_ createtime,
           a.tpid, a.rootpiid, a.adid, a.alarmtype, a.pistartappid, a.exclusiveuser,
           a.atoworkflag, a.atoexetime, a.atoreport, a.utpdistitle
      FROM activiti.act_ru_task t JOIN bpzone.ti_addition a ON a.tid = t.id_;
-- pi_view: running process instances (pi_addition rows are deleted when the instance completes).
CREATE VIEW IF NOT EXISTS bpzone.pi_view AS
    SELECT p.piid, p.pdid, p.pdaid, p.standardpdid, p.poid, p.pistartappid, p.alarmtype,
           p.createtime, h.end_time_ endtime
      FROM bpzone.pi_addition p LEFT JOIN activiti.act_hi_procinst h ON h.proc_inst_id_ = p.piid;
-- pi_hi_view: every process instance, running or ended.
CREATE VIEW IF NOT EXISTS bpzone.pi_hi_view AS
    SELECT p.piid, p.pdid, p.pdaid, p.standardpdid, p.pistartappid, p.alarmtype, p.zfbz,
           p.pi_init_biz, p.pi_init_bljgid, p.pi_end_biz, p.pi_end_bljgid, p.archive_flag,
           h.start_time_ createtime, h.end_time_ endtime
      FROM bpzone.pi_hi_addition p JOIN activiti.act_hi_procinst h ON h.proc_inst_id_ = p.piid;
CREATE VIEW IF NOT EXISTS bpzone.pi_view_with_define_info AS
    SELECT p.*, d.pdlabel, d.pdalias
      FROM bpzone.pi_view p JOIN bpzone.process_define_in_activiti d ON d.pdaid = p.pdaid;
CREATE VIEW IF NOT EXISTS bpzone.pi_hi_view_with_define_info AS
    SELECT p.*, d.pdlabel, d.pdalias
      FROM bpzone.pi_hi_view p JOIN bpzone.process_define_in_activiti d ON d.pdaid = p.pdaid;
-- Work lists: a claimed task belongs to its assignee; an unclaimed one to each candidate user,
-- named directly or through a candidate group.
CREATE VIEW IF NOT EXISTS bpzone.worklist_assigned_view AS
    SELECT t.tid, t.eid, t.piid, t.tpid, t.adid, t.name_, t.description_, t.createtime task_create_time,
           t.assignee_ assignee_user_id, CAST(NULL AS VARCHAR2(255)) candidate_user_id
      FROM bpzone.ti_view t WHERE t.assignee_ IS NOT NULL;
CREATE VIEW IF NOT EXISTS bpzone.worklist_unassigned_view AS
    SELECT DISTINCT t.tid, t.eid, t.piid, t.tpid, t.adid, t.name_, t.description_, t.createtime task_create_time,
           CAST(NULL AS VARCHAR2(255)) assignee_user_id, NVL(i.user_id_, m.user_id_) candidate_user_id
      FROM bpzone.ti_view t
      JOIN activiti.act_ru_identitylink i ON i.task_id_ = t.tid AND i.type_ = 'candidate'
      LEFT JOIN activiti.act_id_membership m ON m.group_id_ = i.group_id_
     WHERE t.assignee_ IS NULL AND NVL(i.user_id_, m.user_id_) IS NOT NULL;
CREATE VIEW IF NOT EXISTS bpzone.worklist_view AS
    SELECT * FROM bpzone.worklist_assigned_view
    UNION ALL
    SELECT * FROM bpzone.worklist_unassigned_view;
-- OTI: each defined OTI process with its label and, once started, its instance's times as text
-- ('yyyy-MM-dd hh24:mi', like oti_pd_create_sj), which OTIBPO compares with date strings.
CREATE VIEW IF NOT EXISTS bpzone.oti_d_view AS
    SELECT o.oti_pdid, o.oti_pdcomments, o.oti_pd_createuser, o.oti_pd_create_sj, o.oti_piid,
           o.oti_bpmn_deploy_version,
           (SELECT MAX(d.pdlabel) FROM bpzone.process_define_in_activiti d WHERE d.pdid = o.oti_pdid) oti_pdlabel,
           (SELECT MAX(d.pdalias) FROM bpzone.process_define_in_activiti d WHERE d.pdid = o.oti_pdid) oti_pdalias,
           TO_CHAR(h.start_time_, 'yyyy-MM-dd hh24:mi') oti_pi_create_sj,
           TO_CHAR(h.end_time_, 'yyyy-MM-dd hh24:mi') oti_pi_end_sj
      FROM bpzone.oti_d o LEFT JOIN activiti.act_hi_procinst h ON h.proc_inst_id_ = o.oti_piid;
CREATE VIEW IF NOT EXISTS bpzone.oti_i_watcher_view AS
    SELECT w.userid, w.send_msg, v.*
      FROM bpzone.oti_i_watcher w JOIN bpzone.oti_d_view v ON v.oti_piid = w.oti_piid;
