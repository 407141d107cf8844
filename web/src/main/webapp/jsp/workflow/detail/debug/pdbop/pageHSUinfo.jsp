<%-- sefpdavap.do?method=fwPageHsuProcess: how the newest version of definition pdid starts in HSU and the modes of the
     definition --%>
<%@ include file="/jsp/workflow/detail/debug/pdavap/pagePDAHsuProcess.jsp" %>
