package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;

/**
 * DuidObject辅助类。
 */
public class DuidObjectHelper {
	/* ABCDEFGHJKLMNPQRSTUVWXYZ：26个大写字母去掉I、O字母后剩余的字母 */
	private static final String enLetters = "ABCDEFGHJKLMNPQRSTUVWXYZ"; // 26-2
	private static final String numbers = "0123456789";

	// 递增一个字母
	private static char incEnLeter(char word) throws AppException {
		int startIndex = enLetters.indexOf(word);
		// The modulo wraps the last letter back to the first, so Z becomes A; incValue treats that
		// case as a carry.
		int endIndex = (startIndex + 1) % enLetters.length();
		return enLetters.charAt(endIndex);
	}

	// 递增一个数字
	private static char incNumber(char word) throws AppException {
		int startIndex = numbers.indexOf(word);
		int endIndex = (startIndex + 1) % numbers.length();
		return numbers.charAt(endIndex);
	}

	public static String incValue(String val, String pureDigital, String duidName)
			throws AppException {
		String targetValue;
		if ((val == null) || val.equals("")) {
			throw new AppException("入参val为空！");
		}
		if (pureDigital.equals("1")) {
			try {
				if (!val.matches("[0-9]+")) {
					throw new NumberFormatException(val);
				}
			} catch (Exception e) {
				throw new AppException("val入参非数字！duidName为【" + duidName
						+ "】！");
			}
			String frontVal = val;
			String targetValue1 = "";
			boolean carryFlag = true;
			int valLength = val.length();
			// The loop walks leftward from the rightmost digit, turning 9 into 0 and carrying, and
			// stops at the first digit that does not carry. frontVal then holds the untouched
			// prefix; for example, 0349 keeps 03 and gives 0350.
			for (int i = 1; (i <= valLength) && (carryFlag); i++) {
				frontVal = val.substring(0, (valLength - i));
				char word = val.charAt((valLength - i));
				if (numbers.indexOf(word) == (numbers.length() - 1)) {
					word = incNumber(word);
					targetValue1 = word + targetValue1;
				} else {
					word = incNumber(word);
					targetValue1 = word + targetValue1;
					carryFlag = false;
				}
			}
			// When every digit carries, the result is one character longer, so 999 gives 0000.
			// IncCurrentHeadThread drops that extra first character for fixed-length heads.
			if (carryFlag) {
				targetValue1 = "0" + targetValue1;
				targetValue = targetValue1;
			} else {
				targetValue = frontVal + targetValue1;
			}
		} else {
			String frontVal = val;
			String targetValue1 = "";
			boolean carryFlag = true;
			int valLength = val.length();
			for (int i = 1; (i <= valLength) && (carryFlag); i++) {
				frontVal = val.substring(0, (valLength - i));
				char word = val.charAt((valLength - i));
				// Position i from the right is a letter when i is a multiple of four. For example,
				// B999 carries through three digits and then the letter becomes C, giving C000.
				if (i % 4 == 0) {
					if (enLetters.indexOf(word) == (enLetters.length() - 1)) {
						word = incEnLeter(word);
						targetValue1 = word + targetValue1;
					} else {
						word = incEnLeter(word);
						targetValue1 = word + targetValue1;
						carryFlag = false;
					}
				} else {
					if (numbers.indexOf(word) == (numbers.length() - 1)) {
						word = incNumber(word);
						targetValue1 = word + targetValue1;
					} else {
						word = incNumber(word);
						targetValue1 = word + targetValue1;
						carryFlag = false;
					}
				}
			}
			if (!carryFlag) {
				targetValue = frontVal + targetValue1;
			} else {
				// A carry out of the leftmost position adds position length + 1, which is a letter
				// only when length % 4 is 3. So 999 becomes A000, while Z999 becomes 0A000.
				switch(val.length()%4) {
				case 0:
					targetValue1 = "0" + targetValue1;
					break;
				case 1:
					targetValue1 = "0" + targetValue1;
					break;
				case 2:
					targetValue1 = "0" + targetValue1;
					break;
				default:
					targetValue1 = "A" + targetValue1;
				}
				
				targetValue = targetValue1;
			}
		}
		return targetValue;
	}

	public static boolean isEnLettersCharacter(char word) {
		return enLetters.indexOf(word) != -1;
	}

	public static boolean isNumberCharacter(char word) {
		return numbers.indexOf(word) != -1;
	}
	/**
	 * 测试
	 * @param args
	 * @throws AppException
	 */
	public static void main(String[] args) throws AppException{
		// Prints one increment in each mode, expected C000 and 1000.
		String s2 = incValue("B999", "0", "test1");
		System.out.println("test1->"+ s2);
		String s1 = incValue("0999", "1", "test2");
		System.out.println("test2->"+ s1);
	}

}
