/*
 * Serves the administration entry page: a two-column frameset whose left frame loads contents.jsp
 * and whose right frame, named "main", loads about.jsp, both under the request's context path. A
 * noframes block gives fallback text for browsers without frame support. The request follows the
 * same sequence as the other admin pages: obtain a PageContext, write fixed markup through its
 * writer, then flush and release in a finally block.
 */
package peldalin._admin;

public final class _default_xjsp
              extends com.seldabex.servletexec.JspHttpJspPage
			   {

	

	private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = new com.seldabex.servletexec.JspFunctionMapper(
		new com.seldabex.servletexec.JspFunctionMapperParam [] {
		}
	);

	public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
						throws javax.servlet.ServletException, java.io.IOException{
		response.setContentType("text/html; charset=iso-8859-1");


		javax.servlet.jsp.JspFactory jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
		// Same arguments as the other admin pages: no session, buffer size 8, autoflush on.
		javax.servlet.jsp.PageContext pageContext = jspFactory.getPageContext(
			this,
			request,
			response, 
			"null",
			false,
			8,
			true
		);




		
		
		javax.servlet.ServletConfig config = pageContext.getServletConfig();
		pageContext.getServletContext();
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		try {
			
			// The cols value "205, *" gives the contents frame 205 pixels and the main frame the
			// remaining width.
			out.print("\r\n\r\n<html>\r\n<head><title>ServletExec Administration</title></head>\r\n\r\n<frameset cols=\"205, *\">\r\n\r\n<frame src=\"");
out.print(request.getContextPath());
out.print("/admin/contents.jsp\" name=\"contents\" marginwidth=\"0\" marginheight=\"0\" >\r\n\r\n<frame src=\"");
out.print(request.getContextPath());
out.print("/admin/about.jsp\" name=\"main\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"yes\" >\r\n\r\n<noframes>\r\n\t<body bgcolor=\"#2D5353\" alink=\"#336699\" leftmargin=\"0\" topmargin=\"0\"><div align=\"center\">\r\n\t<p style=\"font-family: tahoma, arial, sans-serif\"; \"color: #2D5353\"; \"font-size: 12pt\"; \"font-weight: bold;\" >");
out.print("ServletExec");
out.print(" Admin</p>\r\n\t</div>\r\n\t<p style=\"font-family: tahoma, arial, sans-serif\"; \"color: #2D5353\"; \"font-size: 10pt\"; >\r\n\tServletExec's Administration pages require a frames-capable browser. We recommend one of the following:\r\n\t<UL><A HREF=\"http://home.netscape.com/\">Netscape Navigator</A> (version 3.0 or higher)<BR>\r\n\t<A HREF=\"http://www.microsoft.com/\">Microsoft Internet Explorer</A> (version 3.0 or higher)</UL>\r\n\tPlease download and install one of these browsers now.</p>\t\r\n\t</body>\r\n</noframes>\r\n</frameset>\r\n</html>\r\n");

		} catch (Throwable ex) {
			pageContext.handlePageException(ex);
		} finally {
			// Flushing before release ensures that markup already written is sent, even after an
			// exception.
			out.flush();			
			
			jspFactory.releasePageContext(pageContext);
		}
	}

}
