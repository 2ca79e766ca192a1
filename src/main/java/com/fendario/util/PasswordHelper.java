/*
 * Scores a password from 1 to 4 by counting which kinds it contains (digits, uppercase, lowercase,
 * non-word characters); length and runs of characters adjust the score.
 */
package com.fendario.util;

public class PasswordHelper {
	
	// 密码安全级别
	private final static int LEVEL_WEAK = 1;
	private final static int LEVEL_VERY_SAFE = 4;
	
	/**
	 * 检查密码安全性
	 * 
	 * @param pw
	 * @return 安全级别 默认最低安全级别
	 */
	public static int checkPasswordSafety(String pw) {
		// 密码长度低于8
		if (pw == null || pw.trim().length() < 8)
			return LEVEL_WEAK;
		pw = pw.trim();
		/**
		 * 1.按条件区分数字，大写字母，小写字母，特殊字符，统计出现的种类个数
		 * 2.个数为2时，不含特殊字符且有连续字符，返回最低安全级别 3.个数为3时，判断长度>=16，则是最高安全级别
		 * 其余情况返回种类个数
		 */
		int count = 0;
		if (pw.matches("^.*\\d+.*$")) {
			count++;
		}
		if (pw.matches("^.*[A-Z]+.*$")) {
			count++;
		}
		if (pw.matches("^.*[a-z]+.*$")) {
			count++;
		}
		if (pw.matches("^.*\\W+.*$")) {
			count++;
		}
		// E.g. "abcde123" has two kinds, no symbol and the run "abcde", so it scores 1 instead of
		// 2.
		if (count == 2) {
			// 如果不包含符号，判断是否连续数字/连续字母
			if (!pw.matches("^.*\\W+.*$") && isStrSerial(pw, 5))
				return LEVEL_WEAK;
		} else if (count == 3 && pw.length() >= 16) {
			return LEVEL_VERY_SAFE;
		}
		return count;
	}
	/*
	 * 
	 * 判断字符是否连续 String str = 字符 num = 连续次数
	 * 
	 * 判断前一个字符与后一个字符是否在一个字段内
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isStrSerial(String str, int num) {
		// Counts consecutive pairs that share the same difference of -1, 0 or 1; num-1 equal steps
		// mean num characters in a run, so num 5 matches "abcde", "11111" or "54321".
		int m = 0;
		Integer sub = null;
		for (int i = 0; i < (str.length() - 1); i++) {
			int c2 = str.charAt(i) - str.charAt(i + 1);
			if (Math.abs(c2) <= 1) {
				if (sub == null || sub == c2) {
					m++;
				} else {
					m = 1;
				}
			} else {
				m = 1;
			}
			if (m >= num - 1) {
				return true;
			}
			sub = c2;
		}
		return false;

	}
}
