package com.dortenia.mediacenter.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP response: built by a server-side handler and posted through HTTPRequest.post, or read
 * from the connection by a client-side post.
 */
public class HTTPResponse extends HTTPPacket {

	private String version = HTTP.VERSION_11;

	/**
	 * 0 until a status is set or read.
	 */
	private int statusCode = 0;

	public HTTPResponse() {
	}

	public void setStatusCode(int code) {
		statusCode = code;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccessful() {
		return HTTPStatus.isSuccessful(getStatusCode());
	}

	/**
	 * The status line, e.g. "HTTP/1.1 404 Not Found".
	 */
	@Override
	public String getFirstLine() {
		String reason = HTTPStatus.code2String(statusCode);
		return version + " " + statusCode + (reason.length() > 0 ? " " + reason : "");
	}

	/**
	 * Takes a status line read from the connection; its version and code become this response's,
	 * a line without a number leaves the code at 0.
	 */
	@Override
	public void setFirstLine(String line) {
		super.setFirstLine(line);
		if (getFirstLineToken(0).length() > 0) {
			version = getFirstLineToken(0);
		}
		try {
			statusCode = Integer.parseInt(getFirstLineToken(1));
		} catch (NumberFormatException e) {
			statusCode = 0;
		}
	}

	/**
	 * Reads a response from the connection: the status line and headers, then, unless only the
	 * headers are wanted, the content (chunked, by Content-Length, or up to the end of the
	 * connection when it gives neither). Interim 1xx responses are passed over.
	 * 
	 * @return false when the connection gave no complete response
	 */
	protected boolean set(InputStream in, boolean onlyHeaders) {
		try {
			do {
				String statusLine = readHTTPLine(in);
				while (statusLine != null && statusLine.length() == 0) {
					statusLine = readHTTPLine(in);
				}
				if (statusLine == null) {
					return false;
				}
				init();
				setFirstLine(statusLine);
				if (!readHeaders(in)) {
					return false;
				}
			} while (100 <= statusCode && statusCode < 200);

			if (onlyHeaders || statusCode == 204 || statusCode == 304) {
				return true;
			}
			if (isChunked()) {
				setReadContent(readChunkedContent(in));
			} else if (hasHeader(HTTP.CONTENT_LENGTH)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, getContentLength(), false);
				setReadContent(out.toByteArray());
			} else if (isCloseConnection() || HTTP.VERSION_10.equals(version)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, -1, false);
				setReadContent(out.toByteArray());
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
