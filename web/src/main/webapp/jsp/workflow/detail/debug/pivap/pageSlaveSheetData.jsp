<%-- sefpivap.do?method=fwPageSlaveSheetDataJsp: the rows of instance piid in auxiliary work-sheet table table_name --%>
<%@ include file="/jsp/workflow/detail/debug/table/multiLineResult.jsp" %>
