package com.dortenia.mediacenter.core.xml;

/**
 * Thrown by Parser when a document cannot be read or is not well-formed XML.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(Exception e) {
		super(e);
	}

	public ParserException(String description) {
		super(description);
	}
}
