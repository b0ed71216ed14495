package com.dortenia.mediacenter.core.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;

/**
 * One accepted connection of an HTTPServer: requests are read from its buffered input, responses
 * written to its output.
 */
public class HTTPSocket {

	private Socket socket;

	private InputStream sockIn = null;

	private OutputStream sockOut = null;

	public HTTPSocket(Socket socket) {
		this.socket = socket;
	}

	public Socket getSocket() {
		return socket;
	}

	public InputStream getInputStream() {
		return sockIn;
	}

	public OutputStream getOutputStream() {
		return sockOut;
	}

	/**
	 * Opens the connection's streams; false when the socket is already closed.
	 */
	public boolean open() {
		try {
			sockIn = new BufferedInputStream(socket.getInputStream());
			sockOut = socket.getOutputStream();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public boolean close() {
		try {
			socket.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the response: its header block with a Content-Length of contentLength (unless it is
	 * chunked), then, unless only the header is wanted, contentLength bytes of its content from
	 * contentOffset on (all of it when contentLength is negative), in chunks when it is chunked.
	 * An interim 1xx response is its status line alone.
	 * 
	 * @return false when writing fails or the content ends early
	 */
	public boolean post(HTTPResponse httpRes, long contentOffset, long contentLength,
			boolean isOnlyHeader) {
		try {
			if (HTTPStatus.CONTINUE <= httpRes.getStatusCode() && httpRes.getStatusCode() < HTTPStatus.OK) {
				sockOut.write((httpRes.getFirstLine() + HTTP.CRLF + HTTP.CRLF).getBytes());
				sockOut.flush();
				return true;
			}
			if (!httpRes.hasHeader(HTTP.DATE)) {
				httpRes.setDate(Calendar.getInstance());
			}
			boolean isChunked = httpRes.isChunked();
			if (isChunked) {
				httpRes.removeHeader(HTTP.CONTENT_LENGTH);
			} else {
				httpRes.setContentLength(contentLength);
			}
			sockOut.write(httpRes.getHeader().getBytes());
			sockOut.write(HTTP.CRLF.getBytes());
			if (isOnlyHeader) {
				sockOut.flush();
				return true;
			}

			InputStream in = httpRes.getContentInputStream();
			if (in == null) {
				byte[] content = httpRes.getContent();
				in = new ByteArrayInputStream(content);
			}
			long skipped = 0;
			while (skipped < contentOffset) {
				long n = in.skip(contentOffset - skipped);
				if (n <= 0) {
					return false;
				}
				skipped += n;
			}
			HTTPPacket.copy(in, sockOut, contentLength, isChunked);
			sockOut.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
