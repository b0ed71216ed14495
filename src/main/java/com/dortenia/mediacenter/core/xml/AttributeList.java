package com.dortenia.mediacenter.core.xml;

import java.util.Vector;

/**
 * The attributes of a Node, in the order they were added.
 */
public class AttributeList extends Vector<Attribute> {

	private static final long serialVersionUID = 1L;

	public Attribute getAttribute(int n) {
		return get(n);
	}

	/**
	 * The first attribute with exactly this name, or null.
	 */
	public Attribute getAttribute(String name) {
		if (name == null) {
			return null;
		}
		int size = size();
		for (int n = 0; n < size; n++) {
			Attribute attr = getAttribute(n);
			if (name.equals(attr.getName())) {
				return attr;
			}
		}
		return null;
	}
}
