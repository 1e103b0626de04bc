/*
 * isEmpty is true for null, for "" and for text of only whitespace such as "  ".
 */
package com.sylavik.sdk.utils;

public class StringVerifyUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
