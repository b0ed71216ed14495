package com.dortenia.mediacenter.core.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP names and URL helpers.
 */
public class HTTP {

	public static final String VERSION_10 = "HTTP/1.0";
	public static final String VERSION_11 = "HTTP/1.1";
	public static final String CRLF = "\r\n";

	public static final String GET = "GET";
	public static final String HEAD = "HEAD";
	public static final String POST = "POST";

	public static final String HOST = "Host";
	public static final String DATE = "Date";
	public static final String CONNECTION = "Connection";
	public static final String CLOSE = "close";
	public static final String KEEP_ALIVE = "Keep-Alive";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String CONTENT_RANGE = "Content-Range";
	public static final String CONTENT_RANGE_BYTES = "bytes";
	public static final String RANGE = "Range";
	public static final String TRANSFER_ENCODING = "Transfer-Encoding";
	public static final String CHUNKED = "chunked";
	public static final String EXPECT = "Expect";
	public static final String CONTINUE_100 = "100-continue";

	public static final int DEFAULT_PORT = 80;

	/**
	 * Size of the blocks that bodies are copied and chunked in.
	 */
	private static final int CHUNK_SIZE = 8 * 1024;

	public static final int getChunkSize() {
		return CHUNK_SIZE;
	}

	/**
	 * The host of an absolute URL, e.g. "192.168.1.2" for "http://192.168.1.2:8080/a"; "" when
	 * the URL cannot be read.
	 */
	public static final String getHost(String urlString) {
		try {
			String host = new URL(urlString).getHost();
			// an IPv6 literal comes back in brackets
			if (host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			return host;
		} catch (MalformedURLException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 * The port of an absolute URL, DEFAULT_PORT when it names none or cannot be read.
	 */
	public static final int getPort(String urlString) {
		try {
			int port = new URL(urlString).getPort();
			return (port <= 0) ? DEFAULT_PORT : port;
		} catch (MalformedURLException e) {
			return DEFAULT_PORT;
		} catch (NullPointerException e) {
			return DEFAULT_PORT;
		}
	}

	public static final boolean isAbsoluteURL(String urlString) {
		try {
			new URL(urlString);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The path and query of an absolute URL, e.g. "/a?b=1" for "http://h:1/a?b=1" ("/" for no
	 * path); any other text is returned with a leading "/" added when it lacks one.
	 */
	public static final String getRelativeURL(String urlString) {
		if (urlString == null) {
			return "/";
		}
		if (isAbsoluteURL(urlString)) {
			try {
				URL url = new URL(urlString);
				String file = url.getFile();
				return (file.length() == 0) ? "/" : file;
			} catch (MalformedURLException e) {
				return "/";
			}
		}
		if (urlString.startsWith("/")) {
			return urlString;
		}
		return "/" + urlString;
	}
}
