/*
 * Renders an admin HTML page that lists every live thread reachable from the thread group returned
 * by AdminServlet.getAdam. Each row shows the thread's name, its group, a start time parsed out of
 * the name, its priority and, for request threads only, a kill checkbox. The form posts to
 * /admin/SetMonThreads. The page reloads itself through a Refresh header, and the interval comes
 * first from a request attribute, then from the query string, and otherwise defaults to 10
 * seconds. An error flag and a status message are also read from request attributes when present.
 * getFileDependencies exposes the included fragments, and htmlEncode escapes names before they
 * enter markup.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _monThreads_xjsp extends JspHttpJspPage implements JspFileDependencies
{
    /**
     * Each entry pairs an included fragment path with the long value given beside it.
     * getFileDependencies hands out this same array instance, so any change to an element is seen
     * by every caller.
     */
    private JspFileDependency[] jsp_na_file_dependencies = {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
    };

    /**
     * Returns the field itself rather than a copy.
     */
    public JspFileDependency[] getFileDependencies()
    {
        return jsp_na_file_dependencies;
    }

    /**
     * Escapes the five characters that are special in HTML text and in single- or double-quoted
     * attribute values, and passes every other character through unchanged. For example "a<b&'c'"
     * becomes "a&lt;b&amp;&#39;c&#39;". A null input yields "", so callers can pass a thread or
     * group name without checking it first.
     */
    private static String htmlEncode(String s)
    {
        if (s == null)
            return "";
        // The buffer starts at the input length and grows automatically when entities make the
        // output longer.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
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

    /**
     * Built with an empty parameter array, so no functions are registered in this mapper.
     */
    private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[]
        {
        });

    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
        throws ServletException,
               IOException
    {
        // Set before the page context creates its writer, so the writer uses the ISO-8859-1
        // encoding named here.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory factory = JspFactory.getDefaultFactory();
        // The false argument means no HTTP session is joined or created for this page. The final
        // true turns on autoflush, so a full buffer is flushed rather than raising an overflow.
        PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        Object page = this;
        JspWriter out = pageContext.getOut();

        try
        {
            out.print("\r\n\r\n");

    out.print("\r\n\r\n");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Get the attribute that defines if the last form submit failed           */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            boolean writeError = false;
            // When the attribute is missing the flag stays false. A value that is not a Boolean
            // throws ClassCastException, which reaches handlePageException below.
            Boolean bWriteError = (Boolean) request.getAttribute("writeError");
            if (bWriteError != null)
                writeError = bWriteError.booleanValue();


/*-------------------------------------------------------------------------*/
/*                                                                         */
/* A check is done to see if this page is being accessed by IE.            */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            int ieBrowser = 0;
            String userAgent = request.getHeader("user-agent");
            // The test is > 0, so a user agent that starts with "MSIE" at index 0 would not count
            // as a match.
            if ((userAgent != null) && (userAgent.indexOf("MSIE") > 0))
                ieBrowser = 1;


/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Get and print the status message string                                 */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            String message  = (String) request.getAttribute("message");

            out.print("\r\n\r\n");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Set the page title to be displayed on the current page                  */
/*                                                                         */
/*-------------------------------------------------------------------------*/
 
            String title = "Monitor Threads";


/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Define the URL that the form on the page submits (posts) to.            */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            String submitPath = "/admin/SetMonThreads";


/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Setup the thread refresh interval for the page.  Get the value from     */
/* an attribute value if already set, else from the query string, else     */
/* use default of 10 seconds                                               */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            int refreshInterval = 10;
            // A value set as a request attribute wins over the query string. The query string is
            // consulted only when this attribute is absent.
            Integer curRefreshInterval = (Integer) request.getAttribute("newRefreshInterval");
            if (curRefreshInterval != null)
                refreshInterval = curRefreshInterval.intValue();
            else
            {
                // Here the refreshInterval is defined by having been passed in on the URL
                // as a query param.  It overrides the default values.

                String refreshIntervalStr = request.getQueryString();

                // With no query string at all, the default of 10 is kept.
                if (refreshIntervalStr != null)
                {
                    try
                    {
                        // Drops the first 16 characters, the length of "refreshInterval=", without
                        // checking which parameter is actually there. "refreshInterval=30" yields
                        // "30" and then 30. "refreshInterval=30&x=1" makes parseInt fail, and a
                        // query shorter than 16 characters makes substring throw. In both cases
                        // the exception is swallowed and the default of 10 is kept.
                        refreshIntervalStr = refreshIntervalStr.substring("refreshInterval=".length());
                        refreshInterval = Integer.parseInt(refreshIntervalStr);
                    } catch(Exception e) {}
                }
            }  

            // With an interval of 10 and a context path of "/app", the header is: 10;
            // URL="/app/admin/monThreads.jsp?refreshInterval=10". Each reload then arrives with
            // the query string parsed above, so the chosen interval carries over from load to
            // load. Headers only take effect before the response is committed, which is why this
            // runs ahead of the bulk of the page output.
            response.setHeader("Refresh",refreshInterval + "; URL=\"" + request.getContextPath() + "/admin/monThreads.jsp?refreshInterval=" + refreshInterval + "\"");
 
/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Set the help page to be displayed on the current page                   */
/*                                                                         */
/*-------------------------------------------------------------------------*/
 
            String helpPage = "monThreads" + "_help.html";


/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Set the help link to be displayed on the current page                   */
/*                                                                         */
/*-------------------------------------------------------------------------*/
 
            String helpLink = null;

            out.print("\r\n\r\n");
            out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
            out.print( String.valueOf(title ));
            out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
            // The form action is the context path plus submitPath, for example
            // "/app/admin/SetMonThreads". Every checkbox and button below is submitted to it.
            out.print( String.valueOf(new StringBuffer().append(  request.getContextPath() ).append( submitPath).toString() ));
            out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

					// With helpLink null the help URL has no link parameter. The other branch
					// appends "&link=" followed by helpLink.
					if (helpLink == null)
					{

            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
            // Produces, for example, "/app/admin/help/default.jsp?page=monThreads_help.html",
            // which is passed to openHelpWindow from admin.js.
            out.print( String.valueOf(new StringBuffer().append(  request.getContextPath() ).append( "/admin/help/default.jsp?page=").append( helpPage).toString() ));
            out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");

					}
					else
					{

            out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
            out.print( String.valueOf(new StringBuffer().append(  request.getContextPath() ).append( "/admin/help/default.jsp?page=").append( helpPage).append( "&link=").append( helpLink ).toString() ));
            out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

					}

            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            out.print( String.valueOf(title ));
            out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

					// When the message attribute is absent no line is emitted. When it is present,
					// the text is written as given.
					if (message != null)
					{

            out.print("\r\n\t");
            out.print( String.valueOf(message ));
            out.print("\r\n");

					}

            out.print("\r\n\r\n");

					// Shown only when the writeError request attribute was Boolean true.
					if (writeError == true)
					{

            out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

					}

            out.print("\r\n");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Place the table to hold the list of threads                             */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            out.print("\r\n\r\n\t");
            // Opens the five-column thread table. The header cells just after it must stay in the
            // same order as the cells written for each row below.
            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
            out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"5\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Thread Name</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Thread Group</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Start Time</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Priority</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Kill</td>\r\n\t</tr>\r\n\t\t\r\n");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Now print the actual list of threads, if they exist                     */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            out.print("\r\n");

                                    
                // The current thread's group is passed to AdminServlet.getAdam, and the returned
                // group is the one enumerated. ThreadGroup.enumerate(Thread[]) recurses into
                // subgroups, so threads in nested groups are listed too.
                ThreadGroup group = AdminServlet.getAdam(Thread.currentThread().getThreadGroup());
	        // activeCount is only an estimate, because threads may start or end before enumerate
	        // runs.
	        int nThreads = group.activeCount();
	
	        // With no active threads no rows are written, but the table is still completed and
	        // closed below.
	        if (nThreads > 0)
	        {
	        	Thread threadArray[] = new Thread[nThreads];
	        	// enumerate returns the number of threads actually copied, which is at most the
	        	// array length. Any threads beyond that are silently left out. The loop therefore
	        	// bounds on activeThreads and not on nThreads: if 12 were estimated but only 10
	        	// copied, it runs 10 times.
	        	int activeThreads = group.enumerate(threadArray);
	        	for (int i = 0; i < activeThreads; i++)
	        	{
	        		Thread t = threadArray[i];
	        		// Skips empty slots, and also skips threads without a name, so such a thread
	        		// gets no row at all.
	        		if (t == null)
	           			continue;
	        		String threadName = t.getName();
	        		if (threadName == null)
	        			continue;
					
							
            out.print("\r\n\t\t\t\r\n\t\t");
            out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"40%\" class=\"tdNormal\">");
            // Thread names are escaped before entering the cell, so characters such as < in a name
            // display as text.
            out.print( htmlEncode(threadName));
            out.print("</td>\r\n\t\t\t\t\r\n\t\t");

				
					out.print( "\r\n\t\t" );
        		// Reuses the group variable. This is harmless here because the array was filled
        		// before the loop began, but after the loop group refers to the last listed
        		// thread's group and not the root. getThreadGroup returns null for a thread that
        		// has terminated since enumeration, which gives "Not Available".
        		group = t.getThreadGroup();
					if (group == null)
        		{

            out.print("\r\n\t\t\r\n\t\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\">Not Available</td>\r\n\t\t\r\n\t\t");

					}
					else
					{

            out.print("\r\n\t\t\r\n\t\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\">");
            out.print( htmlEncode(group.getName()));
            out.print("</td>\r\n\t\t\r\n\t\t");

					}

							int timeIndex = -1;
							// Searches for the first "time=" in the name. A name without it gets
							// "Not Available" in the Start Time column.
							if ((timeIndex = threadName.indexOf("time=")) == -1)
							{

            out.print("\r\n\t\t\r\n\t\t\t<td align=\"center\" width=\"30%\" class=\"tdNormal\">Not Available</td>\r\n\t\t\r\n\t\t");

							}
							else
							{
								try
								{
									// Moves the index past "time=" so that it points at the first
									// character of the value.
									timeIndex += "time=".length();
									int startIndex = -1;
									// The value must be followed by a comma. Without one, the cell
									// shows "Not Available" rather than reading to the end of the
									// name.
									if ((startIndex = threadName.indexOf(',', timeIndex)) == -1)
									{

            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t<td align=\"center\" width=\"30%\" class=\"tdNormal\">Not Available</td>\r\n\t\t\t\t\r\n\t\t\t\t");

									}
									else
									{
										// For a name such as "worker time= 12345 ,id=7", the
										// substring is " 12345 ", which trims to "12345" and
										// becomes new Date(12345L). Non-numeric text makes
										// parseLong throw, and that lands in the catch below.
										String timeValue = threadName.substring(timeIndex, startIndex);
										timeValue = timeValue.trim();
										Date dt = new Date(Long.parseLong(timeValue));

            out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<td align=\"center\" width=\"30%\" class=\"tdNormal\">");
            // Date.toString formats the value in the JVM's default time zone.
            out.print( String.valueOf(dt));
            out.print("</td>\r\n\t\t\t\t\r\n\t\t\t\t");

									}
								} 
								catch (Exception e1)
								{

            out.print("\r\n\t\t\t\r\n\t\t\t\t<td align=\"center\" width=\"30%\" class=\"tdNormal\">Not Available</td>\r\n\t\t\t\r\n\t\t\t");

								}
							}

            out.print("\r\n\t\t\t\t\r\n\t\t");
            out.print("\r\n\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\">");
            // Prints the thread's current priority, which Thread keeps between MIN_PRIORITY (1)
            // and MAX_PRIORITY (10).
            out.print( String.valueOf(t.getPriority() ));
            out.print("</td>\r\n\r\n\t\t");

				out.print("\r\n\t\t");
				// Only threads whose names start with this request prefix get a kill checkbox.
				// Every other thread gets an empty cell, so the column stays aligned.
				if (threadName.startsWith("ServletExec: request:"))
				{

            out.print("\r\n\t\t\r\n\t\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\"> <input type=checkbox name=\"kill\" value=\"");
            // The checkbox value is the escaped thread name. The browser decodes the entities, so
            // the posted "kill" value is the raw name, and checking several boxes sends several
            // "kill" values.
            out.print( htmlEncode( threadName ));
            out.print("\"></td>\r\n\t\t\r\n\t\t");

				}
				else
				{

            out.print("\r\n\t\t\r\n\t\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t\r\n\t\t");

				}

            out.print("\r\n\t\t\r\n\t\t</tr>\r\n\t\t\r\n\t");

						} 

            out.print("\r\n\t\r\n");

                }

            // The final row holds the submit button named "action" with value "Kill". The refresh
            // table below reuses the name "action" with a different value, so the posted action
            // value tells the two buttons apart.
            out.print("\r\n\t\t\r\n\t<tr>\r\n\t\t<td width=\"40%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td width=\"10%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=\"center\" width=\"30%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Kill\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"5\"></td></tr>\r\n\r\n\t");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* End the threads table                                                   */
/*                                                                         */
/*-------------------------------------------------------------------------*/

                out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

            out.print("\r\n\t\r\n\t");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* Create table indicating how often the thread list is updated             */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
            // The "interval" text field is prefilled with the interval in effect for this page,
            // whichever of the attribute, the query string or the default supplied it.
            out.print("\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Refresh Interval</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=5 name=interval value=\"");
            out.print( String.valueOf( refreshInterval ));
            out.print("\">&nbsp;Seconds</td>\r\n\t</tr>\r\n\t\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=submit class=\"button\" name=\"action\" value=\"Update Refresh Interval\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* End the refresh interval table                                          */
/*                                                                         */
/*-------------------------------------------------------------------------*/

                out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

            out.print("\r\n\r\n");

/*-------------------------------------------------------------------------*/
/*                                                                         */
/* The following include the footer, which provides copyright              */
/* information.                                                            */
/*                                                                         */
/*-------------------------------------------------------------------------*/

            out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
            out.print( String.valueOf(request.getContextPath() ));
            out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
            out.print( String.valueOf(request.getContextPath() ));
            // Besides the footer, this closes the form, div, body and html elements opened in the
            // header markup. Removing this line would leave the form unterminated.
            out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Software Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");

            out.print("\r\n\t\t\r\n");

        } catch (Throwable t) {
            // Any Throwable raised while rendering goes here, including ClassCastException from
            // the attribute casts and IOException from the writer.
            pageContext.handlePageException(t);
        } finally {
            // Flushes the writer before the page context is released, so buffered output reaches
            // the client. Releasing first would hand back the writer while it still held data.
            out.flush();
            factory.releasePageContext(pageContext);
        }
    }
}
