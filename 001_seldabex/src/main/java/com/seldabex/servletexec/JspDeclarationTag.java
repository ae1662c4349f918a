/*
 * Parses a JSP declaration in "<%! ... %>" form, in "<jsp:declaration>" form or from an XML
 * document node, and records the body's span within filedata. It then writes that body back out as
 * Java source, as an XML view element and as SMAP line mapping. Each parsing entry point first
 * rejects pages where scripting is disabled.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

public final class JspDeclarationTag extends JspBaseTag
{
	@Override
	public int parse( JspParseInfo info )
	{
		if ( info.parsedPage.getScriptingInvalid() )
		{
			Object[] args = { "declaration" };
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage( "ERR_JSP_SCRIPTING_INVALID" ), args ) );
			return -1;
		}

		filedata = info.filedata;

		// The match is case-sensitive; any other opening is taken to be "<%!".
		if ( filedata.regionMatches(false, info.nextpos,
			"<jsp:declaration>", 0, "<jsp:declaration>".length()) )
		{
			bodyBegin = info.nextpos + "<jsp:declaration>".length();

			int pos = filedata.indexOf( "</jsp:declaration>", bodyBegin );
			if ( pos == -1 )
			{
				Object[] args = { "declaration" };
				System.out.println( MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_NO_END"), args ) );
				return -1;
			}
			bodyEnd = pos - 1;
			return pos + "</jsp:declaration>".length();
		}
		else
		{
			bodyBegin = info.nextpos + "<%!".length();

			int pos = filedata.indexOf( "%>", bodyBegin );
			if ( pos == -1 )
			{
				Object[] args = { "declaration" };
				System.out.println( MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_NO_END"), args ) );
				return -1;
			}
			bodyEnd = pos - 1;
			return pos + "%>".length();
		}
	}
	
	@Override
	public boolean parseXml( JspParseXmlInfo info )
	{
		if ( info.parsedPage.getScriptingInvalid() )
		{
			Object[] args = { "declaration" };
			System.out.println( MessageFormat.format(
				ErrorMsg.getMessage( "ERR_JSP_SCRIPTING_INVALID" ), args ) );
			return false;
		}

		// initializations
		filedata = "";
		bodyBegin = 0;
		bodyEnd = -1;
		
		return parseXmlNodeForFiledata( info.currentNode );
	}

	@Override
	public int formatXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage )
	{
		// jspId is post-incremented, so this element uses the current id and the caller gets back
		// the next free one.
		sb.append( "<" + prefix + "declaration " + prefix + "id=\"" + jspId++ + "\"" );
		if ( isRootElementInIncludedXmlFile )
		{
			sb.append( " xmlns=\"\"" );
		}
		sb.append( "><![CDATA[" );
		sb.append( escapeForXmlView( getBodyData(), true ) );
		sb.append( "]]></" + prefix + "declaration>" );
		sb.append( ServletExec.NL );
		return jspId;
	}

	@Override
	public void format( JspFormatInfo info )
	{
		String indent = info.indent;

		String data = getBodyData();
		// The line counter is advanced by the body's line count so later tags map to the right
		// generated lines.
		info.currentFormatLine += numLines( data );
		println( info, indent + escapeScriptingElement( data ) );
		println( info, "" ); // leave one empty line between JSP elements
	}

	@Override
	public void setFormatNumLines( int currentFormatLine )
	{
		formatNumLines = currentFormatLine - formatBeginLine - 1;
	}

	@Override
	public void formatSMAP( JspSMAPFormatInfo info )
	{
		formatSMAPOneToOneTag( info, getBodyData() );
	}
}
