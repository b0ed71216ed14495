package com.dortenia.mediacenter.core.xml;

/**
 * XML constants and the escaping of text and attribute values.
 */
public class XML {

	public static final String CHARSET_UTF8 = "utf-8";

	public static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=\"utf-8\"";

	/**
	 * Replaces the five markup characters by their entities, e.g. "a<b & c" becomes
	 * "a&lt;b &amp; c". Null stays null.
	 */
	public static final String escapeXMLChars(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The reverse of escapeXMLChars. "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and
	 * not "<". Null stays null.
	 */
	public static final String unescapeXMLChars(String input) {
		if (input == null) {
			return null;
		}
		return input.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
