<%-- systemmonitor.do?method=openSysInfoPage: the same certificate data as the certificate page --%>
<%@ include file="/jsp/cert/certIssueInfo.jsp" %>
