package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.core.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * An HTTP request. On the server side HTTPServerThread reads it from an accepted connection and
 * the listener answers it with post or a return method. On the client side it is built with the
 * setters and sent with post(host, port), which returns the response read back.
 */
public class HTTPRequest extends HTTPPacket {

	/**
	 * Connect and read timeout of client posts, in milliseconds.
	 */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	private String method = "";

	private String uri = "";

	private String version = HTTP.VERSION_11;

	private HTTPSocket httpSocket = null;

	private HTTPServer httpServer = null;

	/**
	 * The body of a request read by the server; what the listener leaves unread is passed over
	 * before the next request on the connection.
	 */
	private BodyInputStream body = null;

	private boolean contentRead = false;

	/**
	 * The client connection, kept between keep-alive posts to the same host and port.
	 */
	private Socket postSocket = null;

	private InputStream postSocketIn = null;

	private String postHost = null;

	private int postPort = -1;

	public HTTPRequest() {
	}

	/**
	 * Takes over a request read by a server: its request line, headers, body and connection, so
	 * that the answer is posted on that connection.
	 */
	protected void set(HTTPRequest httpReq) {
		setMethod(httpReq.getMethod());
		setURI(httpReq.getURI());
		setHTTPVersion(httpReq.getHTTPVersion());
		for (int n = 0; n < httpReq.getNHeaders(); n++) {
			addHeader(httpReq.getHeader(n).getName(), httpReq.getHeader(n).getValue());
		}
		setContent(httpReq.getContent());
		setSocket(httpReq.getSocket());
	}

	// ---------------------------------------------------------------- request line

	public void setMethod(String value) {
		method = value;
	}

	public String getMethod() {
		return method;
	}

	public boolean isMethod(String value) {
		return method != null && method.equalsIgnoreCase(value);
	}

	public boolean isGetRequest() {
		return isMethod(HTTP.GET);
	}

	public boolean isPostRequest() {
		return isMethod(HTTP.POST);
	}

	public boolean isHeadRequest() {
		return isMethod(HTTP.HEAD);
	}

	public void setURI(String value) {
		uri = value;
	}

	/**
	 * @param isCheckRelativeURL when true an absolute URL is cut to its path and query, e.g.
	 *            "http://h:1/a?b=1" becomes "/a?b=1"
	 */
	public void setURI(String value, boolean isCheckRelativeURL) {
		setURI(isCheckRelativeURL ? HTTP.getRelativeURL(value) : value);
	}

	/**
	 * The request target as sent, with its query.
	 */
	public String getURI() {
		return uri;
	}

	public void setHTTPVersion(String value) {
		version = value;
	}

	/**
	 * The version of the request line, e.g. "HTTP/1.1".
	 */
	public String getHTTPVersion() {
		return version;
	}

	@Override
	public String getFirstLine() {
		return method + " " + uri + " " + version;
	}

	/**
	 * The query parameters of the URI, undecoded.
	 */
	public ParameterList getParameterList() {
		return HttpUtil.getParameterList(getURI());
	}

	public boolean is100Continue() {
		return HTTP.CONTINUE_100.equalsIgnoreCase(getHeaderValue(HTTP.EXPECT).trim());
	}

	// ---------------------------------------------------------------- server side

	public void setSocket(HTTPSocket value) {
		httpSocket = value;
	}

	public HTTPSocket getSocket() {
		return httpSocket;
	}

	public void setHTTPServer(HTTPServer server) {
		httpServer = server;
	}

	public String getLocalAddress() {
		return httpSocket.getSocket().getLocalAddress().getHostAddress();
	}

	public int getLocalPort() {
		return httpSocket.getSocket().getLocalPort();
	}

	/**
	 * Reads the next request from the connection: the request line and the headers. The body is
	 * left on the connection, so a listener can answer "100 Continue" before reading it through
	 * getContentInputStream (raw chunks when chunked) or getContent. A request line that is not
	 * "METHOD URI HTTP/x.y" is refused with 400.
	 * 
	 * @return false when the connection ended, timed out or sent a bad request
	 */
	public boolean read() {
		try {
			if (body != null) {
				body.skipRest();
			}
			init();
			body = null;
			contentRead = false;

			InputStream in = httpSocket.getInputStream();
			String line = readHTTPLine(in);
			// blank lines before a request are allowed
			while (line != null && line.length() == 0) {
				line = readHTTPLine(in);
			}
			if (line == null) {
				return false;
			}
			String[] tokens = line.trim().split(" +");
			if (tokens.length != 3 || !tokens[2].startsWith("HTTP/")) {
				setHTTPVersion(HTTP.VERSION_11);
				setConnection(HTTP.CLOSE);
				returnBadRequest();
				return false;
			}
			setMethod(tokens[0]);
			setURI(tokens[1]);
			setHTTPVersion(tokens[2]);
			if (!readHeaders(in)) {
				return false;
			}

			long length = isChunked() ? -1 : getContentLength();
			body = new BodyInputStream(in, length);
			super.setContentInputStream(body);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Whether the connection serves another request after this one: HTTP/1.1 unless "Connection:
	 * close", HTTP/1.0 only with "Connection: Keep-Alive". A chunked request body ends the
	 * connection, as its end may be left unread.
	 */
	public boolean isKeepAlive() {
		if (isCloseConnection() || isChunked()) {
			return false;
		}
		if (HTTP.VERSION_10.equals(version)) {
			return isKeepAliveConnection();
		}
		return true;
	}

	/**
	 * The body: on the server side it is read (and de-chunked) from the connection on first call.
	 */
	@Override
	public byte[] getContent() {
		if (body != null && !contentRead) {
			contentRead = true;
			try {
				if (isChunked()) {
					setReadContent(readChunkedContent(body));
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(body, out, getContentLength(), false);
					setReadContent(out.toByteArray());
				}
			} catch (IOException e) {
				setReadContent(new byte[0]);
			} catch (NumberFormatException e) {
				setReadContent(new byte[0]);
			}
		}
		return super.getContent();
	}

	@Override
	public void setContentInputStream(InputStream in) {
		body = null;
		super.setContentInputStream(in);
	}

	/**
	 * Answers this request with the response. A 200 response to a request with a Range header is
	 * cut to that range and sent as 206 with its Content-Range; a range outside the content gets
	 * 416. A HEAD request gets the headers only, with the Content-Length the response tells. The
	 * Connection header tells whether the connection stays open. The response's content stream is
	 * closed afterwards.
	 * 
	 * @return false when the response could not be written
	 */
	public boolean post(HTTPResponse httpRes) {
		HTTPSocket httpSock = getSocket();
		if (httpSock == null) {
			return false;
		}
		boolean isChunked = httpRes.isChunked();
		long offset = 0;
		long length = (httpRes.hasContentInputStream() || isHeadRequest()) ? httpRes.getContentLength()
				: httpRes.getContent().length;
		if (isChunked && httpRes.hasContentInputStream() && !httpRes.hasHeader(HTTP.CONTENT_LENGTH)) {
			length = -1;
		}

		if (httpRes.getStatusCode() == HTTPStatus.OK && hasHeader(HTTP.RANGE) && length >= 0) {
			long[] range = getContentRange();
			long first = range[0];
			long last = range[1];
			if (first < 0 && last > 0) {
				// "bytes=-N": the last N bytes
				first = Math.max(length - last, 0);
				last = length - 1;
			} else if (last < 0 || last >= length) {
				last = length - 1;
			}
			if (first < 0 || first > last) {
				HTTPResponse rangeErr = new HTTPResponse();
				rangeErr.setStatusCode(HTTPStatus.INVALID_RANGE);
				rangeErr.setHeader(HTTP.CONTENT_RANGE, HTTP.CONTENT_RANGE_BYTES + " */" + length);
				rangeErr.setConnection(isKeepAlive() ? HTTP.KEEP_ALIVE : HTTP.CLOSE);
				closeContent(httpRes);
				return httpSock.post(rangeErr, 0, 0, true);
			}
			httpRes.setStatusCode(HTTPStatus.PARTIAL_CONTENT);
			httpRes.setContentRange(first, last, length);
			offset = first;
			length = last - first + 1;
		}

		if (httpRes.getStatusCode() >= HTTPStatus.OK || httpRes.getStatusCode() < HTTPStatus.CONTINUE) {
			httpRes.setConnection(isKeepAlive() ? HTTP.KEEP_ALIVE : HTTP.CLOSE);
		}
		boolean result = httpSock.post(httpRes, offset, length, isHeadRequest());
		closeContent(httpRes);
		return result;
	}

	private static void closeContent(HTTPResponse httpRes) {
		InputStream in = httpRes.getContentInputStream();
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// the response is sent
			}
		}
	}

	/**
	 * Answers with an empty response of this status, e.g. 100 to let a client send its body.
	 */
	public boolean returnResponse(int statusCode) {
		HTTPResponse httpRes = new HTTPResponse();
		httpRes.setStatusCode(statusCode);
		httpRes.setContentLength(0);
		return post(httpRes);
	}

	public boolean returnOK() {
		return returnResponse(HTTPStatus.OK);
	}

	public boolean returnBadRequest() {
		return returnResponse(HTTPStatus.BAD_REQUEST);
	}

	// ---------------------------------------------------------------- client side

	/**
	 * Posts without keeping the connection.
	 */
	public HTTPResponse post(String host, int port) {
		return post(host, port, false);
	}

	/**
	 * Sends this request to host:port and reads the response. The content goes from the content
	 * stream (Content-Length bytes, or to its end when chunked) or from the content bytes. With
	 * isKeepAlive the connection stays open for the next post to the same host and port, until
	 * close or a response that closes it.
	 * 
	 * @return the response; status 500 when the connection failed
	 */
	public HTTPResponse post(String host, int port, boolean isKeepAlive) {
		HTTPResponse httpRes = new HTTPResponse();
		try {
			send(host, port, isKeepAlive);

			if (!httpRes.set(postSocketIn, isHeadRequest())) {
				httpRes.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
				close();
			}
		} catch (IOException e) {
			httpRes.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
			close();
		}

		if (!isKeepAlive || httpRes.isCloseConnection()) {
			close();
		}
		return httpRes;
	}

	/**
	 * Sends this request to host:port without reading a response, for a receiver that answers
	 * none. With isKeepAlive the connection stays open for the next post to the same host and
	 * port; else it is closed once the request is written.
	 * 
	 * @return false when the request could not be sent
	 */
	public boolean postNotResponse(String host, int port, boolean isKeepAlive) {
		boolean result = true;
		try {
			send(host, port, isKeepAlive);
		} catch (IOException e) {
			result = false;
		}
		if (!result || !isKeepAlive) {
			close();
		}
		return result;
	}

	/**
	 * Writes the request line, headers and content on the connection to host:port, opening it
	 * unless a kept one leads there.
	 */
	private void send(String host, int port, boolean isKeepAlive) throws IOException {
		setHost(host, port);
		setConnection(isKeepAlive ? HTTP.KEEP_ALIVE : HTTP.CLOSE);
		boolean isChunked = isChunked();
		if (!isChunked && !hasContentInputStream() && getContent().length > 0) {
			setContentLength(getContent().length);
		}
		if (postSocket == null || postSocket.isClosed() || !host.equals(postHost)
				|| port != postPort) {
			close();
			postSocket = new Socket();
			postSocket.connect(new InetSocketAddress(host, port), DEFAULT_TIMEOUT);
			postSocket.setSoTimeout(DEFAULT_TIMEOUT);
			postSocketIn = new BufferedInputStream(postSocket.getInputStream());
			postHost = host;
			postPort = port;
		}
		OutputStream out = postSocket.getOutputStream();
		out.write(getHeader().getBytes());
		out.write(HTTP.CRLF.getBytes());
		writeContent(out, isChunked);
		out.flush();
	}

	private void writeContent(OutputStream out, boolean isChunked) throws IOException {
		InputStream in = getContentInputStream();
		if (in == null) {
			byte[] content = getContent();
			if (content.length == 0) {
				return;
			}
			in = new ByteArrayInputStream(content);
		}
		copy(in, out, isChunked ? -1 : getContentLength(), isChunked);
	}

	/**
	 * Closes the connection of a keep-alive post.
	 */
	public boolean close() {
		boolean result = true;
		if (postSocket != null) {
			try {
				postSocket.close();
			} catch (IOException e) {
				result = false;
			}
		}
		postSocket = null;
		postSocketIn = null;
		postHost = null;
		postPort = -1;
		return result;
	}

	/**
	 * The body of a request read by the server: length bytes of the connection (all of it when
	 * length is negative). Closing it leaves the connection open.
	 */
	private static class BodyInputStream extends FilterInputStream {

		private long left;

		BodyInputStream(InputStream in, long length) {
			super(in);
			left = length;
		}

		@Override
		public int read() throws IOException {
			if (left == 0) {
				return -1;
			}
			int c = super.read();
			if (c >= 0 && left > 0) {
				left--;
			}
			return c;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left == 0) {
				return -1;
			}
			int n = super.read(b, off, (left < 0) ? len : (int) Math.min(len, left));
			if (n > 0 && left > 0) {
				left -= n;
			}
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped = super.skip((left < 0) ? n : Math.min(n, left));
			if (skipped > 0 && left > 0) {
				left -= skipped;
			}
			return skipped;
		}

		@Override
		public int available() throws IOException {
			int available = super.available();
			return (left < 0) ? available : (int) Math.min(available, left);
		}

		@Override
		public void close() {
			// the connection stays open for the response and later requests
		}

		/**
		 * Passes over what is left of a body of known length.
		 */
		void skipRest() throws IOException {
			while (left > 0) {
				if (skip(left) <= 0 && read() < 0) {
					break;
				}
			}
		}
	}
}
