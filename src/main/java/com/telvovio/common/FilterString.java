package com.telvovio.common;

/**
 * Makes text safe inside a single-quoted JavaScript string literal.
 */
public class FilterString {
	public static String stringFilterScriptChar(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
				.replace("\n", "\\n").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
