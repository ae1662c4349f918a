/*
 * Renders the administration "About" page as HTML. _jspService gets a page context and writer from
 * the default JspFactory, then writes fixed markup in order. Each stylesheet, script, image and
 * help link is prefixed with the request's context path. The heading is built from ServletExec's
 * server type, version and mode. Any Throwable goes to handlePageException, and the finally block
 * always flushes the writer and then releases the page context. getFileDependencies exposes the
 * page's one-entry dependency array to callers.
 */
package peldalin._admin;

import com.seldabex.servletexec.ServletExec;

/**
 * Implementing JspFileDependencies is what requires getFileDependencies. The class is final, so
 * pages cannot extend it, and all of its behaviour sits in _jspService.
 */
public final class _about_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {

  /**
   * Holds one entry, which pairs the path of an included fragment with a long number. Each
   * instance builds the array once, and nothing in this class writes to it afterwards.
   */
  private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L)
  };

  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
    // Returns the field itself, not a copy. A caller that writes into the returned array changes
    // what every later call on this instance sees.
    return fileDependencies;
  }

  /**
   * Built from an empty parameter array, so this mapper holds no function entries.
   */
  private com.seldabex.servletexec.JspFunctionMapper functionMapper = new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] {
  });


  public _about_xjsp() {
    super();
  }

  /**
   * Writes the whole page in a single pass and reads only request headers, attributes and the
   * context path. All output goes through the JspWriter from the page context, which is why the
   * finally block must flush it before the context is released.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
    // Set before the page context and its writer are obtained, so the ISO-8859-1 charset is in
    // place before any byte of output is written.
    response.setContentType("text/html; charset=iso-8859-1");

    javax.servlet.jsp.JspFactory _jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
    // Passing false requests no HTTP session for this page. Passing true for autoflush means a
    // full buffer is written out to the response instead of raising an overflow error.
    javax.servlet.jsp.PageContext pageContext = _jspFactory.getPageContext(this,request,response,"null",false,8,true);
    javax.servlet.ServletConfig config = pageContext.getServletConfig();
    javax.servlet.ServletContext application = pageContext.getServletContext();
    final _about_xjsp _xjspx_page = this;
    javax.servlet.jsp.JspWriter out = pageContext.getOut();

    try {
      out.print("\r\n\r\n");

        int x=0;

        // A missing attribute yields null and skips the block. An attribute of any other type
        // makes the cast throw ClassCastException, which the catch below hands to
        // handlePageException.
        Boolean wboo = (Boolean)request.getAttribute("writeError");
        if (wboo!= null) {
           boolean wErr = wboo.booleanValue();
        }

        boolean b = false;
        // getHeader returns null when the client sends no user-agent header. The null check runs
        // first, so indexOf is never called on null.
        String userAgent = request.getHeader("user-agent");
        if ((userAgent != null) && (userAgent.indexOf("MSIE") > 0))
            b = true;

      String message = (String) request.getAttribute("message");

      out.print("\r\n\r\n");

String helpfile = "home_help.html";

String pageParam = null;

      out.print("\r\n\r\n<html>\r\n<head> \r\n\t<title>\"About\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      // The context path prefixes every resource URL on the page. For an application at the root,
      // the path is the empty string and this yields "/admin/styleIE.css". Under "/app" it yields
      // "/app/admin/styleIE.css".
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      // admin.js is loaded in the head, so openHelpWindow, used by the Help link below, is defined
      // before the link can be clicked.
      out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      // The context path, the fixed help servlet path and helpfile are joined into the first
      // argument of openHelpWindow. With context "/app", the argument becomes
      // "/app/admin/help/default.jsp?page=home_help.html". The second argument is an empty string.
      out.print( String.valueOf( request.getContextPath() + "/admin/help/default.jsp?page=" + helpfile) );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr> \r\n\t\t<td nowrap class=\"headerTitle\">\r\n\t\t\t");
// A server type of exactly 4 selects the first heading text. Any other value selects the second.
// Both branches then append the same getVersion result, so only the leading label differs between
// them.
if (ServletExec.context.getServerType() == 4) {
      out.print("\r\n\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;ServletExec Server ");
      out.print( String.valueOf( ServletExec.getVersion() ) );
      out.print("\r\n\t\t\t");
} else {
      out.print("\r\n\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Sample Vendor ServletExec ");
      out.print( String.valueOf( ServletExec.getVersion() ) );
      out.print("\r\n\t\t\t");
}
      out.print("\r\n\t\r\n\t\t\t");
// Only a mode of 0 adds the "(Development Mode)" label after the version. Every other mode adds
// nothing, and the table cell closes the same way in both cases.
if (ServletExec.mode == 0) {
      out.print("\r\n\t\t\t\t&nbsp;(Development Mode)\r\n\t\t\t");
}
      out.print("\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n<table border=\"0\" cellpadding=\"12\" cellspacing=\"0\" width=\"96%\">\r\n\t<tr>\r\n\t\t<td rowspan=\"2\">&nbsp;</td>\r\n\t\t<td colspan=\"3\"><img src=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/spacer.gif\" height=\"1\" border=\"0\"></td>\r\n\t</tr>\r\n\t<tr>\r\n\t\t<td nowrap align=\"center\">\r\n\t\t\t<h2>&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/emblemsm.gif\" width=\"122\" height=\"68\" border=\"0\">&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t<br><img src=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      // This block is fixed text and uses no request data. Edits here change only what the page
      // shows. The links inside it are absolute, so they ignore the context path.
      out.print("/admin/images/spacer.gif\" height=\"8\" border=\"0\"><br>ServletExec<font color=\"#666666\" size=\"-2\"><br>Sample Vendor<br>Communications</font></h2>\r\n\t\t</td>\r\n\t\t<td class=\"boxed\" colspan=\"2\">\r\n\t\t\t\t<p><span class=\"contentBlue\"><strong>Sample Vendor's ServletExec&reg; 5.0</strong> is a high-performance, reliable, and cost-effective\r\n\t\t\tweb application server that implements the Java<SUP>TM</SUP> Servlet API 2.4, JavaServer\r\n\t\t\tPages<SUP>TM</SUP> (JSP) 2.0, and JSP Standard Tag Library (JSTL) 1.1 standards defined\r\n\t\t\tby Sun Microsystems, Inc. as component technologies of the Java 2 Platform, Enterprise\r\n\t\t\tEdition (J2EE<SUP>TM</SUP>).</span>\r\n\t\t\t\r\n\t\t\t\t<p><span class=\"contentBlue\">Please note that while you're free to use ServletExec for deploying your own intranet and Internet web applications,\r\n\t\t\tyou may not redistribute SevletExec without the express written approval of Sample Vendor. If you're interested in\r\n\t\t\tredistributing ServletExec to your customers, please contact us via email:\r\n\t\t\t<a href=\"mailto:sales@vendor.example?subject=ServletExec VAR-OEM Program\">sales@vendor.example</a>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n<table border=\"0\" cellpadding=\"12\" cellspacing=\"0\" width=\"96%\">\r\n\t<tr>\r\n\t\t<td rowspan=\"2\">&nbsp;</td>\r\n\t\t<td class=\"boxed\" valign=\"top\" width=\"50%\">\r\n\t\t\t<p class=\"homeboxname\"><span class=\"contentBlue\">&laquo;&nbsp;&nbsp;</span>Self-Help<span class=\"contentBlue\">&nbsp;&nbsp; &raquo;</span><br>\r\n\t\t\t<span class=\"contentBlue\">The <a href=\"http://www.vendor.example/products/servletexec/self_help/index.jsp\" target=\"_blank\">Self-Help</a> section of Sample Vendor's\r\n\t\t\tweb site contains various free online resources to help you install, configure, use, and deploy ServletExec.\r\n\t\t\t\t<ul class=\"content\">\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/products/servletexec/self_help/faq_list.jsp\" target=\"_blank\"><strong>ServletExec FAQ</strong></a>\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/products/servletexec/self_help/mailing_list.jsp\" target=\"_blank\"><strong>ServletExec-Interest Mailing List</strong></a>\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/products/servletexec/self_help/docs/index.jsp\" target=\"_blank\"><strong>ServletExec Documentation</strong></a>\r\n\t\t\t\t</ul>\r\n\t\t</td>\r\n\t\t<td class=\"boxed\" valign=\"top\" width=\"50%\">\r\n\t\t\t<p class=\"homeboxname\"><span class=\"contentBlue\">&laquo;&nbsp;&nbsp;</span>Technical Support<span class=\"contentBlue\">&nbsp;&nbsp; &raquo;</span><br>\r\n\t\t\t<span class=\"contentBlue\">Sample Vendor offers several <a href=\"http://www.vendor.example/support/servletexec/index.jsp\" target=\"_blank\">fee-based options</a>\r\n\t\t\tto meet your support requirements, including online, telephone, and 24x7 pager programs.\r\n\t\t\t\t<ul class=\"content\">\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/support/servletexec/forum/index.jsp?forumId=1\" target=\"_blank\"><strong>ServletExec Forums</strong></a>\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/support/servletexec/bug_tracking/index.jsp\" target=\"_blank\"><strong>ServletExec Bug Tracking</strong></a>\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/support/servletexec/email.jsp\" target=\"_blank\"><strong>ServletExec Email Support</strong></a>\r\n\t\t\t\t</ul>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr>\r\n\t\t<td class=\"boxed\" valign=\"top\" width=\"50%\">\r\n\t\t\t<p class=\"homeboxname\"><span class=\"contentBlue\">&laquo;&nbsp;&nbsp;</span>Contact<span class=\"contentBlue\">&nbsp;&nbsp; &raquo;</span><br>\r\n\t\t\t<span class=\"contentBlue\">At Sample Vendor we're always interested in hearing from our customers. We strive to provide the best products and\r\n\t\t\tservices of any vendor in our market. So tell us how we're doing!\r\n\t\t\t\t<ul class=\"content\">\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/products/servletexec/self_help/feature_request.jsp\" target=\"_blank\"><strong>Enhancement Requests</strong></a>\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/corporate/contact.jsp\" target=\"_blank\"><strong>Contacting Sample Vendor</strong></a>\r\n\t\t\t\t</ul>\r\n\t\t</td>\r\n\t\t<td class=\"boxed\" valign=\"top\" width=\"50%\">\r\n\t\t\t<p class=\"homeboxname\"><span class=\"contentBlue\">&laquo;&nbsp;&nbsp;</span>Purchase<span class=\"contentBlue\">&nbsp;&nbsp; &raquo;</span><br>\r\n\t\t\t<span class=\"contentBlue\">Purchasing ServletExec deployment licenses and technical support contracts is fast, easy, and secure via Sample Vendor's\r\n\t\t\t<a href=\"https://www.vendor.example/store/inventory.jsp\" target=\"_blank\">online store</a>.\r\n\t\t\t\t<ul class=\"content\">\r\n\t\t\t\t\t<li><a href=\"http://www.vendor.example/store/index.jsp\" target=\"_blank\"><strong>Buy ServletExec</strong></a>\r\n\t\t\t\t</ul>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr>\r\n\t\t<td colspan=\"3\">&nbsp;</td> \r\n\t</tr>\r\n</table>\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
      // Only the footer background and spacer image are prefixed here. The footer's own link is
      // fixed text in the next literal.
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( String.valueOf( request.getContextPath() ) );
      out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>\r\n\t\t\t&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Communications, LLC.</font></a></b> All rights reserved.</center><br>&nbsp;<br>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n</body>\r\n</html>\r\n");
    } catch (java.lang.Throwable t) {
      // Following the JSP contract, handlePageException forwards to the page's error page or
      // rethrows so the container's error handling takes over. The return ends the method, but the
      // finally block still runs first.
      pageContext.handlePageException(t);
      return;
    } finally {
      // Flushing comes before the release, so markup still in the buffer reaches the response
      // before the context goes back to the factory. Both steps run whether the body finished or
      // failed.
      out.flush();
      // Releasing the context last pairs it with getPageContext above. The writer and page context
      // must not be used after this call.
      _jspFactory.releasePageContext(pageContext);
    }
  }
}
