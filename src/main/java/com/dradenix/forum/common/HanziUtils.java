/*
 * Converts an int of at most 109999 into Chinese numerals and returns "" for anything larger.
 */
package com.dradenix.forum.common;

public class HanziUtils {

	private static String[] HANZI_UNITS = { "", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿" };
	private static char[] HANZI_DIGITS = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };

	public static String toHanzi(int number) {

		final int MAX = 109999;

		if(number > MAX) {
			return "";
		}
		
		if (number == 0) {
			return "零";
		}
		
		if (number == 1) {
			return "一";
		}

		if (number == 10) {
			return "十";
		}

		StringBuilder sb = new StringBuilder();
		// 从最高位开始逐位转换

		char[] charArray = String.valueOf(number).toCharArray();
		int length = charArray.length;
		// Each nonzero digit gets its numeral plus the unit for its place, counted from the right;
		// e.g. 1005 gives 一千, then 零 for the first zero, nothing for the second, then 五, so 一千零五.
		for (int i = 0; i < length; i++) {
			int digitValue = Integer.valueOf("" + charArray[i]);
			boolean isNeedLing = (digitValue == 0);
			String units = HANZI_UNITS[length - 1 - i];
			// The leading digit is never 0, so charArray[i - 1] below is always in range.
			if (isNeedLing) {
				// 连续的零只写一个"零"
				if(!"0".equals(String.valueOf(charArray[i - 1]))) {
					sb.append(HANZI_DIGITS[digitValue]);
				}
			} else {
				sb.append(HANZI_DIGITS[digitValue]);
				sb.append(units);
			}
		}
		// e.g. 100 builds 一百零 and the trailing zero is stripped to give 一百.
		int len = sb.toString().length();
		//去除末尾的零
		while(sb.toString().substring(len - 1, len).equals("零")) { 
			sb = new StringBuilder(sb.toString().substring(0, len - 1));
			len = sb.toString().length();
		}
		//合并连续的零
		while(sb.toString().contains("零零")) {
			sb = new StringBuilder(sb.toString().replace("零零", "零"));
		}
		//修正从10到20的系列数值
		if(sb.toString().startsWith("一十")) {
			// e.g. 15 first builds 一十五, and the leading 一 is trimmed to give 十五.
			len = sb.toString().length();
			sb = new StringBuilder(sb.toString().substring(1, len));
		}
		return sb.toString();
	}


}
