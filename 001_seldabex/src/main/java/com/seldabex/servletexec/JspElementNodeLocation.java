/*
 * Holds a tree of element line ranges, built by JspElementNodesLocator, whose child order matches
 * the element order in a DOM of the same document. getNodeLocation maps a DOM node to its entry.
 * It records each element's index among its element siblings from the node up to the top element,
 * then follows those indexes down from this root.
 */
package com.seldabex.servletexec;

import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Node;

public class JspElementNodeLocation
{
	public int startLine;
	public int endLine;
	public Vector children; // Vector of JspElementNodeLocations

	public JspElementNodeLocation()
	{
		children = new Vector();
	}

	public JspElementNodeLocation getNodeLocation( Node currentNode )
	{
		while ( currentNode.getNodeType() != Node.ELEMENT_NODE )
		{
			currentNode = currentNode.getParentNode();
			if ( currentNode == null )
			{
				return null;
			}
		}

		// Example: for the second element child of the top element's first element child, the
		// stack holds 1, 0, 0 from bottom to top. The top 0 belongs to the root itself and is
		// discarded; then children[0] and children[1] are taken.
		Stack nodePos = new Stack();
		getNodePosition( currentNode, nodePos );

		if ( ! nodePos.empty() )
		{
			nodePos.pop(); // discard root node position
		}

		JspElementNodeLocation location = this;
		while ( ! nodePos.empty() )
		{
			int pos = ((Integer)nodePos.pop()).intValue();
			// Returns null rather than failing when the tree has fewer entries, e.g. after a
			// partial parse.
			if ( pos >= location.children.size() )
			{
				return null;
			}
			location = (JspElementNodeLocation)location.children.elementAt( pos );
		}

		return location;
	}

	private static void getNodePosition( Node currentNode, Stack nodePos )
	{
		int pos = 0;

		Node prevSibling = currentNode;
		while ( ( prevSibling = prevSibling.getPreviousSibling() ) != null )
		{
			// Only elements are counted, so text and comment nodes, which the tree doesn't record,
			// don't shift the index.
			if ( prevSibling.getNodeType() == Node.ELEMENT_NODE )
			{
				pos++;
			}
		}

		nodePos.push( new Integer( pos ) );

		Node parent = currentNode.getParentNode();
		// Recursion stops below the document node, so the last index pushed belongs to the top
		// element.
		if ( parent != null && ! parent.getNodeName().equals( "#document" ) )
		{
			getNodePosition( parent, nodePos );
		}
	}
}
