<%-- systemmonitor.do?method=viewThreadSQLTarce: the same traced SQL of thread uuid --%>
<%@ include file="/jsp/systemmonitor/activethread/traceThreadDetailInRes.jsp" %>
