package com.dortenia.mediacenter.core.http.interceptor;

import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPHeader;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.IHTTPRequestInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the multipart/form-data framing off a POST body, so the listeners read the uploaded file
 * as if it had been posted alone: after this the content stream starts at the file part's data,
 * the Content-Length is the part's length and the Content-Type the part's type. It expects a
 * single part, ended by the closing boundary. A POST without a boundary parameter, or a chunked
 * one, passes unchanged; one whose part does not start as multipart describes is refused with
 * 400.
 */
public class MultiPartRequestInterceptor implements IHTTPRequestInterceptor {

	private static final String MULTIPART_FORM_DATA = "multipart/form-data";

	private static final String BOUNDARY = "boundary=";

	@Override
	public boolean intercept(HTTPRequest httpReq) {
		if (!httpReq.isPostRequest() || httpReq.isChunked()) {
			return true;
		}
		String contentType = httpReq.getContentType();
		if (!contentType.toLowerCase().startsWith(MULTIPART_FORM_DATA)) {
			return true;
		}
		String boundary = getBoundary(contentType);
		InputStream in = httpReq.getContentInputStream();
		if (boundary == null || in == null) {
			return true;
		}
		if (httpReq.is100Continue()) {
			// the body is needed now: let the client send it, once
			httpReq.returnResponse(HTTPStatus.CONTINUE);
			httpReq.removeHeader(HTTP.EXPECT);
		}

		try {
			long headLength = 0;
			String delimiter = "--" + boundary;
			byte[] line = readLine(in);
			while (line != null && !delimiter.equals(trim(line))) {
				headLength += line.length;
				line = readLine(in);
			}
			if (line == null) {
				httpReq.returnBadRequest();
				return false;
			}
			headLength += line.length;

			String partType = null;
			line = readLine(in);
			while (line != null && trim(line).length() > 0) {
				headLength += line.length;
				HTTPHeader header = new HTTPHeader(trim(line));
				if (HTTP.CONTENT_TYPE.equalsIgnoreCase(header.getName())) {
					partType = header.getValue();
				}
				line = readLine(in);
			}
			if (line == null) {
				httpReq.returnBadRequest();
				return false;
			}
			headLength += line.length;

			// the part ends with CRLF, the delimiter, "--" and CRLF
			long partLength = httpReq.getContentLength() - headLength
					- (HTTP.CRLF.length() + delimiter.length() + 2 + HTTP.CRLF.length());
			httpReq.setContentLength(Math.max(partLength, 0));
			if (partType != null) {
				httpReq.setContentType(partType);
			}
		} catch (IOException e) {
			httpReq.returnBadRequest();
			return false;
		}
		return true;
	}

	/**
	 * The boundary parameter of the Content-Type, without quotes, or null.
	 */
	private static String getBoundary(String contentType) {
		int index = contentType.toLowerCase().indexOf(BOUNDARY);
		if (index < 0) {
			return null;
		}
		String boundary = contentType.substring(index + BOUNDARY.length());
		int end = boundary.indexOf(';');
		if (end >= 0) {
			boundary = boundary.substring(0, end);
		}
		boundary = boundary.trim().replace("\"", "");
		return (boundary.length() == 0) ? null : boundary;
	}

	/**
	 * One line with its CRLF, byte for byte, or null at the end of the stream.
	 */
	private static byte[] readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = in.read();
		if (c < 0) {
			return null;
		}
		while (c >= 0) {
			line.write(c);
			if (c == '\n') {
				break;
			}
			c = in.read();
		}
		return line.toByteArray();
	}

	private static String trim(byte[] line) {
		try {
			return new String(line, "UTF-8").trim();
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(line).trim();
		}
	}
}
