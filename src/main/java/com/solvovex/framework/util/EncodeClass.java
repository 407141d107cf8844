/*
 * Converts arbitrary bytes to and from standard Base64 text, using the alphabet A–Z, a–z, 0–9, '+'
 * and '/', padded with '='. encodePEMBlock splits the input into 3-byte groups. Every group except
 * the last goes through encodeQuantum, and the final group of up to 3 bytes goes through
 * encodeLastQuantum, which writes the padding. decodePEMBlock reverses this: it decodes the last
 * 4-character group first, learns the output size from its padding, then decodes the earlier
 * groups. Null or empty input returns null, and malformed input raises AppException with
 * ExceptionCode.EncodeError.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

/********************************************************************************************
 *本类是进行base64编码的的类（可逆），就是将有些不可见字符进行base64编码，编码后的数据可在文本
 * 文件中直接传递。
 ********************************************************************************************/
public class EncodeClass {

	/** 补齐字符，用了标识编码后字符串的最后情况 */
	private final byte ENCODING_PAD = (byte) '=';

	public EncodeClass() {
	}

	/** 输出编码后的字符，以便在一般字符文本中可显示 */
	private byte encoding(byte pData) {
		// Maps a 6-bit value to its alphabet character, e.g. 30 becomes 30-26+'a' = 'e'. Any value
		// of 63 or more gives '/', so callers mask to six bits first.
		return (byte) (pData < 26 ? pData + 'A' : (pData < 52 ? pData - 26
				+ 'a' : (pData < 62 ? pData - 52 + '0' : (pData == 62 ? '+'
				: '/'))));
	}

	/** 看此字符在编码数组中不。 */
	private boolean is_encoding(byte pChar) {
		return ((pChar >= 'A' && pChar <= 'Z')
				|| (pChar >= 'a' && pChar <= 'z')
				|| (pChar >= '0' && pChar <= '9') || (pChar == '+') || (pChar == '/'));
	}

	/** 解码字符。 */
	private byte decoding(byte pChar) {
		// Only meaningful after is_encoding has accepted the character. '+' and '/' are tested
		// first because they sort below the digits. After that, anything up to '9' is a digit and
		// anything up to 'Z' is an upper-case letter.
		return (byte) (pChar == '+' ? 62 : (pChar == '/' ? 63 : (pChar <= '9' ? pChar
				- '0' + 52 : (pChar <= 'Z' ? pChar - 'A' : pChar - 'a' + 26))));
	}

	/** 复制字符串 */
	private void bytesCopy(byte[] pFromBytes, byte[] pToBytes, int pFromPos,
			int pToPos, int pLength) {
		for (int i = 0; i < pLength; i++) {
			pToBytes[pToPos + i] = pFromBytes[pFromPos + i];
		}
	}

	/** 对三个字节进行编码 */
	private void encodeQuantum(byte[] pQuantum, byte[] pEncodedQuantum) {
		// Packs three bytes into 24 bits, masking with 0xFF so negative bytes do not sign-extend.
		// For example, "Man" gives 0x4D616E, whose top six bits are 19 ('T'), and the full result
		// is "TWFu".
		int temp = (pQuantum[0] & 0x000000FF) << 16;
		temp |= (pQuantum[1] & 0x000000FF) << 8;
		temp |= (pQuantum[2] & 0x000000FF);
		byte a, b, c, d;
		a = (byte) (temp >> 18 & 0x0000003F);
		b = (byte) (temp >> 12 & 0x0000003F);
		c = (byte) (temp >> 6 & 0x0000003F);
		d = (byte) (temp & 0x0000003F);
		pEncodedQuantum[0] = encoding(a);
		pEncodedQuantum[1] = encoding(b);
		pEncodedQuantum[2] = encoding(c);
		pEncodedQuantum[3] = encoding(d);
	}

	/** 对4个字符的编码字符进行解码 */
	private void decodeQuantum(byte[] pEncodedQuantum, byte[] pDecodedQuantum)
			throws AppException {
		// '=' fails this check, so padding is accepted only in the final group, which
		// decodeLastQuantum handles.
		if ((!is_encoding(pEncodedQuantum[0]))
				|| (!is_encoding(pEncodedQuantum[1]))
				|| (!is_encoding(pEncodedQuantum[2]))
				|| (!is_encoding(pEncodedQuantum[3]))) {
			throw new AppException(ExceptionCode.EncodeError,
					this.getClass().getName() + ".DecodeQuantum:"
							+ "非法的编码数据！");
		}
		byte a, b, c, d;
		a = decoding(pEncodedQuantum[0]);
		b = decoding(pEncodedQuantum[1]);
		c = decoding(pEncodedQuantum[2]);
		d = decoding(pEncodedQuantum[3]);
		// Each value is at most 63, so the shifts fill exactly 24 bits, and each byte cast below
		// keeps the low eight bits.
		int temp = a;
		temp <<= 18;
		temp |= (b << 12);
		temp |= (c << 6);
		temp |= d;
		pDecodedQuantum[0] = (byte) (temp >> 16);
		pDecodedQuantum[1] = (byte) (temp >> 8);
		pDecodedQuantum[2] = (byte) (temp);
	}

	/** 对剩下的不足三个字节进行编码 */

	private void encodeLastQuantum(byte[] pQuantum, byte[] encodedQuantum)
			throws AppException {
		byte a, b, c = 0, d = 0;
		// Absent input bytes leave their bits zero. One byte therefore yields two characters plus
		// "==", and two bytes yield three characters plus "=".
		int quantumLength = pQuantum.length;
		int temp = (pQuantum[0] & 0x000000FF) << 16;
		if (quantumLength >= 2)
			temp |= (pQuantum[1] & 0x000000FF) << 8;
		if (quantumLength == 3)
			temp |= (pQuantum[2] & 0x000000FF);
		a = (byte) (temp >> 18 & 0x0000003F);
		b = (byte) (temp >> 12 & 0x0000003F);
		if (quantumLength >= 2)
			c = (byte) (temp >> 6 & 0x0000003F);
		if (quantumLength == 3)
			d = (byte) (temp & 0x0000003F);
		encodedQuantum[0] = encoding(a);
		encodedQuantum[1] = encoding(b);
		if (quantumLength >= 2)
			encodedQuantum[2] = encoding(c);
		else
			encodedQuantum[2] = ENCODING_PAD;
		if (quantumLength == 3)
			encodedQuantum[3] = encoding(d);
		else
			encodedQuantum[3] = ENCODING_PAD;
	}

	/** 对最后一个编码字符串进行解码 */
	private int decodeLastQuantum(byte[] pEncodedQuantum,
			byte[] pDecodedQuantum) throws AppException {
		byte a, b, c = 0, d = 0;
		if ((!is_encoding(pEncodedQuantum[0]))
				|| (!is_encoding(pEncodedQuantum[1]))
				|| ((!is_encoding(pEncodedQuantum[2])) && pEncodedQuantum[2] != ENCODING_PAD)
				|| ((!is_encoding(pEncodedQuantum[3])) && pEncodedQuantum[3] != ENCODING_PAD)) {
			throw new AppException(ExceptionCode.EncodeError,
					this.getClass().getName() + ".decodeLastQuantum:"
							+ "非法的编码数据！");
		}
		int dataLength;
		// A pad in the third position means one data byte, a pad only in the fourth means two, and
		// no pad means three. The returned count tells the caller how many leading bytes of
		// pDecodedQuantum are valid.
		if (pEncodedQuantum[2] == ENCODING_PAD) {
			dataLength = 1;
		} else if (pEncodedQuantum[3] == ENCODING_PAD) {
			dataLength = 2;
		} else {
			dataLength = 3;
		}
		a = decoding(pEncodedQuantum[0]);
		b = decoding(pEncodedQuantum[1]);
		if (dataLength >= 2)
			c = decoding(pEncodedQuantum[2]);
		if (dataLength == 3)
			d = decoding(pEncodedQuantum[3]);
		int temp = a;
		temp <<= 18;
		temp |= (b << 12);
		if (dataLength >= 2)
			temp |= (c << 6);
		if (dataLength == 3)
			temp |= d;
		pDecodedQuantum[0] = (byte) (temp >> 16);
		if (dataLength >= 2)
			pDecodedQuantum[1] = (byte) (temp >> 8);
		if (dataLength == 3)
			pDecodedQuantum[2] = (byte) (temp);
		return dataLength;
	}

	/**
	 * 对字节串进行base64编码的公开方法
	 * 
	 * @param pBlock
	 *            要进行编码的字节串
	 * @return 经过base64编码后的字节串
	 */
	public byte[] encodePEMBlock(byte[] pBlock) throws AppException {
		byte[] encodedBlock = null;
		byte[] perBlock = new byte[3];
		byte[] perEncodedBlock = new byte[4];

		if (pBlock == null)
			return encodedBlock;
		int blockLength = pBlock.length;
		if (blockLength < 1)
			return encodedBlock;
		// Using (blockLength - 1) / 3 always leaves a non-empty last group for encodeLastQuantum.
		// For example, 3 bytes give 4 output bytes with no loop pass, and 4 bytes give 8 with one
		// pass plus a 1-byte last group.
		int encodedBlockLength = 4 + ((blockLength - 1) / 3) * 4;
		encodedBlock = new byte[encodedBlockLength];
		int i;
		for (i = 0; i < (blockLength - 1) / 3; i++) {
			bytesCopy(pBlock, perBlock, i * 3, 0, 3);
			encodeQuantum(perBlock, perEncodedBlock);
			bytesCopy(perEncodedBlock, encodedBlock, 0, i * 4, 4);
		}
		int lastBlockLength = blockLength - i * 3;
		byte[] lastBlock = new byte[lastBlockLength];
		bytesCopy(pBlock, lastBlock, blockLength - lastBlockLength, 0,
				lastBlockLength);
		encodeLastQuantum(lastBlock, perEncodedBlock);
		bytesCopy(perEncodedBlock, encodedBlock, 0, encodedBlockLength - 4, 4);
		return encodedBlock;
	}

	public byte[] decodePEMBlock(byte[] pEncodedBlock) throws AppException {
		byte[] decodedBlock = null;
		byte[] perEncodedBlock = new byte[4];
		byte[] perDecodedBlock = new byte[3];

		if (pEncodedBlock == null)
			return decodedBlock;
		int encodedLength = pEncodedBlock.length;
		if (encodedLength < 1)
			return decodedBlock;
		if ((encodedLength % 4) != 0) {
			throw new AppException(ExceptionCode.EncodeError,
					this.getClass().getName() + ".decodePEMBlock:"
							+ "传入的编码数据长度不合法！");
		}
		// The last group is decoded first because its padding fixes the output size. For 8
		// characters ending in "==", decodedLength is 1 + (7/4)*3 = 4.
		bytesCopy(pEncodedBlock, perEncodedBlock, encodedLength - 4, 0, 4);
		int lastLength = decodeLastQuantum(perEncodedBlock, perDecodedBlock);
		int decodedLength = lastLength + ((encodedLength - 1) / 4) * 3;
		decodedBlock = new byte[decodedLength];
		bytesCopy(perDecodedBlock, decodedBlock, 0, decodedLength - lastLength,
				lastLength);
		for (int i = 0; i < (encodedLength - 1) / 4; i++) {
			bytesCopy(pEncodedBlock, perEncodedBlock, i * 4, 0, 4);
			decodeQuantum(perEncodedBlock, perDecodedBlock);
			bytesCopy(perDecodedBlock, decodedBlock, 0, i * 3, 3);
		}
		return decodedBlock;
	}

}
