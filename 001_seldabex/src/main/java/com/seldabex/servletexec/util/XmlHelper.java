package com.seldabex.servletexec.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Static DOM utilities: find an element by its path of tag names in an XML text, and read
 * attribute values of a node.
 */
public class XmlHelper
{

/**
 * Parses rawXml and follows tagNameHierarchy down from the document element: the document
 * element must be named tagNameHierarchy[0], and each further name picks the first child
 * element of that name. Names are compared ignoring case. Returns the element of the last name,
 * so that its following siblings of the same name can be walked too; null when the path is not
 * there.
 */
public static Node getFinalTag(String rawXml, String[] tagNameHierarchy) throws Exception
{
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = factory.newDocumentBuilder();
	// Parsed with factory defaults, not namespace aware, so a prefix is part of the compared name.
	Document doc = builder.parse(new InputSource(new StringReader(rawXml)));

	Node currentNode = doc.getDocumentElement();
	// tagNameHierarchy needs at least one name; an empty array throws
	// ArrayIndexOutOfBoundsException.
	if (currentNode == null ||
		!currentNode.getNodeName().equalsIgnoreCase(tagNameHierarchy[0]))
	{
		return null;
	}
	for (int i = 1; i < tagNameHierarchy.length; i++)
	{
		// Only direct children are searched; text, comments and elements of other names are
		// skipped.
		Node child = currentNode.getFirstChild();
		while (child != null &&
			!(child.getNodeType() == Node.ELEMENT_NODE &&
			  child.getNodeName().equalsIgnoreCase(tagNameHierarchy[i])))
		{
			child = child.getNextSibling();
		}
		if (child == null)
		{
			return null;
		}
		currentNode = child;
	}
	return currentNode;
}

/**
 * Returns the values of the named attributes of node, in the order of attributeNames; null for
 * each attribute the node does not have.
 */
public static String[] getAttributeValues(Node node, String[] attributeNames)
{
	String[] values = new String[attributeNames.length];
	NamedNodeMap attributes = node.getAttributes();
	// Null for nodes other than elements; every value then stays null.
	if (attributes != null)
	{
		for (int i = 0; i < attributeNames.length; i++)
		{
			// getNamedItem matches names case-sensitively, unlike the tag names in getFinalTag.
			Node attribute = attributes.getNamedItem(attributeNames[i]);
			if (attribute != null)
			{
				values[i] = attribute.getNodeValue();
			}
		}
	}
	return values;
}
}
