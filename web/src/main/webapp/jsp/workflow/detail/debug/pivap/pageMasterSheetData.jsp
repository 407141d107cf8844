<%-- sefpivap.do?method=fwPageMasterSheetDataJsp: the row of instance piid in master work-sheet table table_name --%>
<%@ include file="/jsp/workflow/detail/debug/table/singleLineResult.jsp" %>
