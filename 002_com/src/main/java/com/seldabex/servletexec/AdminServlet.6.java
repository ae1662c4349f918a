/*
 * Renders and updates the admin pages for the JVM classpath, JVM options, JVM system properties
 * and optional packages, writing HTML straight to the supplied PrintWriter. Every Return method
 * first checks the rootuser flag and, when it is unset, answers 401 with a Basic-auth challenge.
 * Otherwise it emits the shared header, a form or table, help text and the shared footer. The Set
 * methods apply the same check, then apply the POSTed values to the static ServletExec lists or
 * fields, persist them through a ServletExec write method, and raise a changed flag. Each then
 * calls its matching Return method, passing the write status, so the reply shows the state just
 * stored.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServlet;

/**
 * Every method shown is private and static, so the flags it reads (rootuser, msie, the changed
 * flags) must be static too, and they are shared by all requests rather than held per servlet
 * instance.
 */
public final class AdminServlet extends HttpServlet {

    /**
     * Looked up once when the class is initialised; every page printer ends its successful output
     * with it, including both branches of the classpath page.
     */
    public static final String StandardFooter
		= AdminMsg.getMessage("STANDARD_FOOTER");

    /**
     * Renders the classpath page; writeError comes from SetClasspath so the page can report a
     * failed save before showing the list.
     */
    private static void ReturnClasspath(
	Request request,
	Response response,
	PrintWriter output,
	boolean writeError)
	throws IOException
    {
		// not authorized
		if (!rootuser) {
			// A 401 with a WWW-Authenticate Basic challenge makes the browser ask for credentials;
			// returning here means no header, form or footer is written, only the error text.
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

		// The form action is this request's own URI with a ?SetClasspath query, so submitting the
		// form posts back to the same address with that query; the null third argument and the
		// user agent go to StandardHeader unchanged.
		output.println(  
			StandardHeader(
				request.getRequestURI() + "?SetClasspath", // specify action
				AdminMsg.getMessage("JVM_CLASSPATH"), // specify title
				null,
				request.getHeader("USER-AGENT")));
		// server types 4 and 5 only show the classpath the JVM was started with
		if ((ServletExec.context.getServerType() == 5)
			|| (ServletExec.context.getServerType() == 4)) {
			// Splits java.class.path on the platform path separator and appends each entry
			// followed by <br>; for example a:b on a system using ':' becomes a<br>b<br>. This
			// branch produces text only, with no form fields.
			StringBuffer cp = new StringBuffer();
			StringTokenizer cp_st =
				new StringTokenizer(
					System.getProperty("java.class.path"),
					System.getProperty("path.separator"));
			while (cp_st.hasMoreTokens()) {
				cp.append(cp_st.nextToken() + "<br>");
			}
			// working directory and classpath entries for the message
			Object[] args = { System.getProperty("user.dir"), cp };
			// Both server types fill a message pattern with the same two arguments, the working
			// directory as {0} and the joined entries as {1}; only the pattern key differs.
			if (ServletExec.context.getServerType() == 4)
				output.print(
					MessageFormat.format(AdminMsg.getMessage("SE_DBG_CLASSPATH"), args));
			else
				output.print(
					MessageFormat.format(AdminMsg.getMessage("SE_AS_CLASSPATH"), args));
		} else {
			// A failed write is reported instead of the modified notice, because SetClasspath can
			// set both writeError and classpathChanged on the same request.
			if (writeError) {
				output.println(AdminMsg.getMessage("WRITE_ERROR"));
			} else if (classpathChanged) {
				output.println(AdminMsg.getMessage("CLASSPATH_MODIFIED"));
			}

			output.println(
	    		"<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
			output.println(
            	"<th>" + AdminMsg.getMessage("JVM_CLASSPATH_HDR") + "</th>");
			// Text fields are 60 characters wide by default and 100 when the msie flag is set.
			String argSize = "60";
	        // specifically for IE
	        if (msie) {
	            argSize = "100";
	        }
			// Each stored entry becomes an editable field named path, in list order, so
			// SetClasspath gets them back as repeated path pairs in the same order.
			for (int i = 0; i < ServletExec.classpath.size(); i++) {
            	output.println("<TR>" +
	    			"<TD ALIGN=CENTER BGCOLOR=#FFFFEE CLASS=\"normalText\">" +
					"<input type=text size=" + argSize +
					" name=\"path\" value=\"" +
					(String) ServletExec.classpath.elementAt(i) +
                    "\"></TD></TR>");
			}
			// A trailing empty path field lets the user append an entry; SetClasspath drops empty
			// values, so leaving it blank adds nothing.
			output.println(
            	"<TR>" +
	    		"<TD ALIGN=CENTER BGCOLOR=#FFFFEE CLASS=\"normalText\">" +
                "<input type=text size=" + argSize +
                " name=\"path\"></TD></TR></TABLE>");
			output.print(
				"<p><input type=\"Submit\" name=\"Submit\" value=\"" +
				AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
			// The reset button only restores the fields to the values rendered here and sends
			// nothing to the server.
			output.print("&nbsp;<INPUT TYPE=\"reset\" value=\""
				+ AdminMsg.getMessage("RESET_BUTTON")
				+ "\">");
			output.print(AdminMsg.getMessage("HELP_CLASSPATH"));
        }
		output.print(StandardFooter);
    }

    /**
     * Renders the JVM options form in the same shape as the classpath editor, with fields named
     * option. It has no server-type branch, so the list is always editable, and it adds a grey
     * help table.
     */
    private static void ReturnVMOptions(
	Request request,
	Response response,
	PrintWriter output,
	boolean writeError)
	throws IOException
    {
		// not authorized
		if (!rootuser) {
			// Same 401 challenge as the classpath page; nothing else is written.
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

		output.println(
			StandardHeader(
				request.getRequestURI() + "?SetVMOptions", // specify action
				AdminMsg.getMessage("JVM_OPTIONS"), // specify title
				null,
				request.getHeader("USER-AGENT")));
		// A failed save takes precedence over the modified notice, since SetVMOptions sets both on
		// the same request.
		if (writeError) {
			output.println(AdminMsg.getMessage("WRITE_ERROR"));
		} else if (vmOptionsChanged) {
			output.println(AdminMsg.getMessage("OPTIONS_MODIFIED"));
		}

        output.println(
	    "<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
	    output.println(
            "<th>" + AdminMsg.getMessage("JVM_OPTIONS_HDR") + "</th>");
        String argSize = "60";
        // specifically for IE
        if (msie) {
            argSize = "100";
        }
		// Each stored option becomes a field named option; SetVMOptions rebuilds the list from
		// these fields in submission order.
		for (int i = 0; i < ServletExec.vmOptions.size(); i++) {
            output.println(
            	"<TR>" +
	    		"<TD ALIGN=CENTER BGCOLOR=#FFFFEE CLASS=\"normalText\">" +
                "<input type=text size=" + argSize +
                " name=\"option\" value=\"" +
                (String) ServletExec.vmOptions.elementAt(i) +
                "\"></TD></TR>");
        }
        // Empty extra field for appending one option; a blank submission is skipped by
        // SetVMOptions.
        output.println(
            "<TR>" +
	    	"<TD ALIGN=CENTER BGCOLOR=#FFFFEE CLASS=\"normalText\">" +
            "<input type=text size=" + argSize +
            " name=\"option\"></TD></TR></TABLE>");
		output.print(
			"<p><input type=\"Submit\" name=\"Submit\" value=\""
				+ AdminMsg.getMessage("SUBMIT_BUTTON")
				+ "\">");
		output.print("&nbsp;<INPUT TYPE=\"reset\" value=\""
			+ AdminMsg.getMessage("RESET_BUTTON")
			+ "\">");
        // The help text sits in its own grey table below the buttons, separate from the orange
        // editing table.
        output.println(
            "<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
			"BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");
		output.print(AdminMsg.getMessage("HELP_OPTIONS"));
        output.println("</td></tr></table>");
        output.print(StandardFooter);
    }

    /**
     * Renders the system-properties form with fields named property. It takes no writeError
     * argument, so it can only show the modified notice and never a save failure.
     */
    private static void ReturnVMProperties(
	Request request,
	Response response,
	PrintWriter output)
	throws IOException
    {
		// not authorized
		if (!rootuser) {
			// Same 401 challenge as the other pages; returning here skips the header and footer.
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

		output.println(
			StandardHeader(
				request.getRequestURI() + "?SetVMProperties", // specify action
				AdminMsg.getMessage("JVM_PROPERTIES"), // specify title
				null,
				request.getHeader("USER-AGENT")));

		// vmPropertiesChanged is set by SetVMProperties after a POST; it is not cleared here, so
		// the notice keeps showing on later views.
		if (vmPropertiesChanged) {
			output.println(AdminMsg.getMessage("PROPERTIES_MODIFIED"));
		}

        output.println(
	    "<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
		output.println(
	        "<th>" + AdminMsg.getMessage("JVM_PROPERTIES_HDR") + "</th>");
	    String argSize = "60";
	    // specifically for IE
	    if (msie) {
	        argSize = "100";
	    }
		// One field per stored property, all named property, read back by SetVMProperties in page
		// order.
		for (int i = 0; i < ServletExec.vmProperties.size(); i++) {
            output.println(
            	"<TR>" +
	    		"<TD ALIGN=CENTER BGCOLOR=#FFFFEE CLASS=\"normalText\">" +
                "<input type=text size=" + argSize +
                " name=\"property\" value=\"" +
                (String) ServletExec.vmProperties.elementAt(i) +
                "\"></TD></TR>");
        }
        // Blank trailing field for adding one property; empty values are dropped on submit.
        output.println(
            "<TR>" +
	    	"<TD ALIGN=CENTER BGCOLOR=#FFFFEE CLASS=\"normalText\">" +
            "<input type=text size=" + argSize +
            " name=\"property\"></TD></TR></TABLE>");
		output.print(
			"<p><input type=\"Submit\" name=\"Submit\" value=\""
				+ AdminMsg.getMessage("SUBMIT_BUTTON")
				+ "\">");
		output.print("&nbsp;<INPUT TYPE=\"reset\" value=\""
			+ AdminMsg.getMessage("RESET_BUTTON")
			+ "\">");
        output.println(
            "<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 "
                + "BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");
		output.print(AdminMsg.getMessage("HELP_PROPERTIES"));
        output.println("</td></tr></table>");
        output.print(StandardFooter);
    }
    
	/**
	 * Read-only four-column listing of ServletExec.availableExtensions by name, spec,
	 * implementation and location; the header is still built with a ?SetOptPkgs action.
	 */
	private static void ReturnOptionalPackages(
		Request request,
		Response response,
		PrintWriter output)
		throws IOException {
		// not authorized
		if (!rootuser) {
			// Same 401 challenge as the other pages.
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
			return;
		}

		output.println(
			StandardHeader(
				request.getRequestURI() + "?SetOptPkgs", // specify action
				AdminMsg.getMessage("JVM_OPT_PKGS"), // specify title
				null,
				request.getHeader("USER-AGENT")));

		output.println(
		    "<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 WIDTH=\"96%\"" +
			" bgcolor=#ffcc66>");
		output.println("<TR>" +
			"<TH>" + AdminMsg.getMessage("NAME") + "</TH>");
		output.println("<TH>" + AdminMsg.getMessage("SPEC") + "</TH>");
		output.println("<TH>" + AdminMsg.getMessage("IMPL") + "</TH>");
		output.println("<TH>" + AdminMsg.getMessage("LOCATION") + "</TH></TR>");

		// An empty collection produces a single row spanning all four columns with the no-packages
		// message instead of data rows.
		if (ServletExec.availableExtensions.size() > 0)
		{
			// Each key comes from keys() and is looked up again with get, so rows appear in
			// whatever order keys() yields.
			for (Enumeration names = ServletExec.availableExtensions.keys(); names.hasMoreElements();) {
				String name = (String)names.nextElement();
		    	AvailableExtension ext = (AvailableExtension)ServletExec.availableExtensions.get(name);
		    	output.println("<TR>" +
		    		"<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
			        name + "</TD>");
		    	// The spec cell stacks vendor and version with <br>; the implementation cell adds
		    	// the vendor ID as a third line.
		    	output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
			        ext.getSpecVendor() + "<br>" + ext.getSpecVersion() + "</TD>");
		    	output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
			        ext.getImplVendor() + "<br>" + ext.getImplVersion() + "<br>" +
			        ext.getImplVendorID() + "</TD>");
		    	output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
			        ext.getPath() + "</TD></TR>");
			}
		}
		else
		    output.println("<tr bgcolor=#ffffff><td colspan=4><span class=\"alertText\">" +
			    AdminMsg.getMessage("NO_OPT_PKGS") + "</span></td></tr>");
		output.println("</table>");

        output.println(
            "<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
			"BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");
		output.print(AdminMsg.getMessage("HELP_OPT_PKGS"));
        output.println("</td></tr></table>");
        output.print(StandardFooter);
	}

    /**
     * Either resets every VM setting to fixed literals when setDefaults is present, or applies
     * each recognised POST pair. In all cases past the auth check it then writes the settings,
     * sets vmSettingsChanged and hands the write status to ReturnVMSettings. With neither
     * setDefaults nor postArgs, the current values are written unchanged.
     */
    private static void SetVMSettings(
	Request request,
	Response response,
	PrintWriter output,
	String postArgs)
	throws IOException
    {
	boolean writeError = false;

		// not authorized
		if (!rootuser) {
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

        // The mere presence of setDefaults, whatever its value, selects the reset, and postArgs is
        // then ignored.
        if (request.getParameter("setDefaults") != null) { // set to default values
		// Defaults are plain literals: securityManager becomes the empty string, and systemOut and
		// systemErr both name the same stream class.
		ServletExec.nativeStackSize = 128;
		ServletExec.javaStackSize = 400;
		ServletExec.minHeapSize = 4096;
		ServletExec.maxHeapSize = 65536;
		ServletExec.enableVerboseGC = false;
		ServletExec.verbose = false;
		ServletExec.enableJITC = true;
		ServletExec.enableClassGC = true;
		ServletExec.disableAsyncGC = false;
		ServletExec.verify = 1;
		ServletExec.javaVM = 0;
		ServletExec.securityManager = "";
		ServletExec.systemOut = "com.seldabex.servletexec.SESystemOutputStream";
		ServletExec.systemErr = "com.seldabex.servletexec.SESystemOutputStream";
	    }
            else if (postArgs != null) { // must be normal POST args
                    // The charset named in the admin messages is turned into a Java encoding name,
                    // which Decoder uses to decode the POST body.
                    String enc = Response.convertCharSetToCharEncoding(
                            AdminMsg.getMessage("CHARSET"));
                    Decoder dec = new Decoder(postArgs, enc);
                    NVPair nvp;
                    // Pairs are read until getNVPair returns null. Names match case-insensitively
                    // and unknown names are skipped. A repeated name overwrites the earlier value,
                    // except that a rejected number leaves the previous value in place.
                    while ((nvp = dec.getNVPair()) != null) { // more to do
                        if (nvp.name.equalsIgnoreCase("nativeStackSize")) { // received a "nativeStackSize=" directive
                            try {
                                // Values below 1 are refused and the old value kept; for example 0
                                // prints ERR_ILLEGAL_VALUE on System.out with the arguments
                                // nativeStackSize and 0. Text such as 12k, or a number too large
                                // for an int, throws NumberFormatException, which is logged and
                                // also leaves the field unchanged.
                                int size = Integer.parseInt(nvp.value);
				if (size >= 1)
                                    ServletExec.nativeStackSize = size;
				else 
				{
		    		    Object[] args = { "nativeStackSize", new Integer(size) };
                        		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
				}
                            } catch (NumberFormatException e) {
                                    ServletExec.logException(e);
                            }
                        } else if (nvp.name.equalsIgnoreCase("javaStackSize")) { // received a "javaStackSize=" directive
                            try {
                                // Same rules as nativeStackSize: the minimum is 1, and bad text is
                                // logged and ignored.
                                int size = Integer.parseInt(nvp.value);
				if (size >= 1)
                                    ServletExec.javaStackSize = size;
				else 
				{
		    		    Object[] args = { "javaStackSize", new Integer(size) };
                        		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
				}
                            } catch (NumberFormatException e) {
                                    ServletExec.logException(e);
                            }
                        } else if (nvp.name.equalsIgnoreCase("minHeapSize")) { // received a "minHeapSize=" directive
                            try {
                                // The heap sizes have a floor of 4096 instead of 1, so 4095 is
                                // refused and 4096 accepted. The min and max sizes are each
                                // checked alone, with no comparison between them.
                                int size = Integer.parseInt(nvp.value);
				if (size >= 4096)
                                    ServletExec.minHeapSize = size;
				else 
				{
		    		    Object[] args = { "minHeapSize", new Integer(size) };
                        		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
				}
                            } catch (NumberFormatException e) {
                                    ServletExec.logException(e);
                            }
                        } else if (nvp.name.equalsIgnoreCase("maxHeapSize")) { // received a "maxHeapSize=" directive
                            try {
                                int size = Integer.parseInt(nvp.value);
                                if (size >= 4096)
                                    ServletExec.maxHeapSize = size;
				else 
				{
		    		    Object[] args = { "maxHeapSize", new Integer(size) };
                        		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
				}
                            } catch (NumberFormatException e) {
                                    ServletExec.logException(e);
                            }
                        } else if (nvp.name.equalsIgnoreCase("enableVerboseGC")) { // received a "enableVerboseGC=" directive
                            // Only a case-insensitive true sets the flag; any other text,
                            // including an empty value, clears it. The boolean settings below
                            // follow the same rule.
                            if (nvp.value.equalsIgnoreCase("true"))
                                ServletExec.enableVerboseGC = true;
                            else
                                ServletExec.enableVerboseGC = false;
                        } else if (nvp.name.equalsIgnoreCase("verbose")) { // received a "verbose=" directive
                            if (nvp.value.equalsIgnoreCase("true"))
                                ServletExec.verbose = true;
                            else
                                ServletExec.verbose = false;
                        } else if (nvp.name.equalsIgnoreCase("enableJITC")) { // received a "enableJITC=" directive
                            if (nvp.value.equalsIgnoreCase("true"))
                                ServletExec.enableJITC = true;
                            else
                                ServletExec.enableJITC = false;
                        } else if (nvp.name.equalsIgnoreCase("enableClassGC")) { // received a "enableClassGC=" directive
                            if (nvp.value.equalsIgnoreCase("true"))
                                ServletExec.enableClassGC = true;
                            else
                                ServletExec.enableClassGC = false;
                        } else if (nvp.name.equalsIgnoreCase("disableAsyncGC")) { // received an "disableAsyncGC=" directive
                            if (nvp.value.equalsIgnoreCase("true"))
                                ServletExec.disableAsyncGC = true;
                            else
                                ServletExec.disableAsyncGC = false;
                        } else if (nvp.name.equalsIgnoreCase("verify")) { // received a "verify=" directive
                            // 0 = none, 2 = all, 1 = default
                            if (nvp.value.equalsIgnoreCase("NONE"))
                                ServletExec.verify = 0;
                            else if (nvp.value.equalsIgnoreCase("ALL"))
                                ServletExec.verify = 2;
                            else
                                ServletExec.verify = 1;
                        } else if (nvp.name.equalsIgnoreCase("javaVM")) { // received a "javaVM=" directive
                            // 1 = HotSpot, 3 = server HotSpot, 2 = IBM, 0 = default
                            if (nvp.value.equalsIgnoreCase("HOTSPOT"))
                                ServletExec.javaVM = 1;
                            else if (nvp.value.equalsIgnoreCase("SERVER_HOTSPOT"))
                                ServletExec.javaVM = 3;
                            else if (nvp.value.equalsIgnoreCase("IBM"))
                                ServletExec.javaVM = 2;

                            else
                                ServletExec.javaVM = 0;
                        } else if (nvp.name.equalsIgnoreCase("securityManager")) { // received a "securityManager=" directive
                                // The security manager value is stored as given, with no trimming
                                // or checks; systemOut and systemErr below are handled the same
                                // way.
                                ServletExec.securityManager = nvp.value;
                        } else if (nvp.name.equalsIgnoreCase("systemOut")) { // received a "systemOut=" directive
                                ServletExec.systemOut = nvp.value;
                        } else if (nvp.name.equalsIgnoreCase("systemErr")) { // received a "systemErr=" directive
                                ServletExec.systemErr = nvp.value;
                        }
                    } // while
            } // else
            // The write runs whether defaults, POST pairs or nothing was applied; its result
            // becomes the writeError passed to ReturnVMSettings.
            writeError = ServletExec.WriteVMSettingsPrefs();
	    // The flag is raised even when the write reports an error.
	    vmSettingsChanged = true;
	ReturnVMSettings(request, response, output, writeError);
    }

    /**
     * Replaces the stored classpath with the non-empty path fields from the POST, then re-renders
     * it. With null postArgs nothing changes and the page is simply shown again.
     */
    private static void SetClasspath(
	Request request,
	Response response,
	PrintWriter output,
	String postArgs)
	throws IOException
    {
	boolean writeError = false;

	// not authorized
		if (!rootuser) {
			// Same 401 challenge as the renderers; no state is touched before this check.
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

		if (postArgs != null) {  // must be normal POST args
        	// The list is cleared before decoding, so entries missing from the form are dropped,
        	// and a POST whose path fields are all blank leaves an empty classpath.
        	ServletExec.classpath.removeAllElements();
        	String enc = Response.convertCharSetToCharEncoding(
            	AdminMsg.getMessage("CHARSET"));
	    	Decoder dec = new Decoder(postArgs, enc);
	    	NVPair nvp;
	    	while ((nvp = dec.getNVPair()) != null) { // more to do
		    	if (nvp.name.equalsIgnoreCase("path")) { // received a "path=" directive
                    // Emptiness is tested before trimming, so a value made only of spaces is kept,
                    // stored as an empty string.
                    if (nvp.value.length() > 0)
			    		ServletExec.classpath.addElement(nvp.value.trim());
            	}
	    	}
			// On server type 5 nothing is written and writeError stays false, yet classpathChanged
			// is still set; ReturnClasspath for that type shows the JVM startup classpath rather
			// than this list.
			if (ServletExec.context.getServerType() != 5) {
				writeError = ServletExec.WriteClasspathPrefs();
			}
			classpathChanged = true;
    	}
		// Rendering runs whether or not postArgs was present.
		ReturnClasspath(request, response, output, writeError);
    }

    /**
     * Same rebuild-then-render flow as SetClasspath, for fields named option, except that the
     * write runs for every server type.
     */
    private static void SetVMOptions(
	Request request,
	Response response,
	PrintWriter output,
	String postArgs)
	throws IOException
    {
	boolean writeError = false;

	// not authorized
		if (!rootuser) {
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

		if (postArgs != null) {	// must be normal POST args
        	// Cleared first, so the submitted form fully defines the new option list and omitted
        	// entries are removed.
        	ServletExec.vmOptions.removeAllElements();
        	String enc = Response.convertCharSetToCharEncoding(
            	AdminMsg.getMessage("CHARSET"));
	    	Decoder dec = new Decoder(postArgs, enc);
	    	NVPair nvp;
	    	while ((nvp = dec.getNVPair()) != null) { // more to do
		    	if (nvp.name.equalsIgnoreCase("option")) { // received an "option=" directive
					// Empty fields, such as the trailing add field, are skipped; other values are
					// trimmed before storing.
					if (nvp.value.length() > 0)
			    		ServletExec.vmOptions.addElement(nvp.value.trim());
	            }
	    	}
			// The write status is kept and shown by ReturnVMOptions ahead of the modified notice.
			writeError = ServletExec.WriteVMOptions();
			vmOptionsChanged = true;
		}
		ReturnVMOptions(request, response, output, writeError);
    }

    /**
     * Rebuilds vmProperties from fields named property, writes them, then re-renders. No write
     * status is passed on, since ReturnVMProperties takes none.
     */
    private static void SetVMProperties(
	Request request,
	Response response,
	PrintWriter output,
	String postArgs)
	throws IOException
    {
	// not authorized
		if (!rootuser) {
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
	        "Basic realm=\"" + "ServletExec Admin" + '\"');
	        output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

		if (postArgs != null) {	// must be normal POST args
        	// Cleared before decoding, so properties left out of the POST are removed.
        	ServletExec.vmProperties.removeAllElements();
        	String enc = Response.convertCharSetToCharEncoding(
            	AdminMsg.getMessage("CHARSET"));
	    	Decoder dec = new Decoder(postArgs, enc);
	    	NVPair nvp;
	    	while ((nvp = dec.getNVPair()) != null) { // more to do
		    	if (nvp.name.equalsIgnoreCase("property")) { // received a "property=" directive
					// Only non-empty values are kept, trimmed; a value of only spaces passes the
					// length test and is stored empty.
					if (nvp.value.length() > 0)
			    		ServletExec.vmProperties.addElement(nvp.value.trim());
	            }
	    	}
			// Persists the rebuilt list; vmPropertiesChanged is raised right after, whatever the
			// outcome of the write.
			ServletExec.WriteVMProperties();
			vmPropertiesChanged = true;
		}
		ReturnVMProperties(request, response, output);
    }

}
