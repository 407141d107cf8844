<%@ include file="/jsp/common/head.jspf" %>
<%-- DwssoFilter, after a single sign-on with entryid: opens that entry's url (xml/frameEntranceConfig.json and
     entranceConfig.json, [{entryId, entryUrl}]) with the session key --%>
<script>sef.go("<%= org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(com.solvovex.framework.appEntry.AppEntryUtil.getEntryUrlByEntryId(request.getParameter("entryid"))) %>");</script>
