/*
 * Implements a challenge-response check for a DUKEY. getChallengeNumber makes a random
 * 16-character string, keeps it in the HTTP session under challengeNumber and returns its Base64
 * form. assertDUKeyValid later takes that string out of the session and checks the client's Base64
 * signature over it against the public key stored for the dukeyid in sep.dukey_info. getDUKeySize
 * reads the filesize column of the same table. Every query goes through the inherited sql object
 * in the same order: set the statement, bind the dukeyid, then execute.
 */
package com.solvovex.framework.dukey;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.workFlow.BPO;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DUKeySBPO extends BPO {
    /**
     * Returns filesize as text under the same key. An empty or null dukeyid, or a dukeyid with no
     * row, ends in BusinessException. Only the first row is read if several rows match.
     */
    public DataObject getDUKeySize(DataObject para) throws AppException, BusinessException {
        String dukeyid = para.getString("dukeyid");
        if (dukeyid == null || "".equals(dukeyid))//参数校验
            throw new BusinessException("传入的dukeyid为空！");
        //查询DUKEY数据文件大小
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" select a.filesize  ");
        sqlBF.append(" from sep.dukey_info a  ");
        sqlBF.append(" where a.dukeyid = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, dukeyid);
        DataStore ds = sql.executeQuery();
        if (ds.rowCount() == 0) throw new BusinessException("获取DUKEY数据文件大小异常：dukeyid【" + dukeyid + "】对应的DUKEY信息【sep.dukey_info】不存在！");

        //返回数据文件大小
        DataObject rdo = new DataObject();
        rdo.put("filesize", ds.getString(0, "filesize"));
        return rdo;
    }

    /**
     * Needs a current servlet request, because the session is reached through
     * RequestContextHolder. Each call replaces any earlier challenge in that session, so only the
     * latest one can pass later.
     */
    public DataObject getChallengeNumber(DataObject para) throws AppException, BusinessException {
        //生成并保存挑战数
        String randomNumber = generateRandomNumber(16);
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // The session holds the plain 16-character string, and only its Base64 form leaves the
        // server. The signature is checked over the plain string's bytes.
        request.getSession().setAttribute("challengeNumber", randomNumber);

        //返回BASE64编码后的challengeNumber
        String challengeNumber = BASE64Encode(randomNumber);
        DataObject vdo = new DataObject();
        vdo.put("challengeNumber", challengeNumber);
        return vdo;
    }

    //DUKEY验证
    public DataObject assertDUKeyValid(DataObject para) throws AppException, BusinessException {
        //参数校验
        String dukeyid = para.getString("dukeyid");
        // A value that is blank after trimming counts as missing, so "  " is rejected the same way
        // as null.
        if (dukeyid == null || dukeyid.trim().isEmpty())
            throw new BusinessException("DUKEY验证异常：DUKEYID不能为空！");
        String battleNumber = para.getString("battleNumber");
        if (battleNumber == null || battleNumber.trim().isEmpty())
            throw new BusinessException("DUKEY验证异常：应战数不能为空！");

        //获取服务端生成的challengeNumber
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String challengeNumber = (String) request.getSession().getAttribute("challengeNumber");
        if (challengeNumber == null)
            throw new BusinessException("DUKEY验证异常：挑战数不存在！");
        // The challenge is removed before verification, so it serves exactly one attempt. A failed
        // or throwing check still consumes it, and the client must call getChallengeNumber again.
        request.getSession().removeAttribute("challengeNumber");

        //验证
        byte[] battleNumber_ = BASE64Decode(battleNumber);
        // getBytes() uses the platform default charset; the challenge holds only ASCII letters and
        // digits, so its bytes are the same under any ASCII-compatible charset.
        boolean rv = verify(dukeyid, challengeNumber.getBytes(), battleNumber_);
        String ret;
        // The outcome is reported as "t" or "f". Failures to load the key or to decode input come
        // out as exceptions, not as "f".
        if (rv) ret = "t";
        else ret = "f";

        DataObject vdo = new DataObject();
        vdo.put("rv", ret);
        return vdo;
    }

    /**
     * 功能描述：用公钥、挑战数和应战挑战数验证
     *
     * @param dukeyid         DUKEYID
     * @param challengeNumber 挑战数
     * @param battleNumber    应战数
     */
    private boolean verify(String dukeyid, byte[] challengeNumber, byte[] battleNumber) throws AppException, BusinessException {
        //查询数据库获得公钥
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" select a.publickey ");
        sqlBF.append(" from sep.dukey_info a ");
        sqlBF.append(" where a.dukeyid = ?");
        sql.setSql(sqlBF.toString());
        sql.setString(1, dukeyid);
        DataStore vds = sql.executeQuery();
        if (vds.rowCount() == 0) throw new BusinessException("DUKEY验证异常:DUKEYID【" + dukeyid + "】对应的公钥信息在表【sep.dukey_info】中不存在！");
        String publickey_str = vds.getString(0, "publickey");

        //BASE64解码公钥前的处理
        byte[] keyBytes = BASE64Decode(publickey_str);
        // The fixed header bytes are placed in front of the stored key bytes to give the layout
        // X509EncodedKeySpec parses. The publickey column is therefore expected to hold, in
        // Base64, only the part that follows this header.
        byte[] bX509PubKeyHeader = new byte[]{0x30, (byte) 0x81, (byte) 0x9f, 0x30, 0x0d, 0x06, 0x09, 0x2a,
                (byte) 0x86, 0x48, (byte) 0x86,

                (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00, 0x03, (byte) 0x81, (byte) 0x8d, 0x00,};
        // A stored key of n bytes yields n + 22 bytes: the header fills index 0 to 21 and the key
        // starts at index 22.
        byte[] bPubKey = new byte[keyBytes.length + bX509PubKeyHeader.length];
        System.arraycopy(bX509PubKeyHeader, 0, bPubKey, 0, bX509PubKeyHeader.length);
        System.arraycopy(keyBytes, 0, bPubKey, bX509PubKeyHeader.length, keyBytes.length);

        //创建签名验证对象，返回验证结果
        try {
            X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(bPubKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(rsaKeySpec);
            // verify returns false for a well-formed signature that does not match. Malformed key
            // or signature data throws instead, and the catch below rewraps it as AppException.
            Signature sign = Signature.getInstance("SHA1withRSA");
            sign.initVerify(publicKey);
            sign.update(challengeNumber);
            return sign.verify(battleNumber);
        } catch (Exception e) {
            throw new AppException("DUKEY验证异常：DUKEY验证异常！", e);
        }
    }

    /**
     * 功能描述：生成长度为length的随机数字符串
     *
     * @param length 随机数字符串长度
     */
    private String generateRandomNumber(int length) {
        // nextInt(62) picks one of the 62 characters uniformly, so index 10 gives 'a' and 36 gives
        // 'A'. With length 16, the result is 16 such characters.
        final String ALLCHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            sb.append(ALLCHAR.charAt(random.nextInt(ALLCHAR.length())));
        }
        return sb.toString();
    }

    /**
     * 功能描述：对字符串进行BASE64编码
     *
     * @param str 待编码的字符串
     */
    private String BASE64Encode(String str) throws AppException {
        String BASE64str = SecUtil.base64Encode(str.getBytes());
        return BASE64str;
    }

    /**
     * 功能描述：对BASE64字符串解码
     *
     * @param BASE64str 待解码的字符串
     */
    private byte[] BASE64Decode(String BASE64str) throws AppException {
        try {
            // Any decoding failure, whether of the client's battleNumber or the stored key,
            // surfaces as AppException with this message.
            return SecUtil.base64Decode(BASE64str);
        } catch (Exception e) {
            throw new AppException("DUKEY验证异常：BASE64解码异常！", e);
        }
    }
}
