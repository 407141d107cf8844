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

-- A print model, read by AppPrintCustom (PrintFactory.printPage): "pay", printed by et, its model file printmodel/pay.xls.
MERGE INTO sep.printmodel (modelname, printstyle, filepath, filename, filecontent) KEY (modelname)
    VALUES ('pay', 'et', 'printmodel', 'pay.xls', STRINGTOUTF8('pay list model'));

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

-- Workflow identity, as the organisation's identity sync leaves it (read by OTI_TaskCandidateListener,
-- the worklists and the claim checks): a group is roleid || roleeffectmode || bljgid.
-- U1 holds role R1, U2 role R2, U3 both, all in ORG1 (user ids are upper-case, as OTIUtil and the user search read them).
MERGE INTO activiti.act_id_user (id_, rev_, first_, last_) KEY (id_) VALUES ('U1', 1, 'U1', 'U1');
MERGE INTO activiti.act_id_user (id_, rev_, first_, last_) KEY (id_) VALUES ('U2', 1, 'U2', 'U2');
MERGE INTO activiti.act_id_user (id_, rev_, first_, last_) KEY (id_) VALUES ('U3', 1, 'U3', 'U3');
MERGE INTO activiti.act_id_group (id_, rev_, name_) KEY (id_) VALUES ('R1@ORG1', 1, 'R1 of ORG1');
MERGE INTO activiti.act_id_group (id_, rev_, name_) KEY (id_) VALUES ('R2@ORG1', 1, 'R2 of ORG1');
MERGE INTO activiti.act_id_membership (user_id_, group_id_) KEY (user_id_, group_id_) VALUES ('U1', 'R1@ORG1');
MERGE INTO activiti.act_id_membership (user_id_, group_id_) KEY (user_id_, group_id_) VALUES ('U2', 'R2@ORG1');
MERGE INTO activiti.act_id_membership (user_id_, group_id_) KEY (user_id_, group_id_) VALUES ('U3', 'R1@ORG1');
MERGE INTO activiti.act_id_membership (user_id_, group_id_) KEY (user_id_, group_id_) VALUES ('U3', 'R2@ORG1');

-- Process definitions, as the process designer saves them: process_define (pdid, its active pdaid),
-- process_define_in_activiti (pdaid <pdid>.1, released; bpmn_orig with BPMN DI, each user task's
-- documentation naming its Tdid), one task_point per task (tpid = ut.<pdaid>.<element id>.<Tdid>),
-- its duty position and role (toccode '-': no task object code), and the task's shown buttons (btn_name =
-- the FlowPath value). The publisher (standin.process.PublisherStandIn, started after the engine)
-- deploys each row whose deployedflag is '0'; deployedflag is set here only for a new row, so that a
-- re-run leaves a deployed one alone.

-- demo: T1 (duty position D1, role R1) -> T2 (D2, R2) -> end; T2 recalled goes back to T1.
-- DemoWSO stands in for the business's WSO (recall assertion of T2).
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('demo', 'demo.1', 'demo', 'demo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('demo.1', 'demo', 'demo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="demo" name="demo" isExecutable="true">
    <startEvent id="start"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <userTask id="ut1" name="T1"><documentation>&lt;root&gt;&lt;Tdid&gt;T1&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="ut2"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <userTask id="ut2" name="T2"><documentation>&lt;root&gt;&lt;Tdid&gt;T2&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <sequenceFlow id="f3" sourceRef="ut2" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f4" sourceRef="ut2" targetRef="ut1"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''recalled''}</conditionExpression></sequenceFlow>
    <endEvent id="end"/>
  </process>
  <bpmndi:BPMNDiagram id="d_demo"><bpmndi:BPMNPlane id="p_demo" bpmnElement="demo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="120" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="290" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="460" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="80"/><omgdi:waypoint x="120" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="225" y="80"/><omgdi:waypoint x="290" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="395" y="80"/><omgdi:waypoint x="460" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f4" bpmnElement="f4"><omgdi:waypoint x="342" y="110"/><omgdi:waypoint x="342" y="150"/><omgdi:waypoint x="172" y="150"/><omgdi:waypoint x="172" y="110"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.demo.1.ut1.T1', 'ut.demo.1.ut1.T1', 'demo.1', 'demo', 'T1', 'T1', 'D1', '0', 'T1 ${biz}', 'T1 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.demo.1.ut2.T2', 'ut.demo.1.ut2.T2', 'demo.1', 'demo', 'T2', 'T2', 'D2', '0', 'T2 ${biz}', 'T2 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('demo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('demo', 'D2', 'D2');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('demo', 'D1', 'R1', '@', 'R1', '-');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('demo', 'D2', 'R2', '@', 'R2', '-');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.demo.1.ut1.T1', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.demo.1.ut2.T2', 'btn_goNext', 'next', '1', '1', '1', '1');
-- demo's business object (poid: an instance's biz, by which the yztdlc pages find its instances), its work-sheet
-- template (wit and wpt, which WSPrint.getWIH and getWDH print) and its duty-position diagram (dpmnpng, also each
-- task point's): a placeholder PNG, a blue rectangle.
UPDATE bpzone.process_define_in_activiti SET poid = '${biz}', wit = 'demoWS', wpt = 'demoWS', dpmnpng = X'89504E470D0A1A0A0000000D49484452000000A00000005A01030000000508CF1100000006504C5445FFFFFF1E64F0FF5601BB0000001E4944415478DA636018054300F0FF47011F460547054705470547C1A007001CC8EB3106BB98440000000049454E44AE426082'
    WHERE pdaid = 'demo.1';
UPDATE bpzone.task_point SET dpmnpng = (SELECT dpmnpng FROM bpzone.process_define_in_activiti WHERE pdaid = 'demo.1') WHERE pdaid = 'demo.1';
-- demo's work-sheet template demoWS, read by AppPrintFormatGetter: a jasper template (mblx 01) that SPrinter fills
-- with what demo's WSO hands WSPrint (no business data) and prints as HTML: the sheet's title.
MERGE INTO sep.printingtemplate (mbmc, mblx, mbnr) KEY (mbmc) VALUES ('demoWS', '01', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" name="demoWS" pageWidth="400" pageHeight="60" columnWidth="400" leftMargin="0" rightMargin="0" topMargin="0" bottomMargin="0">
    <title><band height="30"><staticText><reportElement x="0" y="0" width="400" height="30"/><text><![CDATA[demo.1 work sheet]]></text></staticText></band></title>
</jasperReport>'));

-- bpzone.mongodb_config, read by MongoDBConfigBean: the process archive, on the MongoDB stand-in that
-- WEB-INF/applicationContext.xml starts (the biz-scene log's connection settings).
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('MONGODB_SERVER_LIST', '127.0.0.1:27017');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('CONNECTION_SPER_HOST', '300');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER', '2');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('MAX_WAIT_TIME', '120000');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('SOCKET_TIME_OUT', '90000');
MERGE INTO bpzone.mongodb_config (csm, csz) KEY (csm) VALUES ('CONNECT_TIME_OUT', '5000');

-- autodemo: the automatic task AUT (D1, R1; AutoUserTaskATO runs executeclass DemoWSO.autoSTM) -> T2 (D2,
-- R2) -> end.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('autodemo', 'autodemo.1', 'autodemo', 'autodemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('autodemo.1', 'autodemo', 'autodemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="autodemo" name="autodemo" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="AUT"><documentation>&lt;root&gt;&lt;Tdid&gt;AUT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut2" name="T2"><documentation>&lt;root&gt;&lt;Tdid&gt;T2&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="ut2"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f3" sourceRef="ut2" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_autodemo"><bpmndi:BPMNPlane id="p_autodemo" bpmnElement="autodemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="120" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="290" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="460" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="120" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="225" y="80"/><omgdi:waypoint x="290" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="395" y="80"/><omgdi:waypoint x="460" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.autodemo.1.ut1.AUT', 'ut.autodemo.1.ut1.AUT', 'autodemo.1', 'autodemo', 'AUT', 'AUT', 'D1', '0', 'AUT ${biz}', 'AUT ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.autodemo.1.ut1.AUT', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.autodemo.1.ut2.T2', 'ut.autodemo.1.ut2.T2', 'autodemo.1', 'autodemo', 'T2', 'T2', 'D2', '0', 'T2 ${biz}', 'T2 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.autodemo.1.ut2.T2', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.autodemo.1.ut1.AUT', 'executeclass', 'standin.process.DemoWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.autodemo.1.ut1.AUT', 'executemethod', 'autoSTM');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('autodemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('autodemo', 'D1', 'R1', '@', 'R1', '-');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('autodemo', 'D2', 'D2');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('autodemo', 'D2', 'R2', '@', 'R2', '-');

-- wddemo: T1 (D1, R1) with a watchdog (DemoWSO.watchT1, priority h) that names pathkey p1 -> end.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('wddemo', 'wddemo.1', 'wddemo', 'wddemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('wddemo.1', 'wddemo', 'wddemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="wddemo" name="wddemo" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="T1"><documentation>&lt;root&gt;&lt;Tdid&gt;T1&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${pathkey==''p1''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_wddemo"><bpmndi:BPMNPlane id="p_wddemo" bpmnElement="wddemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="120" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="290" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="120" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="225" y="80"/><omgdi:waypoint x="290" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, tpwatchdogclass, tpwatchdogmethod, tpwatchdogappid, tpwatchdog_priority) KEY (tpid)
    VALUES ('ut.wddemo.1.ut1.T1', 'ut.wddemo.1.ut1.T1', 'wddemo.1', 'wddemo', 'T1', 'T1', 'D1', '0', 'T1 ${biz}', 'T1 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment', 'standin.process.DemoWSO', 'watchT1', 'SEF', 'h');
MERGE INTO bpzone.pathkey (tpid, path_value) KEY (tpid, path_value) VALUES ('ut.wddemo.1.ut1.T1', 'p1');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('wddemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('wddemo', 'D1', 'R1', '@', 'R1', '-');

-- pardemo: parallel branches P1 (D1, R1) and P2 (D2, R2) joined before the end; P1 btn_abort goes to the
-- abort event.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('pardemo', 'pardemo.1', 'pardemo', 'pardemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('pardemo.1', 'pardemo', 'pardemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="pardemo" name="pardemo" isExecutable="true">
    <startEvent id="start"/>
    <parallelGateway id="fork"/>
    <userTask id="ut1" name="P1"><documentation>&lt;root&gt;&lt;Tdid&gt;P1&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut2" name="P2"><documentation>&lt;root&gt;&lt;Tdid&gt;P2&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <parallelGateway id="join"/>
    <endEvent id="end"/>
    <intermediateThrowEvent id="abort" name="abort"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="fork"/>
    <sequenceFlow id="f2" sourceRef="fork" targetRef="ut1"/>
    <sequenceFlow id="f3" sourceRef="fork" targetRef="ut2"/>
    <sequenceFlow id="f4" sourceRef="ut1" targetRef="join"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f5" sourceRef="ut2" targetRef="join"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f6" sourceRef="join" targetRef="end"/>
    <sequenceFlow id="f7" sourceRef="ut1" targetRef="abort"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_abort''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_pardemo"><bpmndi:BPMNPlane id="p_pardemo" bpmnElement="pardemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="112" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_fork" bpmnElement="fork"><omgdc:Bounds x="110" y="110" width="40" height="40"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="200" y="40" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="200" y="160" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_join" bpmnElement="join"><omgdc:Bounds x="370" y="110" width="40" height="40"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="460" y="112" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_abort" bpmnElement="abort"><omgdc:Bounds x="380" y="30" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="129"/><omgdi:waypoint x="110" y="130"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="150" y="130"/><omgdi:waypoint x="200" y="70"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="150" y="130"/><omgdi:waypoint x="200" y="190"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f4" bpmnElement="f4"><omgdi:waypoint x="305" y="70"/><omgdi:waypoint x="370" y="130"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f5" bpmnElement="f5"><omgdi:waypoint x="305" y="190"/><omgdi:waypoint x="370" y="130"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f6" bpmnElement="f6"><omgdi:waypoint x="410" y="130"/><omgdi:waypoint x="460" y="129"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f7" bpmnElement="f7"><omgdi:waypoint x="305" y="70"/><omgdi:waypoint x="380" y="47"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.pardemo.1.ut1.P1', 'ut.pardemo.1.ut1.P1', 'pardemo.1', 'pardemo', 'P1', 'P1', 'D1', '0', 'P1 ${biz}', 'P1 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.pardemo.1.ut1.P1', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.pardemo.1.ut1.P1', 'btn_abort', 'abort', '1', '2', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.pardemo.1.ut2.P2', 'ut.pardemo.1.ut2.P2', 'pardemo.1', 'pardemo', 'P2', 'P2', 'D2', '0', 'P2 ${biz}', 'P2 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.pardemo.1.ut2.P2', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('pardemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('pardemo', 'D1', 'R1', '@', 'R1', '-');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('pardemo', 'D2', 'D2');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('pardemo', 'D2', 'R2', '@', 'R2', '-');

-- calleedemo: T1 (D1, R2) -> end; called by calldemo.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('calleedemo', 'calleedemo.1', 'calleedemo', 'calleedemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('calleedemo.1', 'calleedemo', 'calleedemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="calleedemo" name="calleedemo" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="T1"><documentation>&lt;root&gt;&lt;Tdid&gt;T1&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_calleedemo"><bpmndi:BPMNPlane id="p_calleedemo" bpmnElement="calleedemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="120" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="290" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="120" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="225" y="80"/><omgdi:waypoint x="290" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.calleedemo.1.ut1.T1', 'ut.calleedemo.1.ut1.T1', 'calleedemo.1', 'calleedemo', 'T1', 'T1', 'D1', '0', 'T1 ${biz}', 'T1 ${biz}', 'process.do?method=viewTaskComment', 'SEF', '1', '0', 'process.do?method=viewTaskComment');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.calleedemo.1.ut1.T1', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('calleedemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('calleedemo', 'D1', 'R2', '@', 'R2', '-');

-- calldemo: SEED (D1, R1; automatic: DemoWSO.calleeSeedSTM sets _process_calleeseed) -> call activity
-- callActivity1 calling calleedemo -> FRUIT (D1, R1; automatic: AnalysisCATFruitATO takes calleepiid from
-- the callee's fruit) -> end.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('calldemo', 'calldemo.1', 'calldemo', 'calldemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('calldemo.1', 'calldemo', 'calldemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="calldemo" name="calldemo" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="SEED"><documentation>&lt;root&gt;&lt;Tdid&gt;SEED&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <callActivity id="callActivity1" name="callee" calledElement="${_process_calleepdid}"><documentation>&lt;root&gt;&lt;catid&gt;callActivity1&lt;/catid&gt;&lt;calleepdid&gt;calleedemo&lt;/calleepdid&gt;&lt;/root&gt;</documentation></callActivity>
    <userTask id="ut2" name="FRUIT"><documentation>&lt;root&gt;&lt;Tdid&gt;FRUIT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="callActivity1"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f3" sourceRef="callActivity1" targetRef="ut2"/>
    <sequenceFlow id="f4" sourceRef="ut2" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_calldemo"><bpmndi:BPMNPlane id="p_calldemo" bpmnElement="calldemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="100" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_callActivity1" bpmnElement="callActivity1"><omgdc:Bounds x="240" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="380" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="530" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="100" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="205" y="80"/><omgdi:waypoint x="240" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="345" y="80"/><omgdi:waypoint x="380" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f4" bpmnElement="f4"><omgdi:waypoint x="485" y="80"/><omgdi:waypoint x="530" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.calldemo.1.ut1.SEED', 'ut.calldemo.1.ut1.SEED', 'calldemo.1', 'calldemo', 'SEED', 'SEED', 'D1', '0', 'SEED ${biz}', 'SEED ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.calldemo.1.ut1.SEED', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.calldemo.1.ut2.FRUIT', 'ut.calldemo.1.ut2.FRUIT', 'calldemo.1', 'calldemo', 'FRUIT', 'FRUIT', 'D1', '0', 'FRUIT ${biz}', 'FRUIT ${biz}', 'analysiscatfruit.do?method=fwAnalysisCATFruitUTC', 'SEF', '1', '0', 'analysiscatfruit.do?method=fwAnalysisCATFruitUTC', 'com.solvovex.apps.process.component.cat.publicUT.analysisCATFruit.AnalysisCATFruitATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.calldemo.1.ut2.FRUIT', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.calldemo.1.ut1.SEED', 'executeclass', 'standin.process.DemoWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.calldemo.1.ut1.SEED', 'executemethod', 'calleeSeedSTM');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.calldemo.1.ut2.FRUIT', 'varkey_from_catfruit', 'calleepiid');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('calldemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('calldemo', 'D1', 'R1', '@', 'R1', '-');
-- calldemo's call activity, as the publisher registers it: its id in calldemo.1 and the called definition.
MERGE INTO bpzone.callactiviti_task (act_id_, catid, pdaid, pdid) KEY (pdaid, act_id_) VALUES ('callActivity1', 'callActivity1', 'calldemo.1', 'calleedemo');

-- btdemo: the background task process: INITBT (D1, R1; automatic: DoBTWSO.initBTSTM files the task the
-- _process_bt* start variables name in btlist) -> BT (D1, R1; the background task page) -> end.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('btdemo', 'btdemo.1', 'btdemo', 'btdemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('btdemo.1', 'btdemo', 'btdemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="btdemo" name="btdemo" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="INITBT"><documentation>&lt;root&gt;&lt;Tdid&gt;INITBT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut2" name="BT"><documentation>&lt;root&gt;&lt;Tdid&gt;BT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="ut2"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f3" sourceRef="ut2" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_btdemo"><bpmndi:BPMNPlane id="p_btdemo" bpmnElement="btdemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="120" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="290" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="460" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="120" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="225" y="80"/><omgdi:waypoint x="290" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="395" y="80"/><omgdi:waypoint x="460" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.btdemo.1.ut1.INITBT', 'ut.btdemo.1.ut1.INITBT', 'btdemo.1', 'btdemo', 'INITBT', 'INITBT', 'D1', '0', 'INITBT ${biz}', 'INITBT ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.btdemo.1.ut1.INITBT', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.btdemo.1.ut2.BT', 'ut.btdemo.1.ut2.BT', 'btdemo.1', 'btdemo', 'BT', 'BT', 'D1', '0', 'BT ${biz}', 'BT ${biz}', 'dobt.do?method=fwBTControllerUTC', 'SEF', '1', '0', 'dobt.do?method=fwBTControllerUTC');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.btdemo.1.ut2.BT', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.btdemo.1.ut1.INITBT', 'executeclass', 'com.solvovex.apps.process.component.bt.doBTProcess.DoBTWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.btdemo.1.ut1.INITBT', 'executemethod', 'initBTSTM');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('btdemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('btdemo', 'D1', 'R1', '@', 'R1', '-');

-- ipaydemo: SEED (automatic: DemoWSO.ipaySeedSTM through iBankUtil.prepareIPayProcessSeed) -> INITWS
-- (IPayWSO.initWSSTM: the ws_ipay_order row) -> ORDER (IPayWSO.createIBankOrderSTM) -> PAY (D1, R1; the
-- select-bank page) -> end; all D1, R1.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('ipaydemo', 'ipaydemo.1', 'ipaydemo', 'ipaydemo', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('ipaydemo.1', 'ipaydemo', 'ipaydemo', 'standin.process.DemoWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="ipaydemo" name="ipaydemo" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="SEED"><documentation>&lt;root&gt;&lt;Tdid&gt;SEED&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut2" name="INITWS"><documentation>&lt;root&gt;&lt;Tdid&gt;INITWS&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut3" name="ORDER"><documentation>&lt;root&gt;&lt;Tdid&gt;ORDER&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut4" name="PAY"><documentation>&lt;root&gt;&lt;Tdid&gt;PAY&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="ut2"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f3" sourceRef="ut2" targetRef="ut3"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f4" sourceRef="ut3" targetRef="ut4"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f5" sourceRef="ut4" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_ipaydemo"><bpmndi:BPMNPlane id="p_ipaydemo" bpmnElement="ipaydemo">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="100" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="240" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut3" bpmnElement="ut3"><omgdc:Bounds x="380" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut4" bpmnElement="ut4"><omgdc:Bounds x="520" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="670" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="100" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="205" y="80"/><omgdi:waypoint x="240" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="345" y="80"/><omgdi:waypoint x="380" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f4" bpmnElement="f4"><omgdi:waypoint x="485" y="80"/><omgdi:waypoint x="520" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f5" bpmnElement="f5"><omgdi:waypoint x="625" y="80"/><omgdi:waypoint x="670" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.ipaydemo.1.ut1.SEED', 'ut.ipaydemo.1.ut1.SEED', 'ipaydemo.1', 'ipaydemo', 'SEED', 'SEED', 'D1', '0', 'SEED ${biz}', 'SEED ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.ipaydemo.1.ut1.SEED', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.ipaydemo.1.ut2.INITWS', 'ut.ipaydemo.1.ut2.INITWS', 'ipaydemo.1', 'ipaydemo', 'INITWS', 'INITWS', 'D1', '0', 'INITWS ${biz}', 'INITWS ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.ipaydemo.1.ut2.INITWS', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.ipaydemo.1.ut3.ORDER', 'ut.ipaydemo.1.ut3.ORDER', 'ipaydemo.1', 'ipaydemo', 'ORDER', 'ORDER', 'D1', '0', 'ORDER ${biz}', 'ORDER ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.ipaydemo.1.ut3.ORDER', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.ipaydemo.1.ut4.PAY', 'ut.ipaydemo.1.ut4.PAY', 'ipaydemo.1', 'ipaydemo', 'PAY', 'PAY', 'D1', '0', 'PAY ${biz}', 'PAY ${biz}', 'ipay.do?method=fwSelectBankUTC', 'SEF', '1', '0', 'ipay.do?method=fwSelectBankUTC');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.ipaydemo.1.ut4.PAY', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.ipaydemo.1.ut1.SEED', 'executeclass', 'standin.process.DemoWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.ipaydemo.1.ut1.SEED', 'executemethod', 'ipaySeedSTM');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.ipaydemo.1.ut2.INITWS', 'executeclass', 'com.solvovex.apps.process.component.iPay.iPayProcess.IPayWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.ipaydemo.1.ut2.INITWS', 'executemethod', 'initWSSTM');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.ipaydemo.1.ut3.ORDER', 'executeclass', 'com.solvovex.apps.process.component.iPay.iPayProcess.IPayWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.ipaydemo.1.ut3.ORDER', 'executemethod', 'createIBankOrderSTM');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('ipaydemo', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('ipaydemo', 'D1', 'R1', '@', 'R1', '-');

-- assign_oti: the OTI mother process that makes an ad-hoc workflow (start variables oti_pdalias,
-- module_pdid): INITWS (automatic: OTIWSO.initWS) -> EDIT (D1, R1; the user draws it) -> DEPLOY (automatic:
-- OTIWSO.deployOTIToBPZoneSTM) -> NEWPI (automatic: OTIWSO.newOTIProcessSTM starts it) -> WAIT (D1, R1;
-- watchdog OTIWSO.checkotiend names pathkey goNext once it has ended) -> end.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('assign_oti', 'assign_oti.1', 'assign_oti', 'assign_oti', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('assign_oti.1', 'assign_oti', 'assign_oti', 'com.solvovex.apps.process.OTI.OTIWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="assign_oti" name="assign_oti" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="INITWS"><documentation>&lt;root&gt;&lt;Tdid&gt;INITWS&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut2" name="EDIT"><documentation>&lt;root&gt;&lt;Tdid&gt;EDIT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut3" name="DEPLOY"><documentation>&lt;root&gt;&lt;Tdid&gt;DEPLOY&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut4" name="NEWPI"><documentation>&lt;root&gt;&lt;Tdid&gt;NEWPI&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut5" name="WAIT"><documentation>&lt;root&gt;&lt;Tdid&gt;WAIT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="ut2"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f3" sourceRef="ut2" targetRef="ut3"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f4" sourceRef="ut3" targetRef="ut4"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f5" sourceRef="ut4" targetRef="ut5"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f6" sourceRef="ut5" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${pathkey==''goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_assign_oti"><bpmndi:BPMNPlane id="p_assign_oti" bpmnElement="assign_oti">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="100" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="230" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut3" bpmnElement="ut3"><omgdc:Bounds x="360" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut4" bpmnElement="ut4"><omgdc:Bounds x="490" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut5" bpmnElement="ut5"><omgdc:Bounds x="620" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="760" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="100" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="205" y="80"/><omgdi:waypoint x="230" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="335" y="80"/><omgdi:waypoint x="360" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f4" bpmnElement="f4"><omgdi:waypoint x="465" y="80"/><omgdi:waypoint x="490" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f5" bpmnElement="f5"><omgdi:waypoint x="595" y="80"/><omgdi:waypoint x="620" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f6" bpmnElement="f6"><omgdi:waypoint x="725" y="80"/><omgdi:waypoint x="760" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.assign_oti.1.ut1.INITWS', 'ut.assign_oti.1.ut1.INITWS', 'assign_oti.1', 'assign_oti', 'INITWS', 'INITWS', 'D1', '0', 'INITWS ${biz}', 'INITWS ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.assign_oti.1.ut1.INITWS', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.assign_oti.1.ut2.EDIT', 'ut.assign_oti.1.ut2.EDIT', 'assign_oti.1', 'assign_oti', 'EDIT', 'EDIT', 'D1', '0', 'EDIT ${biz}', 'EDIT ${biz}', 'oti.do?method=fwBPMNEdit', 'SEF', '1', '0', 'oti.do?method=fwBPMNEdit');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.assign_oti.1.ut2.EDIT', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.assign_oti.1.ut3.DEPLOY', 'ut.assign_oti.1.ut3.DEPLOY', 'assign_oti.1', 'assign_oti', 'DEPLOY', 'DEPLOY', 'D1', '0', 'DEPLOY ${biz}', 'DEPLOY ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.assign_oti.1.ut3.DEPLOY', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.assign_oti.1.ut4.NEWPI', 'ut.assign_oti.1.ut4.NEWPI', 'assign_oti.1', 'assign_oti', 'NEWPI', 'NEWPI', 'D1', '0', 'NEWPI ${biz}', 'NEWPI ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.assign_oti.1.ut4.NEWPI', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, tpwatchdogclass, tpwatchdogmethod, tpwatchdogappid, tpwatchdog_priority) KEY (tpid)
    VALUES ('ut.assign_oti.1.ut5.WAIT', 'ut.assign_oti.1.ut5.WAIT', 'assign_oti.1', 'assign_oti', 'WAIT', 'WAIT', 'D1', '0', 'WAIT ${biz}', 'WAIT ${biz}', 'oti.do?method=fwdOTITaskList', 'SEF', '1', '0', 'oti.do?method=fwdOTITaskList', 'com.solvovex.apps.process.OTI.OTIWSO', 'checkotiend', 'SEF', 'h');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.assign_oti.1.ut1.INITWS', 'executeclass', 'com.solvovex.apps.process.OTI.OTIWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.assign_oti.1.ut1.INITWS', 'executemethod', 'initWS');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.assign_oti.1.ut3.DEPLOY', 'executeclass', 'com.solvovex.apps.process.OTI.OTIWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.assign_oti.1.ut3.DEPLOY', 'executemethod', 'deployOTIToBPZoneSTM');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.assign_oti.1.ut4.NEWPI', 'executeclass', 'com.solvovex.apps.process.OTI.OTIWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.assign_oti.1.ut4.NEWPI', 'executemethod', 'newOTIProcessSTM');
MERGE INTO bpzone.pathkey (tpid, path_value) KEY (tpid, path_value) VALUES ('ut.assign_oti.1.ut5.WAIT', 'goNext');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('assign_oti', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('assign_oti', 'D1', 'R1', '@', 'R1', '-');
-- The ad-hoc workflows' aggregation (adid 20170522, OTIAggBPO): each WAIT task (ad_td) is one item, shown (J01)
-- on the ad-hoc workflows' page (adcurl, afcurl); its one button submits nothing (tosubmit 0), as WAIT ends by
-- its watchdog.
MERGE INTO bpzone.aggregation_define (adid, adlabel, adptitle, jjfs, jjms, adcurl, afcurl) KEY (adid)
    VALUES ('20170522', 'ad-hoc workflows', 'ad-hoc workflows', 'J01', '${count} ad-hoc workflows', 'oti.do?method=fwdOTIAgg', 'oti.do?method=fwdOTIAgg');
MERGE INTO bpzone.aggdefine_btn (adid, btnid, btnname, btnlabel, btnactionmethod, btnsn, tosubmit) KEY (adid, btnid)
    VALUES ('20170522', 'btn_view', 'btn_view', 'view', '', 1, '0');
MERGE INTO bpzone.ad_td (adid, tdid) KEY (adid, tdid) VALUES ('20170522', 'WAIT');

-- modify_oti: the OTI mother process that changes a started ad-hoc workflow (start variable oti_pdid):
-- INITWS (automatic: OTIWSO.initModifyWS) -> EDIT (D1, R1) -> DEPLOY (automatic:
-- OTIWSO.checkAnddeployOTIToBPZoneSTM) -> end.
MERGE INTO bpzone.process_define (pdid, pdaid, pdlabel, standard_pdid, standardflag) KEY (pdid)
    VALUES ('modify_oti', 'modify_oti.1', 'modify_oti', 'modify_oti', '1');
MERGE INTO bpzone.process_define_in_activiti (pdaid, pdid, pdlabel, wso_fullname, wso_appid, firstdptdid, yztdlc, versiontype, publish_time, bpmn_orig) KEY (pdaid)
    VALUES ('modify_oti.1', 'modify_oti', 'modify_oti', 'com.solvovex.apps.process.OTI.OTIWSO', 'SEF', 'D1', '0', 'released', TIMESTAMP '2024-01-01 00:00:00', STRINGTOUTF8('<?xml version="1.0" encoding="UTF-8"?>
<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:activiti="http://activiti.org/bpmn" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  xmlns:bpmndi="http://www.omg.org/spec/BPMN/20100524/DI" xmlns:omgdc="http://www.omg.org/spec/DD/20100524/DC" xmlns:omgdi="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="http://www.activiti.org/test">
  <process id="modify_oti" name="modify_oti" isExecutable="true">
    <startEvent id="start"/>
    <userTask id="ut1" name="INITWS"><documentation>&lt;root&gt;&lt;Tdid&gt;INITWS&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut2" name="EDIT"><documentation>&lt;root&gt;&lt;Tdid&gt;EDIT&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <userTask id="ut3" name="DEPLOY"><documentation>&lt;root&gt;&lt;Tdid&gt;DEPLOY&lt;/Tdid&gt;&lt;Alias/&gt;&lt;/root&gt;</documentation></userTask>
    <endEvent id="end"/>
    <sequenceFlow id="f1" sourceRef="start" targetRef="ut1"/>
    <sequenceFlow id="f2" sourceRef="ut1" targetRef="ut2"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f3" sourceRef="ut2" targetRef="ut3"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
    <sequenceFlow id="f4" sourceRef="ut3" targetRef="end"><conditionExpression xsi:type="tFormalExpression">${FlowPath==''btn_goNext''}</conditionExpression></sequenceFlow>
  </process>
  <bpmndi:BPMNDiagram id="d_modify_oti"><bpmndi:BPMNPlane id="p_modify_oti" bpmnElement="modify_oti">
    <bpmndi:BPMNShape id="s_start" bpmnElement="start"><omgdc:Bounds x="30" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut1" bpmnElement="ut1"><omgdc:Bounds x="100" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut2" bpmnElement="ut2"><omgdc:Bounds x="230" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_ut3" bpmnElement="ut3"><omgdc:Bounds x="360" y="50" width="105" height="60"/></bpmndi:BPMNShape>
    <bpmndi:BPMNShape id="s_end" bpmnElement="end"><omgdc:Bounds x="500" y="62" width="35" height="35"/></bpmndi:BPMNShape>
    <bpmndi:BPMNEdge id="e_f1" bpmnElement="f1"><omgdi:waypoint x="65" y="79"/><omgdi:waypoint x="100" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f2" bpmnElement="f2"><omgdi:waypoint x="205" y="80"/><omgdi:waypoint x="230" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f3" bpmnElement="f3"><omgdi:waypoint x="335" y="80"/><omgdi:waypoint x="360" y="80"/></bpmndi:BPMNEdge>
    <bpmndi:BPMNEdge id="e_f4" bpmnElement="f4"><omgdi:waypoint x="465" y="80"/><omgdi:waypoint x="500" y="79"/></bpmndi:BPMNEdge>
  </bpmndi:BPMNPlane></bpmndi:BPMNDiagram>
</definitions>'));
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.modify_oti.1.ut1.INITWS', 'ut.modify_oti.1.ut1.INITWS', 'modify_oti.1', 'modify_oti', 'INITWS', 'INITWS', 'D1', '0', 'INITWS ${biz}', 'INITWS ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.modify_oti.1.ut1.INITWS', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url) KEY (tpid)
    VALUES ('ut.modify_oti.1.ut2.EDIT', 'ut.modify_oti.1.ut2.EDIT', 'modify_oti.1', 'modify_oti', 'EDIT', 'EDIT', 'D1', '0', 'EDIT ${biz}', 'EDIT ${biz}', 'oti.do?method=fwBPMNEdit', 'SEF', '1', '0', 'oti.do?method=fwBPMNEdit');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.modify_oti.1.ut2.EDIT', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_point (tpid, task_def_key_, pdaid, pdid, tdid, tdlabel, dptdid, task_type, todoabstractmodel, utptitle, task_operation, task_appid, zcyqclr, autodpclaim, mutc_url, atofullname) KEY (tpid)
    VALUES ('ut.modify_oti.1.ut3.DEPLOY', 'ut.modify_oti.1.ut3.DEPLOY', 'modify_oti.1', 'modify_oti', 'DEPLOY', 'DEPLOY', 'D1', '0', 'DEPLOY ${biz}', 'DEPLOY ${biz}', 'aut.do?method=fwAUTUTC', 'SEF', '1', '0', 'aut.do?method=fwAUTUTC', 'com.solvovex.apps.process.component.at.aut.AutoUserTaskATO');
MERGE INTO bpzone.task_btn (tpid, btn_name, btn_label, is_tosubmit, btn_order, isvisible, m_visible) KEY (tpid, btn_name) VALUES ('ut.modify_oti.1.ut3.DEPLOY', 'btn_goNext', 'next', '1', '1', '1', '1');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.modify_oti.1.ut1.INITWS', 'executeclass', 'com.solvovex.apps.process.OTI.OTIWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.modify_oti.1.ut1.INITWS', 'executemethod', 'initModifyWS');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.modify_oti.1.ut3.DEPLOY', 'executeclass', 'com.solvovex.apps.process.OTI.OTIWSO');
MERGE INTO bpzone.task_fjsx (tpid, fjsx, fjsxz) KEY (tpid, fjsx) VALUES ('ut.modify_oti.1.ut3.DEPLOY', 'executemethod', 'checkAnddeployOTIToBPZoneSTM');
MERGE INTO bpzone.dutyposition_task (pdid, dptdid, dptdlabel) KEY (pdid, dptdid) VALUES ('modify_oti', 'D1', 'D1');
MERGE INTO bpzone.dutyposition_task_role (pdid, dptdid, roleid, roleeffectmode, rolelabel, toccode) KEY (pdid, dptdid, roleid) VALUES ('modify_oti', 'D1', 'R1', '@', 'R1', '-');

-- Each seeded definition is version 1.0.0 (bv, mv, sv), as a first deploy writes it (OTIBPMNUtil).
UPDATE bpzone.process_define_in_activiti SET bv = '1', mv = '0', sv = '0' WHERE bv IS NULL;
-- Not yet deployed: the publisher's stand-in deploys these at start.
UPDATE bpzone.process_define_in_activiti SET deployedflag = '0' WHERE deployedflag IS NULL
    AND pdaid IN ('demo.1', 'autodemo.1', 'wddemo.1', 'pardemo.1', 'calleedemo.1', 'calldemo.1', 'btdemo.1', 'ipaydemo.1', 'assign_oti.1', 'modify_oti.1');
