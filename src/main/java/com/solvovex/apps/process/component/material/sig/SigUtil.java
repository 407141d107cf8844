/*
 * Signs PDFs with iText using a key from a configured keystore. sigPdf signs invisibly with a
 * given alias, while SigPdf reads the alias and first-page position from the print template. Both
 * go through sign, which reads sigConfig.properties on every call, loads the keystore, and fetches
 * the key and chain under one password. sign returns the signed bytes, and config, keystore and
 * signing failures all reach the caller as AppException.
 */
package com.solvovex.apps.process.component.material.sig;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.smartPrinter.PrintFormatGetterFactory;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Properties;

/**
 * 电子签章：用签章密钥库中的密钥对PDF做数字签名。
 * 密钥库由sigConfig.properties指定（CONFIGINWAR时取classpath，否则取dwconf<WEB_APP>/sigConfig.properties）：
 * SIG_KEYSTORE（密钥库，先按classpath资源找，再按文件路径找）、SIG_KEYSTORE_TYPE（缺省PKCS12）、SIG_KEYSTORE_PASSWORD。
 * 章标识即密钥库中密钥的别名，密钥口令同密钥库口令。
 */
public class SigUtil
{
	/** 模板签章的章面宽高（PDF点） */
	private static final float SEAL_SIZE = 120f;

	/**
	 * 通用电子签章：用章标识zbs对应的密钥签名，签名不可见。
	 */
	public static byte[] sigPdf(String pBiz, byte[] pdf, String zbs) throws AppException
	{
		// No position is passed, so the signature gets no visible appearance on any page.
		return sign(pBiz, pdf, zbs, null);
	}

	/**
	 * 按打印模板签章：用模板（sep.printingtemplate）配置的章类别编号zlbbh对应的密钥签名，章面在首页(zx, zy)处。
	 */
	public byte[] SigPdf(String pBiz, byte[] pdf, String dygsmc) throws AppException
	{
		// Maps the print format name to a template name through the configured PrintFormatGetter.
		String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, dygsmc);
		Sql sql = new Sql();
		sql.setSql(" select a.zlbbh, a.zx, a.zy from sep.printingtemplate a where a.mbmc = ? ");
		sql.setString(1, mbmc);
		DataStore ds = sql.executeQuery();
		if (ds.rowCount() == 0)
			throw new AppException("打印模板[" + mbmc + "]未配置电子签章。");
		float zx = (float) ds.getDouble(0, "zx");
		float zy = (float) ds.getDouble(0, "zy");
		// The seal is a 120-point square whose lower-left corner is (zx, zy) in PDF coordinates,
		// measured from the page's bottom-left; zx 400 and zy 50 give the box from (400, 50) to
		// (520, 170).
		return sign(pBiz, pdf, ds.getString(0, "zlbbh"), new Rectangle(zx, zy, zx + SEAL_SIZE, zy + SEAL_SIZE));
	}

	private static byte[] sign(String pBiz, byte[] pdf, String alias, Rectangle position) throws AppException
	{
		if (pdf == null || pdf.length == 0)
			throw new AppException("待签章的PDF为空。");
		try
		{
			Properties prop = loadConfig();
			String keystore = prop.getProperty("SIG_KEYSTORE");
			if (keystore == null || "".equals(keystore))
				throw new AppException("sigConfig.properties中未配置SIG_KEYSTORE。");
			// A missing password property becomes an empty password, used both for the keystore
			// and for the key.
			char[] password = prop.getProperty("SIG_KEYSTORE_PASSWORD", "").toCharArray();
			KeyStore ks = KeyStore.getInstance(prop.getProperty("SIG_KEYSTORE_TYPE", "PKCS12"));
			// The classpath is tried first; only when no such resource exists is the value opened
			// as a file path, which throws if the file is absent.
			InputStream in = SigUtil.class.getResourceAsStream("/" + keystore);
			if (in == null)
				in = new FileInputStream(keystore);
			try
			{
				ks.load(in, password);
			}
			finally
			{
				in.close();
			}
			// getKey returns null for a missing alias and the chain is null for an entry without
			// certificates, so both are checked before signing.
			PrivateKey key = (PrivateKey) ks.getKey(alias, password);
			Certificate[] chain = ks.getCertificateChain(alias);
			if (key == null || chain == null)
				throw new AppException("签章密钥库中不存在章[" + alias + "]。");

			PdfReader reader = new PdfReader(pdf);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The zero version character keeps the input PDF's version.
			PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0');
			PdfSignatureAppearance sap = stamper.getSignatureAppearance();
			sap.setCrypto(key, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			sap.setReason("电子签章");
			// The organisation code is recorded as the signing location.
			sap.setLocation(pBiz);
			// Page 1 only; the null field name lets iText name the signature field itself.
			if (position != null)
				sap.setVisibleSignature(position, 1, null);
			// Closing the stamper computes and writes the signature; the output bytes are complete
			// only after this.
			stamper.close();
			return out.toByteArray();
		}
		catch (AppException e)
		{
			// Its own errors pass through with their messages; any other exception is wrapped,
			// keeping only its message.
			throw e;
		}
		catch (Exception e)
		{
			throw new AppException("PDF电子签章失败：" + e.getMessage());
		}
	}

	private static Properties loadConfig() throws Exception
	{
		InputStream in;
		// Only the exact string "true" selects the classpath copy.
		if ("true".equals(GlobalNames.CONFIGINWAR))
			in = SigUtil.class.getResourceAsStream("/sigConfig.properties");
		else
			in = new FileInputStream("dwconf" + GlobalNames.WEB_APP + "/sigConfig.properties");
		// Only the classpath branch can yield null; a missing file throws FileNotFoundException
		// instead, which sign wraps.
		if (in == null)
			throw new AppException("电子签章配置文件sigConfig.properties不存在。");
		Properties prop = new Properties();
		try
		{
			prop.load(in);
		}
		finally
		{
			in.close();
		}
		return prop;
	}
}
