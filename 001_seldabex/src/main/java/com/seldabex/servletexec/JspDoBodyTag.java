/*
 * Handles the jsp:doBody action, which is accepted only inside tag files, in both standard and XML
 * syntax. Parsing collects attributes and may parse a nested body, whose jsp:attribute children
 * join the attribute lists. storeAttributes then checks var, varReader and scope and stores them
 * in the fields. format emits Java that invokes the tag's fragment body, either straight to the
 * current output or into a StringWriter whose text becomes a page-context attribute. formatXmlView
 * and formatSMAP produce the XML view and line mapping.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

public final class JspDoBodyTag extends JspBaseTag
{
	/**
	 * Set from the closing-tag flag in standard syntax, or from the presence of a child node in
	 * XML syntax.
	 */
	private boolean hasBody = false;
	private String varName = null;
	private String varReaderName = null;
	/**
	 * -1 means unset; storeAttributes assigns 1 for page, 2 for request, 3 for session and 4 for
	 * application.
	 */
	private int scope = -1;

	@Override
	public boolean parseXml( JspParseXmlInfo info )
	{
		if ( ! info.isTagFile )
		{
			System.out.println( ErrorMsg.getMessage( "ERR_JSP_FILE_DOBODY_ACTION" ) );
			return false;
		}
		else if ( ! extractXmlAttributes( info ) )
		{
			return false;
		}
		
		// A node with no children has no body, so only its attributes need checking.
		Node childNode = info.currentNode.getFirstChild();
		if ( childNode == null )
		{
			return storeAttributes( info.parsedPage, true );
		}

		hasBody = true;
		parsedBody = new JspParsedPage( info.parsedPage );

		if ( ! info.jspServlet.parseXmlBodyNode( info.req, childNode, parsedBody, 
			info.isTagFile, info.filename, JspServlet.xmlAttrBodyTags, sourcePath, 
			info.rootNodeLocation, functionMapperName ) )
		{
			return false;
		}
		
		// A body with no service or attribute tags is dropped, so the XML view prints a
		// self-closing element.
		if ( parsedBody.getServiceTagSize() <= 0
			 && parsedBody.getAttributeTagSize() <= 0 )
		{
			parsedBody = null;
		}
		else
		{
			// Each parsed jsp:attribute adds its name and value to the same lists as the inline
			// attributes, so storeAttributes checks both alike.
			for ( int i=0; i < parsedBody.getAttributeTagSize(); i++ )
			{
				JspAttributeTag tag = parsedBody.getAttributeTag( i );
				tag.addAttribute( attrNames, attrValues,
					attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
			}
		}

		return storeAttributes( info.parsedPage, true );
	}

	@Override
	public int parse( JspParseInfo info )
	{
		if ( ! info.isTagFile )
		{
			System.out.println( ErrorMsg.getMessage( "ERR_JSP_FILE_DOBODY_ACTION" ) );
			return -1;
		}

		filedata = info.filedata;

		// Attribute text starts right after the element name. findClosingTag returns the index of
		// the closing ">" and sets the flag that decides whether a body follows.
		bodyBegin = info.nextpos + "<jsp:doBody".length();

		StringBuffer hasBodyFlag = new StringBuffer();
		int pos = findClosingTag( bodyBegin, hasBodyFlag );
		if ( pos == -1 )
		{
			Object[] args = { "doBody" };
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage("ERR_JSP_NO_END"), args ) );
			return -1;
		}
		if ( hasBodyFlag.toString().equalsIgnoreCase( "true" ) )
		{
			hasBody = true;
		}

		if ( ! extractAttributes( filedata.substring( bodyBegin, pos ),
			info.parsedPage.getScriptingInvalid(), info.parsedPage.ignoreEL(), null ) )
		{
			return -1;
		}

		if ( ! hasBody )
		{
			if ( ! storeAttributes( info.parsedPage, false ) )
			{
				return -1;
			}
			return pos + 1; /* position after ">" */
		}

		// The body runs from just after ">" up to the end tag, which is not included.
		bodyBegin = pos + 1;
		bodyEnd = filedata.indexOf( "</jsp:doBody>", bodyBegin );

		if ( bodyEnd == -1 )
		{
			Object[] args = { "doBody" };
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage("ERR_JSP_NO_END"), args ) );
			return -1;
		}

		// parse the body
		parsedBody = new JspParsedPage( info.parsedPage );
		// The body is turned back into bytes with the page's encoding because parseTagBody takes
		// bytes; an unsupported encoding is logged and fails the parse.
		parsedBody.setEncoding( info.parsedPage.getEncoding() );

		try
		{
			int lineOffset = getLineOffset( info.jspServlet, info.nextpos );
			if ( ! info.jspServlet.parseTagBody( info.req,
				filedata.substring( bodyBegin, bodyEnd ).getBytes( parsedBody.getEncoding() ),
				parsedBody, info.isTagFile, info.filename, JspServlet.attrBodyTags,
				JspServlet.attrBodyTagClass, lineOffset, sourcePath ) )
			{
				return -1;
			}
		}
		catch ( UnsupportedEncodingException e ) { ServletExec.logException( e ); return -1; }

		if ( parsedBody.getServiceTagSize() <= 0
			 && parsedBody.getAttributeTagSize() <= 0 )
		{
			parsedBody = null;
		}
		else
		{
			for ( int i=0; i < parsedBody.getAttributeTagSize(); i++ )
			{
				JspAttributeTag tag = parsedBody.getAttributeTag( i );
				tag.addAttribute( attrNames, attrValues,
					attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
			}
		}

		if ( ! storeAttributes( info.parsedPage, false ) )
		{
			return -1;
		}
		// Makes bodyEnd inclusive, as in the other tags: an end tag at 50 gives bodyEnd 49, and 49
		// + 1 + 13 = 63 is returned, the index just after "</jsp:doBody>".
		bodyEnd--;
		return bodyEnd + 1 + "</jsp:doBody>".length();
	}

	/**
	 * Checks each collected attribute and returns false after printing an error on the first
	 * problem. The accepted names are scope, var and varReader, each at most once and never as a
	 * runtime expression; xmlns attributes pass only in XML syntax. Afterwards var and varReader
	 * exclude each other, and scope requires one of them.
	 */
	private boolean storeAttributes( JspParsedPage parsedPage, boolean usesXmlSyntax )
	{
		for ( int i=0; i < attrNames.size(); i++ )
		{
			String name = (String)attrNames.elementAt( i );
			boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt( i )).booleanValue();
			boolean isAttrTag = ((Boolean)attrIsAttrTag.elementAt( i )).booleanValue();
			
			// value stays null only for a runtime-expression jsp:attribute. Each named branch
			// rejects runtime values before reading value, and the namespace branch never reads
			// it.
			String value = null;
			if ( ! isAttrTag )
			{
				value = (String)attrValues.elementAt( i );
			}
			else if ( ! isRTAttr )
			{
				JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt( i );
				value = tag.getTemplateData();
			}

			if ( name.equals( "scope" ) )
			{
				if ( scope != -1 )
				{
					Object[] args = { "doBody", "scope" };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
					return false;
				}
				if ( isRTAttr )
				{
					Object[] args = { "doBody", "scope" };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
					return false;
				}
				// 1 = page, 2 = request, 3 = session, 4 = application
				if ( value.equals( "page" ) )
					scope = 1;
				else if ( value.equals( "request" ) )
					scope = 2;
				else if ( value.equals( "session" ) )
					scope = 3;
				else if ( value.equals( "application" ) )
					scope = 4;
				else
				{
					Object[] args = { value };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_INVALID_SCOPE" ), args ) );
					return false;
				}
			}
			else if ( name.equals( "var" ) )
			{
				if ( varName != null )
				{
					Object[] args = { "doBody", "var" };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
					return false;
				}
				if ( isRTAttr )
				{
					Object[] args = { "doBody", "var" };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
					return false;
				}
				varName = value;
			}
			else if ( name.equals( "varReader" ) )
			{
				if ( varReaderName != null )
				{
					Object[] args = { "doBody", "varReader" };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
					return false;
				}
				if ( isRTAttr )
				{
					Object[] args = { "doBody", "varReader" };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
					return false;
				}
				varReaderName = value;
			}
			else if ( name.startsWith( "xmlns:" ) || name.equals( "xmlns" ) )
			{
				// namespace attributes are only allowed (and ignored) in XML syntax
				if ( ! usesXmlSyntax )
				{
					Object[] args = { "doBody", name };
					System.out.println( MessageFormat.format(
						ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ) );
					return false;
				}
			}
			else
			{
				Object[] args = { "doBody", name };
				System.out.println( MessageFormat.format(
					ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ) );
				return false;
			}
		}

		if ( varName != null && varReaderName != null )
		{
			Object[] args = { "doBody", "var", "varReader" };
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage( "ERR_JSP_ATTR_CONFLICT" ), args ) );
			return false;
		}
		if ( scope != -1 && varName == null && varReaderName == null )
		{
			Object[] args = { "doBody" };
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage( "ERR_JSP_SCOPE_CONFLICT" ), args ) );
			return false;
		}

		return true;
	}
	
	@Override
	public int formatXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage )
	{
		// jspId is post-incremented, and nested body tags continue the numbering from the id
		// returned to this method.
		sb.append( "<" + prefix + "doBody " + prefix + "id=\"" + jspId++ + "\" " );
		
		if ( isRootElementInIncludedXmlFile )
		{
			sb.append( "xmlns=\"\" " );
		}
		
		formatAttributesForXmlView( sb, parsedPage.ignoreEL() );

		if ( parsedBody == null )
		{
			sb.append( "/>" );
		}
		else
		{
			sb.append( ">" );
			sb.append( ServletExec.NL );
			for ( int i=0; i < parsedBody.getValidatePageTagSize(); i++ )
			{
				jspId = parsedBody.getValidatePageTag( i ).formatXmlView(
					sb, prefix, jspId, parsedBody );
			}
			sb.append( "</" + prefix + "doBody>" );
		}

		sb.append( ServletExec.NL );
		
		return jspId;
	}

	@Override
	public void format( JspFormatInfo info )
	{
		String indent = info.indent;

		// Session scope needs a session at request time, so the generated code fails at once when
		// the calling page has none.
		if ( scope == 3 )
		{
			println( info, indent + "if ( session == null )" );
			println( info, indent + "    throw new IllegalStateException( " +
				"\"doBody tag's scope was set to SESSION but calling page has " +
				"sessions disabled\" );" );
		}
		
		// With no variable to fill, the body is invoked with null, so it writes to the current
		// output.
		if ( varName == null && varReaderName == null )
		{
			println( info, indent + "if ( getJspBody() != null )" );
			println( info, indent + "    getJspBody().invoke( null );" );
		}
		else
		{
			// A per-page counter gives each doBody its own writer variable: the first is
			// jsp_body_writer1 and the next jsp_body_writer2, so several actions in one tag file
			// don't clash.
			Integer num = info.parsedPage.getVariableNameNum( "jsp_body_writer" );
			if ( num == null )
				 num = new Integer( 1 );
			else num = new Integer( num.intValue() + 1 );
			info.parsedPage.setVariableNameNum( "jsp_body_writer", num );
			String writerName = "jsp_body_writer" + num;

			println( info, indent + "java.io.StringWriter " +
				writerName + " = new java.io.StringWriter();" );
			println( info, indent + "if ( getJspBody() != null )" );
			println( info, indent + "    getJspBody().invoke( " + writerName + " );" );
			// var stores the body text as a String; varReader stores a Reader over the same text.
			String valueString =
				( varName != null )
				? "" + writerName + ".toString()"
				: "new java.io.StringReader( " + writerName + ".toString() )";
			// An unset scope (-1) and scope 1 both map to page scope.
			String scopeString =
				( scope == 2 )
				? "PageContext.REQUEST_SCOPE"
				: ( scope == 3 )
				? "PageContext.SESSION_SCOPE"
				: ( scope == 4 )
				? "PageContext.APPLICATION_SCOPE"
				: "PageContext.PAGE_SCOPE";
			if ( varName != null )
			{
				println( info, indent + "getJspContext().setAttribute( \"" + varName +
					"\", " + valueString + ", " + scopeString + " );" );
			}
			else
			{
				println( info, indent + "getJspContext().setAttribute( \"" + varReaderName +
					"\", " + valueString + ", " + scopeString + " );" );
			}
		}
	}

	@Override
	public void formatSMAP( JspSMAPFormatInfo info )
	{
		formatSMAPTag( info );
		formatSMAPAttrs( info );
	}
}
