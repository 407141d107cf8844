-- Seed rows for the H2 stand-in, run after schema.sql (spring/dataSource.xml). MERGE ... KEY keeps
-- them re-runnable. APPID is SEF (framePlugin.xml).

-- sep.syspara, read by the plug-ins at start:
-- FormalRunDBPlugin: exactly one row, 'true' or 'false'; this is not a production database.
MERGE INTO sep.syspara (csbh, csz) KEY (csbh) VALUES ('FORMAL_RUN_DB', 'false');
-- IBankPlugin: online banking off, no bank grouping, no payment reminder.
MERGE INTO sep.syspara (csbh, csz) KEY (csbh) VALUES ('SFXSQBYH', '0');
MERGE INTO sep.syspara (csbh, csz) KEY (csbh) VALUES ('SEF_FLXSYH', 'false');
MERGE INTO sep.syspara (csbh, csz) KEY (csbh) VALUES ('SEF_FKGLTS', 'false');

-- bpzone.syspara, read by ProcessEngineAPI.createProcessEngine, RunZoneInfo.loadRunZoneInfo
-- (SEWEnginePlugin), ProcessBPO and CalculatePdSleepBPO: the zone type and the zone version the
-- engine accepts.
MERGE INTO bpzone.syspara (config_name, config_value) KEY (config_name) VALUES ('apptype', 'TestZone');
MERGE INTO bpzone.syspara (config_name, config_value) KEY (config_name) VALUES ('version', '1.0.36');

-- Read by RunZoneInfo.loadRunZoneInfo and checkAppProcessDeployStamp: non-zero stamps for APPID SEF.
MERGE INTO bpzone.app_process_deploy_stamp (appid, appprocessdeploystamp, sefcoreprocessdeploystamp) KEY (appid)
    VALUES ('SEF', 1, 1);

-- Read by DuidObject (DuidUtil.generate): id generators for OTI definitions (OTIWSO) and OTI
-- attachments (OTIBPO). Pure digits, head of free length.
MERGE INTO sep.duid_info (duidname, puredigital, fixedheadlength, currenthead) KEY (duidname) VALUES ('oti_seq', '1', 0, '1');
MERGE INTO sep.duid_info (duidname, puredigital, fixedheadlength, currenthead) KEY (duidname) VALUES ('file_seq', '1', 0, '1');

-- Codes: role effect modes (ProcessConstants.ROLEEFFECTMODEARRAY), whose names PdVAPBPO, PdaVAPBPO
-- and TdVAPBPO join in by value (bpzone.syscode.value = dutyposition_task_role.roleeffectmode).
MERGE INTO bpzone.syscode (code, value, name) KEY (code, value) VALUES ('ROLEEFFECTMODE', '@', '单位');
MERGE INTO bpzone.syscode (code, value, name) KEY (code, value) VALUES ('ROLEEFFECTMODE', '#', '部门');
MERGE INTO bpzone.syscode (code, value, name) KEY (code, value) VALUES ('ROLEEFFECTMODE', '&', '岗位');

-- Planned work, read by WorkEngine, DoWork and PWO (PwePlugin): one define, trigger and instance for
-- each PWO class in the tree, for APPID SEF, enabled, due all day (00:00 to 24:00) every 5 minutes.
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('CalculateOTI_TIExceedPWO', 'CalculateOTI_TIExceedPWO', 'com.solvovex.apps.process.OTI.CalculateOTI_TIExceedPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('CalculatePdSleepPWO', 'CalculatePdSleepPWO', 'com.solvovex.apps.process.component.zone.pdspleep.CalculatePdSleepPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('DoBTWithoutPoidPWO', 'DoBTWithoutPoidPWO', 'com.solvovex.apps.process.component.bt.btEngine.DoBTWithoutPoidPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('DoBTWithPoidPWO', 'DoBTWithPoidPWO', 'com.solvovex.apps.process.component.bt.btEngine.DoBTWithPoidPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('DealBTThreadManager', 'DealBTThreadManager', 'com.solvovex.apps.process.component.bt.btEngine.DealBTThreadManager', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('ReDoATWhenUnDoPWO', 'ReDoATWhenUnDoPWO', 'com.solvovex.apps.process.component.at.pwo.ReDoATWhenUnDoPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('ReDoATWhenExceptionPWO', 'ReDoATWhenExceptionPWO', 'com.solvovex.apps.process.component.at.pwo.ReDoATWhenExceptionPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('NormalHTPWatchdogPWO', 'NormalHTPWatchdogPWO', 'com.solvovex.apps.process.component.tpwatchdog.pwo.NormalHTPWatchdogPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('NormalMTPWatchdogPWO', 'NormalMTPWatchdogPWO', 'com.solvovex.apps.process.component.tpwatchdog.pwo.NormalMTPWatchdogPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('NormalLTPWatchdogPWO', 'NormalLTPWatchdogPWO', 'com.solvovex.apps.process.component.tpwatchdog.pwo.NormalLTPWatchdogPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('ErrorHTPWatchdogPWO', 'ErrorHTPWatchdogPWO', 'com.solvovex.apps.process.component.tpwatchdog.pwo.ErrorHTPWatchdogPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('ErrorMTPWatchdogPWO', 'ErrorMTPWatchdogPWO', 'com.solvovex.apps.process.component.tpwatchdog.pwo.ErrorMTPWatchdogPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('ErrorLTPWatchdogPWO', 'ErrorLTPWatchdogPWO', 'com.solvovex.apps.process.component.tpwatchdog.pwo.ErrorLTPWatchdogPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('NormalReceivetaskPWO', 'NormalReceivetaskPWO', 'com.solvovex.apps.process.component.receivetask.pwo.NormalReceivetaskPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_define (pwdid, pwdname, executeworkclass, appinstanceid, availableflag) KEY (pwdid)
    VALUES ('ErrorReceivetaskPWO', 'ErrorReceivetaskPWO', 'com.solvovex.apps.process.component.receivetask.pwo.ErrorReceivetaskPWO', 'SEF', '1');
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('CalculateOTI_TIExceedPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('CalculatePdSleepPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('DoBTWithoutPoidPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('DoBTWithPoidPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('DealBTThreadManager', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('ReDoATWhenUnDoPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('ReDoATWhenExceptionPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('NormalHTPWatchdogPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('NormalMTPWatchdogPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('NormalLTPWatchdogPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('ErrorHTPWatchdogPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('ErrorMTPWatchdogPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('ErrorLTPWatchdogPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('NormalReceivetaskPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_trigger (pwdid, startclock, startminute, endclock, endminute, interval) KEY (pwdid)
    VALUES ('ErrorReceivetaskPWO', 0, 0, 24, 0, 5);
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('CalculateOTI_TIExceedPWO_1', 'CalculateOTI_TIExceedPWO', 'CalculateOTI_TIExceedPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('CalculatePdSleepPWO_1', 'CalculatePdSleepPWO', 'CalculatePdSleepPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('DoBTWithoutPoidPWO_1', 'DoBTWithoutPoidPWO', 'DoBTWithoutPoidPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('DoBTWithPoidPWO_1', 'DoBTWithPoidPWO', 'DoBTWithPoidPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('DealBTThreadManager_1', 'DealBTThreadManager', 'DealBTThreadManager', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('ReDoATWhenUnDoPWO_1', 'ReDoATWhenUnDoPWO', 'ReDoATWhenUnDoPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('ReDoATWhenExceptionPWO_1', 'ReDoATWhenExceptionPWO', 'ReDoATWhenExceptionPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('NormalHTPWatchdogPWO_1', 'NormalHTPWatchdogPWO', 'NormalHTPWatchdogPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('NormalMTPWatchdogPWO_1', 'NormalMTPWatchdogPWO', 'NormalMTPWatchdogPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('NormalLTPWatchdogPWO_1', 'NormalLTPWatchdogPWO', 'NormalLTPWatchdogPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('ErrorHTPWatchdogPWO_1', 'ErrorHTPWatchdogPWO', 'ErrorHTPWatchdogPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('ErrorMTPWatchdogPWO_1', 'ErrorMTPWatchdogPWO', 'ErrorMTPWatchdogPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('ErrorLTPWatchdogPWO_1', 'ErrorLTPWatchdogPWO', 'ErrorLTPWatchdogPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('NormalReceivetaskPWO_1', 'NormalReceivetaskPWO', 'NormalReceivetaskPWO', '');
MERGE INTO pwe.planed_work_instance (pwiid, pwdid, pwiname, paras) KEY (pwiid)
    VALUES ('ErrorReceivetaskPWO_1', 'ErrorReceivetaskPWO', 'ErrorReceivetaskPWO', '');

-- bpzone.mongodb_config, read by MongoDBConfigBean: the process archive, on the MongoDB stand-in that
-- WEB-INF/applicationContext.xml starts (the biz-scene log's connection settings).
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('MONGODB_SERVER_LIST', '127.0.0.1:27017');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('CONNECTION_SPER_HOST', '300');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER', '2');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('MAX_WAIT_TIME', '120000');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('SOCKET_TIME_OUT', '90000');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('CONNECT_TIME_OUT', '5000');
