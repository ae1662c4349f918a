/*
 * Renders the admin page that lists one web application's servlets, with a link to edit each one,
 * a box for its load order and a checkbox to remove it, inside a form that posts to SetServlets
 * under the admin prefix. Its inputs are request attributes set before it runs: the
 * ApplicationInfo under "applInfo", a "writeError" flag, an optional "message" and the
 * "webAppAdminPrefix" path. _jspService gets a PageContext from the default JspFactory, writes the
 * header, the servlet table and the footer to its writer, and always flushes and releases that
 * context in its finally block. htmlEncode escapes names before they are placed in text or
 * attribute values, and getFileDependencies reports the included fragment files with their
 * timestamps.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ApplAdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JSServletConfig;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Extending JspHttpJspPage routes each request to _jspService, and implementing
 * JspFileDependencies adds getFileDependencies for the fragment list below.
 */
public final class _returnServlets_xjsp extends JspHttpJspPage
implements JspFileDependencies
{
    /** Array of dependent files.
    */
    private JspFileDependency fileDependencies[] = {
        new JspFileDependency( 
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 
            1055798369000L),
        new JspFileDependency( 
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 
            1056146554000L),
        new JspFileDependency( 
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 
            1051221463000L),
        new JspFileDependency( 
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 
            1051221463000L),
        new JspFileDependency( 
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 
            1054759528000L)
    };

    /** Return list of dependent files.
    */
    public JspFileDependency[] getFileDependencies() {
        // Returns the field itself, not a copy, so a caller that writes into the array changes
        // what every later caller sees.
        return fileDependencies;
    }

    /** Encode text for output in HTML content or attribute values.
    */
    private static String htmlEncode(String s) {
        // A null input gives null, not an empty string; where a result is concatenated, as in the
        // title, a null name would print as the text "null".
        if (s == null) return null;
        // The capacity is only the input length; each entity adds characters, so the buffer grows
        // whenever escaping happens.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Five characters become entities and all others are copied unchanged, e.g. a<b&"c"
            // becomes a&lt;b&amp;&quot;c&quot;; escaping quotes matters because results are placed
            // inside double-quoted value and href attributes.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /** Generated JspFunctionMapper.
    */
    private JspFunctionMapper functionMapper =
        new JspFunctionMapper(new JspFunctionMapperParam[] {
        });


    /**
     * Builds the whole page in a single pass of out.print calls, reading its data only from
     * request attributes and the ApplicationInfo held in them.
     */
    public void _jspService(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException {

        // The content type and charset are set before the page context and writer are obtained and
        // before anything is written.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory defaultFactory = JspFactory.getDefaultFactory();
        // The page asks for no session (needsSession is false) and turns autoflush on.
        PageContext pageContext = defaultFactory.getPageContext(
            this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        Object page = this;
        JspWriter out = pageContext.getOut();


        // Any Throwable raised while rendering, such as a NullPointerException when "applInfo" is
        // missing, is passed to handlePageException; the finally block runs either way.
        try {
            out.print("\r\n\r\n");
            out.print("\r\n\r\n");

      // The page requires this attribute; the first use of applInfo.getName() throws if it is
      // absent.
      ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo"); 

	    //set when saving the settings failed
      boolean writeError = false;
      // If the attribute is missing the flag stays false; only a Boolean true shows the
      // save-failure banner further down.
      Boolean writeErrorAttr = (Boolean) request.getAttribute("writeError");
      if(writeErrorAttr != null) writeError = writeErrorAttr.booleanValue();

      int count = 0;


	    //true if the user agent string contains "MSIE"
      String userAgent = request.getHeader("user-agent");
      if (userAgent != null && userAgent.indexOf("MSIE") > 0) {
          boolean isMsie = true;
      }
              
	    //pick up the error message (if any)
      String message = (String) request.getAttribute("message");


      // prefix of the web app admin pages
      String webAppAdminPrefix =  (String) request.getAttribute("webAppAdminPrefix");
    

  out.print("\r\n\r\n");
  
  /*
  * For this page only need to define some of the init.jspf values here
  */
  
  //this is the page's title
  String pageTitle = applInfo.getName() + ": Manage Servlets";
  
  //this is the servlet the html's form will submit to
  String formSubmitServlet = webAppAdminPrefix + "/SetServlets"; 
  
  //grab a listing of the servlet names
  Vector servletNames = AdminServlet.HashKeysToVector(applInfo.servletsPrefs);
  
  // this is the page name, relative to the help directory, to grab help for
  String helpPage = "returnServlets_help.html";

  // this is the page anchor (if needed) to help in the help screen
  String helpLink = null;

  out.print("\r\n\r\n");
  // The title text sits inside literal double quotes, so an application named Shop&Co is shown as
  // "Shop&Co: Manage Servlets", quotes included, with the ampersand sent as &amp;.
  out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
  out.print(htmlEncode(applInfo.getName()) + ": Manage Servlets");
  out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
  // Each resource URL is the context path, then the admin prefix, then a relative path, e.g.
  // context "/admin" and prefix "/web" give "/admin/web/styleIE.css".
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
  // All submit buttons on the page post to this action, which is prefix + "/SetServlets" under the
  // context path.
  out.print(request.getContextPath()+formSubmitServlet);
  out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
  // With no anchor, the help URL carries only the page name, e.g.
  // .../help/default.jsp?page=returnServlets_help.html.
  if(helpLink == null){	
  out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
  out.print(request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+helpPage);
  out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
  } else {
  out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
  // With an anchor, "&link=" and the anchor are appended after the page name.
  out.print(request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+helpPage+"&link="+helpLink);
  out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
  }
  out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
  out.print(htmlEncode(applInfo.getName()) + ": Manage Servlets");
  out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
  if (message != null) { 
  out.print("\r\n\t");
  out.print( message );
  out.print("\r\n");
  } 
  out.print("\r\n\t\t\r\n");
  // Shown only when the writeError attribute is true.
  if (writeError) { 
  out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
  } 
  out.print("\t\t\r\n\t\r\n");
  out.print("\r\n\r\n\t");
  out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
  // When ApplAdminServlet.containsOnlyTheImplicitServlets is true for these names, the page shows
  // a notice and a single Add Servlet button and closes both tables in this branch; otherwise it
  // writes one row per servlet.
  out.print("\r\n\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Servlet Name</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Load Order</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Remove</td>\r\n\t</tr>\r\n\r\n\t");  if (ApplAdminServlet.containsOnlyTheImplicitServlets(servletNames,applInfo))  { 
  out.print("\r\n\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=4><span class=\"alertText\">* There are currently no servlets defined.</span><p class=\"content\"> Click <b>Add a Servlet</b> to add a new servlet.</p></td>\r\n\t\t</tr>\r\n\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"4\"><p><input class=\"button\" type=submit name=\"action\" value=\"Add Servlet\"></p></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t</table>\t\r\n\t\t</td></tr></table>\t\r\n\t\t\r\n\t");  } 
   else { 
         // Starts at -1 so the first listed servlet gets index 0 after the increment inside the
         // loop.
         int servletIndex = -1;
         for (int i = 0; i < servletNames.size(); i++)     { 
         String servletName = (String) servletNames.elementAt(i);
         // The config comes from the same servletsPrefs map whose keys built servletNames, so each
         // name looked up here is a key of that map.
         JSServletConfig config  = (JSServletConfig)applInfo.servletsPrefs.get(servletName);

         // the implicit JspServlet with default settings is not listed
         if( servletName.equals("JspServlet") && 
             config.getClassName().equals("com.seldabex.servletexec.JspServlet") && 
             config.getInitParameters().size() == 0)  
         continue;
         // The index is raised only for rows that are written, so field suffixes run without gaps,
         // e.g. names A, default JspServlet, B give A index 0 and B index 1.
         servletIndex++; 
  out.print("\r\n\t\t\t\t\r\n\t\t<tr>\r\n\t\t\t");  out.print("\t\t\r\n\t\t\t<td align=\"center\" width=\"55%\" class=\"tdNormal\"><a href=\"");
  // The servlet name is HTML-encoded inside the link, and the pair separator is written as &amp;,
  // so the href stays valid markup.
  out.print(request.getContextPath()+formSubmitServlet + 
                                         "?action="+"edit" +
                                         "&amp;" + "servletName" + "=" + htmlEncode(servletName));
  out.print("\">");
  // The link text is encoded the same way as the name in the href.
  out.print( htmlEncode(servletName) );
  // The hidden servletName<index> shares its suffix with loadOrder<index>, so the posted form ties
  // each load order to a servlet name.
  out.print("</a></td>\r\n  \t\r\n\t\t\t");  out.print("\r\n\t\t\t<td align=center width=\"15%\" class=\"tdNormal\"><input type=hidden name=\"servletName");
  out.print(servletIndex);
  out.print("\" value=\"");
  out.print(htmlEncode(servletName));
  // A negative load order is shown as an empty box, and zero or more prints the number, e.g. -1
  // gives an empty field and 0 gives 0.
  out.print("\" >\t\t\r\n\t\t\t");  out.print("\r\n\t\t\t");  if ( config.getLoadOrder() < 0 )
                    {                    
  out.print("\r\n\t\t\t\t<input type=text name=\"loadOrder");
  out.print(servletIndex);
  out.print("\" value =\"\" size=3></td>\r\n\t\t\t");  } 
                   else 
                    { 
  out.print("\r\n\t\t\t\t<input type=text name=\"loadOrder");
  out.print(servletIndex);
  out.print("\" value=\"");
  out.print(config.getLoadOrder());
  out.print(" \" size=3></td>\r\n\t\t\t");  } 
  // Every checkbox has the same name "remove" and the encoded servlet name as its value, so a post
  // carries one remove value for each checked servlet, keyed by name rather than by index.
  out.print("\t\t\t\t\t\r\n\t\t\r\n\t\t\t");  out.print("\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\">\r\n\t\t\t<input type=checkbox name=\"remove\" value=\"");
  out.print(htmlEncode(servletName));
  out.print("\"></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t");  } 
  // All three buttons share the name "action", so only the pressed button's value is sent as the
  // action parameter.
  out.print("\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"55%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add Servlet\"></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Update\"></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n\t\t</tr>\r\n\t\t\t\r\n\t");  } 
  // Closes the servlet tables and writes the footer, whose image URLs use the same context path
  // plus admin prefix.
  out.print("\r\n\t\t\t\r\n    <tr class=\"seperator\"><td colspan=\"3\">\r\n\r\n    ");  out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");  out.print("     \r\n\r\n");  out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
  out.print(request.getContextPath()+webAppAdminPrefix);
  out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
            out.print("\r\n");
        }
        catch (Throwable t) {
            // Hands the error to the page context, which decides what the client receives.
            pageContext.handlePageException(t);
        }
        finally {
            // Flushing before the release sends the buffered page while the writer still belongs
            // to this page context, and doing both in finally returns the context even when
            // rendering fails.
            out.flush();
            defaultFactory.releasePageContext(pageContext);
        }
    }

}
