package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.core.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

/**
 * What requests and responses share: the first line, the headers and the content. The content is
 * held either as bytes or as a stream (for bodies too large to hold).
 */
public class HTTPPacket {

	private String firstLine = "";

	private Vector<HTTPHeader> httpHeaderList = new Vector<HTTPHeader>();

	private byte[] content = new byte[0];

	private InputStream contentInput = null;

	/**
	 * Forgets the first line, the headers and the content.
	 */
	public void init() {
		setFirstLine("");
		httpHeaderList.clear();
		content = new byte[0];
		contentInput = null;
	}

	// ---------------------------------------------------------------- first line

	public void setFirstLine(String value) {
		firstLine = value;
	}

	public String getFirstLine() {
		return firstLine;
	}

	/**
	 * The n-th blank-separated token of the first line, "" when there is none. The third token
	 * keeps its blanks, e.g. the reason phrase "Not Found".
	 */
	protected String getFirstLineToken(int num) {
		String[] tokens = firstLine.trim().split(" ", 3);
		return (num < tokens.length) ? tokens[num] : "";
	}

	// ---------------------------------------------------------------- headers

	public int getNHeaders() {
		return httpHeaderList.size();
	}

	public HTTPHeader getHeader(int n) {
		return httpHeaderList.get(n);
	}

	/**
	 * The first header with this name, compared without case, or null.
	 */
	public HTTPHeader getHeader(String name) {
		int nHeaders = getNHeaders();
		for (int n = 0; n < nHeaders; n++) {
			HTTPHeader header = getHeader(n);
			if (header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

	public boolean hasHeader(String name) {
		return getHeader(name) != null;
	}

	/**
	 * The value of the header, "" when it is absent.
	 */
	public String getHeaderValue(String name) {
		HTTPHeader header = getHeader(name);
		return (header == null) ? "" : header.getValue();
	}

	public void addHeader(String name, String value) {
		httpHeaderList.add(new HTTPHeader(name, value));
	}

	/**
	 * Replaces the value of the header with this name, or adds the header at the end.
	 */
	public void setHeader(String name, String value) {
		HTTPHeader header = getHeader(name);
		if (header != null) {
			header.setValue(value);
			return;
		}
		addHeader(name, value);
	}

	public void setHeader(String name, long value) {
		setHeader(name, Long.toString(value));
	}

	public void setHeader(HTTPHeader header) {
		setHeader(header.getName(), header.getValue());
	}

	public void removeHeader(String name) {
		HTTPHeader header = getHeader(name);
		while (header != null) {
			httpHeaderList.remove(header);
			header = getHeader(name);
		}
	}

	/**
	 * The first line and every header, each line ending with CRLF; the blank line that ends the
	 * header block is not included.
	 */
	public String getHeader() {
		StringBuilder str = new StringBuilder();
		str.append(getFirstLine()).append(HTTP.CRLF);
		int nHeaders = getNHeaders();
		for (int n = 0; n < nHeaders; n++) {
			HTTPHeader header = getHeader(n);
			str.append(header.getName()).append(": ").append(header.getValue()).append(HTTP.CRLF);
		}
		return str.toString();
	}

	// ---------------------------------------------------------------- common headers

	public void setHost(String host) {
		setHeader(HTTP.HOST, host);
	}

	/**
	 * Sets "Host: host:port"; an IPv6 address is put in brackets.
	 */
	public void setHost(String host, int port) {
		String hostAddr = (host != null && host.indexOf(':') >= 0 && !host.startsWith("[")) ? "["
				+ host + "]" : host;
		setHost(hostAddr + ":" + port);
	}

	public void setContentType(String type) {
		setHeader(HTTP.CONTENT_TYPE, type);
	}

	public String getContentType() {
		return getHeaderValue(HTTP.CONTENT_TYPE);
	}

	public void setContentLength(long len) {
		setHeader(HTTP.CONTENT_LENGTH, len);
	}

	/**
	 * The Content-Length header as a number, 0 when it is absent or not a number.
	 */
	public long getContentLength() {
		try {
			return Long.parseLong(getHeaderValue(HTTP.CONTENT_LENGTH).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setConnection(String value) {
		setHeader(HTTP.CONNECTION, value);
	}

	public String getConnection() {
		return getHeaderValue(HTTP.CONNECTION);
	}

	public boolean isCloseConnection() {
		return getConnection().toLowerCase().indexOf(HTTP.CLOSE) >= 0;
	}

	public boolean isKeepAliveConnection() {
		return getConnection().toLowerCase().indexOf(HTTP.KEEP_ALIVE.toLowerCase()) >= 0;
	}

	public void setTransferEncoding(String value) {
		setHeader(HTTP.TRANSFER_ENCODING, value);
	}

	public boolean isChunked() {
		return getHeaderValue(HTTP.TRANSFER_ENCODING).toLowerCase().indexOf(HTTP.CHUNKED) >= 0;
	}

	/**
	 * Sets the Date header in RFC 1123 form, in GMT.
	 */
	public void setDate(Calendar cal) {
		setHeader(HTTP.DATE, DateUtils.formatRFC1123(cal.getTime()));
	}

	/**
	 * Sets "Content-Range: bytes first-last/length".
	 */
	public void setContentRange(long firstPos, long lastPos, long length) {
		setHeader(HTTP.CONTENT_RANGE, HTTP.CONTENT_RANGE_BYTES + " " + firstPos + "-" + lastPos
				+ "/" + ((length > 0) ? Long.toString(length) : "*"));
	}

	public boolean hasContentRange() {
		return hasHeader(HTTP.CONTENT_RANGE) || hasHeader(HTTP.RANGE);
	}

	/**
	 * The first byte range of a "Range: bytes=first-last" or "Content-Range: bytes
	 * first-last/length" header as {first, last, length}; a part that is absent is -1, e.g.
	 * "bytes=100-" gives {100, -1, -1} and "bytes=-500" gives {-1, 500, -1}.
	 */
	public long[] getContentRange() {
		long[] range = new long[] { -1, -1, -1 };
		String rangeLine = getHeaderValue(HTTP.CONTENT_RANGE);
		if (rangeLine.length() == 0) {
			rangeLine = getHeaderValue(HTTP.RANGE);
		}
		rangeLine = rangeLine.trim();
		if (!rangeLine.toLowerCase().startsWith(HTTP.CONTENT_RANGE_BYTES)) {
			return range;
		}
		String spec = rangeLine.substring(HTTP.CONTENT_RANGE_BYTES.length()).trim();
		if (spec.startsWith("=")) {
			spec = spec.substring(1).trim();
		}
		int slash = spec.indexOf('/');
		if (slash >= 0) {
			range[2] = parseLong(spec.substring(slash + 1));
			spec = spec.substring(0, slash);
		}
		int comma = spec.indexOf(',');
		if (comma >= 0) {
			spec = spec.substring(0, comma);
		}
		int dash = spec.indexOf('-');
		if (dash < 0) {
			return range;
		}
		range[0] = parseLong(spec.substring(0, dash));
		range[1] = parseLong(spec.substring(dash + 1));
		return range;
	}

	public long getContentRangeFirstPosition() {
		return getContentRange()[0];
	}

	public long getContentRangeLastPosition() {
		return getContentRange()[1];
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- content

	/**
	 * Sets the content and its Content-Length.
	 */
	public void setContent(byte[] data) {
		content = (data == null) ? new byte[0] : data;
		setContentLength(content.length);
	}

	/**
	 * Sets the content as UTF-8 bytes and its Content-Length.
	 */
	public void setContent(String data) {
		try {
			setContent(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			setContent(data.getBytes());
		}
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * The content as text, in the charset the Content-Type names, or UTF-8.
	 */
	public String getContentString() {
		String charset = "UTF-8";
		String type = getContentType().toLowerCase();
		int index = type.indexOf("charset=");
		if (index >= 0) {
			charset = type.substring(index + 8).replace("\"", "").trim();
			int end = charset.indexOf(';');
			if (end >= 0) {
				charset = charset.substring(0, end).trim();
			}
		}
		try {
			return new String(getContent(), charset);
		} catch (UnsupportedEncodingException e) {
			return new String(getContent());
		}
	}

	/**
	 * Stores content read from the network as it is, without touching the headers.
	 */
	protected void setReadContent(byte[] data) {
		content = data;
	}

	public void setContentInputStream(InputStream in) {
		contentInput = in;
	}

	public InputStream getContentInputStream() {
		return contentInput;
	}

	public boolean hasContentInputStream() {
		return contentInput != null;
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads one line byte by byte, so nothing past its LF is taken from the stream. CR is dropped.
	 * Returns null when the stream ends before any byte.
	 */
	protected static String readHTTPLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = in.read();
		if (c < 0) {
			return null;
		}
		while (c >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
			c = in.read();
		}
		return line.toString("UTF-8");
	}

	/**
	 * Reads header lines up to the blank line that ends them. Returns false when the stream ends
	 * first.
	 */
	protected boolean readHeaders(InputStream in) throws IOException {
		String line = readHTTPLine(in);
		while (line != null && line.length() > 0) {
			HTTPHeader header = new HTTPHeader(line);
			if (header.hasName()) {
				addHeader(header.getName(), header.getValue());
			}
			line = readHTTPLine(in);
		}
		return line != null;
	}

	/**
	 * Reads a chunked body: each chunk is its size in hex on a line, the data and a CRLF, up to
	 * the chunk of size 0. What may follow that (trailer lines, the closing blank line) is left on
	 * the stream, as this project's own senders end with the "0" line; a blank line before the
	 * next message is passed over when that is read.
	 */
	protected static byte[] readChunkedContent(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String sizeLine = readHTTPLine(in);
		while (sizeLine != null) {
			int ext = sizeLine.indexOf(';');
			long size = Long.parseLong((ext >= 0 ? sizeLine.substring(0, ext) : sizeLine).trim(), 16);
			if (size <= 0) {
				break;
			}
			copy(in, out, size, false);
			readHTTPLine(in);
			sizeLine = readHTTPLine(in);
		}
		return out.toByteArray();
	}

	/**
	 * Copies size bytes, or up to the end of the stream when size is negative. With chunked each
	 * block read goes out as a chunk, and the last chunk (size 0) ends them.
	 */
	protected static void copy(InputStream in, OutputStream out, long size, boolean chunked)
			throws IOException {
		byte[] buf = new byte[HTTP.getChunkSize()];
		long left = size;
		while (size < 0 || left > 0) {
			int want = (int) ((size < 0 || left > buf.length) ? buf.length : left);
			int n = in.read(buf, 0, want);
			if (n < 0) {
				if (size >= 0) {
					throw new IOException("Content ended " + left + " bytes early");
				}
				break;
			}
			if (chunked) {
				out.write((Long.toHexString(n) + HTTP.CRLF).getBytes());
			}
			out.write(buf, 0, n);
			if (chunked) {
				out.write(HTTP.CRLF.getBytes());
			}
			left -= n;
		}
		if (chunked) {
			out.write(("0" + HTTP.CRLF + HTTP.CRLF).getBytes());
		}
	}

	/**
	 * The header block and the content as text.
	 */
	@Override
	public String toString() {
		return getHeader() + HTTP.CRLF + getContentString();
	}

	public void print() {
		System.out.println(toString());
	}
}
