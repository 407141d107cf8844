package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64 helpers (java.util.Base64 only: this class is also built into the Android app).
 */
public class SecUtil {

	public static String base64Encode(byte[] data) throws AppException {
		return Base64.getEncoder().encodeToString(data);
	}

	/** The base64 text of data, as a String built in charset. */
	public static String base64Encode(byte[] data, String charset) throws AppException {
		try {
			return new String(Base64.getEncoder().encode(data), charset);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(ExceptionCode.EncodeError, "不支持的字符集【" + charset + "】");
		}
	}

	/** Line breaks in the text are ignored. */
	public static byte[] base64Decode(String text) throws AppException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new AppException(ExceptionCode.EncodeError, "BASE64解码出错:" + e.getMessage());
		}
	}

	/**
	 * Would decrypt a setting that ships encrypted (ENCRYPT_BE_ADDRESS, ENCRYPT_LESB_ADDRESS,
	 * USERNAME_PWD_ENCRYPTED). This build has no decoder: the settings ship plain, so those flags
	 * must stay false, and a call is refused.
	 */
	public static String decryptMode(String text) {
		throw new UnsupportedOperationException("不支持加密的配置项，请在配置文件中使用明文并关闭加密开关");
	}
}
