package com.dortenia.mediacenter.core.http;

/**
 * HTTP status codes and their reason phrases.
 */
public class HTTPStatus {

	public static final int CONTINUE = 100;
	public static final int OK = 200;
	public static final int PARTIAL_CONTENT = 206;
	public static final int BAD_REQUEST = 400;
	public static final int NOT_FOUND = 404;
	public static final int PRECONDITION_FAILED = 412;
	public static final int INVALID_RANGE = 416;
	public static final int INTERNAL_SERVER_ERROR = 500;

	/**
	 * True for the 2xx codes.
	 */
	public static final boolean isSuccessful(int statCode) {
		return 200 <= statCode && statCode < 300;
	}

	/**
	 * The reason phrase of a status code, "" for a code not listed here.
	 */
	public static final String code2String(int code) {
		switch (code) {
		case CONTINUE:
			return "Continue";
		case OK:
			return "OK";
		case PARTIAL_CONTENT:
			return "Partial Content";
		case BAD_REQUEST:
			return "Bad Request";
		case 403:
			return "Forbidden";
		case NOT_FOUND:
			return "Not Found";
		case 405:
			return "Method Not Allowed";
		case 406:
			return "Not Acceptable";
		case PRECONDITION_FAILED:
			return "Precondition Failed";
		case INVALID_RANGE:
			return "Requested Range Not Satisfiable";
		case INTERNAL_SERVER_ERROR:
			return "Internal Server Error";
		case 501:
			return "Not Implemented";
		case 503:
			return "Service Unavailable";
		default:
			return "";
		}
	}
}
