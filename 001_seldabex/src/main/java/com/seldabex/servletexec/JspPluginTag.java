/*
 * Compiles a jsp:plugin action: it reads the tag from either standard or XML syntax, checks its
 * attributes, and writes Java statements that print an OBJECT element with a nested EMBED element
 * for the plugin. parse and parseXml each parse the body into parsedBody, merge nested attribute
 * and params tags into the inherited attribute and parameter vectors, keep any fallback text, and
 * then run validateAttributes. format and formatXmlView read that shared state, so one of the two
 * parse methods must succeed before either is called. format relies on validateAttributes having
 * confirmed that type, code and codebase are present.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

public final class JspPluginTag extends JspBaseTag {
	/**
	 * Fallback text taken from the parsed body; it stays null when the body holds no fallback or
	 * is discarded, and format then writes nothing inside NOEMBED.
	 */
	private String fallback = null;

	/**
	 * Handles the XML form of the tag: the element must have at least one child node, because a
	 * plugin action without a body is rejected here just as in parse.
	 */
	public boolean parseXml(JspParseXmlInfo info) {
		Node node = info.currentNode.getFirstChild();

		if (node == null) {
			Object[] args = new Object[] { "plugin" };
			System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_BODY_REQUIRED"), args));
			return false;
		}

		if (!extractXmlAttributes(info))
			return false;

		// The body gets its own parsed page seeded from the enclosing page; children are
		// restricted to the tag set accepted inside an XML plugin element.
		parsedBody = new JspParsedPage(info.parsedPage);

		if (!info.jspServlet.parseXmlBodyNode(info.req, node, parsedBody,
				info.isTagFile, info.filename,
				JspServlet.xmlPluginTags, sourcePath, info.rootNodeLocation,
				functionMapperName))
			return false;

		// A body with no service, attribute or params tags and no fallback is dropped, so
		// formatXmlView later writes a self-closing element.
		if (parsedBody.getServiceTagSize() <= 0 &&
				parsedBody.getAttributeTagSize() <= 0 &&
				parsedBody.getParamsTagSize() <= 0 &&
				parsedBody.getFallback() == null)
			parsedBody = null;
		else {
			// Each nested attribute tag appends itself to the attribute vectors, so it is checked
			// and printed like an attribute written in the start tag.
			for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
				JspAttributeTag tag = parsedBody.getAttributeTag(i);
				tag.addAttribute(attrNames, attrValues, attrIsRTAttr,
						attrIsELAttr, attrIsAttrTag);
			}

			for (int i = 0; i < parsedBody.getParamsTagSize(); i++) {
				JspParamsTag tag = parsedBody.getParamsTag(i);
				tag.addParameters(paramNames, paramValues, paramIsRTAttr,
						paramIsELAttr, paramIsAttrTag);
			}

			fallback = parsedBody.getFallback();
		}

		// Validation runs after the merge so attributes supplied by nested tags count toward the
		// required type, code and codebase.
		if (!validateAttributes())
			return false;

		return true;
	}

	/**
	 * Handles standard syntax and returns the file offset just past the closing tag, or -1 on any
	 * error after logging a message.
	 */
	public int parse(JspParseInfo info) {
		boolean hasBody;

		filedata = info.filedata;
		// Skips the 11 characters of the tag name, so attribute scanning starts right after it.
		bodyBegin = info.nextpos + "<jsp:plugin".length();

		StringBuffer hasBodyFlag = new StringBuffer();

		// The returned position marks the end of the start tag; hasBodyFlag receives "true" when
		// the start tag opens a body rather than closing itself.
		int pos = findClosingTag(bodyBegin, hasBodyFlag);

		if (pos == -1) {
			Object[] args = new Object[] { "plugin" };
			System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
			return -1;
		}

		if (hasBodyFlag.toString().equalsIgnoreCase("true")) {
			hasBody = true;
		} else {
			hasBody = false;
		}

		// A self-closing plugin tag is refused because a body is required.
		if (!hasBody) {
			Object[] args = new Object[] { "plugin" };
			System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_BODY_REQUIRED"), args));
			return -1;
		}

		// Only the text between the tag name and the end of the start tag holds attributes; the
		// page's scripting and EL settings decide how values are classified.
		if (!extractAttributes(
				filedata.substring(bodyBegin, pos),
				info.parsedPage.getScriptingInvalid(),
				info.parsedPage.ignoreEL(), null))
			return -1;

		// get the body of the tag
		bodyBegin = pos + 1;

		// The body ends at the first closing plugin tag after the start tag.
		bodyEnd = filedata.indexOf("</jsp:plugin>", bodyBegin);

		if (bodyEnd == -1) {
			Object[] args = new Object[] { "plugin" };
			System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
			return -1;
		}

		parsedBody = new JspParsedPage(info.parsedPage);

		parsedBody.setEncoding(info.parsedPage.getEncoding());

		try {
			// The line offset lets errors reported inside the body refer to lines of the whole
			// file.
			int lineOffset = getLineOffset(info.jspServlet, info.nextpos);

			// The body text is encoded back to bytes in the page encoding because parseTagBody
			// takes bytes; an encoding the platform does not support is logged and fails the
			// parse.
			if (!info.jspServlet.parseTagBody(info.req, filedata.substring(
					bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()),
					parsedBody, info.isTagFile, info.filename,
					JspServlet.pluginTags, JspServlet.pluginTagClass,
					lineOffset, sourcePath))
				return -1;
		} catch (UnsupportedEncodingException e) {
			ServletExec.logException(e);
			return -1;
		}

		// Same pruning and merging as in parseXml, so both syntaxes leave identical state for
		// format.
		if (parsedBody.getServiceTagSize() <= 0 && 
				parsedBody.getAttributeTagSize() <= 0 && 
				parsedBody.getParamsTagSize() <= 0 && 
				parsedBody.getFallback() == null)
			parsedBody = null;
		else {
			for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
				JspAttributeTag tag = parsedBody.getAttributeTag(i);
				tag.addAttribute(attrNames, attrValues, attrIsRTAttr,
						attrIsELAttr, attrIsAttrTag);
			}

			for (int i = 0; i < parsedBody.getParamsTagSize(); i++) {
				JspParamsTag tag = parsedBody.getParamsTag(i);
				tag.addParameters(paramNames, paramValues, paramIsRTAttr,
						paramIsELAttr, paramIsAttrTag);
			}

			fallback = parsedBody.getFallback();
		}

		if (!validateAttributes())
			return -1;

		// For example, a closing tag found at offset 200 gives 200 + 13 = 213, the first character
		// after it.
		return bodyEnd + "</jsp:plugin>".length();
	}

	/**
	 * Checks the merged attributes and rewrites attribute-tag values in place; returns false after
	 * printing the first problem found.
	 */
	private boolean validateAttributes() {
		for (int i = 0; i < attrNames.size(); i++) {
			String name = (String) attrNames.elementAt(i);
			boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i))
					.booleanValue();
			boolean isAttrTag = ((Boolean) attrIsAttrTag.elementAt(i))
					.booleanValue();

			// Only height and width may take request-time expressions; any other request-time
			// attribute fails at once.
			if (isRTAttr && !name.equals("height") && !name.equals("width")) {
				Object[] args = new Object[] { "plugin", name };
				System.out.println(MessageFormat.format(
						ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
				return false;
			}

			// if isAttrTag is true and isRTAttr is false, then replace
			// the attribute tag with its template data
			if (isAttrTag && !isRTAttr) {
				JspAttributeTag tag = (JspAttributeTag) attrValues
						.elementAt(i);
				attrValues.setElementAt(tag.getTemplateData(), i);
			}
		}

		// Fewer than three attributes cannot include type, code and codebase, so a single message
		// names all three; a count of three or more still passes through the individual checks
		// below.
		if (attrNames.size() < 3) {
			Object[] args = new Object[] { "plugin", "type", "code",
					"codebase" };
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED3"), args));
			return false;
		}
		
		int i = attrNames.indexOf("type");

		if (i == -1) {
			Object[] args = new Object[] { "plugin", "type" };
			System.out.println(MessageFormat.format(
						ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
			return false;
		}
			
		String value = (String) attrValues.elementAt(i);

		// The type value is compared case-sensitively and must be exactly "bean" or "applet".
		if (!value.equals("bean") && !value.equals("applet")) {
			Object[] args = new Object[] { value };
			System.out.println(MessageFormat.format(
						ErrorMsg.getMessage("ERR_JSP_BAD_TYPE"), args));
			return false;
		}
		
		if (!attrNames.contains("code")) {
			Object[] args = new Object[] { "plugin", "code" };
			System.out.println(MessageFormat.format(
						ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
			return false;
		}

		if (!attrNames.contains("codebase")) {
			Object[] args = new Object[] { "plugin", "codebase" };
			System.out.println(MessageFormat.format(
						ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
			return false;
		}

		return true;
	}	

	/**
	 * Writes the XML view of the tag and returns the next free id; the post-increment gives this
	 * element the current id, so with jspId 5 the element gets id 5 and children start at 6.
	 */
	public int formatXmlView(StringBuffer sb, String namespace, int jspId,
			JspParsedPage parsedPage) {
		sb.append("<" + namespace + "plugin " + namespace + "id=\"" + jspId++ + "\" ");

		// An included XML file's root element resets the default namespace to empty.
		if (isRootElementInIncludedXmlFile)
			sb.append("xmlns=\"\" ");

		formatAttributesForXmlView(sb, parsedPage.ignoreEL());

		// Children are written only when a body was kept; otherwise the element is self-closing.
		if (parsedBody != null) {
			sb.append(">");
			sb.append(ServletExec.NL);

			for (int i = 0; i < parsedBody.getValidatePageTagSize(); i++)
				jspId = parsedBody.getValidatePageTag(i).formatXmlView(sb,
						namespace, jspId, parsedBody);

			sb.append("</" + namespace + "plugin>");
		} else
			sb.append("/>");

		sb.append(ServletExec.NL);
		return jspId;
	}

	/**
	 * Emits generated Java that prints the plugin markup in two passes: OBJECT attributes and
	 * PARAM children, then a COMMENT section with an EMBED element carrying the same data as
	 * attributes, ending with NOEMBED fallback text.
	 */
	public void format(JspFormatInfo info) {
		String indent = info.indent;
		// Default JRE version used in the type strings unless a jreversion attribute supplies one.
		String version = "1.1";
		Object value;
		Boolean isRTAttr;
		Boolean isELAttr;
		int i;

		i = attrNames.indexOf("jreversion");
		if (i != -1)
			version = (String) attrValues.elementAt(i);

		// Printed first and unconditionally; every optional attribute below is appended to this
		// start tag only when present.
		println(info, indent
				+ "out.print( \"<OBJECT classid=\\\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\\\"\" );");

		i = attrNames.indexOf("align");
		if (i != -1)
			println(info, indent + "out.print( \" align=\\\"" + 
					attrValues.elementAt(i) + "\\\"\" );");

		i = attrNames.indexOf("height");
		// Three forms for height: an EL value becomes a formatted expression joined into the
		// output string, a request-time value is wrapped in String.valueOf at run time, and a
		// plain value is written as literal text.
		if (i != -1) {
			if (((Boolean) attrIsELAttr.elementAt(i)).booleanValue())
				println(info, indent
					+ "out.print( \" height=\\\"\" + "
					+ this.formatAttributeValueWithExpression(
						(String) attrValues.elementAt(i), info.parsedPage) +
						" + \"\\\"\" );");
			else if (((Boolean) attrIsRTAttr.elementAt(i)).booleanValue())
				println(info, indent
						+ "out.print( \" height=\\\"\" + String.valueOf( "
						+ attrValues.elementAt(i) + " ) + \"\\\"\" );");
			else
				println(info, indent
					+ "out.print( \" height=\\\""
					+ attrValues.elementAt(i) + "\\\"\" );");
		}

		i = attrNames.indexOf("hspace");
		if (i != -1)
			println(info, indent
					+ "out.print( \" hspace=\\\"" + attrValues.elementAt(i)
					+ "\\\"\" );");

		i = attrNames.indexOf("name");
		if (i != -1)
			println(info, indent
				+ "out.print( \" name=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		i = attrNames.indexOf("vspace");
		if (i != -1)
			println(info, indent
				+ "out.print( \" vspace=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		i = attrNames.indexOf("title");
		if (i != -1)
			println(info, indent
			+ "out.print( \" title=\\\"" + attrValues.elementAt(i)
			+ "\\\"\" );");

		i = attrNames.indexOf("width");
		if (i != -1) {
			if (((Boolean) attrIsELAttr.elementAt(i)).booleanValue())
				println(info, indent
						+ "out.print( \" width=\\\"\" + "
						+ this.formatAttributeValueWithExpression(
							(String) attrValues.elementAt(i), info.parsedPage) +
							" + \"\\\"\" );");
			else if (((Boolean) attrIsRTAttr.elementAt(i)).booleanValue())
				println(info, indent
						+ "out.print( \" width=\\\"\" + String.valueOf( "
						+ attrValues.elementAt(i) + " ) + \"\\\"\" );");
			else
				println(info, indent
					+ "out.print( \" width=\\\""
					+ attrValues.elementAt(i) + "\\\"\" );");
		}

		// The iepluginurl attribute is written as the OBJECT element's codebase, which is separate
		// from the java_codebase PARAM below.
		i = attrNames.indexOf("iepluginurl");
		if (i != -1)
			println(info, indent
				+ "out.print( \" codebase=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		println(info, indent + "out.println( \">\" );");

		// No -1 check is made for code, codebase and type here; validateAttributes has already
		// rejected pages lacking them, so format must not run unless validation passed.
		i = attrNames.indexOf("code");
		println(info, indent
				+ "out.println( \"<PARAM name=\\\"java_code\\\" value=\\\""
				+ attrValues.elementAt(i) + "\\\">\" );");

		i = attrNames.indexOf("codebase");
		println(info, indent
			+ "out.println( \"<PARAM name=\\\"java_codebase\\\" value=\\\""
			+ attrValues.elementAt(i) + "\\\">\" );");

		// The type PARAM is built from the validated type and the version, e.g. applet with
		// jreversion 1.4 gives application/x-java-applet;version=1.4.
		i = attrNames.indexOf("type");
		if (((String) attrValues.elementAt(i)).equals("applet"))
			println(info, indent + "out.println( \"<PARAM name=\\\"type\\\" value=\\\"application/x-java-applet;version=" + version + "\\\">\" );");
		else
			println(info, indent + "out.println( \"<PARAM name=\\\"type\\\" value=\\\"application/x-java-bean;version=" + version + "\\\">\" );");

		i = attrNames.indexOf("archive");
		if (i != -1)
			println(info, indent + "out.println( \"<PARAM name=\\\"archive\\\" value=\\\"" +
				attrValues.elementAt(i) + "\\\">\" );");

		i = attrNames.indexOf("name");
		if (i != -1)
			println(info, indent + "out.println( \"<PARAM name=\\\"name\\\" value=\\\"" + attrValues.elementAt(i) + "\\\">\" );");

		i = attrNames.indexOf("mayscript");
		if (i != -1)
			println(info, indent + "out.println( \"<PARAM name=\\\"mayscript\\\" value=\\\"" + attrValues.elementAt(i) + "\\\">\" );");

		// Parameters are written as PARAM elements; a value that is not a String is a nested
		// attribute tag whose body must be produced at run time.
		for (int j = 0; j < paramNames.size(); j++) {
			value = paramValues.elementAt(j);
			isRTAttr = (Boolean) paramIsRTAttr.elementAt(j);
			isELAttr = (Boolean) paramIsELAttr.elementAt(j);
			
			if (!(value instanceof String)) {
				String paramName = null;

				// The generated code pushes a body buffer so the nested tag's output is captured
				// rather than sent to the client.
				println(info, indent + "out = (" + info.pageContext +
					").pushBody();");

				// Picks the first name jsp_plugin_param1, 2, ... not yet in beanIDs and records
				// it, so each generated local variable is unique in the page; if 1 is already
				// taken, 2 is used.
				int k = 1;
				while (true) {
					paramName = "jsp_plugin_param" + k;
					if (!info.parsedPage.beanIDs.contains(paramName)) {
						info.parsedPage.beanIDs.addElement(paramName);
						break;
					}
					k++;
				}

				println(info, indent + "String " + paramName 
						+ " = null;");
				println(info, indent + "try {");

				String origIndent = info.indent;
				// Indentation is deepened while the nested tag formats itself inside the generated
				// try block, then restored; the line counter is recorded before and after to mark
				// the lines it produced.
				info.indent += "    ";
				((JspAttributeTag) value).setFormatBeginLine(
						info.currentFormatLine);
				((JspAttributeTag) value).format(info);
				((JspAttributeTag) value).setFormatNumLines(
						info.currentFormatLine);
				info.indent = origIndent;

				println(info, indent + "    " + paramName + 
					" = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
				// The generated finally block always pops the buffer, so out is restored even when
				// the nested tag throws.
				println(info, indent + "} finally {");
				println(info, indent + "    out = (" + info.pageContext +
					").popBody();");		
				
				println(info, indent + "}");
				println(info, indent + "out.println( \"<PARAM name=\\\"" +
					(String) paramNames.elementAt(j) + "\\\" value=\\\"\" + " +
					paramName + " + \"\\\">\" );");
			} else {
				// Same three value forms as height and width: EL expression, request-time
				// expression through String.valueOf, or literal text.
				if (isELAttr.booleanValue())
					println(info, indent + "out.println( \"<PARAM name=\\\"" +
						(String) paramNames.elementAt(j) + "\\\" value=\\\"\" + " +
						this.formatAttributeValueWithExpression(
						(String)value, info.parsedPage) + " + \"\\\">\" );");
				else if (isRTAttr.booleanValue())
					println(info, indent + "out.println( \"<PARAM name=\\\"" +
						(String) paramNames.elementAt(j) + "\\\" value=\\\"\" + String.valueOf( " +
						value + " ) + \"\\\">\" );");
				else
					println(info, indent + "out.println( \"<PARAM name=\\\"" +
						(String) paramNames.elementAt(j) + "\\\" value=\\\"" +
						value + "\\\">\" );");
			}
		}

		// Everything from here through the closing COMMENT tag is the EMBED form of the same
		// plugin description.
		println(info, indent + "out.println( \"<COMMENT>\" );");

		i = attrNames.indexOf("type");
		if (((String) attrValues.elementAt(i)).equals("applet"))
			println(info, indent + "out.print( \"<EMBED type=\\\"application/x-java-applet;version="
				+ version + "\\\"\" );");
		else
			println(info, indent + "out.print( \"<EMBED type=\\\"application/x-java-bean;version="
				+ version + "\\\"\" );");

		i = attrNames.indexOf("code");
		println(info, indent + "out.print( \" java_code=\\\"" +
				attrValues.elementAt(i) + "\\\"\" );");

		i = attrNames.indexOf("codebase");
		println(info, indent + "out.print( \" java_codebase=\\\"" +
				attrValues.elementAt(i) + "\\\"\" );");

		i = attrNames.indexOf("align");
		if (i != -1)
			println(info, indent + "out.print( \" align=\\\"" +
					attrValues.elementAt(i) + "\\\"\" );");

		i = attrNames.indexOf("archive");
		if (i != -1)
			println(info, indent + "out.print( \" archive=\\\"" +
				attrValues.elementAt(i) + "\\\"\" );");

		i = attrNames.indexOf("height");
		if (i != -1) {
			if (((Boolean) attrIsELAttr.elementAt(i)).booleanValue())
				println(info, indent
					+ "out.print( \" height=\\\"\" + "
					+ this.formatAttributeValueWithExpression(
						(String)attrValues.elementAt(i), info.parsedPage) +
						" + \"\\\"\" );");
			else if (((Boolean) attrIsRTAttr.elementAt(i)).booleanValue())
				println(info, indent
						+ "out.print( \" height=\\\"\" + String.valueOf( "
						+ attrValues.elementAt(i) + " ) + \"\\\"\" );");
			else
				println(info, indent
					+ "out.print( \" height=\\\""
					+ attrValues.elementAt(i) + "\\\"\" );");
		}

		i = attrNames.indexOf("hspace");
		if (i != -1)
			println(info, indent
						+ "out.print( \" hspace=\\\"" + attrValues.elementAt(i)
						+ "\\\"\" );");

		i = attrNames.indexOf("name");
		if (i != -1)
			println(info, indent
				+ "out.print( \" name=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		i = attrNames.indexOf("vspace");
		if (i != -1)
			println(info, indent
				+ "out.print( \" vspace=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		i = attrNames.indexOf("title");
		if (i != -1)
			println(info, indent
			+ "out.print( \" title=\\\"" + attrValues.elementAt(i)
			+ "\\\"\" );");

		i = attrNames.indexOf("width");
		if (i != -1) {
			if (((Boolean) attrIsELAttr.elementAt(i)).booleanValue())
				println(info, indent
						+ "out.print( \" width=\\\"\" + "
						+ this.formatAttributeValueWithExpression(
						(String)attrValues.elementAt(i), info.parsedPage) +
							" + \"\\\"\" );");
			else if (((Boolean) attrIsRTAttr.elementAt(i)).booleanValue())
				println(info, indent
						+ "out.print( \" width=\\\"\" + String.valueOf( "
						+ attrValues.elementAt(i) + " ) + \"\\\"\" );");
			else
				println(info, indent
					+ "out.print( \" width=\\\""
					+ attrValues.elementAt(i) + "\\\"\" );");
		}

		// nspluginurl is written as the EMBED element's pluginspage attribute.
		i = attrNames.indexOf("nspluginurl");
		if (i != -1)
			println(info, indent
				+ "out.print( \" pluginspage=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		i = attrNames.indexOf("mayscript");
		if (i != -1)
			println(info, indent
				+ "out.print( \" mayscript=\\\"" + attrValues.elementAt(i)
				+ "\\\"\" );");

		// The parameters are emitted again as EMBED attributes; nested attribute tags are
		// formatted a second time and receive new variable names because the names chosen in the
		// first loop are already registered in beanIDs.
		for (int j = 0; j < paramNames.size(); j++) {
			value = paramValues.elementAt(j);
			isRTAttr = (Boolean) paramIsRTAttr.elementAt(j);
			isELAttr = (Boolean) paramIsELAttr.elementAt(j);

			if (!(value instanceof String)) {
				String paramName = null;

				println(info, indent + "out = (" + info.pageContext +
					").pushBody();");

				int k = 1;
				while (true) {
					paramName = "jsp_plugin_param" + k;
					if (!info.parsedPage.beanIDs.contains(paramName)) {
						info.parsedPage.beanIDs.addElement(paramName);
						break;
					}
					k++;
				}

				println(info, indent + "String " + paramName + 
					" = null;");
				println(info, indent + "try {");

				String origIndent = info.indent;
				info.indent += "    ";
				((JspAttributeTag) value).setFormatBeginLine(
						info.currentFormatLine);
				((JspAttributeTag) value).format(info);
				((JspAttributeTag) value).setFormatNumLines(
						info.currentFormatLine);
				info.indent = origIndent;

				println(info, indent + "    " + paramName + 
						" = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
				println(info, indent + "} finally {");
				println(info, indent + "    out = (" + info.pageContext +
					").popBody();");

				println(info, indent + "}");
				println(info, indent + "out.print( \" " +
					(String) paramNames.elementAt(j) + "=\\\"\" + " + paramName +
					" + \"\\\"\" );");
			} else {
				if (isELAttr.booleanValue())
					println(info, indent + "out.print( \" " +
					(String) paramNames.elementAt(j) + "=\\\"\" + " +
					this.formatAttributeValueWithExpression(
					(String)value, info.parsedPage) + " + \"\\\"\" );");
				else if (isRTAttr.booleanValue())
					println(info, indent + "out.print( \" " +
						(String) paramNames.elementAt(j) + "=\\\"\" + String.valueOf( " +
						value + " ) + \"\\\"\" );");
				else
					println(info, indent
					+ "out.print( \" " + (String) paramNames.elementAt(j) + 
					"=\\\"" + value + "\\\"\" );");
			}
		}

		println(info, indent + "out.println( \">\" );");
		println(info, indent + "out.println( \"<NOEMBED>\" );");
		println(info, indent + "out.println( \"</COMMENT>\" );");

		// The fallback text is escaped as template data, honoring the page's EL setting, before
		// being placed in a Java string literal.
		if (fallback != null)
			println(info, indent + "out.println( \"" +
				this.escapeTemplateData(fallback, info.parsedPage.ignoreEL()) +
				"\" );");

		println(info, indent + "out.println( \"</NOEMBED></EMBED>\" );");
		println(info, indent + "out.println( \"</OBJECT>\" );");
	}

	/**
	 * Source map output needs nothing beyond the shared tag handling.
	 */
	public void formatSMAP(JspSMAPFormatInfo info) {
		formatSMAPTag(info);
	}

}
