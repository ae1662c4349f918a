/*
 * Renders the HTML navigation menu of the admin console, styled for the host platform and tailored
 * to the server type the static server context reports. The request must carry a Boolean "unix"
 * attribute that selects the font and colour rules. The value of getServerType() then decides
 * which label goes under the version line and whether the "options" link and the "Web Server"
 * section appear. Every link is built from the request's context path and opens in the frame named
 * "main" through the page's base target, except logout, which targets _top. Output goes through
 * one page context, which is flushed and released in a finally block.
 */
package peldalin._admin;

import com.seldabex.servletexec.ServletExec;

import javax.servlet.jsp.JspWriter;

public final class _contents_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {

/**
 * Lists one included fragment paired with a long value; getFileDependencies returns this same
 * array, so callers share it rather than getting a copy.
 */
private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {
            new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L),
            };
            
public com.seldabex.servletexec.JspFileDependency[] getFileDependencies(){
        return fileDependencies;
        }
/**
 * Built with an empty parameter array, so no expression-language functions are mapped for this
 * page.
 */
private com.seldabex.servletexec.JspFunctionMapper funcMapper = new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[]{
    });

public void _jspService(javax.servlet.http.HttpServletRequest request, 
        javax.servlet.http.HttpServletResponse response) 
        throws javax.servlet.ServletException, 
        java.io.IOException {
        // The content type and charset are set before the writer is obtained, so the ISO-8859-1
        // encoding applies to all output below.
        response.setContentType("text/html; charset=iso-8859-1");
        javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        // No session is requested and autoflush is on, so filling the buffer writes it out instead
        // of raising an error; the factory owns this context until it is released in the finally
        // block.
        javax.servlet.jsp.PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        JspWriter out = pageContext.getOut();
        try{
            out.print("\r\n\r\n");
            int nCurrentFile = 0;
        
Boolean   writeError = (Boolean)request.getAttribute("writeError");
boolean isWriteError = (writeError == null ? false : writeError.booleanValue());

boolean doubleDown = false;

String agent = request.getHeader("user-agent");
if(agent != null && (agent.indexOf("MSIE") > 0))
{
    doubleDown = true;
}

String message = (String)request.getAttribute("message");



out.print("\r\n\r\n");
// The cast and unboxing assume the "unix" attribute is present; if it is missing, the
// NullPointerException reaches the catch block and handlePageException.
boolean unix = ((Boolean)request.getAttribute("unix")).booleanValue();out.print("\r\n\r\n<html>\r\n<head>\r\n\t<style type=\"text/css\">\r\n\t\t<!--\r\n\t\t        \r\n\t\t");
   // The unix branch uses larger fonts (12pt title, 10pt links) than the other branch (10pt title,
   // 9pt links), and its link colour is also different; the hover rule written after the branch is
   // shared by both.
   if( unix ) {out.print("\r\n\t\t\t.title    { font-family: tahoma, Helvetica, Verdana,  Arial, sans-serif; color: #2D5353; font-size: 12pt; font-weight: bold }\r\n\t\t\ta:link    { font-family: tahoma, Helvetica, Verdana,  Arial, sans-serif; color: #2D5353; font-size: 10pt; text-decoration: none }\r\n\t\t\ta:visited { font-family: tahoma, Helvetica, Verdana,  Arial, sans-serif; color: #2D5353; font-size: 10pt; text-decoration: none }\r\n\t\t");
   }else{out.print("\r\n\t\t\t.title    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #2D5353; font-size: 10pt; font-weight: bold }\r\n\t\t      a:link    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #666633; font-size:  9pt; text-decoration: none }\r\n\t\t      a:visited { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #666633; font-size:  9pt; text-decoration: none }\r\n\t\t");
   }out.print("\r\n\t\t        \r\n\t\ta:hover   { color: #663333; text-decoration: underline;  }\r\n\t\t-->\r\n\t</style>\r\n\t<base target=\"main\">\r\n</head>\r\n\r\n<body bgcolor=\"#2D5353\" alink=\"#336699\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"100%\" width=\"191\">\r\n\t<tr>\r\n\t\t<td width=\"3\" rowspan=\"99\" height=\"100%\"><img src=\"");
// Each link and image URL is prefixed with the context path, so the menu works wherever the
// application is mounted; for a root deployment the prefix is empty and the URL becomes
// "/admin/...".
out.print(request.getContextPath());
out.print("/admin/images/left_shim.gif\" alt=\"\" width=\"3\" height=\"100%\" border=\"0\"></td>\r\n\t\t<td valign=\"top\">\r\n\t\t\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td align=\"center\" valign=\"middle\" height=\"28\">\r\n\t\t\t\t\t\t<a href=\"");
out.print(request.getContextPath());
out.print("/admin/about.jsp\"><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/icon_home.gif\" alt=\"Home\" width=\"48\" height=\"13\" border=\"0\"></a>\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<a href=\"");
out.print(request.getContextPath());
// target="_top" makes logout replace the whole frameset instead of loading into the "main" frame
// set by the base tag.
out.print("/admin/logout.jsp\" target=\"_top\"><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/icon_logout.gif\" alt=\"Logout\" width=\"54\" height=\"13\" border=\"0\"></a>\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/nav_rim.gif\" alt=\"\" width=\"186\" height=\"27\" border=\"0\"></td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\r\n\t\t\t");out.print("\r\n\t\t\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/nav_bkgd.gif\" width=\"186\" height=\"100%\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td align=\"center\" colspan=\"2\" width=\"186\" style=\"line-height: 0.95\">\r\n\t\t\t\t\t\t<span class=\"title\">\r\n\t\t\t\t\t\t\t<font color=\"#003366\">\r\n\t\t\t\t\t\t\t<strong>\r\n\t\t\t\t\t\t\t");
out.print("ServletExec");
out.print("\r\n\t\t\t\t\t\t\t");
// Keeps the first three characters of the version string, so "5.0p2" prints as "5.0".
out.print("5.0p2".substring(0, 3));
out.print("\r\n\t\t\t\t\t\t\t</strong>\r\n\t\t\t\t\t\t\t</font>\r\n\t\t\t\t\t\t</span>\r\n\t\t\t\t\t\t<span class=\"title\">\r\n\t\t\t\t\t\t\t<font color=\"#336699\">\r\n\t\t\t\t\t\t\t<strong>\r\n\t\t\t\t\t\t\t");
 // label the server type reported by ServletExec.context
 if (ServletExec.context.getServerType() == 5 && ServletExec.groupName != null) {
// Type 5 prints the group name only when it is non-null; if it is null, the chain stops here and
// no label is written, because the later else-if branches are not reached.
out.print("\r\n\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t\t<br>");
out.print(ServletExec.groupName);
out.print("\r\n\r\n\t\t\t\t\t\t\t");
 }else if (ServletExec.context.getServerType() == 0) {
out.print("\r\n\r\n\t\t\t\t\t\t\t\t<br>ISAPI\r\n\r\n\t\t\t\t\t\t\t");
 }else if (ServletExec.context.getServerType() == 2) {
out.print("\r\n\r\n\t\t\t\t\t\t\t\t<br>NSAPI\r\n\r\n\t\t\t\t\t\t\t");
 }else if (ServletExec.context.getServerType() == 4) {
// Type 4 prints the group name when one is set and falls back to the literal "Server" when it is
// null, so this type always gets a label.
out.print("\r\n\r\n\t\t\t\t\t\t\t  ");
 if(ServletExec.groupName != null) {
out.print("\r\n\t\t\t\t\t\t\t\t<br>");
out.print(ServletExec.groupName);
out.print("\r\n\t\t\t\t\t\t\t  ");
 }else{
out.print("\r\n\t\t\t\t\t\t\t\t<br>Server\r\n\t\t\t\t\t\t\t  ");
 }
out.print("\r\n\r\n\t\t\t\t\t\t\t");
 }else if (ServletExec.context.getServerType() == 6) {
out.print("\r\n\r\n\t\t\t\t\t\t\t\t<br>DynaBase\r\n\r\n\t\t\t\t\t\t\t");
 }
// Any server type not tested above leaves the label span empty, and the page continues with the
// menu sections.
out.print("\r\n\t\t\t\t\t\t\t</strong>\r\n\t\t\t\t\t\t\t</font>\r\n\t\t\t\t\t\t</span>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\r\n");
out.print("\t\t\t\t\r\n<tr>\r\n\t<td width=\"18\"></td> \r\n\t<td valign=\"top\">\r\n\t\t<span class=\"title\">General</span><br>\r\n\t\t<span style=\"line-height: 0.90\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/register\">license</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/viewlogs\">view&nbsp;logs</a>\t\t\t\t\t\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\t\t\t\t\r\n");
out.print("\r\n\t\t<span class=\"title\">Virtual&nbsp;Machine</span><br>\r\n\t\t<span style=\"line-height: 0.90\">    \r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/vmSettings.jsp\">settings</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/classpath.jsp\">classpath</a><br>\r\n\t\t\t    \r\n\t\t");
 // The "options" link is left out for types 5 and 4 and shown for every other type.
 if (ServletExec.context.getServerType() != 5 && ServletExec.context.getServerType() != 4) {
out.print("\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/vmOptions.jsp\">options</a><br>\r\n\t\t");
 }
// The system properties and optional packages links are printed for every server type, after the
// conditional options link.
out.print("\r\n\t\t\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/vmSystemProperties.jsp\">system&nbsp;properties</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/optionalPackages.jsp\">optional&nbsp;packages</a>\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\r\n");
out.print("\r\n\t");
 // The "Web Server" section with its settings and access log links appears only for type 4.
 if (ServletExec.context.getServerType() == 4) {
out.print("\r\n\t\t<span class=\"title\">Web&nbsp;Server</span><br>\r\n\t\t<span style=\"line-height: 0.90\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/wsSettings.jsp\">settings</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/accessLogs.jsp\">access&nbsp;logs</a>\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\t");
 }
out.print("\r\n\r\n");
// From here on, the Web Applications, Data Sources, Advanced and Monitoring sections are written
// for every server type, each followed by a 6-pixel spacer image.
out.print("\t\r\n\t\t<span class=\"title\">Web&nbsp;Applications</span><br>\r\n\t\t<span style=\"line-height: 0.90\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/applications.jsp\">manage</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/userMgt.jsp\">users</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/roleMgt.jsp\">roles</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/roleMappings.jsp\">role&nbsp;mapping</a>\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\r\n");
out.print("\t\r\n\t\t<span class=\"title\">Data Sources</span><br>\r\n\t\t<span style=\"line-height: 0.90\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/dataSources.jsp\">manage</a>\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\r\n");
out.print("\r\n\t\t<span class=\"title\">Advanced</span><br>\r\n\t\t<span style=\"line-height: 0.90\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/virtualServers.jsp\">virtual&nbsp;servers</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/SELogging.jsp\">manage&nbsp;logs</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/debug.jsp\">debug</a>\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\r\n");
out.print("\r\n\t\t<span class=\"title\">Monitoring</span><br>\r\n\t\t<span style=\"line-height: 0.90\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/monRequests.jsp\">requests</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/monSessions.jsp\">sessions</a><br>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
out.print(request.getContextPath());
out.print("/admin/monThreads.jsp\">threads</a>\r\n\t\t</span>\r\n\t\t<br><img src=\"");
out.print(request.getContextPath());
// Closes the inner menu table, the outer layout table and the document; the 100% heights set above
// let the menu background fill the frame.
out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n\r\n\t</td>\r\n</tr>\r\n<tr>\r\n\t<td width=\"18\">&nbsp;</td> \r\n\t<td>&nbsp;</td>\r\n</tr>\r\n</table>\r\n\r\n</td>\r\n</tr>\r\n</table>\r\n</body>\r\n</html>\r\n");
        }catch(Throwable t){
            // Any Throwable from the rendering, including a failed cast or unboxing of a request
            // attribute, is passed to the page context, which decides how the error is reported.
            pageContext.handlePageException(t);
        }finally{
            // Flushing before release pushes out any buffered HTML even after an exception;
            // releasing in the finally block returns the page context to the factory on every
            // path.
            out.flush();
            _jspxFactory.releasePageContext(pageContext);
        }
    }
}
