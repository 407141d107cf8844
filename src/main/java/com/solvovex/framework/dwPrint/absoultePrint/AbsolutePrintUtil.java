/*
 * Static helpers for absolute-position printing, with no shared state. isChinese decides whether a
 * char is a wide character: anything in the CJK ideograph, CJK punctuation, general punctuation or
 * half/full-width blocks, plus a few listed code points. getFontWidth and getFontHeight map a font
 * size from 1 to 79 through a fixed table and scale the entry by 72/1000. Any size outside the
 * table falls back to the entry for size 10.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

import java.util.HashMap;

/**
 * Every method is static and builds its tables locally, so calls are independent and need no
 * setup.
 */
public class AbsolutePrintUtil
{
	// 汉字判断
	public static boolean isChinese(char c)
	{
		// UnicodeBlock.of can return null for an unassigned code point. The == tests then fail and
		// the result depends only on the explicit code points.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

		// The individually listed code points sit in Unicode blocks that are not in the block
		// list, so each is matched by value.
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
		|| c == '\u2460' || c == '\u2461' || c == '\u2462' || c == '\u2463' || c == '\u2464' || c == '\u2465' || c == '\u2466' || c == '\u2467'
		|| c == '\u2468' || c == '\u2469'||c=='\u221a'||c=='\ufe35'||c=='\ufe36')
		{
			return true;
		}
		return false;
	}

	// 获取特定字号的字符的宽度
	public static double getFontWidth(int fontSize)
	{
		// The table is rebuilt on every call, so each lookup allocates a new 79-entry map.
		// Hoisting it to a static field would change only cost, not results.
		HashMap<Integer, Double> fontWidthMap = new HashMap<Integer, Double>();
		fontWidthMap.put(1,5D);
		fontWidthMap.put(2,15D);
		fontWidthMap.put(3,20D);
		fontWidthMap.put(4,27D);
		fontWidthMap.put(5,37D);
		fontWidthMap.put(6,42D);
		fontWidthMap.put(7,47D);
		fontWidthMap.put(8,57D);
		fontWidthMap.put(9,62D);
		fontWidthMap.put(10,66D);
		fontWidthMap.put(11,74.5D);
		fontWidthMap.put(12,83D);
		fontWidthMap.put(13,88D);
		fontWidthMap.put(14,98D);
		fontWidthMap.put(15,103D);
		fontWidthMap.put(16,111D);
		fontWidthMap.put(17,120D);
		fontWidthMap.put(18,125D);
		fontWidthMap.put(19,130D);
		fontWidthMap.put(20,140D);
		fontWidthMap.put(21,145D);
		fontWidthMap.put(22,152D);
		fontWidthMap.put(23,162D);
		fontWidthMap.put(24,167D);
		fontWidthMap.put(25,172D);
		fontWidthMap.put(26,182D);
		fontWidthMap.put(27,187D);
		fontWidthMap.put(28,192D);
		fontWidthMap.put(29,203D);
		fontWidthMap.put(30,208D);
		fontWidthMap.put(31,213D);
		fontWidthMap.put(32,223D);
		fontWidthMap.put(33,228D);
		fontWidthMap.put(34,233D);
		fontWidthMap.put(35,245D);
		fontWidthMap.put(36,250D);
		fontWidthMap.put(37,255D);
		fontWidthMap.put(38,265D);
		fontWidthMap.put(39,270D);
		fontWidthMap.put(40,277D);
		fontWidthMap.put(41,287D);
		fontWidthMap.put(42,292D);
		fontWidthMap.put(43,297D);
		fontWidthMap.put(44,307D);
		fontWidthMap.put(45,312D);
		fontWidthMap.put(46,317D);
		fontWidthMap.put(47,328D);
		fontWidthMap.put(48,333D);
		fontWidthMap.put(49,338D);
		fontWidthMap.put(50,348D);
		fontWidthMap.put(51,353D);
		fontWidthMap.put(52,358D);
		fontWidthMap.put(53,370D);
		fontWidthMap.put(54,375D);
		fontWidthMap.put(55,380D);
		fontWidthMap.put(56,390D);
		fontWidthMap.put(57,395D);
		fontWidthMap.put(58,402D);
		fontWidthMap.put(59,412D);
		fontWidthMap.put(60,417D);
		fontWidthMap.put(61,422D);
		fontWidthMap.put(62,432D);
		fontWidthMap.put(63,437D);
		fontWidthMap.put(64,442D);
		fontWidthMap.put(65,453D);
		fontWidthMap.put(66,458D);
		fontWidthMap.put(67,463D);
		fontWidthMap.put(68,473D);
		fontWidthMap.put(69,478D);
		fontWidthMap.put(70,483D);
		fontWidthMap.put(71,495D);
		fontWidthMap.put(72,500D);
		fontWidthMap.put(73,505D);
		fontWidthMap.put(74,515D);
		fontWidthMap.put(75,520D);
		fontWidthMap.put(76,527D);
		fontWidthMap.put(77,537D);
		fontWidthMap.put(78,542D);
		fontWidthMap.put(79,547D);
		// Size 12 gives 83 * 72 / 1000 = 5.976. Size 0, 80 or any negative size is not a key, so
		// it returns the size-10 value 66 * 72 / 1000 = 4.752.
		return fontWidthMap.containsKey(fontSize) ? (fontWidthMap.get(fontSize) * 72 / 1000) : (fontWidthMap.get(10) * 72 / 1000);
	}

	// 获取特定字号的字符的高度
	public static double getFontHeight(int fontSize)
	{
		// Heights are Integer, unlike the Double widths, so the return uses 72.0 to force
		// floating-point division. With 72 the integer product divided by 1000 would truncate, and
		// size 10 would give 9 instead of 9.792.
		HashMap<Integer, Integer> fontHeightMap = new HashMap<Integer, Integer>();
		fontHeightMap.put(1,10);
		fontHeightMap.put(2,32);
		fontHeightMap.put(3,40);
		fontHeightMap.put(4,52);
		fontHeightMap.put(5,72);
		fontHeightMap.put(6,83);
		fontHeightMap.put(7,93);
		fontHeightMap.put(8,115);
		fontHeightMap.put(9,125);
		fontHeightMap.put(10,135);
		fontHeightMap.put(11,155);
		fontHeightMap.put(12,167);
		fontHeightMap.put(13,177);
		fontHeightMap.put(14,198);
		fontHeightMap.put(15,208);
		fontHeightMap.put(16,217);
		fontHeightMap.put(17,238);
		fontHeightMap.put(18,250);
		fontHeightMap.put(19,260);
		fontHeightMap.put(20,282);
		fontHeightMap.put(21,292);
		fontHeightMap.put(22,302);
		fontHeightMap.put(23,322);
		fontHeightMap.put(24,333);
		fontHeightMap.put(25,343);
		fontHeightMap.put(26,365);
		fontHeightMap.put(27,375);
		fontHeightMap.put(28,383);
		fontHeightMap.put(29,405);
		fontHeightMap.put(30,415);
		fontHeightMap.put(31,427);
		fontHeightMap.put(32,447);
		fontHeightMap.put(33,458);
		fontHeightMap.put(34,467);
		fontHeightMap.put(35,488);
		fontHeightMap.put(36,500);
		fontHeightMap.put(37,510);
		fontHeightMap.put(38,532);
		fontHeightMap.put(39,542);
		fontHeightMap.put(40,553);
		fontHeightMap.put(41,572);
		fontHeightMap.put(42,583);
		fontHeightMap.put(43,593);
		fontHeightMap.put(44,615);
		fontHeightMap.put(45,625);
		fontHeightMap.put(46,635);
		fontHeightMap.put(47,655);
		fontHeightMap.put(48,665);
		fontHeightMap.put(49,677);
		fontHeightMap.put(50,697);
		fontHeightMap.put(51,708);
		fontHeightMap.put(52,718);
		fontHeightMap.put(53,738);
		fontHeightMap.put(54,750);
		fontHeightMap.put(55,760);
		fontHeightMap.put(56,782);
		fontHeightMap.put(57,792);
		fontHeightMap.put(58,802);
		fontHeightMap.put(59,822);
		fontHeightMap.put(60,832);
		fontHeightMap.put(61,843);
		fontHeightMap.put(62,863);
		fontHeightMap.put(63,875);
		fontHeightMap.put(64,885);
		fontHeightMap.put(65,905);
		fontHeightMap.put(66,915);
		fontHeightMap.put(67,927);
		fontHeightMap.put(68,947);
		fontHeightMap.put(69,958);
		fontHeightMap.put(70,968);
		fontHeightMap.put(71,988);
		fontHeightMap.put(72,1000);
		fontHeightMap.put(73,1010);
		fontHeightMap.put(74,1032);
		fontHeightMap.put(75,1042);
		fontHeightMap.put(76,1052);
		fontHeightMap.put(77,1072);
		fontHeightMap.put(78,1082);
		fontHeightMap.put(79,1093);
		// Size 10 gives (135 + 1) * 72 / 1000 = 9.792. Unknown sizes fall back to size 10.
		return fontHeightMap.containsKey(fontSize) ? ((fontHeightMap.get(fontSize) + 1) * 72.0 / 1000) : ((fontHeightMap.get(10) + 1) * 72.0 / 1000);
	}
}
