/*
 * Renders licence certificate images and builds and checks digital certificates for a grant. Both
 * image methods load a blank GIF template from the classpath and draw the greeting, system, code
 * and validity range with two bundled TrueType fonts at fixed positions. They then re-encode the
 * result as GIF bytes. Digital certificates make a round trip: genDigitalCert packs the grant into
 * JSON and asks DDAService for a document, and verifyDigitalCert imports that document and unpacks
 * the same seven JSON keys. Any failure inside these methods surfaces as an AppException wrapping
 * the cause.
 */
package com.solvovex.framework.cert;

import com.solvovex.framework.dda.DdaUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.plugin.FormalRunDB;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * 电子证书帮助类,用于生成证书图片、生成和校验数字证书
 *
 */
public class CertHelper {
    // 生成认证码
    public static String genAuthCode() {
        // The code comes from the current time at second resolution, so two calls within the same
        // second return the same value.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        String strTime = df.format(new Date());
        // The 12 digits are read as one decimal number and rewritten in hex. The smallest value
        // the pattern can produce, 000101000000, is 101000000, which takes 7 hex digits, and
        // anything below 10^12 fits in 10. Codes are therefore DW followed by 7 to 10 characters.
        String hexTime = Long.toHexString(Long.parseLong(strTime));
        // Uppercasing changes only the hex letters a to f, since the prefix is already uppercase.
        return ("DW" + hexTime).toUpperCase();
    }

    // 生成纸质证书图片
    public static byte[] genPaperCert(String sqds, String sqxt, String sqm, Date sqqsrq, Date sqzzrq) throws AppException {
        try {
            // The validity range is the two dates in this pattern joined by a hyphen; month and
            // day are not zero-padded.
            SimpleDateFormat df = new SimpleDateFormat("yyyy年M月d日");
            String s = sqds + "，您好：";
            String sqqx = df.format(sqqsrq) + "-" + df.format(sqzzrq);
            // This is the full-size blank template, and the coordinates below only fit this image.
            URL url = CertHelper.class.getResource("EmptyAuthCodeCert.gif");
            BufferedImage img = ImageIO.read(url);
            Graphics2D g = (Graphics2D) img.getGraphics();
            // getFile keeps spaces encoded as %20, so they are turned back into spaces before File
            // opens the path. Font.createFont then reads straight from that file, so the resource
            // has to resolve to a file on disk.
            String simheiPath = CertHelper.class.getResource("simhei.ttf").getFile().replaceAll("%20", " ");
            File simheiFile = new File(simheiPath);
            Font simheiFont = Font.createFont(Font.TRUETYPE_FONT, simheiFile);
            String xinweiPath = CertHelper.class.getResource("STXINWEI.TTF").getFile().replaceAll("%20", " ");
            File xinweiFile = new File(xinweiPath);
            Font xinweiFont = Font.createFont(Font.TRUETYPE_FONT, xinweiFile);
            // Every string uses the same text colour, which is set again before each draw.
            g.setColor(Color.decode("0x221e1f"));
            // The greeting uses the first font at 88pt, the system name and code use the second
            // font at 100pt, and the range uses it at 70pt. Each string is anchored at the
            // baseline coordinates given.
            g.setFont(simheiFont.deriveFont(Font.PLAIN, 88));
            g.drawString(s, 553, 1230);
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(xinweiFont.deriveFont(Font.PLAIN, 100));
            g.drawString(sqxt, 1239, 1940);
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(xinweiFont.deriveFont(Font.PLAIN, 100));
            g.drawString(sqm, 1239, 2100);
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(xinweiFont.deriveFont(Font.PLAIN, 70));
            g.drawString(sqqx, 1239, 2262);

            // The graphics context is released before encoding, once all drawing on img is
            // finished.
            g.dispose();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is encoded as GIF into memory only; the caller gets the bytes and nothing
            // is written to disk.
            ImageIO.write(img, "gif", baos);
            return baos.toByteArray();

        } catch (Exception ex) {
            // Any failure, including a missing template or font resource, is wrapped in
            // AppException.
            throw new AppException(ex);
        }
    }
    
    
    // 生成纸质证书预览图片
    public static byte[] genPreviewPaperCert(String sqds, String sqxt, String sqm, Date sqqsrq, Date sqzzrq) throws AppException {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy年M月d日");
            String s = sqds + "，您好：";
            String sqqx = df.format(sqqsrq) + "-" + df.format(sqzzrq);
            // The steps match genPaperCert but use the smaller preview template, so font sizes of
            // 14 and 16 and the coordinates are scaled down to fit it.
            URL url = CertHelper.class.getResource("EmptyPreviewAuthCodeCert.gif");
            BufferedImage img = ImageIO.read(url);
            Graphics2D g = (Graphics2D) img.getGraphics();
            String simheiPath = CertHelper.class.getResource("simhei.ttf").getFile().replaceAll("%20", " ");
            File simheiFile = new File(simheiPath);
            Font simheiFont = Font.createFont(Font.TRUETYPE_FONT, simheiFile);
            String xinweiPath = CertHelper.class.getResource("STXINWEI.TTF").getFile().replaceAll("%20", " ");
            File xinweiFile = new File(xinweiPath);
            Font xinweiFont = Font.createFont(Font.TRUETYPE_FONT, xinweiFile); 
            
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(simheiFont.deriveFont(Font.PLAIN, 14));
            g.drawString(s, 80, 180);
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(xinweiFont.deriveFont(Font.PLAIN, 16));
            g.drawString(sqxt, 180, 283);
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(xinweiFont.deriveFont(Font.PLAIN, 16));
            g.drawString(sqm, 180, 308);
            g.setColor(Color.decode("0x221e1f"));
            g.setFont(xinweiFont.deriveFont(Font.PLAIN, 14));
            g.drawString(sqqx, 180, 332);
            
            // As above, drawing ends before the image is encoded to GIF bytes.
            g.dispose();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(img, "gif", baos);
            return baos.toByteArray();

        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    // 通过数字授权服务生成数字证书
    public static byte[] genDigitalCert(String sqdsId, String sqdsName, String sqxtId, String sqxtName, String sqm, Date sqqsrq, Date sqzzrq) throws AppException {
        try {
            // The grant travels as a JSON string, and verifyDigitalCert reads back exactly these
            // keys, so renaming one here breaks parsing there.
            JSONObject authTextObj = new JSONObject();
            authTextObj.put("sqdsId", sqdsId);
            authTextObj.put("sqdsName", sqdsName);
            authTextObj.put("sqxtId", sqxtId);
            authTextObj.put("sqxtName", sqxtName);
            authTextObj.put("sqm", sqm);
            // Dates are written as yyyyMMddHHmmss, the same pattern verifyDigitalCert parses them
            // with.
            authTextObj.put("sqqsrq", DateUtil.FormatDate(sqqsrq, "yyyyMMddHHmmss"));
            authTextObj.put("sqzzrq", DateUtil.FormatDate(sqzzrq, "yyyyMMddHHmmss"));

            // The service request reuses the grantee as licensee and the system as licensee type,
            // with a fixed auth type and an empty JSON object as additional info.
            String authTypeId = "SMARTAPP";
            String licenseeId = sqdsId;
            String licenseeName = sqdsName;
            String licenseeTypeCode = sqxtId;
            String licenseeTypeName = sqxtName;
            String licenseeAdditionalInfor = "{}";
            String authText = authTextObj.toString();

            DataObject para_vdo = new DataObject();
            para_vdo.put("authTypeId", authTypeId);
            para_vdo.put("licenseeId", licenseeId);
            para_vdo.put("licenseeName", licenseeName);
            para_vdo.put("licenseeTypeCode", licenseeTypeCode);
            para_vdo.put("licenseeTypeName", licenseeTypeName);
            para_vdo.put("licenseeAdditionalInfor", licenseeAdditionalInfor);
            para_vdo.put("authText", authText);

            // This makes a synchronous call to the generateDDA operation of DDAService through the
            // local service client.
            DataObject ret_vdo = LocalServiceClient.invokeService("DDAService", "generateDDA", para_vdo);
            String ddaid = ret_vdo.getString("ddaid");
            // A blank id or blank content both count as a failed generation. These
            // BusinessExceptions are thrown inside the try, so the catch below rewraps them as
            // AppException.
            if (ddaid == null || ddaid.trim().isEmpty()) {
                throw new BusinessException("数字授权书生成异常：获取授权书ID失败！");
            }
            String ddabasestr = ret_vdo.getString("dda_xml_b");
            if (ddabasestr == null || ddabasestr.trim().isEmpty()) {
                throw new BusinessException("数字授权书生成异常：获取授权书base64内容失败！");
            }
            // The base64 text itself is returned as bytes in the platform default charset, not
            // decoded. verifyDigitalCert turns the bytes back into a String the same way.
            return ddabasestr.getBytes();
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    // 校验数字证书并解析授权信息
    public static DataObject verifyDigitalCert(byte[] cert) throws AppException {
        try {
            // The bytes become a String in the default charset, DdaUtil imports the document, and
            // the grant JSON is read from its sqwb field.
            String authText = DdaUtil.importDDA(new String(cert)).getString("sqwb");
            JSONObject jAuthText = new JSONObject(authText);
            DataObject o = new DataObject();
            // get throws for a missing key, so a grant lacking any of these fields fails the whole
            // check.
            o.put("sqxtName", jAuthText.get("sqxtName"));
            o.put("sqxtId", jAuthText.get("sqxtId"));
            o.put("sqdsName", jAuthText.get("sqdsName"));
            o.put("sqdsId", jAuthText.get("sqdsId"));
            o.put("sqm", jAuthText.get("sqm"));
            // Date strings are parsed with the same pattern genDigitalCert wrote them in.
            o.put("sqqsrq", DateUtil.stringToDate((String) jAuthText.get("sqqsrq"), "yyyyMMddHHmmss"));
            o.put("sqzzrq", DateUtil.stringToDate((String) jAuthText.get("sqzzrq"), "yyyyMMddHHmmss"));
            
            return o;
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Renders a preview with sample values inside a transaction and writes it to a local file; the
     * closing rollback leaves no database change behind.
     */
    public static void main(String[] args) throws AppException, IOException {
        FormalRunDB.setFormalRunDB(true);
        DebugModeConfig.setDebugMode(false);
        Transaction t = TransactionManager.getTransaction();
        t.begin();
        byte[] bytes = genPreviewPaperCert("山东省人社局", "SmartHS", "DW279BE3622F", new Date(), new Date());
        FileOutputStream fos = new FileOutputStream("d:/picpic/xxx.gif");
        fos.write(bytes);
        fos.close();
        t.rollbackWithoutStart();
    }
}
