/*
 * Builds a one-page PDF in memory, passes it to SigUtil.sigPdf with a seal name, and checks what
 * comes back. The first test reads the signed bytes with PdfReader, requires exactly one
 * signature, verifies its PKCS#7 data and requires the signing certificate's subject to contain
 * CN=Test Seal. The second requires an AppException whose message names the unknown seal.
 */
package com.solvovex.apps.process.component.material.sig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.solvovex.framework.exception.AppException;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

/** The generic e-signature SPrinter puts on a printed PDF, with the seal keystore named in sigConfig.properties. */
public class SigUtilTest {

	/**
	 * The bytes form a complete PDF only after doc.close() has written the trailer, so toByteArray
	 * must come last.
	 */
	private static byte[] onePagePdf() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(new Paragraph("certificate"));
		doc.close();
		return out.toByteArray();
	}

	@Test
	public void signedPdfCarriesAValidSignatureOfTheNamedSeal() throws Exception {
		byte[] signed = SigUtil.sigPdf("0", onePagePdf(), "seal");

		AcroFields fields = new PdfReader(signed).getAcroFields();
		List<?> names = fields.getSignatureNames();
		assertEquals(1, names.size());
		// verifySignature parses the named signature; verify() then checks the signed digest
		// against the document's bytes.
		PdfPKCS7 pkcs7 = fields.verifySignature((String) names.get(0));
		assertTrue(pkcs7.verify());
		assertTrue(pkcs7.getSigningCertificate().getSubjectDN().getName().contains("CN=Test Seal"));
	}

	@Test
	public void unknownSealIsRefused() throws Exception {
		try {
			SigUtil.sigPdf("0", onePagePdf(), "nosuchseal");
			// Reached only if sigPdf returns normally; an AppException skips it, and any other
			// exception fails the test by propagating.
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuchseal"));
		}
	}
}
