/*
 * Converts between text and an in-memory zip archive. zip encodes the string as GBK bytes and
 * writes them as a single entry named servletservice, while unzip reads the first entry back and
 * decodes it as GBK. Both catch every exception and report it through Alert.FormatError.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 该类提供了对二进制对象的解压字节和对字符串的压缩为字节。其压缩和解压的方式基于java.util.zip类。
 * 
 */

public class StringCompress {
	/**
	 * 从二进制对象解压出字符串
	 *
	 * @param zipBytes
	 *            byte[] 二进制对象
	 * @exception AppException
	 *                AppException
	 * @return java.lang.String 指定字符串
	 */
	public String unzip(byte[] zipBytes) throws AppException {
		String vresult = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(zipBytes);
			ZipInputStream zis = new ZipInputStream(bais);
			// Only the first entry is read; any further entries are ignored.
			zis.getNextEntry();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] inbuf = new byte[4096];
			int n;
			// Copies the entry in chunks of up to 4096 bytes until read returns -1 at the entry's
			// end.
			while ((n = zis.read(inbuf, 0, 4096)) != -1) {
				baos.write(inbuf, 0, n);
			}
			byte[] data = baos.toByteArray();
			zis.close();
			vresult = new String(data,"GBK");
		} catch (Exception e) {
			Alert
					.FormatError("二进制对象解压字符串时,出现严重错误,原因是:"
							+ e.toString());
		}
		// Stays null if the failure path above returns without throwing.
		return vresult;
	}

	/**
	 * 将输入字符串压缩为二进制对象
	 * 
	 * @param str
	 *            java.lang.String 输入字符串
	 * @exception AppException
	 *                AppException
	 * @return byte[] 二进制对象
	 */
	public byte[] zip(String str) throws AppException {
		byte[] zipBytes = null;
		try {
			byte[] data = str.getBytes("GBK");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZipEntry ze = new ZipEntry("servletservice");
			ZipOutputStream zos = new ZipOutputStream(baos);
			zos.putNextEntry(ze);
			zos.write(data, 0, data.length);
			// Closing finishes the entry and writes the archive's closing records, so the bytes
			// must be taken after close to form a complete archive.
			zos.close();
			zipBytes = baos.toByteArray();
		} catch (Exception e) {
			Alert
					.FormatError("字符串压缩二进制对象时,出现严重错误,原因是:"
							+ e.toString());
		}
		return zipBytes;
	}

}
