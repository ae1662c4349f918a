/*
 * Renders an HTML admin page that lists the listener class names of one web application as
 * editable text fields and posts edits to the SetListeners action under the admin prefix. The only
 * entry point, _jspService, reads request attributes set before it runs (applInfo, writeError,
 * message, webAppAdminPrefix). It then writes a header, an optional message and error notice, one
 * blank input plus one filled input per listener, and a footer. All output goes through a
 * JspWriter from a PageContext taken from the default JspFactory. The finally block flushes that
 * writer and releases the context on every exit path.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _listeners_xjsp extends JspHttpJspPage implements JspFileDependencies
{
    /**
     * Each entry pairs an included fragment path with a millisecond timestamp; getFileDependencies
     * hands out this same array rather than a copy, so a caller that writes into it changes what
     * later calls return.
     */
    private JspFileDependency[] fileDependencies = new JspFileDependency[] {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",1055798369000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",1056146554000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",1051221463000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",1051221463000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",1054759528000L)
    };

    public JspFileDependency[] getFileDependencies()
    {
        return fileDependencies;
    }

    /**
     * Built with zero mapped functions.
     */
    private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
  	  throws ServletException, IOException
    {
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory defaultFactory = JspFactory.getDefaultFactory();
        // false asks for no session and the final true turns on autoflush; the context obtained
        // here must be released through the factory, which the finally block does.
        PageContext pageContext = defaultFactory.getPageContext(this, request, response, "null", false, 8, true);
        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        Object page = this;
        JspWriter out = pageContext.getOut();

      try {
        out.print("\r\n\r\n");
        
        // applInfo is dereferenced below without a null check, so a missing attribute raises
        // NullPointerException, which the catch block passes to handlePageException.
        ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute("applInfo");
        
        boolean writeError = false;
        
// writeError stays false when the attribute is absent; a non-Boolean value would throw
// ClassCastException here.
Boolean writeErrorAttr = (Boolean) request.getAttribute("writeError");
        if (writeErrorAttr != null) writeError = writeErrorAttr.booleanValue();
        
        int msie = 0;
        String userAgent = request.getHeader("user-agent");
        // msie becomes 1 only when "MSIE" occurs after the first character, for example in
        // "Mozilla/4.0 (compatible; MSIE 6.0)"; a header that begins with "MSIE" gives index 0 and
        // leaves msie at 0.
        if ((userAgent != null) && (userAgent.indexOf("MSIE") > 0)) msie=1;
        
        String message = (String)request.getAttribute("message");
        
        
        
        // If this attribute is absent, string concatenation turns it into the text "null", so the
        // form action would read "null/SetListeners".
        String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
        out.print("\r\n\r\n");
        String pageTitleSuffix = ": Manage Listeners";
        String setListenersAction = webAppAdminPrefix + "/SetListeners";
        
        // Text inputs are 60 characters wide by default and 100 when msie was set above.
        String inputSize = "60";
        if (msie != 0) inputSize = "100";

        
        String helpPage = "listeners_help.html";
        // helpLink is never reassigned, so the first branch below always runs. With context
        // "/admin" and prefix "/webadmin", the link becomes
        // "/admin/webadmin/help/default.jsp?page=listeners_help.html".
        String helpLink = null;
        out.print("\r\n\r\n");
        // The title text is wrapped in literal double quotes inside the title element.
        out.print( "<HTML>\r\n\r\n<head>\r\n\t<title>\"" );
          out.print(applInfo.getName() + pageTitleSuffix );
        out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" );
  
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print( "/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print( "/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"" );
          out.print(request.getContextPath() + setListenersAction );
        out.print(
          "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
  
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" );
  
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t" );
  
          out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
        out.print(
          "\r\n\t\t\t\t\t\t<img src=\"" );
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t" );
  
        if (helpLink == null) {
          out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
          out.print(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage );
        out.print(
          "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"  );
  
        } else {
          out.print("\r\n\t\t\t\t\t\t\t" );
        out.print(
          "\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
          out.print(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink );
        out.print(
          "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );
  
        }
        out.print(
          "\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" );
  
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"" );
  
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" );
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" );
          out.print(request.getContextPath() + webAppAdminPrefix );
        out.print(
          "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
          out.print(applInfo.getName() + pageTitleSuffix );
        out.print(
          "</td>\r\n\t</tr>\r\n</table>\r\n\r\n" );
  
        // The message is written as is, so any markup it holds is rendered as HTML.
        if (message != null) {
          out.print("\r\n\t" );
          out.print( message);
          out.print("\r\n" );
  
        }
        out.print(
          "\r\n\t\t\r\n" );
  
        // The error paragraph appears only when the writeError attribute was Boolean true.
        if (writeError) {
          out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n" );
  
        };
        out.print("\t\t\r\n\t\r\n" );

        out.print("\r\n\r\n\t" );
      
	out.print(
	  "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );
      
	// A blank input comes first so a new listener class can be entered. Every row uses the same
	// name "listener", so the POST carries one value per row in page order, blank ones included.
	out.print("\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdheader\">Listeners</td>\r\n\t</tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\">&nbsp;&nbsp;<input type=text size=\"" );
      
	out.print( inputSize );
      
	out.print("\" name=\"listener\"></td>\r\n\t</tr>\r\n\t\t\r\n\t" );
      
// listenerClasses is read by index with size and elementAt, and each element is cast to String; an
// empty list renders only the blank input above.
for (int i = 0; i < applInfo.listenerClasses.size(); i++) {
	  String listenerClass = (String)applInfo.listenerClasses.elementAt(i);
	
	  out.print("\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\">&nbsp;&nbsp;<input type=text size=\"" );
      
	out.print( inputSize );
      
	out.print("\" name=\"listener\" value=\"" );
      
	// The class name goes into the value attribute exactly as stored.
	out.print( listenerClass );
      
	out.print("\"></td>\r\n\t</tr>\r\n\t\r\n\t" );
      
}
      
	// Reset restores each field to the value it was rendered with; Submit posts all listener
	// fields to the form action.
	out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdnormal\" colspan=\"3\"><P>&nbsp;<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" VALUE=\"Reset\"></td>\r\n\t</tr>\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\t\r\n    " );

	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>" );

         out.print("     \r\n\r\n" );
      out.print(
        "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"" );
      
	out.print(request.getContextPath() + webAppAdminPrefix );
      
	out.print(
	  "/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
      
	out.print(request.getContextPath() + webAppAdminPrefix );
      
	out.print(
	  "/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>" );
      out.print("\r\n" );


      }
      catch( Throwable e ) {
        // Any Throwable from the rendering above is handed to the page context for error handling.
        // The return ends the method, but the finally block still runs.
        pageContext.handlePageException (e);
        return;
      } finally {
        // Buffered output is flushed before the context is released, so the page reaches the
        // response before the factory takes the writer back.
        out.flush();
        defaultFactory.releasePageContext( pageContext );
      }
    }
}
