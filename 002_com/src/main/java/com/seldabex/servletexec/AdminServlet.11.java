/*
 * Handles several admin pages: logging settings, server log settings, servlet filters and data
 * sources. Each Set method decodes the posted form with a Decoder, using the charset taken from
 * the AdminMsg bundle. It updates settings held in a ServerHostInfo or in static fields of
 * ServletExec, saves them with the matching Write*Prefs call and then calls the paired Return
 * method. That Return method redraws the form from the current values and shows a write-error
 * notice when saving returned true. The static flag rootuser gates the logging pages with a 401
 * Basic challenge, and msie changes how the data source table is split.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import javax.servlet.http.HttpServlet;

final public class AdminServlet extends HttpServlet
{
   /**
    * Built once when the class initialises, from the message bundle, and printed as the last
    * output of each page rendered here.
    */
   public static final String StandardFooter =
   		AdminMsg.getMessage("STANDARD_FOOTER"); 
  /**
   * Both flags start false when the class loads, so the logging handlers answer 401 until rootuser
   * is set to true.
   */
  static
  {
    msie = false;
  	rootuser = false;	
  }

  /**
   * String.valueOf turns null into the text "null" rather than failing. The buffer starts at the
   * input length and grows as entities expand, so "a<b" becomes "a&lt;b". Only these five
   * characters are escaped.
   */
  private static String htmlEncode( Object value )
  {
    String s = String.valueOf( value );
    StringBuffer sb = new StringBuffer( s.length() );
    for ( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );
      switch ( c )
      {
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '&': sb.append( "&amp;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * With no post body the page is only redrawn. Otherwise the filter map is cleared first, so the
   * posted set replaces the old one entirely rather than merging. Pairs must arrive as mimeType
   * followed by servletName. For "mimeType=text/x&servletName=S&Submit=Go" the method stores
   * text/x to S and stops at Submit. A repeated mime type overwrites the earlier entry.
   */
  private static void SetFilters( Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info )
	  throws IOException
  {
		NVPair mimeType;
		NVPair servletName;
		String  enc;
		boolean writeError = false;
		
		
		if ( postArgs != null )
		{
	    // The bundle names a charset, and this converts it to the Java encoding name that Decoder
	    // needs to decode the percent-escapes.
	    enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      Decoder dec = new Decoder (postArgs, enc);
      info.servletFilters.clear();

			// stop at the first pair that is not a mimeType/servletName pair
			while( ( ( mimeType = dec.getNVPair() ) != null ) &&
			       mimeType.name.equalsIgnoreCase("mimeType") )
			{
                // Whatever pair follows a mimeType pair is taken as its servlet name, without
                // checking that pair's name.
                servletName = dec.getNVPair();
                // A pair with a blank mime type or blank servlet name is dropped, so clearing a
                // row's fields on the form removes that filter.
                if ( 
                     ( mimeType.value.length() > 0 ) && 
                     ( servletName.value.length() > 0 ) 
                   )
                 {
                     info.servletFilters.put(mimeType.value, servletName.value);
                 }
		}

		// The save result is handed to ReturnFilters along with the page request.
		writeError = info.WriteFiltersPrefs();
	}

	ReturnFilters( request, response, output, info, writeError );
  }
	/**
	 * Writes the client-side check that the logging form's Submit button runs before posting. The
	 * HTML comment markers keep old browsers from printing the script as text.
	 * AppendValidNumScript is called before confirmSubmit is written, since confirmSubmit calls
	 * isValidNum with a value and bounds and treats a 0 result as invalid.
	 */
	private static void AppendLoggingScript( StringBuffer header )
	{
		header.append("<script language=\"JavaScript\">\n");
		header.append("<!-- begin to hide script contents from old browsers\n");
		AppendValidNumScript( header );
		
		// These numbers fill the alert text and must match the literal bounds in the generated
		// isValidNum calls and the clamping in SetLogging, or the message will disagree with the
		// check.
		Object[] args1 = { new Integer(10), new Integer(200) };
		Object[] args2 = { new Integer(8), new Integer(5000) };
		
		header.append("function confirmSubmit( form )\n" );
		header.append("{\n" );
		header.append("    if ( isValidNum( form.slogbuf.value, 10, 200 ) == 0 )\n" );
		header.append("    {\n" );
		header.append("    	alert( \"" + 
								   MessageFormat.format(AdminMsg.getMessage("LOG_BUFFER_LIMIT_RANGE"), args1) + "\" );\n" );
		header.append("    	return (false);\n" );
		header.append("    }\n" );
		header.append("    if ( isValidNum( form.slogroll.value, 8, 5000 ) == 0 )\n" );
		header.append("    {\n" );
		header.append("    	alert( \"" + 
								   MessageFormat.format(AdminMsg.getMessage("LOG_ROLLOVER_LIMIT_RANGE"), args2) + "\" );\n" );
		header.append("    	return (false);\n" );
		header.append("    }\n" );
		header.append("    return (true);\n" );
		header.append("}\n" );
  	
		header.append("// end hiding script from old browsers -->\n" );
  	header.append("</script>\n");
	}


  /**
   * Only known field names change logger settings, and unknown names are ignored. A repeated field
   * takes the last value posted. After every field is applied, the logger is told about the change
   * and the settings are saved.
   */
  private static void SetLogging( Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info )
	  throws IOException
  {
    String  enc;
		NVPair nvp;
		boolean writeError = false;
		
		if ( !rootuser )
		{
	   	response.setStatus(401);
	   	response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
	    output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
	    return;
	  }

		if ( postArgs != null )
		{
	    enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      Decoder dec = new Decoder (postArgs, enc);

			while( ( nvp = dec.getNVPair() ) != null )
			{
				if ( nvp.name.equalsIgnoreCase("slogenabled") )
				{
					// Any value other than "true", ignoring case, disables servlet logging,
					// including an empty one.
					if ( nvp.value.equalsIgnoreCase("true") )
					{
						info.logger.slogEnabled = true;
					}
					else
					{
						info.logger.slogEnabled = false;
					}
				}
        else if ( nvp.name.equalsIgnoreCase("slogbuf") )
				{
					try
					{
						// The value is clamped to 10 through 200 entries, so "500" is stored as
						// 200. Text that does not parse is logged and falls back to the lower
						// bound of 10.
						info.logger.slogBufferLimit = Integer.parseInt(nvp.value);
						if ( info.logger.slogBufferLimit < 10 )
							info.logger.slogBufferLimit = 10;
						else if ( info.logger.slogBufferLimit > 200 )
							info.logger.slogBufferLimit = 200;						
					}
					catch( NumberFormatException nfe )
					{
					    ServletExec.logException(nfe);
						info.logger.slogBufferLimit = 10;
					}
				}
        else if ( nvp.name.equalsIgnoreCase("slogroll") )
				{
					try
					{
						// The form value is in kilobytes and is clamped to 8 through 5000 before
						// being stored in bytes. For example, 100 becomes 102400. Text that does
						// not parse gives 8192 bytes, the same 8K as the minimum.
						info.logger.slogRolloverLimit = Integer.parseInt(nvp.value);
						if ( info.logger.slogRolloverLimit < 8 )
							info.logger.slogRolloverLimit = 8;
						else if ( info.logger.slogRolloverLimit > 5000 )
							info.logger.slogRolloverLimit = 5000;						
						info.logger.slogRolloverLimit = info.logger.slogRolloverLimit * 1024;
					}
					catch( NumberFormatException nfe )
					{
    					ServletExec.logException(nfe);
						info.logger.slogRolloverLimit = 8192;
					}
				}
				else if ( nvp.name.equalsIgnoreCase("Flush Log Buffer") )
				{
					// This runs inside the loop, as soon as the flush button's field is seen, so
					// it happens before PrefChanged and before any later fields are applied.
					info.logger.FlushBuffer();
				}
			}
			
			// Tell the logger that the prefs (rollover, buffer limit, etc.) have changed
			info.logger.PrefChanged();
			writeError = info.WriteLoggingPrefs();
		}
		ReturnLogging( request, response, output, info, writeError );		 
	}

  /**
   * Writes straight into static ServletExec settings with no range checks. A number that does not
   * parse is logged and leaves the previous value in place. seLoggingChanged is set after every
   * post, whether or not any value differed, and ReturnSELogging shows a modified notice while it
   * is true.
   */
  private static void SetSELogging( Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info )
	  throws IOException
  {
    String  enc;
		NVPair nvp;
		boolean writeError = false;
		
		if ( !rootuser )
		{
	   	response.setStatus(401);
	   	response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
	    output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
	    return;
	  }

		if ( postArgs != null )
		{
      enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      Decoder dec = new Decoder (postArgs, enc);

			
			while( ( nvp = dec.getNVPair() ) != null )
			{
        if ( nvp.name.equalsIgnoreCase("max") )
				{
					try
					{
						ServletExec.max_se_backups = Integer.parseInt(nvp.value);
					}
					catch( NumberFormatException nfe )
					{
      					ServletExec.logException(nfe);
					}
				}
        else if ( nvp.name.equalsIgnoreCase("rollover") )
				{
					try
					{
						ServletExec.se_log_rollover = Integer.parseInt(nvp.value);
					}
					catch( NumberFormatException nfe )
					{
      					ServletExec.logException(nfe);
					}
				}
        else if ( nvp.name.equalsIgnoreCase("sedir") )
				{
            ServletExec.logDir = nvp.value; 
            // A separator is added when missing, so "/var/log" becomes "/var/log/" when FS is "/",
            // and a path that already ends with it is kept as is.
            if ( !ServletExec.logDir.endsWith( ServletExec.FS ) )
            {
                ServletExec.logDir = ServletExec.logDir + ServletExec.FS;
            }
        }
        else if ( nvp.name.equalsIgnoreCase("servletdir") )
        {
            ServletExec.servletLogsDir = nvp.value;
            if ( !ServletExec.servletLogsDir.endsWith( ServletExec.FS ) )
            {
                ServletExec.servletLogsDir = ServletExec.servletLogsDir + ServletExec.FS;
            }
        }

			}
			// This saves the settings through ServletExec's own method, not the per-host
			// ServerHostInfo one used by SetLogging.
			writeError = ServletExec.WriteLoggingPrefs();
			seLoggingChanged = true;
    }
		ReturnSELogging( request, response, output, info, writeError );		 
	}


  /**
   * Repeats the rootuser check so the form is guarded whichever method calls it. The input names
   * slogenabled, slogbuf and slogroll are the names SetLogging parses, so they must change
   * together.
   */
  private static void ReturnLogging( Request request, Response response, PrintWriter output, ServerHostInfo info, boolean writeError )
	  throws IOException
  {
		if ( !rootuser )
		{
	   	response.setStatus(401);
	   	response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
	    output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
	    return;
	  }
		
	  // The form posts back to the request URI with the SetLogging query, which sends the
	  // submission to SetLogging.
	  output.print(StandardHeader(request.getRequestURI() + "?SetLogging", 
			   						                AdminMsg.getMessage("SERVLET_LOGGING"), 
                                 info.serverHost,
				   									       false, 
				   									       true,
				   			                   request.getHeader("USER-AGENT")));

		if ( writeError )
		{
			output.println( AdminMsg.getMessage("WRITE_ERROR"));
		}
		
		// The warning is printed whenever applPath contains a slash anywhere, not only when it
		// equals one.
		if ( info.applPath.contains( "/" ) )
		  output.println(AdminMsg.getMessage("WARNING_ROOT_WEB_APP"));

		output.print( "<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#FFCC66 WIDTH=\"96%\">" );
    output.print( "<TR>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" +
	         				AdminMsg.getMessage("SERVLET_LOGGING_HDR") + "</TD>" );
    // Exactly one radio button is checked, matching the current state, so submitting without a
    // change posts the same value back.
    if ( info.logger.slogEnabled ) 
    {
    	output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
	    						"<input type=radio name=\"slogenabled\" value=\"true\" checked>" +
	    						AdminMsg.getMessage("ENABLED") + " " );

    	output.print( "<input type=radio name=\"slogenabled\" value=\"false\">" +
    			 				  AdminMsg.getMessage("DISABLED") + "</td>" );
		}
    else 
    {
    	output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
    						  "<input type=radio name=\"slogenabled\" value=\"true\">" +
    	            AdminMsg.getMessage("ENABLED") + " " );

    	output.print( "<input type=radio name=\"slogenabled\" value=\"false\" checked>" +
    			          AdminMsg.getMessage("DISABLED") + "</td>" );
    }
		output.print( "</tr>" );

		output.print( "<tr>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + 
	    							AdminMsg.getMessage("SERVLET_LOG_BUFFER_LIMIT") + "</td>" );
    output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
    						  "<input type=text size=8 name=\"slogbuf\" value=\"" + info.logger.slogBufferLimit + "\"> "
    							+ AdminMsg.getMessage("LOG_ENTRIES")
    							+ "</td>" );
		output.print( "</tr>" );

		output.print( "<tr>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + 
	    							AdminMsg.getMessage("SERVLET_LOG_ROLLOVER_LIMIT") + "</td>" );
    // Stored bytes are shown as kilobytes using integer division, so 102400 shows as 100 and any
    // remainder is dropped.
    output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
	    						  "<input type=text size=8 name=\"slogroll\" value=\"" + 
	    						  info.logger.slogRolloverLimit/1024 + "\"> K Bytes</td>" );
		output.print( "</tr>" );

		output.print( "</table>" );

		// confirmSubmit returns false for an out-of-range value, and returning that from onClick
		// cancels the post.
		output.print( "<p><input type=\"Submit\" name=\"Submit\" value=\"" + 
	                AdminMsg.getMessage("SUBMIT_BUTTON") + "\"" + 
		            					" onClick=\"return confirmSubmit( this.form )\">" );
		output.print( "&nbsp;<INPUT TYPE=\"reset\" value=\"" + 
	                AdminMsg.getMessage("RESET_BUTTON") + 
	             "\">" );
    // A browser sends only the name of the submit button that was clicked, so SetLogging sees
    // "Flush Log Buffer" only when this button is used. The other fields are still posted and
    // applied.
    output.print( "&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"Submit\" name=\"Flush Log Buffer\" value=\"" + 
	                AdminMsg.getMessage("FLUSH_LOG_BUFFER_BUTTON") + "\">" );

		output.println(
			"<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");	
		output.println("<tr><td bgcolor=#eeeeee>");	
		output.print( AdminMsg.getMessage("HELP_SERVLET_LOG") );
    output.println("</td></tr></table>");

		output.print( StandardFooter );
	}

  /**
   * Shows the ServletExec static values directly. The field names max, rollover, sedir and
   * servletdir are the names SetSELogging reads. The rollover value is shown exactly as stored,
   * labelled in kilobytes, with no conversion here.
   */
  private static void ReturnSELogging( Request request, Response response, PrintWriter output, ServerHostInfo info, boolean writeError )
	  throws IOException
  {
		if ( !rootuser )
		{
	   	response.setStatus(401);
	   	response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
	    output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
	    return;
	  }
	  // This uses the four-argument StandardHeader, unlike the six-argument call in ReturnLogging,
	  // with the form posting to the SetSELogging query.
	  output.print(StandardHeader(request.getRequestURI() + "?SetSELogging", 
			   						AdminMsg.getMessage("SE_LOGGING"), null,
			   			            request.getHeader("USER-AGENT")));

		if ( writeError )
		{
			output.println( AdminMsg.getMessage("WRITE_ERROR"));
		}
		if ( seLoggingChanged == true )
		{
			output.println( AdminMsg.getMessage("SE_LOGGING_MODIFIED"));
		}
		output.print( "<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#FFCC66 WIDTH=\"96%\">" );
		output.print( "<tr>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + 
	             	AdminMsg.getMessage("MAX_LOG_BACKUPS") + 
	             "</td>" );
    output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
                  "<input type=text size=5 name=\"max\" value=\"" +
	               ServletExec.max_se_backups + "\">" +
	              "</td>" );
		output.print( "</tr>" );

		output.print( "<tr>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + 
			        AdminMsg.getMessage("LOG_ROLLOVER_LIMIT") + "</td>" );
		output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
                  "<input type=text size=5 name=\"rollover\" value=\"" +
	              ServletExec.se_log_rollover + "\"> K Bytes" +
		          "</td>" );
		output.print( "</tr>" );

		output.print( "<tr>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + 
			        AdminMsg.getMessage("SE_LOG_DIR") + "</td>" );
		output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
                  "<input type=text size=50 name=\"sedir\" value=\"" +
	              ServletExec.logDir + "\">" +
		          "</td>" );
		output.print( "</tr>" );

		output.print( "<tr>" );
		output.print( "<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + 
			        AdminMsg.getMessage("SERVLET_LOG_DIR") + "</td>" );
		output.print( "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + 
                  "<input type=text size=50 name=\"servletdir\" value=\"" +
	              ServletExec.servletLogsDir + "\">" +
		          "</td>" );
		output.print( "</tr>" );

		output.print( "</table>" );

		output.print( "<p><input type=\"Submit\" name=\"Submit\" value=\"" +
		              AdminMsg.getMessage("SUBMIT_BUTTON") + "\"" +
		              " \">" );
		output.print( "&nbsp;<INPUT TYPE=\"reset\" value=\"" + 
	                AdminMsg.getMessage("RESET_BUTTON") + "\">");
		output.print( AdminMsg.getMessage("HELP_LOG") );
		output.print( StandardFooter );
	}

  /**
   * message is printed as raw HTML under the header. Each registered data source gets one row with
   * an edit link, its description, a status and a remove checkbox. With no sources, a notice row
   * and a single add button are shown instead.
   */
  private static void ReturnDataSources( 
	  								String message, Request request, Response response, 
                    		                        PrintWriter output, ServerHostInfo info, boolean writeError )
    throws IOException

  {
    output.print(StandardHeader(
		 request.getRequestURI() + "?SetDataSources", 
		 AdminMsg.getMessage("CONFIGURE_DATA_SOURCES"), null,
		 true, false, request.getHeader("USER-AGENT")));

    if ( message != null )
       output.println( message );

    if( writeError )
    {
      output.println( AdminMsg.getMessage("WRITE_ERROR") );
    }

    output.print( "<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>" );

    output.print("<th>" + AdminMsg.getMessage("DATA_SOURCE_NAME") + "</th>");
    output.print("<th>" + AdminMsg.getMessage("DATA_SOURCE_DESCRIPTION") + "</th>");
    output.print("<th>" + AdminMsg.getMessage("STATUS") + "</th>");
    output.print("<th>" + AdminMsg.getMessage("REMOVE") + "</th>");

    // List the registered datasources.
    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
    Enumeration enumeration = ServletExec.dataSources.keys(); 
    if ( ( enumeration != null ) && ( enumeration.hasMoreElements() ) )
    {
      javax.naming.Context ctx = null;
      try
      {
        // If the context cannot be created, ctx stays null, no lookups are made and every row
        // shows as unavailable.
        ctx = new javax.naming.InitialContext( ServletExec.dsEnv );
      }
      catch( Exception e )
      {
      }
      while ( enumeration.hasMoreElements() )
      {
        String name = (String)enumeration.nextElement();
        DataSourceConfig dsConfig = (DataSourceConfig)ServletExec.dataSources.get( name );
        output.println("<tr>");
        // The name is URL-encoded for the query string and then HTML-encoded for the attribute, so
        // "my ds" becomes "my+ds". The link's action value, editDataSource, is one that
        // SetDataSources sends to the edit page.
        output.println("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\"><a href=\"" + 
          request.getRequestURI() + 
          "?SetDataSources=null&action=" + "editDataSource" + 
          "&dataSourceName=" + htmlEncode( URLEncoder.encode( name, enc ) ) + "\">" + 
          htmlEncode( name ) + "</a></td>");

        output.print("<td align=center width=\"30%\" bgcolor=#ffffee class=\"normalText\">");
        output.println(htmlEncode( dsConfig.description ) + "</td>");
        Object ds = null;
        try
        {
          // A row is marked available only when the lookup under "jdbc/" plus the name returns a
          // non-null object. Any exception is treated as unavailable.
          if (ctx != null) ds = ctx.lookup("jdbc/" + name);
        }
        catch( Exception e )
        {
           // lookup failed; ds stays null
        }
        if ( ds != null )
	{
          output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\" style=\"color: green\">" +
		 	    AdminMsg.getMessage("AVAILABLE") + "</td>");
	}
	else
	{
          output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"alertText\">" +
		 	    AdminMsg.getMessage("UNAVAILABLE") + "</td>");
	}
        output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
        // Every checked box posts its name under "remove", which SetDataSources reads with
        // getParameterValues to remove several sources at once.
        output.println("<input type=checkbox name=\"remove\" value=\"" + htmlEncode( name ) + "\"></td>");
        output.println("</tr>");
      }
	  // When msie is set, the list table is closed and a fresh table without the orange background
	  // holds the button row.
	  if ( msie == true )
	  {
	    output.println("</table>");
        output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
	  }
      output.println("<tr bgcolor=#ffffff>");
      // Both buttons share the name "action", and the posted value is the localised label.
      // SetDataSources compares that label against the same bundle messages, so the labels must
      // stay identical.
      output.println("<td align=center width=\"40%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" + 
	       AdminMsg.getMessage("ADD_DATA_SOURCE_BUTTON") + "\"></td>");
      output.println("<td width=\"45%\">&nbsp;</td>");
      output.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" +
	       AdminMsg.getMessage("REMOVE_BUTTON") + "\"></td>");
      output.println("</tr>");
      output.println("</table>");
    }
    else
    {
      output.println("<tr bgcolor=#ffffff><td colspan=4>" +
	   	"<span class=\"alertText\">" + AdminMsg.getMessage("NO_DATA_SOURCES") + "</span>" + 
	   	"</td></tr>");
      output.println("</table>");
      output.println("<p><input type=submit name=\"action\" value=\"" + 
	       AdminMsg.getMessage("ADD_DATA_SOURCE_BUTTON") + "\"></p>");
    }

    output.println(
	"<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");	
	output.println("<tr><td bgcolor=#eeeeee>");	
    output.print( AdminMsg.getMessage("HELP_DATA_SOURCES") );
    output.println("</td></tr></table>");
    output.print( StandardFooter );
  }

  /**
   * Chooses what to do from the action parameter. The add button or an edit link opens the edit
   * page. Remove deletes the checked sources. Any other value is logged and the list is drawn
   * again. A Remove with nothing checked changes nothing, saves nothing and shows no message.
   */
  private static void SetDataSources( 
	  						   Request request, Response response, 
	  						   PrintWriter output, String postArgs, ServerHostInfo info )
    throws IOException
  {
    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
    String action = request.getParameter( "action", enc );
	String message = null;
	boolean writeError = false;
	
    if ( action.equals( AdminMsg.getMessage("ADD_DATA_SOURCE_BUTTON") ) ||
		 action.equals( "editDataSource" ) )
	{
	  // The first argument is true only for the add button, so an editDataSource link passes
	  // false.
	  ReturnEditDataSource(
	    action.equals( AdminMsg.getMessage("ADD_DATA_SOURCE_BUTTON") ),
		null, request, response, output, info, false );
      return;
    }

    if ( action.equals( AdminMsg.getMessage("REMOVE_BUTTON") ) )
    {
      String[] dataSourceNames =
        request.getParameterValues( "remove" );
      if ( dataSourceNames != null )
      {
        javax.naming.Context ctx = null;
        try
        {
          ctx = new javax.naming.InitialContext( ServletExec.dsEnv );
        }
        catch( Exception e )
        {
        }
        for ( int i = 0; i < dataSourceNames.length; i++ )
        {
          // Each entry leaves the map before its unbind is tried, so a failed or skipped unbind
          // still removes it from the saved settings.
          ServletExec.dataSources.remove( dataSourceNames[i] );
          try
          {
            if (ctx != null) ctx.unbind("jdbc/" + dataSourceNames[i]);
          }
          catch( Exception e )
          {
          }
        } 
	    // The settings are saved once, after every checked source is processed, and the success
	    // message is set even when the save reports an error.
	    writeError = ServletExec.WriteDataSourcesPrefs();			
		message = "<P CLASS=\"infoText\">" + 
			AdminMsg.getMessage("DATA_SOURCES_REMOVED_SUCCESS") + "</P>";	
      } 
    } 
    else 
	{ 
		// The handler name and the unexpected action fill the ERR_BAD_ADMIN_ACTION message, which
		// goes to standard output. The list page is still drawn afterwards.
		Object[] args = { "SetDataSources", action };
		System.out.println( 
			MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args) ); 
	}
    ReturnDataSources( message, request, response, output, info, writeError );
  }
}
