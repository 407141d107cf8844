<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=forwardProcessDetailEntrance: the debug browsers' entrance: an instance (piid, checked by
     checkPiExist) or a definition (pdid, checked by sefpdavap.do checkPdExist) opens in entryProcessDetail --%>
<dw:body>
	<dw:form name="entrance" colCount="2">
		<dw:textInput name="piid" dataType="string" labelValue="piid"/>
		<dw:textInput name="pdid" dataType="string" labelValue="pdid"/>
		<dw:buttons>
			<dw:button name="checkPiExist" value="piid" onclick="var piid = getObject('piid').getValue(); var exist = sef.json('sefpivap.do?method=checkPiExist', {piid: piid}).exist; if (exist != '1') sef.show('exist: ' + exist); else { var pd = sef.json('sefpivap.do?method=getpdidpdaidbypiid', {piid: piid}); sef.go('sefpivap.do?method=entryProcessDetail', {piid: piid, pdid: pd.pdid, pdaid: pd.pdaid}); }"/>
			<dw:button name="checkPdExist" value="pdid" onclick="var pdid = getObject('pdid').getValue(); var exist = sef.json('sefpdavap.do?method=checkPdExist', {pdid: pdid}).exist; if (exist != 'true') sef.show('exist: ' + exist); else sef.go('sefpivap.do?method=entryProcessDetail', {pdid: pdid})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
