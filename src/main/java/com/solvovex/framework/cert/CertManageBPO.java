/*
 * Keeps one digital licence certificate per application and data source in sep.digitalcertinfo and
 * reports its status. importDigitalCert verifies uploaded bytes through CertHelper and checks that
 * the grant names this application and data source. It then inserts or replaces the stored blob.
 * getCertIssueInfo and isShowCertWarn both call getActiveCert, which reloads and re-verifies the
 * stored certificate on every call, and then compare its validity range with the current date. All
 * queries share the inherited sql field, and each one sets its own statement and parameters before
 * executing.
 */
package com.solvovex.framework.cert;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

public class CertManageBPO extends BPO {

    /**
     * Returns null on success; every rejection is a BusinessException with a user-facing message.
     */
    public DataObject importDigitalCert(DataObject para) throws AppException, BusinessException {
        byte[] digitalcertbytes = (byte[]) para.getObject("digitalcertbytes");
        if (digitalcertbytes == null) throw new BusinessException("上传的数字证书内容为空！");
        String appid = BusinessNames.APPID;
        String dsid = BusinessNames.DBID;
        DataObject certInfoObj = new DataObject();
        // Any verification failure is logged and turned into a BusinessException carrying the
        // underlying message, so bad uploads reach the caller as one error type.
        try {
            certInfoObj = CertHelper.verifyDigitalCert(digitalcertbytes);
        } catch (Exception e) {
            e.printStackTrace();
            LogHandler.saveException(e);
            throw new BusinessException("证书异常，请上传正确的数字证书!" + e.getMessage());
        }
        String sqxtId = certInfoObj.getString("sqxtId");
        // The grant must name this APPID and then this DBID, ignoring case. A certificate for
        // another system or data source is rejected before anything is stored.
        if (!sqxtId.equalsIgnoreCase(appid)) {
            throw new BusinessException("上传的数字证书不是本系统的数字证书，请检查！");
        }
        String sqdxId = certInfoObj.getString("sqdsId");
        if (!sqdxId.equalsIgnoreCase(dsid)) {
            throw new BusinessException("上传的数字证书不是本地市的数字证书，请检查！");
        }
        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        // Keys are compared in uppercase on both sides, so stored rows match whatever their
        // casing, and rows written here are stored uppercase.
        sqlBF.append("select 1 from sep.digitalcertinfo ");
        sqlBF.append("where upper(apptypeid) = ? and upper(dsid) = ?");
        sql.setSql(sqlBF.toString());
        sql.setString(1, appid.toUpperCase());
        sql.setString(2, dsid.toUpperCase());
        vds = sql.executeQuery();
        // With no row yet the certificate is inserted; otherwise the existing blob is overwritten.
        // This method never adds a second row for a key that already has one.
        if (vds.size() == 0) {
            sqlBF.setLength(0);
            sqlBF.append("insert into sep.digitalcertinfo(apptypeid,dsid,digitalcert) ");
            sqlBF.append("values(?,?,?) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, appid.toUpperCase());
            sql.setString(2, dsid.toUpperCase());
            sql.setBlob(3, digitalcertbytes);
            sql.executeUpdate();
        } else {
            sqlBF.setLength(0);
            sqlBF.append("update sep.digitalcertinfo set digitalcert = ? ");
            sqlBF.append("where upper(apptypeid) = ? and upper(dsid) = ? ");
            sql.setSql(sqlBF.toString());
            sql.setBlob(1, digitalcertbytes);
            sql.setString(2, appid.toUpperCase());
            sql.setString(3, dsid.toUpperCase());
            sql.executeUpdate();
        }
        return null;
    }

    // 获取电子证书授权信息
    public DataObject getCertIssueInfo(DataObject para) throws Exception {
        // The page data is row 0 of a one-row DataStore placed under certinfo.
        DataObject result = new DataObject();
        DataStore certinfoDs = new DataStore();
        DataObject certInfoObj = getActiveCert(para);
        // When no usable certificate is found, the page shows an empty code and range with the
        // unlicensed tip.
        if (certInfoObj == null) {
            certinfoDs.put(0, "showcertinfo", true);
            certinfoDs.put(0, "sqm", "");
            certinfoDs.put(0, "sqyxq", "");
            certinfoDs.put(0, "showredtip", true);
            certinfoDs.put(0, "redtip", "软件未授权，请及时联系示例公司申请软件授权");
        } else {
            boolean showRedTip = false;
            String tip = "";
            String sqm = certInfoObj.getString("sqm");
            Date sqqsrqDate = certInfoObj.getDate("sqqsrq");
            Date sqzzrqDate = certInfoObj.getDate("sqzzrq");
            String sqqsrqStr = DateUtil.FormatDate(sqqsrqDate, "yyyy.MM.dd");
            String sqzzrqStr = DateUtil.FormatDate(sqzzrqDate, "yyyy.MM.dd");
            // Each date formats to 10 characters, so the range string is 21 characters including
            // the hyphen.
            String sqyxq = sqqsrqStr + "-" + sqzzrqStr;

            Date today = DateUtil.getCurrentDate();
            // before and after are strict, so a current date equal to either bound counts as
            // inside the range and shows no tip.
            if (today.before(sqqsrqDate)) {
                showRedTip = true;
                tip = "软件使用授权还未开启，请使用包含当前日期的软件授权";
            } else if (today.after(sqzzrqDate)) {
                showRedTip = true;
                tip = "软件使用授权已过期，请及时联系示例公司申请新的授权";
            }
            certinfoDs.put(0, "showcertinfo", true);
            certinfoDs.put(0, "sqm", sqm);
            certinfoDs.put(0, "sqyxq", sqyxq);
            certinfoDs.put(0, "showredtip", showRedTip);
            certinfoDs.put(0, "redtip", tip);
        }
        result.put("certinfo", certinfoDs);
        return result;
    }

    /**
     * Sets showcertwarn to true when there is no usable certificate or it has expired, and to
     * false while the current date lies within the range.
     */
    public DataObject isShowCertWarn(DataObject para) throws Exception {
        DataObject result = new DataObject();
        DataObject certInfoObj = getActiveCert(para);
        if (certInfoObj == null) {
            result.put("showcertwarn", true);
        } else {
            Date sqqsrqDate = certInfoObj.getDate("sqqsrq");
            Date sqzzrqDate = certInfoObj.getDate("sqzzrq");
            Date today = DateUtil.getCurrentDate();
            if (today.after(sqzzrqDate)) {
                result.put("showcertwarn", true);
            } else if (!today.before(sqqsrqDate) && !today.after(sqzzrqDate)) {
                result.put("showcertwarn", false);
            }
        }
        return result;
    }

    /**
     * Reads the stored blob for this APPID and DBID and verifies it. Null means either no row or a
     * certificate that failed verification, the latter after logging, so callers treat both as
     * unlicensed.
     */
    private DataObject getActiveCert(DataObject para) throws Exception {
        DataObject object = null;
        String appid = BusinessNames.APPID;
        String dsid = BusinessNames.DBID;
        DataStore vds = new DataStore();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select digitalcert from sep.digitalcertinfo ");
        sqlBF.append("where upper(apptypeid) = ? and upper(dsid) = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, appid.toUpperCase());
        sql.setString(2, dsid.toUpperCase());
        vds = sql.executeQuery();
        if (vds.size() == 0) {
            return null;
        }
        // If several rows match, only the first one is used.
        byte[] digitalcert = vds.getBlobAsByteArray(0, "digitalcert");
        try {
            object = CertHelper.verifyDigitalCert(digitalcert);
        } catch (Exception e) {
            LogHandler.saveException(e);
        }
        return object;
    }
}
