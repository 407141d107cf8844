<%-- processdetail.do?method=forwardProcessInfor: the debug browser of instance piid --%>
<%@ include file="/jsp/workflow/detail/debug/pibop/pagePiBop.jsp" %>
