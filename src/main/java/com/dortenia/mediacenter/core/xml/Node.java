package com.dortenia.mediacenter.core.xml;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * An XML element: a name, attributes, a text value and child elements. The value and the
 * attribute values are held unescaped; toString writes them escaped.
 */
public class Node {

	private Node parentNode = null;

	private String name = "";

	private String value = "";

	private AttributeList attrList = new AttributeList();

	private Vector<Node> nodeList = new Vector<Node>();

	private Object userData = null;

	public Node() {
	}

	public Node(String name) {
		setName(name);
	}

	// ---------------------------------------------------------------- name, value, tree

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The element's own text, "" when it has none.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * A null value is stored as "".
	 */
	public void setValue(String value) {
		this.value = (value == null) ? "" : value;
	}

	public void setValue(int value) {
		setValue(Integer.toString(value));
	}

	public Node getParentNode() {
		return parentNode;
	}

	public void setParentNode(Node node) {
		parentNode = node;
	}

	/**
	 * The top of the tree this node hangs in; a node without a parent is its own root.
	 */
	public Node getRootNode() {
		Node rootNode = this;
		while (rootNode.getParentNode() != null) {
			rootNode = rootNode.getParentNode();
		}
		return rootNode;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	// ---------------------------------------------------------------- attributes

	public int getNAttributes() {
		return attrList.size();
	}

	public Attribute getAttribute(int index) {
		return attrList.getAttribute(index);
	}

	public Attribute getAttribute(String name) {
		return attrList.getAttribute(name);
	}

	public void addAttribute(Attribute attr) {
		attrList.add(attr);
	}

	public void addAttribute(String name, String value) {
		addAttribute(new Attribute(name, value));
	}

	/**
	 * Replaces the value of the attribute with this name, or adds the attribute at the end.
	 */
	public void setAttribute(String name, String value) {
		Attribute attr = getAttribute(name);
		if (attr != null) {
			attr.setValue(value);
			return;
		}
		addAttribute(name, value);
	}

	public void setAttribute(String name, int value) {
		setAttribute(name, Integer.toString(value));
	}

	/**
	 * The attribute's value, "" when the attribute is absent.
	 */
	public String getAttributeValue(String name) {
		Attribute attr = getAttribute(name);
		if (attr == null || attr.getValue() == null) {
			return "";
		}
		return attr.getValue();
	}

	/**
	 * The attribute's value as a number, 0 when it is absent or not a number.
	 */
	public int getAttributeIntegerValue(String name) {
		try {
			return Integer.parseInt(getAttributeValue(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- child nodes

	public int getNNodes() {
		return nodeList.size();
	}

	public boolean hasNodes() {
		return getNNodes() > 0;
	}

	public Node getNode(int index) {
		return nodeList.get(index);
	}

	/**
	 * The first child with exactly this name, or null.
	 */
	public Node getNode(String name) {
		if (name == null) {
			return null;
		}
		int nLists = getNNodes();
		for (int n = 0; n < nLists; n++) {
			Node node = getNode(n);
			if (name.equals(node.getName())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The first child whose name ends with the given text, e.g. "X_DLNADOC" finds
	 * "dlna:X_DLNADOC", or null.
	 */
	public Node getNodeEndsWith(String name) {
		if (name == null) {
			return null;
		}
		int nLists = getNNodes();
		for (int n = 0; n < nLists; n++) {
			Node node = getNode(n);
			if (node.getName() != null && node.getName().endsWith(name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Appends the child and makes this node its parent.
	 */
	public void addNode(Node node) {
		node.setParentNode(this);
		nodeList.add(node);
	}

	public boolean removeNode(Node node) {
		node.setParentNode(null);
		return nodeList.remove(node);
	}

	public boolean removeNode(String name) {
		Node node = getNode(name);
		return node != null && removeNode(node);
	}

	public void removeAllNodes() {
		for (int n = 0; n < getNNodes(); n++) {
			getNode(n).setParentNode(null);
		}
		nodeList.clear();
	}

	/**
	 * Sets the value of the first child with this name, adding the child when there is none.
	 */
	public void setNode(String name, String value) {
		Node node = getNode(name);
		if (node == null) {
			node = new Node(name);
			addNode(node);
		}
		node.setValue(value);
	}

	/**
	 * The value of the first child with this name, "" when there is no such child.
	 */
	public String getNodeValue(String name) {
		Node node = getNode(name);
		if (node == null) {
			return "";
		}
		return node.getValue();
	}

	// ---------------------------------------------------------------- output

	private static String getIndentLevelString(int nIndentLevel) {
		StringBuilder indent = new StringBuilder();
		for (int n = 0; n < nIndentLevel; n++) {
			indent.append('\t');
		}
		return indent.toString();
	}

	private void outputAttributes(PrintWriter ps) {
		int nAttributes = getNAttributes();
		for (int n = 0; n < nAttributes; n++) {
			Attribute attr = getAttribute(n);
			ps.print(" " + attr.getName() + "=\"" + XML.escapeXMLChars(attr.getValue()) + "\"");
		}
	}

	/**
	 * Writes this element, one tab per level of indent. An element without children is written
	 * on one line with its value; one with children gets its value, then each child on its own
	 * lines. With hasChildNode false the children are left out.
	 */
	public void output(PrintWriter ps, int indentLevel, boolean hasChildNode) {
		String indentString = getIndentLevelString(indentLevel);
		String name = getName();
		String value = XML.escapeXMLChars(getValue());

		if (!hasNodes() || !hasChildNode) {
			ps.print(indentString + "<" + name);
			outputAttributes(ps);
			ps.println(">" + value + "</" + name + ">");
			return;
		}

		ps.print(indentString + "<" + name);
		outputAttributes(ps);
		ps.println(">" + value);
		int nChildNodes = getNNodes();
		for (int n = 0; n < nChildNodes; n++) {
			getNode(n).output(ps, indentLevel + 1, true);
		}
		ps.println(indentString + "</" + name + ">");
	}

	/**
	 * The element as XML text in the given charset's characters, without an XML declaration.
	 */
	public String toString(String enc, boolean hasChildNode) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			PrintWriter pr = new PrintWriter(new OutputStreamWriter(byteOut, enc));
			output(pr, 0, hasChildNode);
			pr.flush();
			return byteOut.toString(enc);
		} catch (UnsupportedEncodingException e) {
			return toString();
		}
	}

	/**
	 * The element and all its children as UTF-8 XML text, without an XML declaration.
	 */
	@Override
	public String toString() {
		return toString(XML.CHARSET_UTF8, true);
	}
}
