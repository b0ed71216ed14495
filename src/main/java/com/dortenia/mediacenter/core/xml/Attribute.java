package com.dortenia.mediacenter.core.xml;

/**
 * One attribute of a Node: a name and its unescaped value.
 */
public class Attribute {

	private final String name;

	private String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
