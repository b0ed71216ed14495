package com.dortenia.mediacenter.core.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a Node tree with the platform's DOM parser. Element and attribute
 * names keep their prefixes, e.g. "dlna:X_DLNADOC". An element's value is its own text; text made
 * only of blanks between child elements is dropped.
 */
public class Parser {

	public Node parse(InputStream inStream) throws ParserException {
		if (inStream == null) {
			throw new ParserException("No input stream");
		}
		return parse(new InputSource(inStream));
	}

	public Node parse(String descr) throws ParserException {
		if (descr == null) {
			throw new ParserException("No document");
		}
		return parse(new InputSource(new StringReader(descr)));
	}

	private Node parse(InputSource source) throws ParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// external entities and DTDs are never fetched
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// errors come back as the exception only, not also on the console
			builder.setErrorHandler(new DefaultHandler());
			Document doc = builder.parse(source);
			return toNode(doc.getDocumentElement());
		} catch (ParserConfigurationException e) {
			throw new ParserException(e);
		} catch (SAXException e) {
			throw new ParserException(e);
		} catch (IOException e) {
			throw new ParserException(e);
		}
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String name) {
		try {
			factory.setFeature(name, true);
		} catch (ParserConfigurationException e) {
			// feature not known to this parser
		}
	}

	private Node toNode(Element element) {
		Node node = new Node(element.getNodeName());

		NamedNodeMap attrs = element.getAttributes();
		for (int n = 0; n < attrs.getLength(); n++) {
			org.w3c.dom.Node attr = attrs.item(n);
			node.addAttribute(attr.getNodeName(), attr.getNodeValue());
		}

		StringBuilder text = new StringBuilder();
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			switch (child.getNodeType()) {
			case org.w3c.dom.Node.ELEMENT_NODE:
				node.addNode(toNode((Element) child));
				break;
			case org.w3c.dom.Node.TEXT_NODE:
			case org.w3c.dom.Node.CDATA_SECTION_NODE:
				text.append(child.getNodeValue());
				break;
			default:
				break;
			}
		}
		String value = text.toString();
		if (node.hasNodes() && value.trim().length() == 0) {
			value = "";
		}
		node.setValue(value);
		return node;
	}
}
