/*
 * Renders a string as a CODE_128 barcode with ZXing, writes the image in the requested format
 * through ImageIO into an in-memory byte stream, and returns those bytes Base64-encoded by
 * SecUtil; main prints one such encoding as a demonstration.
 */
package com.solvovex.framework.util.barCode;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

public class BarCodeUtil {

	/**
	 * 根据字符串获取条形码图片的Base64编码
	 * @param str 字符串
	 * @param imgType 图片类型
	 * @return Base64编码
	 * @throws WriterException
	 * @throws IOException
	 * @throws AppException
	 */
	public static String getBase64WithBarCode(String str, String imgType) throws WriterException, IOException,
			AppException {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The 400 by 400 values are the width and height requested from ZXing, and the UTF-8 hint
		// sets the character set used to encode str; a WriterException from ZXing propagates to
		// the caller.
		BitMatrix bitMatrix = multiFormatWriter.encode(str, BarcodeFormat.CODE_128, 400, 400, hints); // 条形码
		BufferedImage image = ZXingUtil.toBufferedImage(bitMatrix); // 图片

		ByteArrayOutputStream byteStream = null;
		ImageOutputStream imageOut = null;
		String base64 = null; // 条形码图片对应的Base64编码
		try {
			byteStream = new ByteArrayOutputStream();
			// ImageIO writes through an ImageOutputStream wrapping the byte array stream, so the
			// encoded image stays in memory for toByteArray to collect.
			imageOut = ImageIO.createImageOutputStream(byteStream);
			ImageIO.write(image, imgType, imageOut);// 图片写入
			byte[] bytes = byteStream.toByteArray();
			base64 = SecUtil.base64Encode(bytes);// 生成Base64编码
		} catch (IOException e) {
			throw e;// 抛出IOException异常
		} catch (AppException e) {
			throw e;// 抛出AppException异常
		} finally {
			if (byteStream != null) { // 关闭ByteArrayOutputStream
				try {
					byteStream.close();
				} catch (Exception e) {
				}
			}
			if (imageOut != null) { // 关闭ImageOutputStream
				try {
					imageOut.close();
				} catch (Exception e) {
				}
			}
		}
		return base64;// 返回Base64编码
	}

	public static void main(String[] args) {
		try {
			System.out.println(getBase64WithBarCode("3312312131", "jpg"));
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
