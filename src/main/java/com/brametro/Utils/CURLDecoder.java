/*
 * Null-safe URL encoding and decoding with a named charset; both return null for a null input or
 * an unsupported charset, and print the stack trace in the second case.
 */
package com.brametro.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CURLDecoder {

	public static String CHARSET_UTF8 = "UTF-8";
	
	public static String decode(String str, String enc) {
		if (str == null)
			return null;

		try {
			return URLDecoder.decode(str, enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String encode(String str, String enc) {
		if (str == null)
			return null;

		try {
			return URLEncoder.encode(str, enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
