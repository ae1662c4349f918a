/*
 * Renders an HTML admin page that lists every attribute of one session, showing its name, a
 * readable type name, an escaped value and whether the value is Serializable. _jspService reads
 * the sessionId and contextIndex request parameters. It picks the application by index from the
 * ServerHostInfo request attribute and asks that application's session manager for the session. It
 * then writes the header, the attribute table and the footer. For array values, the JVM type
 * signature is rebuilt into a name such as int[][], and the nesting depth decides between
 * formatSingleArrayValue and the recursive formatMultipleArrayValue.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServerHostInfo;
import com.seldabex.servletexec.ServletExec;
import com.seldabex.servletexec.session.Session;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _sessionAttributes_xjsp extends JspHttpJspPage implements JspFileDependencies {

  /**
   * Each entry pairs the path of an included page fragment with a long value; the page body below
   * carries the fragments' markup inline.
   */
  private JspFileDependency[] fileDependencies = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
  };

  /**
   * Returns the field itself rather than a copy, so a caller that writes into the array changes
   * this page's own list.
   */
  public JspFileDependency[] getFileDependencies() {
    return fileDependencies;
  }

  private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
            });

  /**
   * Escapes the five HTML-special characters one at a time and copies every other character
   * unchanged, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null argument goes through
   * String.valueOf and comes out as the text null. The buffer starts at the input length and grows
   * as entities are added.
   */
  private static String htmlEncode(Object o) {
    String s = String.valueOf(o);
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * depth is the number of bracket pairs. Above 2 it recurses into each sub-array with depth-1; at
   * 2 each element is a one-dimensional array passed to formatSingleArrayValue. className keeps
   * its full form (e.g. int[][]) at every level, because formatSingleArrayValue reads only the
   * part before the first '['. Example: an int[2][3] holding 1..6 prints { { 1, 2, 3 }, { 4, 5, 6
   * } }.
   */
  private String formatMultipleArrayValue(String className, Object a, int depth) {
    try {
      StringBuffer v = new StringBuffer();
      v.append("{ ");
      String cName = className.substring(0,className.indexOf('['));

      if ( depth > 2 ) {
         // Any array of arrays is an Object[], even when the innermost elements are primitive (an
         // int[][] is an Object[] of int[]), so this cast works for every depth of 2 or more.
         for (int i=0; i<((Object[])a).length; i++) {
            if ( i == 0 )
               v.append(formatMultipleArrayValue(className, ((Object[])a)[i], depth -1));
            else
               v.append(", " + formatMultipleArrayValue(className, ((Object[])a)[i], depth -1));

         }
      } else {
         for (int i=0; i<((Object[])a).length; i++) {
            if ( i == 0 )
               v.append(formatSingleArrayValue(className, ((Object[])a)[i]));
            else
               v.append(", " + formatSingleArrayValue(className, ((Object[])a)[i]));
         }
      }
      v.append(" }");
      return v.toString();
    } catch (Throwable t) {
      ServletExec.logException(t);
      // The marker is already escaped because the caller prints the returned string without
      // further encoding. A failure deep inside a recursion shows up as this marker in place of
      // one sub-array, wrapped in the outer braces.
      return "&lt;error retrieving multiple array value&gt;";
    }
  }

  /**
   * Chooses a branch by the element type name before the first '[' and casts the value to the
   * matching primitive array, or to Object[] for everything else. Elements are joined with ", "
   * inside braces, so { true, false } comes from a boolean[] of two values and an empty array
   * gives "{  }". Only char and string elements are quoted.
   */
  private String formatSingleArrayValue(String className, Object a) {
    try {
      StringBuffer v = new StringBuffer();
      // When className has no '[', indexOf returns -1 and the substring call throws; the catch
      // below then logs it and returns the error marker.
      int bracket = className.indexOf('[');
      String cName = className.substring(0,bracket);
      v.append("{ ");

      if ( cName.equals("boolean") ) {
        boolean bValue[] = (boolean[])a;
        for (int i=0; i<((boolean[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }

      } else if ( cName.equals("byte") ) {
        // Bytes print as signed decimals, so a byte holding 0xFF shows as -1.
        byte bValue[] = (byte[])a;
        for (int i=0; i<((byte[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }

      } else if ( cName.equals("char") ) {
        // Chars are escaped one at a time and quoted, so '<' shows as '&lt;'.
        char bValue[] = (char[])a;
        for (int i=0; i<((char[])a).length; i++) {
           if ( i == 0 )
              v.append( "'" + htmlEncode(String.valueOf(bValue[i])) + "'");
           else
              v.append( ", '" + htmlEncode(String.valueOf(bValue[i])) + "'");
        }

      } else if ( cName.equals("short") ) {
        short bValue[] = (short[])a;
        for (int i=0; i<((short[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }

      } else if ( cName.equals("int") ) {
        int bValue[] = (int[])a;
        for (int i=0; i<((int[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }

      } else if ( cName.equals("long") ) {
        long bValue[] = (long[])a;
        for (int i=0; i<((long[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }

      } else if ( cName.equals("float") ) {
        float bValue[] = (float[])a;
        for (int i=0; i<((float[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }

      } else if ( cName.equals("double") ) {
        double bValue[] = (double[])a;
        for (int i=0; i<((double[])a).length; i++) {
           if ( i == 0 )
              v.append(bValue[i]);
           else
              v.append(", " + bValue[i]);
        }
      } else if ( cName.equals("java.lang.String") ||
                  cName.equals("java.lang.StringBuffer") ) {
         // String and StringBuffer elements are escaped and wrapped in double quotes; a null
         // element prints as "null" through String.valueOf.
         for (int i=0; i<((Object[])a).length; i++) {
            if ( i == 0 )
              v.append( "\"" + htmlEncode(((Object[])a)[i]) + "\"");
            else
              v.append( ", \"" + htmlEncode(((Object[])a)[i]) + "\"");
         }
      } else {  // use generic
         // Any other element type prints its toString text, escaped, with no quotes.
         for (int i=0; i<((Object[])a).length; i++) {
            if ( i == 0 )
               v.append(htmlEncode(((Object[])a)[i]));
            else
               v.append(", " + htmlEncode(((Object[])a)[i]));
         }
      }
      v.append(" }");
      return v.toString();
    } catch (Throwable t) {
      ServletExec.logException(t);
      return "&lt;error retrieving single array value&gt;";
    }
  }

  /**
   * Builds the whole page in one pass. Every failure, including a missing parameter or an index
   * out of range, goes to the catch at the end and then to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
  {
    // Initialize local variables
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    // The page context is created without a session of its own, since the session being inspected
    // is looked up by id further down.
    PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _sessionAttributes_xjsp thisJSP = this;
    JspWriter out = pageContext.getOut();
    try {
    // write output for sessionAttributes.jsp
      out.print("\r\n\r\n");
      out.print("\r\n\r\n");
		// get page variables to setup the header below
		// writeError - if settings save failed, this is set
		boolean writeError = false;
		// A missing writeError attribute leaves the flag false; when set, it adds the error
		// paragraph under the title.
		Boolean writeErrorObj = (Boolean) request.getAttribute("writeError");
		if ( writeErrorObj != null )
			writeError = writeErrorObj.booleanValue();
		final int DEFAULT_SPACER_WIDTH = 0;
		boolean isMicrosoftBrowser = false;
		String userAgent = request.getHeader("user-agent");
		if ( userAgent != null ) {
			// The check is > 0, so it matches only when MSIE appears after the first character of
			// the header.
			if ( userAgent.indexOf("MSIE") > 0 )
				isMicrosoftBrowser = true;
		}
		// An optional message that is written as-is into the page just below the title bar.
		String message = (String) request.getAttribute("message");
      out.print("\r\n\r\n");

// Init.jspf 
ServerHostInfo info = (ServerHostInfo) request.getAttribute("info");
String sessionId = request.getParameter("sessionId");
String contextIndexStr = request.getParameter("contextIndex");
// The parameter is trimmed before parsing, so " 2 " yields 2. A missing or non-numeric value
// throws here, before any HTML is written.
Integer contextIndexInt = new Integer(contextIndexStr.trim());
// The Integer is unboxed to an int index into the applications list; an index past the end throws.
ApplicationInfo ai = (ApplicationInfo) info.applications.elementAt(contextIndexInt);
// The result may be null, and the title, the form action and the table each check for that.
Session sess = ai.getSessionManagerWrapper().getSessionById(sessionId,request,false);
// With no session found, the title ends right after the colon.
String title = "" +
   "Attribute details for session: " + 
   (sess != null ? sess.getId() : "");

      out.print("\r\n\r\n");
      out.print("<html>");
      out.print("\r\n\r\n");
      out.print("<head>\r\n\t");
      out.print("<title>");
      out.print("\"" + title + "\"");
      out.print("</title>");
      out.print("\r\n\t");
      out.print("<link rel=\"stylesheet\" href=\"");
      // Every stylesheet, script and image URL is prefixed with the context path so the links
      // resolve wherever the web application is mounted.
      out.print(request.getContextPath());
      out.print("/admin/styleIE.css\" type=");
      out.print("\"text/css\"");
      out.print(">");
      out.print("\r\n\t");
      out.print("<script LANGUAGE=");
      out.print("\"JavaScript\"");
      out.print(" SRC=\"");
      out.print(request.getContextPath());
      out.print("/admin/admin.js\" TYPE=");
      out.print("\"text/javascript\"");
      out.print("></script>\t");
      out.print("\r\n");
      out.print("</head>");
      out.print("\r\n\r\n");

	String leftmarginVal = "0";
	String topmarginVal = "0";
	String rightmarginVal = "0";

      out.print("<body bgcolor=");
      out.print("\"#DEDFD6\"");
      out.print(" leftmargin=");
      out.print("\"" + leftmarginVal + "\"");
      out.print(" topmargin=");
      out.print("\"" + topmarginVal + "\"");
      out.print(" rightmargin=");
      out.print("\"" + rightmarginVal + "\"");
      out.print(">");
      out.print("\r\n\r\n");
      out.print("<div>");
      out.print("\r\n\r\n");
      out.print("<FORM ACTION=");
      // Posts back to this same page with the same two parameters so that Refresh reloads the same
      // session. The id is URL-encoded (e.g. a space becomes +) and then HTML-escaped for the
      // attribute; if the session is gone, the raw sessionId parameter is used instead.
      out.print("\"" + request.getContextPath() + "/admin/sessionAttributes.jsp?sessionId=" + htmlEncode(URLEncoder.encode(sess != null ? sess.getId() : sessionId)) + "&contextIndex=" + contextIndexInt + "\"");
      out.print(" METHOD=");
      out.print("\"POST\"");
      out.print(">");
      out.print("\r\n\r\n");
      out.print("<table cellpadding=");
      out.print("\"0\"");
      out.print(" cellspacing=");
      out.print("\"0\"");
      out.print(" border=");
      out.print("\"0\"");
      out.print(" width=");
      out.print("\"100%\"");
      out.print(" background=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/top_bkgd.gif\">");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td width=");
      out.print("\"655\"");
      out.print(" height=");
      out.print("\"28\"");
      out.print(">");
      out.print("\r\n\t\t\t");
      out.print("<table width=\"655\" height=\"28\" background=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
      out.print("\r\n\t\t\t\t");
      out.print("<tr>");
      out.print("\r\n\t\t\t\t\t");
      out.print("<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">");
      out.print("\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t");
      out.print("<img src=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">");
      out.print("&nbsp;");
      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t\t\t\t");

		// The help page name and anchor feed the help link below.
		String helpPage = "monSessions_help.html";

	   String helpLink = "attributes";

	// helpLink is assigned a literal just above, so the else branch runs and the link carries
	// &link=attributes.
	if ( helpLink == null ) {

      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t\t\t\t\t");
      out.print("<a class=\"headerLink\" href=\"javascript:openHelpWindow(\'");
      out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage);
      out.print("\',\'\');\">Help</a>");
      out.print("\r\n\t\t\t\t\t\t");
      out.print("\r\n\t\t\t\t\t");

	} else {

      out.print("\r\n\t\t\t\t\t\t");
      out.print("\r\n\t\t\t\t\t\t");
      out.print("<a class=\"headerLink\" href=\"javascript:openHelpWindow(\'");
      out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink);
      out.print("\',\'\');\">Help</a>");
      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t\t\t\t");

	}

      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t\t\t\t");
      out.print("</td>");
      out.print("\r\n\t\t\t\t\t");
      out.print("<td>");
      out.print("\r\n\t\t\t\t\t");
      out.print("</td>");
      out.print("\r\n\t\t\t\t");
      out.print("</tr>");
      out.print("\r\n\t\t\t");
      out.print("</table>");
      out.print("\r\n\t\t");
      out.print("</td>");
      out.print("\r\n\t\t");
      out.print("\r\n\t\t");
      out.print("<td height=\"28\" width=\"100%\">");
      out.print("\r\n\t\t\t");
      out.print("<table height=\"28\" background=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
      out.print("\r\n\t\t\t\t");
      out.print("<tr><td>&nbsp;</td></tr>");
      out.print("\r\n\t\t\t");
      out.print("</table>");
      out.print("\r\n\t\t");
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n");
      out.print("</table>");
      out.print("\r\n\t\t");
      out.print("\r\n");
      out.print("<table width=\"100%\" height=\"11\" background=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td>");
      out.print("<img src=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/top2_bkgd.gif\" border=\"0\">");
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n");
      out.print("</table>");
      out.print("\r\n");
      out.print("\r\n");
      out.print("<table width=\"100%\" height=\"33\" background=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td nowrap class=");
      out.print("\"headerTitle\"");
      out.print(">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print(title);
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n");
      out.print("</table>");
      out.print("\r\n");
      out.print("\r\n");

	// Printed only when the request carries a message attribute.
	if ( message != null ) {

      out.print("\r\n\t");
      out.print(message);
      out.print("\r\n");

	}

      out.print("\r\n");
      out.print("\r\n");

	// Shown only when writeError was true in the request.
	if (writeError) {

      out.print("\r\n\t");
      out.print("<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

	}

      out.print("\r\n\r\n");
      out.print("\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">");
      out.print("\r\n\t");
      out.print("<tr><td width=\"18%\">&nbsp;");
      out.print("\r\n\t\t");
      out.print("<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
      out.print("\r\n\t");
      out.print("\r\n\t");
      out.print("<tr class=\"seperator\"><td colspan=\"4\"></td></tr>");
      out.print("\r\n\t");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" class=\"tdHeader\">Name");
      out.print("</td>");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" class=\"tdHeader\">Type");
      out.print("</td>");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" class=\"tdHeader\">Value");
      out.print("</td>");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" class=\"tdHeader\">Serializable");
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n\t\t\t\t\t\t");
      out.print("\r\n");
      out.print("\r\n");

	// Exactly one of three bodies is written: a notice for a missing session, a notice for a
	// session with no attribute names, or one table row per attribute.
	if ( sess == null ) {
	

      out.print("\r\n");
      out.print("\r\n\t");
      out.print("<tr><td colspan=\"4\" class=\"alertText\">This session is no longer valid.");
      out.print("</td></tr>");
      out.print("\r\n\t");
      out.print("\r\n");

	} else if (sess.getValueNames() == null || sess.getValueNames().length == 0) {
		// no attributes 

      out.print("\r\n");
      out.print("\r\n\t");
      out.print("<tr><td colspan=\"4\" class=\"alertText\">This session has no attributes.");
      out.print("</td></tr>");
      out.print("\r\n\t");
      out.print("\r\n");

	} else {
		// The loop counts s down from the number of names while i walks names from index 0. i is
		// advanced near the end of each row.
		String[] names = sess.getValueNames();
		int i = 0;
		Object a;
		Class cls;
		int depth;
		int tIndex;
		for (int s = sess.getValueNames().length; s > 0; s--) {
		   a = sess.getAttribute(names[i]);
		   // The runtime class, not the declared type, drives both the type column and the choice
		   // of value formatter.
		   cls = a.getClass();

      out.print("\r\n\t");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" width=");
      out.print("\"20%\"");
      out.print(" class=");
      out.print("\"tdNormal\"");
      out.print(">");
      out.print(htmlEncode(names[i]));
      out.print("</td>");
      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" width=");
      out.print("\"20%\"");
      out.print(" class=");
      out.print("\"tdNormal\"");
      out.print(">");
      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t\t");

		String cName = cls.getName();
   		depth = 0;
   		tIndex = 0;
   		if ( cName.startsWith("[") ) {  
      	// parse type/depth from array signature, depth is # occurrences of '['
      	depth = tIndex = cName.lastIndexOf('[') + 1;
      	switch (cName.charAt(tIndex)) {
      	case('L'): // Complex Datatype
         	// For object element types, the name is cut out of the signature up to the terminating
         	// ';'.
         	cName = cName.substring(tIndex+1,cName.lastIndexOf(';'));
         	break;
      	case('Z'):
         	cName = "boolean";
         	break;
      	case('B'):
         	cName = "byte";
         	break;
      	case('C'):
         	cName = "char";
         	break;
      	case('S'):
         	cName = "short";
         	break;
      	case('I'):
         	cName = "int";
         	break;
      	case('J'):
         	cName = "long";
         	break;
      	case('F'):
         	cName = "float";
         	break;
      	case('D'):
         	cName = "double";
         	break;
   		}
   		// Appends one [] per dimension. This suffix also lets the formatters split off the element
   		// type at the first '['.
   		for (int dims = depth; dims > 0; dims--) {
		   	cName += "[]";
   		}
		}

      out.print("\r\n\t\t\t\t\t");
      out.print("\r\n\t\t\t");
      out.print(htmlEncode(cName));
      out.print("\r\n\t\t");
      out.print("</td>");
      out.print("\r\n\t\t\t\t");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" width=");
      out.print("\"20%\"");
      out.print(" class=");
      out.print("\"tdNormal\"");
      out.print(">");
      out.print("\r\n\t\t\t");

		// depth 0 prints the value's toString, depth 1 formats a flat array, and deeper arrays
		// recurse.
		if ( depth == 1 ) {

      out.print("\r\n\t\t\t\t");
      out.print(formatSingleArrayValue(cName,a));
      out.print("\r\n\t\t\t");

		} else if ( depth > 1 ) {

      out.print("\r\n\t\t\t\t");
      out.print(formatMultipleArrayValue(cName,a,depth));
      out.print("\r\n\t\t\t");

		} else {
			// The concatenation calls toString and turns null into the text null. String and
			// StringBuffer values are then quoted to match the array formatting.
			String str = "" + a;
			if ( cName.equals("java.lang.String") ||
			     cName.equals("java.lang.StringBuffer") ) {

      out.print("\r\n\t\t\t\t");
      out.print("\"" + htmlEncode(str) + "\"");
      out.print("\r\n\t\t\t");

			} else {

      out.print("\r\n\t\t\t\t");
      out.print(htmlEncode(str));
      out.print("\r\n\t\t\t");

			}
		}

      out.print("\r\n\t\t");
      out.print("</td>");
      out.print("\r\n\t\t");
      out.print("\r\n\t\t");
      out.print("<td align=\"center\" width=");
      out.print("\"20%\"");
      out.print(" class=");
      out.print("\"tdNormal\"");
      out.print(">");
      out.print("\r\n\t\t\t");

		// Fetches the value again under the same name and tests it with instanceof; a null value
		// reports false.
		Object classObject = sess.getValue(names[i]);
		if ( classObject instanceof Serializable ) {

      out.print(true);

		} else {

      out.print(false);

		}

      out.print("\r\n\t\t");
      out.print("</td>");
      out.print("\r\n\t\t");
      out.print("\r\n\t\t");
      // The increment must stay inside the loop body, or every row would show the first attribute
      // again.
      i++;
      out.print("\r\n\t\t");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n\t");
      out.print("\r\n\t");

		}

      out.print("\r\n\t");
      out.print("\r\n");

		}

      out.print("\r\n\t");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      // Submitting posts to the form action above, which re-renders this page for the same session
      // and context.
      out.print("<td align=\"left\" colspan=\"4\" class=\"tdNormal\"><input  class=\"button\" type=\"submit\" name=\"submit\" value=\"Refresh\">");
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n");
      out.print("\r\n\t");
      out.print("<tr class=\"seperator\"><td colspan=\"4\"></td></tr>");
      out.print("\r\n\t");
      out.print("\r\n\t");
      out.print("\t\t");
      out.print("</table>");
      out.print("\r\n\t");
      out.print("</td></tr>");
      out.print("\r\n");
      out.print("</table>");
      out.print("\r\n\r\n");
      out.print("<br>&nbsp;");
      out.print("\r\n");
      out.print("<br>&nbsp;");
      out.print("\r\n");
      out.print("<br>&nbsp;");
      out.print("\r\n");
      out.print("\r\n");
      out.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td background=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\">");
      out.print("<img src=\"");
      out.print(request.getContextPath());
      out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\">");
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n");
      out.print("\r\n\t");
      out.print("<tr>");
      out.print("\r\n\t\t");
      out.print("<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.sample-vendor.example/\"><font color=\"#666666\">Sample Vendor Corp.</font></a></b> All rights reserved.</center>");
      out.print("</td>");
      out.print("\r\n\t");
      out.print("</tr>");
      out.print("\r\n");
      out.print("</table>");
      out.print("\r\n");
      out.print("\r\n");
      out.print("</form>");
      out.print("</div>");
      out.print("</body>");
      out.print("</html>");
      out.print("\r\n\r\n");

    } catch (Throwable t) {
      // Hands any Throwable from the page body to the page context, which decides how to report
      // it.
      pageContext.handlePageException(t);
    } finally {
      // Runs on success and failure alike. Output is flushed before the page context is released
      // because the writer belongs to that context.
      out.flush();
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
