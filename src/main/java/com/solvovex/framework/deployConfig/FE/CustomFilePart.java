/*
 * Writes a multipart file part's Content-Disposition header itself so the file name goes out as
 * UTF-8 bytes while the field name stays ASCII.
 */
package com.solvovex.framework.deployConfig.FE;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 转发上传文件用的FilePart。FilePart按ASCII写文件名，中文文件名会变成"?"，
 * 这里按UTF-8写文件名（BE端的编码过滤器按UTF-8解析请求）。
 */
public class CustomFilePart extends FilePart {

	public CustomFilePart(String name, PartSource partSource) throws FileNotFoundException {
		super(name, partSource);
	}

	protected void sendDispositionHeader(OutputStream out) throws IOException {
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		// The field name is still written as ASCII, so it must contain only ASCII characters.
		out.write(EncodingUtil.getAsciiBytes(getName()));
		out.write(QUOTE_BYTES);
		String filename = getSource().getFileName();
		// Without a source file name the filename parameter is left out entirely.
		if (filename != null) {
			out.write(EncodingUtil.getAsciiBytes("; filename="));
			out.write(QUOTE_BYTES);
			out.write(EncodingUtil.getBytes(filename, "UTF-8"));
			out.write(QUOTE_BYTES);
		}
	}
}
