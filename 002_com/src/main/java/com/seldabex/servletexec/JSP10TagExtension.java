/*
 * Turns one custom tag-library action such as <prefix:action ...> into a parsed node, then emits
 * the Java source that drives its tag handler at request time. The node is built either from a DOM
 * element (parseXml) or from raw page text (parse). Either path checks the action and its
 * attributes against the tag library entry, builds the translation-time TagData and parses any
 * body into a child JSP10ParsedPage. Later, validate hands that TagData to the action's extra-info
 * object, and formatXml re-serialises the element. format writes the handler creation, the
 * attribute setters, the start/body/end calls and the scripting-variable declarations and syncs,
 * recursing into the body's tags with this handler as their parent.
 */
package com.seldabex.servletexec;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorManager;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import org.w3c.dom.Node;

public final class JSP10TagExtension extends JSP10Tag {

	/**
	 * Set during parsing and reused by every format method to name the element, the end tag and
	 * the generated handler variables.
	 */
	private String prefix, action;
	private JSP10TagAction tagAction;
	/**
	 * Stays null when the action has no body; the format and formatXml paths test it to decide
	 * whether to emit nested tags.
	 */
	private JSP10ParsedPage parsedBody = null;
	/**
	 * Holds literal attribute values, with TagData.REQUEST_TIME_VALUE standing in for request-time
	 * expressions; it is built by storeAttributes and read by validate and by the variable-name
	 * lookups.
	 */
	private TagData tagData = null;
	/**
	 * emptyAction stays true unless a non-empty body is seen, and lets format take the optimized
	 * empty-tag path; bodyContentIsEmpty records a library declaration of body content "empty".
	 */
	private boolean emptyAction = true, bodyContentIsEmpty = false;

	/**
	 * Returns false after printing a message on any lookup, body or attribute error; otherwise it
	 * returns the result of parsing the child nodes, or true when there are none.
	 */
	public boolean parseXml( JSP10ParseXmlInfo info )
	{
		boolean tagHasBody = false;
		prefix = info.prefix;

		Hashtable tagActions =
			((JSP10TagLibraryInfo)info.parsedPage.tagExtensions.get( prefix )).tagExtActions;
		// Drops "prefix:" from the node name, so node "x:loop" with prefix "x" gives action
		// "loop".
		action = info.currentNode.getNodeName().substring( prefix.length() + 1 );

		tagAction = (JSP10TagAction)tagActions.get( action );

		if ( tagAction == null ) {
			Object args[] = { action, prefix };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_ACTION" ), args ) );
			return false;
		}

		if ( tagAction.bodycontent != null &&
			 tagAction.bodycontent.equals( "empty" ) )
			bodyContentIsEmpty = true;

		// Any child node at all, including whitespace text, counts as a body here.
		Node childNode = info.currentNode.getFirstChild();

		if ( childNode != null ) {
			tagHasBody = true;
			emptyAction = false;
		}

		// An action declared with empty body content may not carry a body.
		if ( tagHasBody && bodyContentIsEmpty ) {
			Object args[] = { action };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_EMPTY_ACTION" ), args ) );
			return false;
		}

		// Attributes must be collected before storeAttributes, which checks the inherited name,
		// value and request-time lists.
		extractXmlAttributes( info.currentNode );

		if ( !storeAttributes() )
			return false;

		if ( tagHasBody ) {
			// The body page is created from the enclosing page, and the children from the first
			// child onward are parsed into it.
			parsedBody = new JSP10ParsedPage( info.parsedPage );
			return JSP10Servlet.parseXmlNode( info.info, info.req, childNode, parsedBody );
		}

		return true;
	}

	/**
	 * Returns the index just past the whole action, closing tag included, or -1 after printing an
	 * error.
	 */
	public int parse( JSP10ParseInfo info )
	{
		boolean tagHasBody = false;
		filedata = info.filedata;
		prefix = info.prefix;

		// nextpos is taken as the '<' position, so i is the first prefix character and k is the
		// ':' after it; for "<x:loop items=...>" at 0 with prefix "x", i is 1 and k is 2.
		int i = info.nextpos + 1;
		int k = i + prefix.length();
		Hashtable tagActions =
			((JSP10TagLibraryInfo)info.parsedPage.tagExtensions.get( prefix )).tagExtActions;

		// Scans the action name up to whitespace, '/' or '>'; in the example it stops at index 7,
		// giving action "loop".
		for ( i = k + 1; filedata.charAt( i ) != ' ' &&
						 filedata.charAt( i ) != '\r' &&
						 filedata.charAt( i ) != '\n' &&
						 filedata.charAt( i ) != '\t' &&
						 filedata.charAt( i ) != '/' &&
						 filedata.charAt( i ) != '>'; i++ )
			;

		action = filedata.substring( k + 1, i );
		tagAction = (JSP10TagAction)tagActions.get( action );

		if ( tagAction == null ) {
			Object args[] = { action, prefix };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_ACTION" ), args ) );
			return -1;
		}

		if ( tagAction.bodycontent != null &&
			 tagAction.bodycontent.equals( "empty" ) )
			bodyContentIsEmpty = true;

		// bodyBegin first marks the start of the attribute text; findClosingTag returns -1 when no
		// end is found, and puts "true" into b when a body follows the start tag.
		bodyBegin = i;
		StringBuffer b = new StringBuffer();
		int tagEnd = findClosingTag( bodyBegin, b );

		if ( tagEnd == -1 ) {
			Object args[] = { "extension" };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ) );
			return -1;
		}

		if ( b.toString().equalsIgnoreCase( "true" ) )
			tagHasBody = true;

		if ( tagHasBody && bodyContentIsEmpty ) {
			Object args[] = { action };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_EMPTY_ACTION" ), args ) );
			return -1;
		}

		// Attribute extraction runs only when there is text between the action name and the tag
		// end.
		if ( tagEnd - bodyBegin > 0 &&
			 !extractAttributes( filedata.substring( bodyBegin, tagEnd ) ) )
			return -1;

		if ( !storeAttributes() )
			return -1;

		// With no body, tagEnd + 1 is the first character after the start tag.
		if ( !tagHasBody )
			return tagEnd + 1;

		bodyBegin = tagEnd + 1;

		// i is reused as a nesting depth that starts at 0; nested same-name start tags with bodies
		// raise it and end tags lower it, so the loop stops at -1 on the end tag that matches this
		// action.
		for ( bodyEnd = bodyBegin, i = 0;
			  bodyEnd < filedata.length(); bodyEnd++ ) {

			String startTag = new StringBuffer()
										.append( "<" )
										.append( prefix )
										.append( ":" )
										.append( action )
										.toString();

			String endTag =	new StringBuffer()
										.append( "</" )
										.append( prefix )
										.append( ":" )
										.append( action )
										.append( ">" )
										.toString();

			// A nested start tag counts only if whitespace or '>' follows the name, so "<x:loopX"
			// is not mistaken for "<x:loop"; bodyEnd then jumps to that tag's end.
			if ( filedata.regionMatches( bodyEnd, startTag, 0, startTag.length() ) ) {
				b = new StringBuffer();
				switch ( filedata.charAt( bodyEnd + startTag.length() ) ) {
					case ' ':
					case '\t':
					case '\r':
					case '\n':
					case '>':
						bodyEnd = findClosingTag( bodyEnd + startTag.length(), b );
						break;
				}
				if ( b.toString().equalsIgnoreCase( "true" ) )
					i++;
			}
			else if ( filedata.regionMatches( bodyEnd, endTag, 0, endTag.length() ) )
				i--;

			// The loop breaks with bodyEnd on the '<' of the matching end tag; if it never breaks,
			// bodyEnd reaches the text length.
			if ( i != -1 )
				continue;
			else
				break;
		}

		if ( bodyEnd == filedata.length() ) {
			Object args[] = { "extension" };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ) );
			return -1;
		}

		// A body with no characters between the tags leaves emptyAction true.
		if ( bodyBegin != bodyEnd )
			emptyAction = false;

		// bodyEnd now points at the last body character, so the substring below ends just before
		// the end tag.
		bodyEnd--;

		parsedBody = new JSP10ParsedPage( info.parsedPage );

		try {
			String scriptBody = filedata.substring( bodyBegin, bodyEnd + 1 );
			// The body text is encoded with the child page's encoding before being parsed as a
			// page of its own.
			byte [] data = scriptBody.getBytes( parsedBody.getEncoding() );

			if ( !JSP10Servlet.parseFile( info.info, info.req, data, parsedBody ) )
				return -1;
		}
		catch ( UnsupportedEncodingException e ) {
			ServletExec.logException( e );
			return -1;
		}

		// bodyEnd + 1 is the '<' of the end tag, and the rest adds its length ("</", prefix, ":",
		// action, ">"); for "</x:loop>" starting at 50 this returns 59, just past the '>'.
		return bodyEnd +
				1 + 2 +
				prefix.length() + 1 +
				action.length() + 1;
	}

	/**
	 * Checks the parsed attributes against the library entry, builds tagData and checks
	 * attribute-named variables; it prints a message and returns false on the first problem.
	 */
	private boolean storeAttributes()
	{
		// Every attribute given must be declared, and may be a request-time expression only if the
		// declaration allows rtexprvalue.
		for ( int i = 0; i < attrNames.size(); i++ ) {
			String attrName = (String)attrNames.elementAt( i );

			if ( !tagAction.attributes.containsKey( attrName ) ) {
				Object args[] = { action, attrName };
				System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ACTION_ATTR1" ), args ) );
				return false;
			}

			JSP10TagActionAttr taa = (JSP10TagActionAttr)tagAction.attributes.get( attrName );
			boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt( i )).booleanValue();

			if ( isRTAttr && !taa.rtexprvalue ) {
				Object args[] = { attrName };
				System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ACTION_ATTR2" ), args ) );
				return false;
			}
		}

		// The reverse pass makes sure every required declared attribute was supplied.
		Enumeration e = tagAction.attributes.keys();

		while ( e.hasMoreElements() ) {
			String attrName = (String)e.nextElement();
			JSP10TagActionAttr taa = (JSP10TagActionAttr)tagAction.attributes.get( attrName );

			if ( taa.required )
				if ( !attrNames.contains( attrName ) ) {
					Object args[] = { action, attrName };
					System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ACTION_REQ_ATTR" ), args ) );
					return false;
				}
		}

		Hashtable newAttrs = new Hashtable();

		for ( int i = 0; i < attrNames.size(); i++ ) {
			String attrName = (String)attrNames.elementAt( i );
			String attrValue = (String)attrValues.elementAt( i );
			boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt( i )).booleanValue();
			// Request-time values are unknown at translation time, so TagData records only the
			// REQUEST_TIME_VALUE marker for them.
			if ( !isRTAttr )
				newAttrs.put( attrName, attrValue );
			else
				newAttrs.put( attrName, TagData.REQUEST_TIME_VALUE );
		}

		tagData = new TagData( newAttrs );

		// A variable whose name comes from an attribute needs a literal value there, because
		// formatDeclareVars and formatSyncVars read that name with getAttributeString when writing
		// the Java source.
		for ( int i = 0; i < tagAction.variables.size(); i++ ) {
			TagVariableInfo vinfo = (TagVariableInfo)tagAction.variables.elementAt( i );
			String name = vinfo.getNameFromAttribute();

			if ( name != null ) {
				Object attribute = tagData.getAttribute( name );

				if ( attribute == null ) {
					Object args[] = { name };
					System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_ATTR" ), args ) );
					return false;
				}

				if ( attribute == TagData.REQUEST_TIME_VALUE ) {
					Object args[] = { name };
					System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_ATTR" ), args ) );
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Writes the action back as XML, with a nested element list when there is a body and a
	 * self-closing tag otherwise.
	 */
	public void formatXml( StringBuffer buf, String jspElementPrefix )
	{
		buf.append( "<" )
			.append( prefix )
			.append( ":" )
			.append( action )
			.append( " " );
		formatAttributesXml( buf );

		if ( parsedBody != null )	{
			buf.append( ">" ).append( ServletExec.NL );
			for ( int i = 0; i < parsedBody.getValidatePageTagSize(); i++ )
				parsedBody.getValidatePageTag( i ).formatXml( buf, jspElementPrefix );
			buf.append( ServletExec.NL )
				.append( "</" )
				.append( prefix )
				.append( ":" )
				.append( action )
				.append( ">" );
		}
		else
			buf.append ( "/>" );

		buf.append( ServletExec.NL );
	}

	/**
	 * With no extra-info object every attribute set is accepted; otherwise its isValid decides
	 * from tagData.
	 */
	public boolean validate()
	{
		if ( tagAction.teinfo == null )
			return true;

		if ( !tagAction.teinfo.isValid( tagData ) ) {
			Object args[] = { prefix, action };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_INVALID_ATTR" ), args ) );
			return false;
		}

		return true;
	}

	/**
	 * The generated code runs inside a block so that handler-local and NESTED variables stay
	 * scoped, while AT_BEGIN and AT_END variables are declared outside it.
	 */
	public void format( JSP10FormatInfo info )
	{
		PrintStream out = info.out;
		String indent = info.indent;

		VariableInfo varinfo[];

		// Variable info comes from the extra-info object when there is one; an empty array makes
		// formatDeclareVars and formatSyncVars fall back to the library's variable list.
		if ( tagAction.teinfo != null )
			varinfo = tagAction.teinfo.getVariableInfo( tagData );
		else
			varinfo = new VariableInfo[0];

		// A per-page counter keyed by prefix_action keeps handler names unique: the second x:loop
		// on a page gets x_loop_tag2 and x_loop_result2.
		Integer count = (Integer)info.parsedPage.tagHandlers.get( prefix + "_" + action );

		if ( count == null )
			count = new Integer( 1 );
		else
			count = new Integer( count.intValue() + 1 );

		info.parsedPage.tagHandlers.put( prefix + "_" + action, count );

		String tagHandler = prefix + "_" + action + "_tag" + count;
		String tagResult = prefix + "_" + action + "_result" + count;

		out.println( indent + tagAction.tagclass + " " + tagHandler + " = new " + tagAction.tagclass + "();" );
		// EVAL_PAGE is the starting value, so the SKIP_PAGE test below only fires if doEndTag
		// returns it.
		out.println( indent + "int " + tagResult + " = Tag.EVAL_PAGE;" );

		// AT_BEGIN variables are declared before the block so the code after the tag can still see
		// them.
		formatDeclareVars( out, indent, varinfo, VariableInfo.AT_BEGIN );

		out.println( indent + "{" );

		formatDeclareVars( out, indent + "    ", varinfo, VariableInfo.NESTED );

		out.println( indent + "    " + tagHandler + ".setPageContext( pageContext );" );
		// info.parent is the enclosing handler's variable name, passed down by the body-formatting
		// methods below.
		out.println( indent + "    " + tagHandler + ".setParent( " + info.parent + " );" );

		// Setters are emitted in the order the attributes were written.
		for ( int i = 0; i < attrNames.size(); i++ ) {
			String attrName = (String)attrNames.elementAt( i );
			String attrValue = (String)attrValues.elementAt( i );
			boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt( i )).booleanValue();
			formatSetProperty( out, indent + "    ", tagHandler, tagAction.tagclazz, attrName, attrValue, isRTAttr );
		}

		// Handlers implementing TryCatchFinally get the lifecycle calls wrapped so doCatch and
		// doFinally can run.
		if ( javax.servlet.jsp.tagext.TryCatchFinally.class.isAssignableFrom( tagAction.tagclazz ) ) {
			out.println( "" );
			out.println( indent + "    try {" );
			out.println( "" );
		}

		out.println( indent + "    " + tagResult + " = " + tagHandler + ".doStartTag();" );

		// BodyTag is tested before IterationTag because BodyTag extends IterationTag; the
		// empty-tag shortcut applies only when the page had no body and the servlet enables the
		// optimization.
		if ( emptyAction &&
			 info.jsp10servlet.optimizeEmptyTags )
			formatEmptyActionTag( info, out, indent + "    ", tagResult, tagHandler, varinfo );

		else if ( javax.servlet.jsp.tagext.BodyTag.class.isAssignableFrom( tagAction.tagclazz ) )
			formatBodyTag( info, out, indent + "    ", tagResult, tagHandler, varinfo );

		else if ( javax.servlet.jsp.tagext.IterationTag.class.isAssignableFrom( tagAction.tagclazz ) )
			formatIterationTag( info, out, indent + "    ", tagResult, tagHandler, varinfo );

		else
			formatTag( info, out, indent + "    ", tagResult, tagHandler, varinfo );

		out.println( indent + "    " + tagResult + " = " + tagHandler + ".doEndTag();" );

		// After doEndTag, AT_BEGIN variables are reloaded from the page context.
		formatSyncVars( out, indent + "    ", varinfo, VariableInfo.AT_BEGIN );

		if ( javax.servlet.jsp.tagext.TryCatchFinally.class.isAssignableFrom( tagAction.tagclazz ) ) {
			out.println( "" );
			out.println( indent + "    } catch ( Throwable t ) {" );
			out.println( indent + "        " + tagHandler + ".doCatch( t );" );
			out.println( indent + "    } finally {" );
			out.println( indent + "        " + tagHandler + ".doFinally();" );
			out.println( indent + "    }" );
			out.println( "" );
		}

		out.println( indent + "    " + tagHandler + ".release();" );
		// A SKIP_PAGE result ends the generated service method right after the handler is
		// released.
		out.println( indent + "    if ( " + tagResult + " == Tag.SKIP_PAGE )" );
		out.println( indent + "        return;" );
		out.println( indent + "}" );

		// AT_END variables are declared and loaded only after the block closes.
		formatDeclareVars( out, indent, varinfo, VariableInfo.AT_END );
		formatSyncVars( out, indent, varinfo, VariableInfo.AT_END );
	}

	/**
	 * With no body there is nothing to loop over, so only the variable syncs are emitted.
	 */
	private void formatEmptyActionTag( JSP10FormatInfo info,
									   PrintStream out,
									   String indent,
									   String tagResult,
									   String tagHandler,
									   VariableInfo varinfo[] )
	{
		formatSyncVars( out, indent, varinfo, VariableInfo.NESTED );
		formatSyncVars( out, indent, varinfo, VariableInfo.AT_BEGIN );
	}

	/**
	 * The generated body runs only for EVAL_BODY_BUFFERED or EVAL_BODY_INCLUDE.
	 */
	private void formatBodyTag( JSP10FormatInfo info,
								PrintStream out,
								String indent,
								String tagResult,
								String tagHandler,
								VariableInfo varinfo[] )
	{
		out.println( indent + "if ( ( " + tagResult + " == BodyTag.EVAL_BODY_BUFFERED ) ||" );
		out.println( indent + "     ( " + tagResult + " == Tag.EVAL_BODY_INCLUDE ) )" );
		out.println( indent + "{" );
		// Buffered output swaps out for a pushed body writer, which the finally clause pops back
		// even when the body throws.
		out.println( indent + "    if ( " + tagResult + " == BodyTag.EVAL_BODY_BUFFERED )" );
		out.println( indent + "        out = pageContext.pushBody();" );
		out.println( indent + "    try {" );
		// setBodyContent and doInitBody run only in buffered mode, before the first pass over the
		// body.
		out.println( indent + "        if ( " + tagResult + " == BodyTag.EVAL_BODY_BUFFERED )" );
		out.println( indent + "        {" );
		out.println( indent + "            " + tagHandler + ".setBodyContent( (BodyContent)out );" );
		out.println( indent + "            " + tagHandler + ".doInitBody();" );
		out.println( indent + "        }" );

		formatIterationTagInclude( info, out, indent + "        ", tagResult, tagHandler, varinfo );

		out.println( indent + "    } finally { " );
		out.println( indent + "        if ( " + tagResult + " == BodyTag.EVAL_BODY_BUFFERED )" );
		out.println( indent + "            out = pageContext.popBody();" );
		out.println( indent + "    }" );
		out.println( indent + "}" );
	}

	/**
	 * Loops the body while doAfterBody asks for another pass; the generated code throws at runtime
	 * when a non-BodyTag handler returns EVAL_BODY_BUFFERED.
	 */
	private void formatIterationTag( JSP10FormatInfo info,
									 PrintStream out,
									 String indent,
									 String tagResult,
									 String tagHandler,
									 VariableInfo varinfo[] )
	{
		out.println( indent + "if ( " + tagResult + " == Tag.EVAL_BODY_INCLUDE )" );
		out.println( indent + "{" );

		formatIterationTagInclude( info, out, indent + "    ", tagResult, tagHandler, varinfo );

		out.println( indent + "}" );
		out.println( indent + "else if ( " + tagResult + " == BodyTag.EVAL_BODY_BUFFERED )" );
		out.println( indent + "{" );
		out.println( indent + "    throw new IllegalStateException( \"A tag which doesn't implement BodyTag can't return EVAL_BODY_BUFFERED\" );" );
		out.println( indent + "}" );
	}

	/**
	 * The do-while runs the body once before doAfterBody is first called, which suits the callers,
	 * which put it inside a test of the start result.
	 */
	private void formatIterationTagInclude( JSP10FormatInfo info,
											PrintStream out,
											String indent,
											String tagResult,
											String tagHandler,
											VariableInfo varinfo[] )
	{
		out.println( indent + "do" );
		out.println( indent + "{" );

		// Variables are reloaded at the top of each pass so the body sees values set by doStartTag
		// or the last doAfterBody.
		formatSyncVars( out, indent + "    ", varinfo, VariableInfo.NESTED );
		formatSyncVars( out, indent + "    ", varinfo, VariableInfo.AT_BEGIN );

		// Nested tags are formatted one level deeper, with this handler's name as their parent.
		if ( parsedBody != null ) {
			JSP10FormatInfo newInfo = new JSP10FormatInfo(
														info.info,
														out,
														indent + "    ",
														info.parsedPage,
														info.jsp10servlet,
														tagHandler );

			for ( int i = 0; i < parsedBody.getServiceTagSize(); i++ )
				parsedBody.getServiceTag( i ).format( newInfo );
		}

		out.println( indent + "} while ( " + tagHandler + ".doAfterBody() == IterationTag.EVAL_BODY_AGAIN );" );
		// After the final pass, the variables are reloaded once more so they hold the handler's
		// last values.
		formatSyncVars( out, indent, varinfo, VariableInfo.NESTED );
		formatSyncVars( out, indent, varinfo, VariableInfo.AT_BEGIN );
	}

	/**
	 * A plain Tag body is emitted once, guarded by EVAL_BODY_INCLUDE, with no doAfterBody loop.
	 */
	private void formatTag( JSP10FormatInfo info,
							PrintStream out,
							String indent,
							String tagResult,
							String tagHandler,
							VariableInfo varinfo[] )
	{
		formatSyncVars( out, indent, varinfo, VariableInfo.NESTED );
		formatSyncVars( out, indent, varinfo, VariableInfo.AT_BEGIN );

		out.println( indent + "if ( " + tagResult + " == Tag.EVAL_BODY_INCLUDE )" );
		out.println( indent + "{" );

		if ( parsedBody != null ) {
			JSP10FormatInfo newInfo = new JSP10FormatInfo(
														info.info,
														out,
														indent + "    ",
														info.parsedPage,
														info.jsp10servlet,
														tagHandler );

			for ( int i = 0; i < parsedBody.getServiceTagSize(); i++ )
				parsedBody.getServiceTag( i ).format( newInfo );
		}

		out.println( indent + "}" );
		out.println( indent + "else if ( " + tagResult + " == BodyTag.EVAL_BODY_BUFFERED )" );
		out.println( indent + "{" );
		out.println( indent + "    throw new IllegalStateException( \"A tag which doesn't implement BodyTag can't return EVAL_BODY_BUFFERED\" );" );
		out.println( indent + "}" );
	}

	/**
	 * Declares the variables whose scope equals where and whose declare flag is set, as "ClassName
	 * name;".
	 */
	private void formatDeclareVars( PrintStream out, String indent, VariableInfo varinfo[], int where )
	{
		if ( varinfo.length > 0 ) {
			for ( int i = 0; i < varinfo.length; i++ )
				if ( varinfo[i].getDeclare() &&
					 varinfo[i].getScope() == where )
					out.println( indent + varinfo[i].getClassName() + " " + varinfo[i].getVarName() + ";" );
		}
		else {
			// With no extra-info array, library entries are used; the name is the given one, else
			// the literal value of the attribute the entry names.
			for ( int i = 0; i < tagAction.variables.size(); i++ ) {
				TagVariableInfo vinfo = (TagVariableInfo)tagAction.variables.elementAt( i );
				if ( vinfo.getDeclare() &&
					 vinfo.getScope() == where ) {
					String name;
					if ( vinfo.getNameGiven() != null )
						name = vinfo.getNameGiven();
					else
						name = tagData.getAttributeString( vinfo.getNameFromAttribute() );
					out.println( indent + vinfo.getClassName() + " " + name + ";" );
				}
			}
		}
	}

	/**
	 * Emits casted assignments from pageContext.findAttribute for variables of the given scope,
	 * whether or not they are declared here.
	 */
	private void formatSyncVars( PrintStream out, String indent, VariableInfo varinfo[], int where )
	{
		if ( varinfo.length > 0 ) {
			for ( int i = 0; i < varinfo.length; i++ )
				if ( varinfo[i].getScope() == where )
					out.println( indent + varinfo[i].getVarName() +
								 " = (" + varinfo[i].getClassName() + ")" +
								 "pageContext.findAttribute( \"" + varinfo[i].getVarName() + "\" );" );
		}
		else {
			for ( int i = 0; i < tagAction.variables.size(); i++ ) {
				TagVariableInfo vinfo = (TagVariableInfo)tagAction.variables.elementAt( i );
				if ( vinfo.getScope() == where ) {
					String name;
					if ( vinfo.getNameGiven() != null )
						name = vinfo.getNameGiven();
					else
						name = tagData.getAttributeString( vinfo.getNameFromAttribute() );
					out.println(	indent + name +
								" = (" + vinfo.getClassName() + ")pageContext.findAttribute( \"" + name + "\" );" );
				}
			}
		}
	}

	/**
	 * Writes one setter call for an attribute, using bean introspection on the handler class to
	 * pick how the value is converted.
	 */
	private void formatSetProperty(	PrintStream out,
									String indent,
									String tagHandler,
									Class tagClass,
									String prop_name,
									String prop_value,
									boolean isRTAttr )
	{
		BeanInfo beanInfo = null;

		// If introspection fails, beanInfo stays null and a message is printed with no setter
		// written.
		try {
			beanInfo = Introspector.getBeanInfo( tagClass );
		}
		catch ( IntrospectionException e ) {
			e.printStackTrace();
		}

		if ( beanInfo == null ) {
			Object [] args = { tagClass.getName() };
			System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BEAN_INFO" ), args ) );
			return;
		}

		PropertyDescriptor props[] = beanInfo.getPropertyDescriptors();
		Method prop_method = null;
		int i;
		// Property names are matched exactly; a read-only property throws
		// IllegalArgumentException.
		for ( i = 0; i < props.length; i++ ) {
			if ( props[i].getName().equals( prop_name ) ) {
				prop_method = props[i].getWriteMethod();
				if ( prop_method == null ) {
					Object [] args = { tagClass.getName(), prop_name };
					throw new IllegalArgumentException(
						MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_PROPERTY" ), args ) );
				}

				Class params[] = prop_method.getParameterTypes();
				// Only one-argument setters are used; any other setter leaves the loop running,
				// and it ends in the not-found exception below.
				if ( params.length == 1 ) {
					String paramClass = params[0].getName();

					// A request-time value is pasted in as a Java expression, after checking that
					// any type declared in the library equals the setter's parameter type.
					if ( isRTAttr ) {
						JSP10TagActionAttr taa = (JSP10TagActionAttr)tagAction.attributes.get( prop_name );
						if ( taa.type != null &&
							 !taa.type.equals( paramClass ) ) {
							Object args[] = { tagClass.getName() + "." + prop_method.getName() + "()",
											  paramClass,
											  taa.type,
											  prop_name };
							throw new IllegalArgumentException(
								MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR_TYPE" ), args ) );
						}
						out.println( indent + tagHandler + "." + prop_method.getName() + "( " + prop_value + " );" );
					}

					else if ( props[i].getPropertyEditorClass() != null ) {
						// A property-specific editor is created by class name at runtime and
						// converts the text through setAsText and getValue.
						out.println( indent + "java.beans.PropertyEditor na_pe_" + prop_name +
											" = (java.beans.PropertyEditor)Class." +
											"forName( \"" + props[i].getPropertyEditorClass().getName() + "\" ).newInstance();" );
						out.println( indent + "na_pe_" + prop_name + ".setAsText( \"" +
											escapeAttributeValue( prop_value ) + "\" );" );
						out.println( indent + tagHandler + "." + prop_method.getName() + "( " +
											"(" + paramClass + ")na_pe_" + prop_name + ".getValue() );" );
					}

					else if ( paramClass.equals( "java.lang.Boolean" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Boolean.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "boolean" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Boolean.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).booleanValue() );" );

					else if ( paramClass.equals( "java.lang.Byte" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Byte.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "byte" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Byte.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).byteValue() );" );

					else if ( paramClass.equals( "java.lang.Character" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( new Character( '" + escapeAttributeValue( prop_value ) + "' ) );" );

					else if ( paramClass.equals( "char" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( '" + escapeAttributeValue( prop_value ) + "' );" );

					else if ( paramClass.equals( "java.lang.Double" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Double.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "double" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Double.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).doubleValue() );" );

					else if ( paramClass.equals( "java.lang.Integer" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Integer.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "int" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Integer.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).intValue() );" );

					else if ( paramClass.equals( "java.lang.Float" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Float.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "float" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Float.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).floatValue() );" );

					else if ( paramClass.equals( "java.lang.Long" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Long.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "long" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Long.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).longValue() );" );

					else if ( paramClass.equals( "java.lang.Short" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Short.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ) );" );

					else if ( paramClass.equals( "short" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( Short.valueOf( \"" + escapeAttributeValue( prop_value ) + "\" ).shortValue() );" );

					else if ( paramClass.equals( "java.lang.String" ) )
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( \"" + escapeAttributeValue( prop_value ) + "\" );" );

					else if ( PropertyEditorManager.findEditor( params[0] ) != null ) {
						// After the wrapper, primitive and String cases, a type with a registered
						// editor is converted the same way; for example count="5" on an int setter
						// above gives setCount( Integer.valueOf( "5" ).intValue() ).
						out.println( indent + "java.beans.PropertyEditor na_pe_" + prop_name +
											" = (java.beans.PropertyEditor)Class." +
											"forName( \"" + PropertyEditorManager.findEditor( params[0] ).getClass().getName() + "\" ).newInstance();" );
						out.println( indent + "na_pe_" + prop_name + ".setAsText( \"" +
											escapeAttributeValue( prop_value ) + "\" );" );
						out.println( indent + tagHandler + "." + prop_method.getName() + "( " +
											"(" + paramClass + ")na_pe_" + prop_name + ".getValue() );" );
					}

					else
						out.println( indent + tagHandler + "." + prop_method.getName() +
									"( \"" + escapeAttributeValue( prop_value ) + "\" );" );

					// The break leaves i below props.length, so the not-found check below passes.
					break;
				}
			}
		}

		// i reaches props.length only when no property with a usable one-argument setter matched
		// the name.
		if ( i == props.length )
			throw new IllegalArgumentException( "JSP10Servlet: formatSetProperty(): " +
											"bean \"" + tagClass.getName() + "\"" +
											" doesn't have a \"" + prop_name + "\" property" );
	}
}
