package com.dortenia.mediacenter.core.http;

/**
 * One name=value pair of a request's query.
 */
public class Parameter {

	private String name = "";

	private String value = "";

	public Parameter(String name, String value) {
		setName(name);
		setValue(value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
