/*
 * Verifies base64-encoded XML digital authorization documents (DDA) against a two-level RSA
 * signature chain and keeps verified copies in sep.dda_info. verifyDDA decodes and parses the XML.
 * It checks the second-level signer's data with the built-in root key, then checks the document
 * fields with the public key taken from that signer. importDDA inserts a document only when its ID
 * is not already stored. getDDAInfo reloads the stored base64 text, verifies it again and compares
 * each field with its table column. Both public methods return the same result keys (ddaid, ddabb,
 * ddalb, czrlx, czrlxmc, czrid, czrmc, czrfjxx, sqwb).
 */
package com.solvovex.framework.dda;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DdaUtil {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String ENCODE_ALGORITHM = "SHA-256";
    /**
     * Base64 of an X.509-encoded RSA public key; getRootPublicKey decodes it on every call for
     * verifyByCA's root check.
     */
    private static final String ROOT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCfmkQhl2JegarcqICaUHXXGi5PG5DtjFYdqsyRKaP7MiQw59sOGQI+KZdULOLSDcXdLebZZ3z709/06/EOokCTSKVby4Tz3oFPQxTquvrYmL9zaNhqnh3hHLVBrswbjo/gbkOS3zyidtHnlA6jZySedfa7NNTncqRM8Tg+6UK3MQIDAQAB";
    /**
     * Used only by verifyByCA; verify names its own algorithm in the Signature.getInstance call.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    
    /**
     * Returns impflag "0" when the document signature fails, "1" when the ID is already stored
     * (fields come from the stored copy), and "2" after a new insert; empty input, unparsable XML
     * or a failed root check throw from verifyDDA instead.
     */
    public static DataObject importDDA(String dda_xml_b) throws BusinessException, AppException{   	
    	DataObject DDA_vdo = verifyDDA(dda_xml_b);
    	String ret = DDA_vdo.getString("ret");
    	DataObject ret_vdo;
    	// verifyDDA returns a ret other than "t" only when the document signature does not verify,
    	// so "0" means that case alone.
    	if(!"t".equals(ret)){    		
    		ret_vdo = new DataObject();
    		ret_vdo.put("impflag", "0");
    		ret_vdo.put("impcont", "即不存在，也未导入");
    	}else{
    		String dwDigitalAuthId = DDA_vdo.getString("dwdigitalauthid");
    		String dwDigitalAuthVersion = DDA_vdo.getString("dwdigitalauthversion");
    		String authTypeId = DDA_vdo.getString("authtypeid");
    		String licenseeTypeCode = DDA_vdo.getString("licenseetypecode");
    		String licenseeTypeName = DDA_vdo.getString("licenseetypename");
    		String licenseeId = DDA_vdo.getString("licenseeid");
    		String licenseeName = DDA_vdo.getString("licenseename");  
    		String licenseeAdditionalInfor = DDA_vdo.getString("licenseeadditionalinfor");
    		String authText = DDA_vdo.getString("authtext");    	
    		
    		Sql sql = new Sql();
    		StringBuffer sb = new StringBuffer();
    		
    		sb.append(" select 1 ");
    		sb.append(" from sep.dda_info a ");
    		sb.append(" where a.dwdigitalauthid = ? ");
    		sql.setSql(sb.toString());
    		sql.setString(1, dwDigitalAuthId);
    		DataStore vds = sql.executeQuery();
    		if(vds.rowCount()>0){
    			//数据库中已存在，则直接获取ddainfo并返回DataObject
    			ret_vdo = DdaUtil.getDDAInfo(dwDigitalAuthId);
    			ret_vdo.put("impflag", "1");
    			ret_vdo.put("impcont", "已存在，无需导入");
    		}else{
    			//数据库中不存在，导入DDA
    			sb.setLength(0);
	    		sb.append(" insert into sep.dda_info ");
	    		sb.append(" \t(dwdigitalauthid,authtypeid, ");
	    		sb.append(" \tlicenseetypecode,licenseetypename, ");
	    		sb.append(" \tlicenseeid,licenseename,licenseeadditionalinfor, ");
	    		sb.append(" \tauthtext,ddabasestr,dwdigitalauthversion) ");
	    		sb.append(" values (?,?,?,?,?,?,?,?,?,?) ");
	    		sql.setSql(sb.toString());
	    		sql.setString(1, dwDigitalAuthId);
	    		sql.setString(2, authTypeId);
	    		sql.setString(3, licenseeTypeCode);
	    		sql.setString(4, licenseeTypeName);
	    		sql.setString(5, licenseeId);
	    		sql.setString(6, licenseeName);
	    		sql.setString(7, licenseeAdditionalInfor);
	    		sql.setString(8, authText);
	    		// Stores the original base64 string unchanged so getDDAInfo can re-run the full
	    		// signature check later.
	    		sql.setString(9, dda_xml_b);
	    		sql.setString(10, dwDigitalAuthVersion);
	    		sql.executeUpdate();
    			// Values are the trimmed fields from verifyDDA, the same values just inserted, so
    			// a later getDDAInfo comparison on this row matches.
    			ret_vdo = new DataObject();
    			ret_vdo.put("ddaid", dwDigitalAuthId);
	    		ret_vdo.put("ddabb", dwDigitalAuthVersion);
	    		ret_vdo.put("ddalb", authTypeId);
	    		ret_vdo.put("czrlx", licenseeTypeCode);
	    		ret_vdo.put("czrlxmc", licenseeTypeName);
	    		ret_vdo.put("czrid", licenseeId);
	    		ret_vdo.put("czrmc", licenseeName);
	    		ret_vdo.put("czrfjxx", licenseeAdditionalInfor);
	    		ret_vdo.put("sqwb", authText);
	    		ret_vdo.put("impflag", "2");
	    		ret_vdo.put("impcont", "成功导入");  			
    		}
    	}
		return ret_vdo;
    	
    }
    
    /**
     * Loads one stored document by ID, re-verifies its signatures and requires every column to
     * equal the value parsed from the stored XML, throwing on the first mismatch; the returned
     * fields come from the verified XML.
     */
    public static DataObject getDDAInfo(String dwDigitalAuthId) throws BusinessException, AppException{
    	
    	Sql sql = new Sql();
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(" select ddabasestr,authtypeid,licenseetypecode, ");
    	sb.append(" \tlicenseetypename,licenseeid,licenseename, ");
    	sb.append(" \tlicenseeadditionalinfor,authtext,dwdigitalauthversion ");
    	sb.append(" from sep.dda_info ");
    	sb.append(" where dwdigitalauthid = ? ");
    	sql.setSql(sb.toString());
    	sql.setString(1, dwDigitalAuthId);
    	DataStore dda_DS = sql.executeQuery();

    	// Zero rows and duplicate rows both throw, so callers always get exactly one verified
    	// record.
    	if(dda_DS.rowCount()!=1){
    		throw new BusinessException("验证数字证书异常：数字证书ID【"+dwDigitalAuthId+"】对应的信息不存在！");
    	}
    	
    	String authTypeId = dda_DS.getString(0,"authtypeid");
    	String licenseeTypeCode = dda_DS.getString( 0,"licenseetypecode");
    	String licenseeTypeName = 	dda_DS.getString(0,"licenseetypename");
    	String licenseeId = dda_DS.getString(0, "licenseeid");
    	String licenseeName = dda_DS.getString( 0,"licenseename");
    	String licenseeAdditionalInfor = 	dda_DS.getString(0,"licenseeadditionalinfor");
    	String authText = dda_DS.getString( 0,"authtext");
    	String dwDigitalAuthVersion = 	dda_DS.getString(0,"dwdigitalauthversion");
    	
    	//数字授权书验证，获取相关信息
    	
    	String dda_xml_b = dda_DS.getString(0, "ddabasestr");
    	// Throws from verifyDDA on an empty or unreadable stored string or on a failed root check;
    	// only a failed document signature reaches the ret check below.
    	DataObject DDA_vdo = verifyDDA(dda_xml_b);
    	
    	String ret = DDA_vdo.getString("ret");
    		
    	if(!"t".equals(ret)){
    		throw new AppException("信息获取异常：导入的数字授权书，验签失败！");
    	}
    	
		String dwDigitalAuthId_ = DDA_vdo.getString("dwdigitalauthid");
		// A null column makes equals false and throws the mismatch error, because only the XML
		// value is dereferenced.
		if(!dwDigitalAuthId_.equals(dwDigitalAuthId)){
			throw new AppException("信息获取异常：数字授权书ID不符！");
		}
		
		String authTypeId_ = DDA_vdo.getString("authtypeid");
		if(!authTypeId_.equals(authTypeId)){
			throw new AppException("信息获取异常：数字授权类别ID不符！");
		}
		
		String licenseeTypeCode_ = DDA_vdo.getString("licenseetypecode");
		if(!licenseeTypeCode_.equals(licenseeTypeCode)){
			throw new AppException("信息获取异常：持证人类型代码不符！");
		}
		
		String licenseeTypeName_ = DDA_vdo.getString("licenseetypename");
		if(!licenseeTypeName_.equals(licenseeTypeName)){
			throw new AppException("信息获取异常：持证人类型名称不符！");
		}
		
		String licenseeId_ = DDA_vdo.getString("licenseeid");
		if(!licenseeId_.equals(licenseeId)){
			throw new AppException("信息获取异常：持证人ID不符！");
		}
		
		String licenseeName_ = DDA_vdo.getString("licenseename");
		if(!licenseeName_.equals(licenseeName)){
			throw new AppException("信息获取异常：持证人名称不符！");
		}
		
		String licenseeAdditionalInfor_ = DDA_vdo.getString("licenseeadditionalinfor");
		if(!licenseeAdditionalInfor_.equals(licenseeAdditionalInfor)){
			throw new AppException("信息获取异常：持证人附加信息不符！");
		}
		
		String authText_ = DDA_vdo.getString("authtext");
		if(!authText_.equals(authText)){
			throw new AppException("信息获取异常：授权文本不符！");
		}
		
		String dwDigitalAuthVersion_ = DDA_vdo.getString("dwdigitalauthversion");
		if(!dwDigitalAuthVersion_.equals(dwDigitalAuthVersion)){
			throw new AppException("信息获取异常：授权书版本不符！");
		}
		
		// The result is built from the XML values, which equal the columns once every check above
		// has passed.
		DataObject ret_vdo = new DataObject();
		ret_vdo.put("ddaid", dwDigitalAuthId_);
		ret_vdo.put("ddabb", dwDigitalAuthVersion_);
		ret_vdo.put("ddalb", authTypeId_);
		ret_vdo.put("czrlx",licenseeTypeCode_ );
		ret_vdo.put("czrlxmc", licenseeTypeName_);
		ret_vdo.put("czrid", licenseeId_);
		ret_vdo.put("czrmc", licenseeName_);
		ret_vdo.put("czrfjxx", licenseeAdditionalInfor_);
		ret_vdo.put("sqwb", authText_);
		
		return ret_vdo;
    }
    
/**
 * Decodes the base64 text, parses the XML and collects the direct children of dwDigitalAuthRoot by
 * tag name. It verifies signerII with the root key, then verifies the joined fields with the key
 * inside signerII. It returns ret "t" or "f" with the trimmed fields.
 */
private static DataObject verifyDDA(String dda_xml_b) throws BusinessException, AppException{
    	
    	
    	// Blank input, including whitespace only, is rejected before any decoding.
    	if(dda_xml_b==null || dda_xml_b.trim().isEmpty()){
    		throw new BusinessException("数字授权书认证异常：数字授权书为空！");
    	}
    	byte[] filebyte = SecUtil.base64Decode(dda_xml_b);
    	// The bytes become text through the platform default charset, while SHA256 hashes with
    	// GBK, so non-ASCII fields need both to agree.
    	String dda_xml_str = new String(filebyte);
    	if (dda_xml_str != null) {
			// Removes every CR and LF, including any inside field values, before parsing.
			dda_xml_str = dda_xml_str.replace("\r", "").replace("\n", "");
		}
    	XmlParser xp = new XmlParser();
		Nodes nodes;
		try {
			nodes = xp.readXmlByString(dda_xml_str);
		} catch (Exception e) {
			throw new AppException("数字授权书认证异常：数字授权书XML串解析异常！",e);		
		}
		
		String tagName = nodes.getTagName();
		if(!"dwDigitalAuthRoot".equals(tagName)){
			throw new BusinessException("数字授权书认证异常：数字授权书XML文件解析错误！");			
		}
		List<Nodes> list = nodes.getSubNodes();

		// A repeated tag name overwrites the earlier entry, so the last occurrence wins.
		HashMap<String, String> map = new HashMap<String, String>();
		for(int i=0;i<list.size();i++){
			Nodes nodeP = list.get(i);
			String tagNameP = nodeP.getTagName();
			String valueP = nodeP.getValue();
			map.put(tagNameP, valueP);
		}
		// A missing element gives a null map value, so trim throws NullPointerException rather
		// than a BusinessException.
		String dwDigitalAuthVersion = map.get("dwDigitalAuthVersion").trim();
		String dwDigitalAuthId = map.get("dwDigitalAuthId").trim();
		String authTypeId = map.get("authTypeId").trim() ;
		String licenseeTypeCode = map.get("licenseeTypeCode").trim();
		String licenseeTypeName = map.get("licenseeTypeName").trim();
		String licenseeId = map.get("licenseeId").trim();
		String licenseeName = map.get("licenseeName").trim();
		String licenseeAdditionalInfor = map.get("licenseeAdditionalInfor").trim();
		String authText = map.get("authText").trim();
		String digitalSignature = map.get("digitalSignature").trim();
		// Nine trimmed fields joined with "|" in a fixed order; for example version "2", ID "D1",
		// and then A, C, CN, L, LN, X, T give "2|D1|A|C|CN|L|LN|X|T", and the signature must cover
		// exactly that string.
		String plainText = dwDigitalAuthVersion+"|"+dwDigitalAuthId+"|"
				+authTypeId+"|"+licenseeTypeCode+"|"+licenseeTypeName+"|"
				+licenseeId+"|"+licenseeName+"|"+licenseeAdditionalInfor+"|"+authText;
		
		String signerII = map.get("signerII").trim();
		String signerIIDigitalSignature = map.get("signerIIDigitalSignature").trim();
		
		//根证书验证二级证书
		
		boolean rv1 = verifyByCA(SHA256(signerII), SecUtil.base64Decode(signerIIDigitalSignature));
		if(!rv1){
			throw new BusinessException("根证书验证失败！");
		}

		//二级证书验证数字授权书
		byte[] digitalSignature_ = SecUtil.base64Decode(digitalSignature);
		String pubkey;
		try {
			// signerII must be JSON text with a publickey field holding base64 key bytes.
			JSONObject obj = new JSONObject(signerII);
			pubkey = obj.getString("publickey");
		} catch (JSONException e) {
			throw new AppException("二级证书信息格式不是JSON");
		}
		
		// The document signature covers the SHA-256 digest bytes of plainText; a false result is
		// returned as ret "f" and is not thrown.
		boolean rv = verify(pubkey,SHA256(plainText),digitalSignature_);
		
		String ret = null;
		if(rv){
			ret = "t";
		}else{
			ret = "f";
		}
		
		DataObject vdo = new DataObject();
		vdo.put("ret", ret);
		vdo.put("dwdigitalauthid", dwDigitalAuthId);
		vdo.put("dwdigitalauthversion", dwDigitalAuthVersion);
		vdo.put("authtypeid", authTypeId);
		vdo.put("licenseetypecode", licenseeTypeCode);
		vdo.put("licenseetypename", licenseeTypeName);
		vdo.put("licenseeid", licenseeId);
		vdo.put("licenseename", licenseeName);
		vdo.put("licenseeadditionalinfor", licenseeAdditionalInfor);
		vdo.put("authtext", authText); 
		return vdo;
    }  
    
    /**
     * Builds an RSA public key from base64 key bytes and checks signdata over indata with
     * SHA1withRSA; any key or signature error is wrapped in AppException.
     */
    private static boolean verify(String publickey_str,byte[] indata,byte[] signdata) throws AppException{
		
		byte[] keyBytes = SecUtil.base64Decode(publickey_str);
		// A fixed 22-byte prefix placed before the decoded key bytes so that the result can be
		// read by X509EncodedKeySpec.
		byte bX509PubKeyHeader[] = {
                (byte)0x30, (byte)0x81, (byte)0x9F, (byte)0x30, (byte)0x0D, (byte)0x06, 
                (byte)0x09, (byte)0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, 
                (byte)0x0D, (byte)0x01, (byte)0x01, (byte)0x01, (byte)0x05, (byte)0x00, 
                (byte)0x03, (byte)0x81, (byte)0x8D, (byte)0x00  
            };
        // Prefix first, then the key bytes; the combined length is the key length plus 22.
        byte[] bPubKey = new byte[keyBytes.length + bX509PubKeyHeader.length];
        System.arraycopy(bX509PubKeyHeader, 0, bPubKey, 0, bX509PubKeyHeader.length);
        System.arraycopy(keyBytes, 0, bPubKey, bX509PubKeyHeader.length, keyBytes.length);

		try {    
			X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(bPubKey);
			KeyFactory keyFactory=KeyFactory.getInstance(KEY_ALGORITHM);    
			PublicKey publicKey=keyFactory.generatePublic(rsaKeySpec);   
			// SHA1 is applied to indata, which is already a SHA-256 digest, so the signer must
			// have hashed in the same two stages.
			Signature sign= Signature.getInstance("SHA1withRSA");    
			sign.initVerify(publicKey);     
			sign.update(indata);   
			return sign.verify(signdata);
		} catch (Exception e) {  
			throw new AppException("数字授权书认证异常：验证异常！",e); 
		} 
	}
    /**
     * Checks a signature made by the root key over the given digest bytes; SHA256withRSA hashes
     * those bytes again before comparing.
     */
    private static boolean verifyByCA(byte[] hashvalue,byte[] signature) throws AppException{	
		try{
			Signature verifySign=Signature.getInstance(SIGNATURE_ALGORITHM);
			verifySign.initVerify(getRootPublicKey());
			verifySign.update(hashvalue);
			return verifySign.verify(signature);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("CA认证数字证书异常！");
		}
	}
    
    /**
     * Rebuilds the root key from its base64 constant on every call; any decoding or key error
     * becomes AppException.
     */
    private static PublicKey getRootPublicKey() throws AppException{
    	try{
    		byte[] keyBytes = SecUtil.base64Decode(ROOT_PUBLIC_KEY);
    		X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(keyBytes);
    		KeyFactory keyFactory=KeyFactory.getInstance(KEY_ALGORITHM);
    		return keyFactory.generatePublic(rsaKeySpec);
    	} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("获取根证书异常！");
		}	
	}
    
    /**
     * Returns the 32-byte SHA-256 digest of the text encoded as GBK; an unsupported charset or a
     * null argument becomes AppException.
     */
    private static byte[] SHA256(String plain_text) throws AppException{
    	try{
    		MessageDigest messageDigest = MessageDigest.getInstance(ENCODE_ALGORITHM);    	   		
    		messageDigest.update(plain_text.getBytes("GBK"));
    		return messageDigest.digest();
    	}catch(Exception e){
    		e.printStackTrace();
    		throw new AppException("取HASH值异常！");
    	}   	
    }

}
