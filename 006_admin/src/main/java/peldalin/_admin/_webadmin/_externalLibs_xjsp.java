/*
 * Renders the HTML admin page for editing one web application's list of external libraries, and
 * the page's form posts the edited list to the SetExternalLibs path under the admin prefix.
 * _jspService reads request attributes that the forwarding code sets: applInfo and
 * webAppAdminPrefix, and optionally message and writeError. It then writes a header, an optional
 * message and save-error line, a form with a blank text field plus one field per library, and a
 * footer. All output goes through the JspWriter of a PageContext taken from the default
 * JspFactory; a Throwable goes to handlePageException, and a finally block flushes the writer and
 * releases the context.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Final page class whose entry point is _jspService; getFileDependencies serves the
 * JspFileDependencies interface.
 */
public final class _externalLibs_xjsp extends JspHttpJspPage
    implements JspFileDependencies {
    /**
     * One entry per included fragment (init, header, table header, table footer, footer), each
     * paired with a long value; the array is built once per instance.
     */
    private JspFileDependency[] fileDependencies = {
        new JspFileDependency(
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",
            1055798369000l ),
        new JspFileDependency(
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",
            1056146554000l ),
        new JspFileDependency(
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",
            1051221463000l ),
        new JspFileDependency(
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",
            1051221463000l ),
        new JspFileDependency(
            "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",
            1054759528000l ),
    };
    /**
     * Returns the field's own array, not a copy, so a caller that changes an element changes what
     * later calls see.
     */
    public JspFileDependency[] getFileDependencies() {
        return fileDependencies;
    }
    
    /**
     * Built from an empty parameter array, so this mapper holds no function mappings.
     */
    private JspFunctionMapper funcMapper = new JspFunctionMapper( 
            new JspFunctionMapperParam[] { 
        } );
    
    /**
     * Writes the whole page in one pass, and the order of the print calls is the order of the
     * HTML, so moving a block moves it on the page.
     */
    public void _jspService( HttpServletRequest request,
                             HttpServletResponse response )
        throws ServletException, IOException {
        // Set before the writer is obtained, so the content type and charset are in place before
        // any body text is buffered or sent.
        response.setContentType(  "text/html; charset=iso-8859-1" );

        JspFactory factory = JspFactory.getDefaultFactory();
        // Asks for no session (false) and autoflush (true); this context must go back to the same
        // factory in the finally block.
        PageContext pageContext =
            factory.getPageContext( this, request, response,
                "null", false, 8, true         );
        pageContext.getServletConfig();
        pageContext.getServletContext();
        Object page = this;
        JspWriter out = pageContext.getOut();

        try {
            out.print( "\r\n\r\n" );
            
        // Required: the title, header and library loop all dereference applInfo, so a missing
        // attribute throws there and is routed to handlePageException.
        ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
        
        boolean writeError = false;
        
        // Optional flag; when it is absent writeError stays false, so the error line appears only
        // when the forwarding code stores Boolean.TRUE.
        Boolean writeErrorAttr = (Boolean)request.getAttribute("writeError");
        if( writeErrorAttr != null ) writeError = writeErrorAttr.booleanValue();

        
        // Check if IE is being used
        int isMsie = 0;
        String userAgent = request.getHeader("user-agent");
        // Decides the text field width: for a user agent "x (compatible; MSIE 6.0)", indexOf
        // returns 15, so isMsie becomes 1 and inputSize is "100"; a missing header or one without
        // MSIE gives "60".
        if( userAgent != null && userAgent.indexOf("MSIE") > 0 ) isMsie = 1;

        // Both are plain Strings; webAppAdminPrefix is put into every asset, help and form URL
        // below, and StringBuffer.append of a null String writes the text "null".
        String message = (String)request.getAttribute("message");
        String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
    
    

            out.print( "\r\n\r\n" );
            
    // this goes after the name of the app
    String titleSuffix = ": Set External Libraries";
   
    // this is the action, if any, that the form posts
    // e.g. "" or "/foo.jsp"    
    String actionPath =  webAppAdminPrefix + "/SetExternalLibs";
    
	// this is the size for the text field
	String inputSize = isMsie != 0 ? "100" : "60";

	// this is the name of the html file for the help link (if any)
	String helpPage = "externalLibs_help.html";
	// When non-null, this is sent to the help page as an extra link parameter; the branch at the
	// help link picks the URL form from it.
	String helpLink = null; // if there is an anchor in the helpPage file
	
    
            out.print( "\r\n\r\n" );
            out.print( "<HTML>\r\n\r\n" +
            "<head>\r\n" +
            "\t<title>\""  );
            // The title is the application name followed by titleSuffix, e.g. "Payroll: Set
            // External Libraries", written between literal double quotes inside the title element.
            out.print( new StringBuffer().append( applInfo.getName() ).append( titleSuffix ).toString() );
            out.print( "\"</title>\r\n" +
            "\t<link rel=\"stylesheet\" href=\""  );
            // Asset URLs are the context path, then the admin prefix, then a fixed file name; with
            // context path "/ctx" and prefix "/admin" this gives "/ctx/admin/styleIE.css".
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/styleIE.css\" type=\"text/css\">\r\n" +
            "\t<script LANGUAGE=\"JavaScript\" SRC=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n" +
            "</head>\r\n\r\n" +
            "<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n" +
            "<div>\r\n\r\n" +
            "<FORM ACTION=\""  );
            // The form posts to the context path plus actionPath, so "/ctx" and "/admin" give
            // "/ctx/admin/SetExternalLibs"; every text field below is submitted there.
            out.print( new StringBuffer().append( request.getContextPath() ).append( actionPath ).toString() );
            out.print( "\" METHOD=\"POST\">\r\n\r\n" +
            "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/top_bkgd.gif\">\r\n" +
            "\t<tr>\r\n" +
            "\t\t<td width=\"655\" height=\"28\">\t\r\n" +
            "\t\t\t<table width=\"655\" height=\"28\" background=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" +
            "\t\t\t\t<tr>\r\n" +
            "\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n" +
            "\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n" +
            "\t\t\t\t\t\t<img src=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n" +
            "\t\t\t\t\t\t"  );
            // Chooses between a help URL with only the page parameter and one that also carries
            // helpLink.
            if (helpLink == null)
					{
				
				
				
            out.print( "\r\n" +
            "\t\t\t\t\t\r\n" +
            "\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"  );
            // For example "/ctx/admin/help/default.jsp?page=externalLibs_help.html", handed to the
            // openHelpWindow script function from webadmin.js loaded in the head.
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).append( "/help/default.jsp?page=" ).append( helpPage ).toString() );
            out.print( "','');\">Help</a>\r\n" +
            "\t\t\t\t\t\t\r\n" +
            "\t\t\t\t\t\t"  );
            
					}
					else
					{
				
				
				
            out.print( "\r\n" +
            "\t\t\t\t\t\t\t\r\n" +
            "\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"  );
            // Same URL with "&link=" and helpLink appended, e.g.
            // page=externalLibs_help.html&link=top when helpLink is "top".
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).append( "/help/default.jsp?page=" ).append( helpPage ).append( "&link=" ).append( helpLink ).toString() );
            out.print( "','');\">Help</a>\r\n" +
            "\t\t\t\t\t\t\r\n" +
            "\t\t\t\t\t\t"  );
            
					}
				
            out.print( "\r\n" +
            "\t\t\t\t\t</td>\r\n" +
            "\t\t\t\t\t<td>\r\n" +
            "\t\t\t\t\t</td>\r\n" +
            "\t\t\t\t</tr>\r\n" +
            "\t\t\t</table>\t\t\r\n" +
            "\t\t</td>\r\n" +
            "\t\t<td height=\"28\" width=\"100%\">\r\n" +
            "\t\t\t<table height=\"28\" background=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" +
            "\t\t\t\t<tr>\r\n" +
            "\t\t\t\t\t<td>&nbsp;</td>\r\n" +
            "\t\t\t\t</tr>\r\n" +
            "\t\t\t</table>\r\n" +
            "\t\t</td>\r\n" +
            "\t</tr>\r\n" +
            "</table>\r\n" +
            "\t\t  \r\n" +
            "<table width=\"100%\" height=\"11\" background=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" +
            "\t<tr>\r\n" +
            "\t\t<td><img src=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/top2_bkgd.gif\" border=\"0\"></td>\r\n" +
            "\t</tr>\r\n" +
            "</table>\r\n\r\n" +
            "<table width=\"100%\" height=\"33\" background=\""  );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" +
            "\t<tr>\r\n" +
            "\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"  );
            // The same name-plus-suffix text as the title, shown in the header bar.
            out.print( new StringBuffer().append( applInfo.getName() ).append( titleSuffix ).toString() );
            out.print( "</td>\r\n" +
            "\t</tr>\r\n" +
            "</table>\r\n\r\n" );
            
    	// The message is written into the body as it is, and only when the forwarding code set the
    	// attribute.
    	if( message != null )
    	{
    	
            out.print( 
            "\r\n\t" +
            "" );
            out.print( String.valueOf(message) );
            out.print( "\r\n" );
            
    	}
    	
            out.print( "\r\n\t\t\r\n" );
            
	    // Comes after the message, so a failed save can show both lines together.
	    if( writeError ) { 
	
            out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n" );
            
	     } 
	
            out.print( "\t\t\r\n\t\r\n" );
            
            
            
            out.print( "\r\n\r\n" );
            // Opens the table of library fields; its first field row is blank, for adding a new
            // library.
            out.print( "\t" +
            "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n" +
            "\t<tr><td width=\"18%\">&nbsp;\r\n" +
            "\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" +
            "" +
            "\r\n\t" +
            "\r\n\t" +
            "<tr class=\"seperator\"><td></td></tr>" +
            "\r\n\t\r\n\t" +
            "<tr>" +
            "\r\n\t\t" +
            "<td align=center class=\"tdHeader\">" +
            "External Library</td>" +
            "\r\n\t" +
            "</tr>\t\t\r\n\t\t" +
            "\r\n\t" +
            "<tr>" +
            "\r\n\t\t" +
            "<td align=center CLASS=\"tdNormal\"><input type=text size=\""  );
            // Every field uses the same inputSize, so they all widen or narrow together.
            out.print( String.valueOf(inputSize) );
            out.print( "\" name=\"externalLib\">" +
            "</td>" +
            "\r\n\t" +
            "</tr>" +
            "\r\n\t\t" +
            "\r\n\t" );
            
                // One row per entry of applInfo.externalLibs, in stored order, with size re-read
                // each pass; every row and the blank field above share the name externalLib, so
                // the POST carries them as repeated values of one parameter, blank one first. An
                // empty list leaves just the blank field.
                for (int libIndex = 0; libIndex < applInfo.externalLibs.size(); libIndex++)
                {
                    // Each element must be a String; any other type throws ClassCastException,
                    // which goes to handlePageException.
                    String lib =  (String)applInfo.externalLibs.elementAt(libIndex); 
                
            out.print( "\r\n\t\t" +
            "\r\n\t" +
            "<tr>" +
            "\r\n\t \t" +
            "<td align=center CLASS=\"tdNormal\"><input type=text size=\""  );
            out.print( String.valueOf(inputSize) );
            out.print( "\" name=\"externalLib\" value=\""  );
            // String.valueOf writes the text "null" for a null element.
            out.print( String.valueOf(lib) );
            out.print( "\">" +
            "</td>" +
            "\r\n\t" +
            "</tr>" +
            "\r\n\t\t " +
            "\r\n\t" );
            
                }
                
            // Submit sends every field; Reset returns each field to the value it was rendered
            // with.
            out.print( "\r\n\t\t\t\t" +
            "\r\n\t" +
            "<tr>" +
            "\r\n\t\t" +
            "<td class=\"tdNormal\">" +
            "<P><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" VALUE=\"Reset\">" +
            "</td>" +
            "\r\n\t" +
            "</tr>" +
            "\r\n\r\n\t" +
            "<tr class=\"seperator\"><td></td></tr>" +
            "\r\n\r\n\t" +
            "" );
            out.print( "\t\t" +
            "</table>" +
            "\r\n\t" +
            "</td>" +
            "</tr>" +
            "\r\n" +
            "</table>" );
            
            
            out.print( "\r\n\r\n " );
            out.print( "" +
            "<br>&nbsp;" +
            "\r\n" +
            "<br>&nbsp;" +
            "\r\n" +
            "<br>&nbsp;" +
            "\r\n\r\n" +
            "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">" +
            "\r\n\r\n" +
            "<tr>" +
            "\r\n    " +
            "<td background=\"" );
            // Footer images use the same context path and prefix as the header images.
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/footer_bkgd.jpg\" width=\"100%\">" +
            "<img src=\"" );
            out.print( new StringBuffer().append( request.getContextPath() ).append( webAppAdminPrefix ).toString() );
            out.print( "/images/spacer.gif\" height=\"35\" width=\"100%\">" +
            "</td>" +
            "\r\n" +
            "</tr>" +
            "\r\n" +
            "<tr>" +
            "\r\n    " +
            "<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software, LLC.</font></a></b> All rights reserved.</center>" +
            "</td>" +
            "\r\n" +
            "</tr>" +
            "\r\n\r\n" +
            "</table>" +
            "\r\n\r\n" +
            "</FORM></div></body></HTML>" );
            out.print( "\r\n" );
 
        } catch( Throwable t ) {
            // Any exception or error from the body, including one caused by a missing applInfo, is
            // handed to the page context.
            pageContext.handlePageException( t );
        } finally {
            // Flushes first, so buffered output reaches the response before the context is
            // released.
            out.flush();
            // Returns the context to the factory that created it; neither the context nor out may
            // be used after this.
            factory.releasePageContext( pageContext ); 
        }
    }
}
