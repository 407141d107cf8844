/*
 * Moves whole byte arrays between files, memory and an HTTP response. Each file method opens and
 * closes its own stream. The response stream is flushed but left open, since the servlet container
 * owns it. Reading lets an IOException through as it is, while the two writers wrap failures in
 * AppException with the file name.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * File helpers. Also built into the Android app, which uses only writeBytesToFile.
 */
public class FileIOTool {

	public static byte[] getBytesFromFile(File file) throws IOException, AppException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads 8192-byte chunks until read returns -1, so an empty file gives an empty array.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Writes data to file, replacing its content. */
	public static void writeBytesToFile(byte[] data, File file) throws AppException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// Closing in finally releases the file even when write fails. The failure still
				// reaches the catch below.
				out.close();
			}
		} catch (IOException e) {
			throw new AppException(ExceptionCode.FileError, "写文件【" + file + "】出错:" + e.getMessage());
		}
	}

	/** Sends data as a download saved under fileName (UTF-8, URL-encoded in the header). */
	public static void writeByteToResponse(byte[] data, String fileName, HttpServletResponse response)
			throws AppException {
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + "\"");
			response.setContentLength(data.length);
			OutputStream out = response.getOutputStream();
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new AppException(ExceptionCode.IOError, "下载文件【" + fileName + "】出错:" + e.getMessage());
		}
	}
}
