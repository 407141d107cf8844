<%@ include file="/jsp/common/head.jspf" %>
<%-- A disabled work definition (pwe.do?method=fwPageDisableWorkJsp&pwdid=, PweBPO.loadDisableWork: pwdds, pwids). --%>
<html><head><title>PWE</title></head>
<body>
<dw:body>
  <dw:form name="pwd" dataSource="pwdds" colCount="2">
    <dw:textInput name="pwdid" dataType="string" labelValue="pwdid" readonly="true"/>
    <dw:textInput name="pwdname" dataType="string" labelValue="pwdname" readonly="true"/>
    <dw:textInput name="executeworkclass" dataType="string" labelValue="executeworkclass" readonly="true" colspan="2"/>
    <dw:multiLineText name="time" labelValue="time" readonly="true" colspan="2" rowspan="3"/>
    <dw:textInput name="comments" dataType="string" labelValue="comments" readonly="true" colspan="2"/>
    <dw:textInput name="comment" dataType="string" labelValue="comment" readonly="true" colspan="2"/>
    <dw:buttons>
      <dw:button name="openPwi" value="打开" onclick="pweOpenPwi()"/>
    </dw:buttons>
  </dw:form>
<%@ include file="pwisGrid.jspf" %>
</dw:body>
</body></html>
