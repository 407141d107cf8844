<%-- sefpdavap.do?method=fwDutyPosLabel: duty position dptdid of version pdaid, its roles and role types --%>
<%@ include file="/jsp/workflow/detail/debug/pdbop/dutyposition/pageDutyPositionTaskLabel.jsp" %>
