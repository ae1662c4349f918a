package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 *
 *  This class is an servlet implementation of the Configuration
 * servlet specific to the ServletExec Servlet Engine.
 */

public final class ApplAdminServlet extends HttpServlet {
    // Used to add extra space to input text fields
	private static boolean msie = true;
	
    /**
     *  Generate the error pages screen.
     *
     * @param req servlet request
     * @param out stream to send output
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     * @param writeError true if error occurred writing web.xml
     *
     */
    private static void ReturnErrorPages(HttpServletRequest req, PrintWriter out, ServerHostInfo hostInfo, ApplicationInfo appl, boolean writeError )
        throws IOException
    {
        out.print(StandardHeader(req.getContextPath() +  "/admin?SetErrorPages", 
        appl.getName()+": "+ApplAdminMsg.getMessage("ERROR_PAGES_HDR"), hostInfo.serverHost, 
        req.getHeader("USER-AGENT")));
        
        // display error info
        if(writeError)
            out.println(AdminMsg.getMessage("WRITE_ERROR"));
        
   		out.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
                
        out.print("<th>"+ApplAdminMsg.getMessage("HTTP_ERROR_CODE")+"</th>");
        out.print("<th>"+ApplAdminMsg.getMessage("LOCATION")+"</th>");
        // Text fields are 40 characters wide when msie is set and 30 otherwise. The same width is
        // used for every input on this page.
        String argSize = msie ? "40" : "30";
        
        // display entry to add an error code to be mapped to an error page
        out.print("<tr>");
        // This empty row lets the user add one new mapping. Its location field comes right after
        // the code field, which SetErrorPages relies on when pairing them.
        out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"errorCode\"></td>");
   		out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"location\"></td>");    		
   		out.print("</tr>");
   		
        // display all error codes mapped to an error page
        for (int i=0; i<appl.errorCode.size(); i++) {
            // Element i of errorCode is paired with element i of errorPageForCode, so the two
            // vectors must be the same length.
            String value1 = escapeHtml((String)appl.errorCode.elementAt(i));
            String value2 = escapeHtml((String)appl.errorPageForCode.elementAt(i));

            // Enter it
            out.print("<tr>");
            out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"errorCode\" value=\""+value1+"\"></td>");
   			out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"location\" value=\""+value2+"\"></td>");    		
   			out.print("</tr>");
        }
        
        out.println("</table>");
        out.println("<br><br>");
        out.println("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
        
        out.print("<th>"+ApplAdminMsg.getMessage("JAVA_EXCEPTION")+"</th>");
        out.print("<th>"+ApplAdminMsg.getMessage("LOCATION")+"</th>");

        // display entry to add an exception to be mapped to an error page
        out.print("<tr>");
        // As with the code table, the exception field comes before its location field so the two
        // post as a pair.
        out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"exception\"></td>");
   		out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"location\"></td>");    		
   		out.print("</tr>");
   		
        // display all exceptions mapped to an error page
        for (int i=0; i<appl.errorException.size(); i++) {
            // errorException and errorPageForException are parallel and are read at the same
            // index.
            String value1 = escapeHtml((String)appl.errorException.elementAt(i));
            String value2 = escapeHtml((String)appl.errorPageForException.elementAt(i));

            // Enter it
            out.print("<tr>");
            out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"exception\" value=\""+value1+"\"></td>");
   			out.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="+argSize + " name=\"location\" value=\""+value2+"\"></td>");    		
   			out.print("</tr>");
        }
        
        out.print("</TABLE>");
        
        out.print("<P><input type=\"Submit\" name=\"Submit\" value=\""+ApplAdminMsg.getMessage("SUBMIT_BUTTON")+"\">");
        out.print("&nbsp;<INPUT TYPE=\"reset\" VALUE=\""+ApplAdminMsg.getMessage("RESET_BUTTON")+"\"></P>");

        out.println ("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
        out.println ("<tr><td bgcolor=#eeeeee>");
        out.println (ApplAdminMsg.getMessage("HELP_ERROR_PAGES"));
        out.println ("</TD></TR></TABLE></P>");
        
        out.print(StandardFooter);
    }
    
    /**
     *  Store the posted error page mappings in the web application deployment descriptor 
     *
     * @param req servlet request
     * @param out stream to send output
     * @param post content of the post
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     *
     */
    private static void SetErrorPages(HttpServletRequest req, PrintWriter out, String post, ServerHostInfo hostInfo, ApplicationInfo appl)
        throws IOException
    {
        boolean writeError = false;
        if (post != null) {
   			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
            Decoder decoder = new Decoder(post, enc);
            NVPair c, l;
            
            // All six vectors are emptied before the rebuild, so the post replaces every mapping.
            // A row left blank, or one the user blanked out, is dropped. The vectors are parallel:
            // index i of errorCode, errorPageForCode and errorPageForCodeInternal describe the
            // same mapping, and the same holds for the exception vectors.
            appl.errorCode.removeAllElements();
            appl.errorException.removeAllElements();
            appl.errorPageForCode.removeAllElements();
            appl.errorPageForException.removeAllElements();
            appl.errorPageForCodeInternal.removeAllElements();
            appl.errorPageForExceptionInternal.removeAllElements();
            
            // Pairs are read in posted order, and each errorCode or exception field is taken to be
            // followed at once by its location field, as ReturnErrorPages emits them side by side
            // in each row. The loop ends at the first pair with any other name, such as the Submit
            // button, so those fields must stay last in the form.
            while ((c=decoder.getNVPair()) != null && 
                     (c.name.equalsIgnoreCase("errorCode") || c.name.equalsIgnoreCase("exception"))) {
                l=decoder.getNVPair();
                if (c.name.equalsIgnoreCase("errorCode")) {
                    String valueCode = c.value;
                    String valueLocation = l.value;
                    // A row is kept only when both the key and the location are non-blank. This
                    // discards the empty "add" row that every page render includes.
                    if(!isWhiteSpace(valueCode) && !isWhiteSpace(valueLocation)) {
                        appl.errorCode.addElement(valueCode);
                        appl.errorPageForCode.addElement(valueLocation);
                        // The raw location is kept for display, and the canonical form from
                        // CanonicalizePath is kept at the same index alongside it.
                        appl.errorPageForCodeInternal.addElement(ApplicationInfo.CanonicalizePath(valueLocation));
                    }
                        
                }
                else if (c.name.equalsIgnoreCase("exception"))
                {
                    String valueException = c.value;
                    String valueLocation = l.value;
                    if(!isWhiteSpace(valueException) && !isWhiteSpace(valueLocation)) {
                    	appl.errorException.addElement(valueException);
                        appl.errorPageForException.addElement(valueLocation);
                        appl.errorPageForExceptionInternal.addElement(ApplicationInfo.CanonicalizePath(valueLocation));
                    }
                }
            }
            // WriteDD runs only when a post arrived. With no post, the mappings are left as they
            // are and the page shows no write error.
            writeError = appl.WriteDD();
        }
        ReturnErrorPages(req, out, hostInfo, appl, writeError);
    }
    
    /**
     *  Create and return the first part of the web application page.
     *
     * @param req form action URL.
     * @param title Header title for this page.
     * @param host hostName:port.
     * @param userAgent the client's user agent.
     * @return The standard header for the application pages. 
     *
     */
    public static String StandardHeader(String req, String title, String host, String userAgent)  {
        // This wrapper passes false for both flags of AdminServlet.StandardHeader. The roles,
        // access and constraints pages call AdminServlet directly with the first flag set to true.
        return AdminServlet.StandardHeader(req, title, host, false, false, userAgent);
    }
                                                                                
    // The static closing part of a web app page.
    public static final String StandardFooter = AdminServlet.StandardFooter;    
	
	public String getServletInfo() {
		return StatusMsg.getMessage("APPL_ADMIN_SERVLET_INFO");
	}

    /**
     *  Generate the roles screen.
     *
     * @param req servlet request
     * @param out stream to send output
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     * @param writeError true if error occurred writing web.xml
     *
     */
    private static void ReturnRoles(String message, HttpServletRequest req, PrintWriter out, ServerHostInfo hostInfo, ApplicationInfo appl, boolean writeError )
        throws IOException
    {   
        Hashtable roles = appl.securityRoles;

        out.print(AdminServlet.StandardHeader(req.getContextPath() + "/admin?EditRoles", 
        appl.getName()+": "+ApplAdminMsg.getMessage("ROLE_DEFS"), hostInfo.serverHost, true, false, req.getHeader("USER-AGENT")));
        
        if(writeError)
            out.println(AdminMsg.getMessage("WRITE_ERROR"));
      
        out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
   		out.println("<th bgcolor=#ffcc66>"+ApplAdminMsg.getMessage("ROLE")+"</th>");
   		out.println("<th bgcolor=#ffcc66 width=40%>"+ApplAdminMsg.getMessage("DEFINITION")+"</th>");
        
        if(roles != null && !roles.isEmpty()) {
            // Hashtable key order is not defined, so roles may be listed in a different order on
            // each render.
            Enumeration roleNames = roles.keys();
            String roleName;
            String roleDesc = "none";

            while(roleNames.hasMoreElements()) {
                roleName = (String) roleNames.nextElement();     

                SecurityRole role = (SecurityRole)roles.get(roleName);
                roleDesc = role.getDescription();

                // Show an empty description rather than 'null'
                if (roleDesc==null) roleDesc="";

                out.println("<tr bgcolor=#ffffff>");
                // Names and descriptions are escaped because they are placed inside double-quoted
                // value attributes.
                out.println("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text name=\"rolename\" value=\""+escapeHtml(roleName)+"\">"+"</td>");
                out.println("<td align=center bgcolor=#ffffee  width=40% class=\"normalText\"><input type=text name=\"roledesc\" value=\""+escapeHtml(roleDesc)+"\">"+"</td>");
                out.println("</tr>");
                
            }
        }

        // Show a new role (to be added)
        out.println("<tr bgcolor=#ffffff>");
        out.println("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text name=\"rolename\" value=\"\"></td>");
        out.println("<td align=center bgcolor=#ffffee  width=40% class=\"normalText\"><input type=text name=\"roledesc\" value=\"\"> </td>");
        out.println("</tr>");
        out.println("</table>");
        out.println("<p><input type=submit name=\"action\" value=\""+ApplAdminMsg.getMessage("SUBMIT_BUTTON")+"\">");
        out.println("&nbsp;<input type=reset name=\"action\" value=\""+ApplAdminMsg.getMessage("RESET_BUTTON")+"\"></p>");
        out.println(ApplAdminMsg.getMessage("HELP_WEBAPP_ROLES"));

        out.println(StandardFooter);
    }

    /**
     *  Write out the list of security roles as per the web application deployment descriptor 
     *
     * @param req servlet request
     * @param out stream to send output
     * @param post content of the post
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     *
     */
    private static void EditRoles(String message, HttpServletRequest req, Request iReq, PrintWriter out, String post, ServerHostInfo hostInfo, ApplicationInfo appl, boolean writeError)
        throws IOException
    {
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
        iReq.getParameter("action", enc);

        // Create new SecurityRole obj from req 
        SecurityRole role = null;
        NVPair n;
        Decoder decoder = new Decoder(post, enc);
		
        // The table is cleared first, so any role not resubmitted with a non-blank name is removed
        // from the descriptor.
        appl.securityRoles.clear(); // clear the hashtable

        // Store the roles submitted by the user
        while ((n=decoder.getNVPair()) != null && n.name.equalsIgnoreCase("rolename")) {
            NVPair d=decoder.getNVPair();
            String roleName=n.value;

            if(!isWhiteSpace(roleName)) {
                role = new SecurityRole(roleName);
                String desc= d.value;

                // A blank description leaves the role without one. ReturnRoles then shows it as an
                // empty field.
                if(!isWhiteSpace(desc))
                    role.setDescription(desc);

                // assign the description into the appropriate place in appl
                role.setAppPath(appl.getName(), appl.getPath());
                role.setAppName(appl.getName());
                // Roles are keyed by name, so when the same name is posted twice the later row
                // replaces the earlier one.
                appl.securityRoles.put(n.value, role);
            }
        }

        // write out the deployment descriptor
        writeError = appl.WriteDD();
        
        // The page is always re-rendered after the write, and it reports a failure if WriteDD
        // flagged one.
        ReturnRoles(message, req, out, hostInfo, appl, writeError);
    }

    private static String[] authTypes = {"NONE", "BASIC", "FORM", "CLIENT-CERT"};
    private static int authTypesLen = authTypes.length;
    /**
     *  Generate the Authentication and Access Control screen.
     *
     * @param req servlet request
     * @param out stream to send output
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     * @param writeError true if error occurred writing web.xml
     *
     */
    private static void ReturnAccess(String message, HttpServletRequest req, PrintWriter out, ServerHostInfo hostInfo, ApplicationInfo appl, boolean writeError )
        throws IOException
    {
        out.print(AdminServlet.StandardHeader(req.getContextPath() + "/admin?EditAccess", 
        appl.getName() + ": " + ApplAdminMsg.getMessage("ACCESS_CONTROL"), hostInfo.serverHost, true, false, req.getHeader("USER-AGENT")));
        
        // Show an error message or success message if necessary
        if(message != null)
            out.println(message);
        
        // display error message for the problem writing web.xml
        if(writeError)
            out.println(AdminMsg.getMessage("WRITE_ERROR"));

        out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
        
        // Display all authentication method radio buttons
        // If no auth-method is specified then set default to 'NONE'
        //                            
        out.println("<tr><th bgcolor=#ffcc66 align=right width=33%>"+ApplAdminMsg.getMessage("AUTH_METHOD")+"</th>");
        out.println("<td bgcolor=#ffffee align=left class=\"normalText\">");
        
        // Radio buttons appear in authTypes order. Every value posted back as AUTHMETHOD is one of
        // these strings.
        for(int i=0; i<authTypesLen; i++) {
            out.print("<input type=radio name=\"AUTHMETHOD\" value=\""+authTypes[i]+"\" ");
            
            // With no auth-method stored, NONE is checked. Submitting keeps the literal "NONE",
            // not null.
            if(appl.authMethod == null) {
                if(authTypes[i].equals("NONE")) // web.xml has no <auth-method> entry
                out.print("checked ");         // NONE is the default
            }
            else                                // web.xml has a valid <auth-method> entry
            {
                if(appl.authMethod.equals(authTypes[i]))
                    out.print("checked ");
                    
                /*
                        DD requirements for digest:  
                        In basic authentication, the <auth-method> element must be BASIC. 
                        In digest authentication, the <auth-method> element must be DIGEST. 
                        In form based authentication, the <auth-method> element must be FORM. 
                        In client certificate authentication, the <auth-method> element must be CLIENT-CERT.
                */
                if(authTypes[i].equals("BASIC") && appl.authMethod.equals("DIGEST"))
                    out.print("checked ");
            }
            out.println(">"+authTypes[i]);
        }
                
        // Display Realm Name associated with the Authentication Method
        out.println("</tr><tr><th bgcolor=#ffcc66 align=right width=33%>"+ApplAdminMsg.getMessage("REALM_NAME")+"</th>");
        // A blank realm, login page or error page is shown as an empty field instead of the text
        // "null".
        out.println("<td bgcolor=#ffffee align=left class=\"normalText\"><input type=text size=40 name=realm value=\""+((isWhiteSpace(appl.realmName))?"":escapeHtml(appl.realmName))+"\">&nbsp;   (valid for BASIC only)</td>");
        
        // Display Form Login Page name associated with the Authentication Method
        out.println("</tr><tr><th bgcolor=#ffcc66 align=right width=33%>"+ApplAdminMsg.getMessage("FORM_LOGIN_PAGE")+"</th>");
        out.println("<td bgcolor=#ffffee align=left class=\"normalText\"><input type=text size=40 name=login value=\""+((isWhiteSpace(appl.formLoginPage))?"":escapeHtml(appl.formLoginPage))+"\">&nbsp;   (valid for FORM only)</td>");
        
        // Display Form Error Page name associated with the Authentication Method 
        out.println("</tr><tr><th bgcolor=#ffcc66 align=right width=33%>"+ApplAdminMsg.getMessage("FORM_ERROR_PAGE")+"</th>");
        out.println("<td bgcolor=#ffffee align=left class=\"normalText\"><input type=text size=40 name=error value=\""+((isWhiteSpace(appl.formErrorPage))?"":escapeHtml(appl.formErrorPage))+"\">&nbsp;   (valid for FORM only)</td>");
        
        // When msie is set, the first table is closed and the buttons go in a separate table with
        // no background colour.
        if(msie)
        {
            out.println("</table><BR>");
            out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
        }
        
        // Write out a submit button
        out.println("<tr bgcolor=#ffffff><td>");
        out.println("<p><input type=submit name=\"action\" value=\""+ApplAdminMsg.getMessage("SUBMIT_BUTTON")+"\">");
        out.println("&nbsp;<input type=reset name=\"action\" value=\""+ApplAdminMsg.getMessage("RESET_BUTTON")+"\"></p>");
        out.println("</td></tr></table>");
        
        out.println(ApplAdminMsg.getMessage("HELP_ACCESS"));
        
        out.println(StandardFooter);
    }

    /**
     *  Display the application access and control (auth method) as per the web application deployment descriptor 
     *
     * @param req servlet request
     * @param out stream to send output
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     *
     */
    private static void EditAccess(String message, HttpServletRequest req, PrintWriter out, ServerHostInfo hostInfo, ApplicationInfo appl, boolean writeError)
        throws IOException
    {
	    // Each field that is missing or all whitespace becomes null, so it is left out of the
	    // descriptor rather than stored blank.
	    String authMethod = req.getParameter("AUTHMETHOD");
    	authMethod = (isWhiteSpace(authMethod) ? null : authMethod);
	
	    String realmName = req.getParameter("realm");
	    realmName = (isWhiteSpace(realmName) ? null : realmName);
	
    	String formLoginPage = req.getParameter("login");
	    formLoginPage = (isWhiteSpace(formLoginPage) ? null : formLoginPage);
	
    	String formErrorPage = req.getParameter("error");
	    formErrorPage = (isWhiteSpace(formErrorPage) ? null : formErrorPage);

        /*
            If the auth-method is FORM :
                The form-login-page and form-error page parameters
                must be given.
            */
		    
	  // If either is blank and the FORM auth-method is selected
     // then display the error screen
	    if( "FORM".equalsIgnoreCase(authMethod)
        && (formLoginPage == null || formErrorPage == null))
	    {
	        ReturnAccess(ApplAdminMsg.getMessage("ACCESS_MODIFIED_FAILURE"), req, out, hostInfo, appl, writeError);
		    return;
	    }
                    
    	// All four fields are replaced together, so settings for a method that was not chosen are
    	// cleared whenever their fields are blank.
    	appl.authMethod = authMethod;
	    appl.realmName = realmName;
    	appl.formLoginPage = formLoginPage;
	    appl.formErrorPage = formErrorPage;

        // write the results to disk
        writeError = appl.WriteDD( );

        ReturnAccess(ApplAdminMsg.getMessage("ACCESS_MODIFIED_SUCCESS"), req, out, hostInfo, appl, writeError);
    }
        
    private static String[] constraintTypes = {"NONE", "CONFIDENTIAL"};
    private static int constraintTypesLen = constraintTypes.length;
    
    /**
     *  Generate the security constraints screen.
     *
     * @param req servlet request
     * @param out stream to send output
     * @param hostInfo contains web app name and host
     * @param appl all web application info read from web.xml
     * @param writeError true if error occurred writing web.xml
     *
     */
    private static void ReturnConstraints(String message, HttpServletRequest req, PrintWriter out, ServerHostInfo hostInfo, ApplicationInfo appl, boolean writeError )
        throws IOException
    {
        Vector sCs = appl.getSecurityConstraints( );

        out.print(AdminServlet.StandardHeader(req.getContextPath() + "/admin?EditConstraint", 
        appl.getName()+": "+ApplAdminMsg.getMessage("SECURITY_CONSTRAINTS"), hostInfo.serverHost, true, false, req.getHeader("USER-AGENT")));

        // Show a success or failure message if necessary
        if(message != null)
            out.println(message);
        
        // Display message stating that the web.xml was not written to disk.
        if(writeError)
            out.println(AdminMsg.getMessage("WRITE_ERROR"));
        
        // This assumes getSecurityConstraints returns a vector and not null.
        if(!sCs.isEmpty()) {
            sCs.elements();
            out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");

            out.println("<th bgcolor=#ffcc66>"+ApplAdminMsg.getMessage("SECURITY_CONSTRAINT")+"</th>");
            out.println("<th bgcolor=#ffcc66>"+ApplAdminMsg.getMessage("REMOVE")+"</th>");
            int index =-1;

            for(int i=0; i<sCs.size( ); i++) {
                SecurityConstraint sC = (SecurityConstraint) sCs.elementAt( i );
                String name = sC.getName();
                // index always equals i. The link and the remove checkbox both identify a
                // constraint as "constraint:<index>", its position in the vector. Any change to
                // the vector's order between render and post makes those references point at other
                // entries.
                index++;
                // start a new row and column
                out.println("<tr bgcolor=#ffffff>");
                out.print("<td align=center width=\"55%\" bgcolor=#ffffee class=\"normalText\"><a href=\"" + req.getRequestURI() + "?EditConstraint&action=" + "edit" + "&Name=");

                // A constraint with a null or empty name is labelled by its position, for example
                // "{un-named:2}" for the third entry.
                if (name!=null && name.length()>0)
                  out.println("constraint:"+index+"\">"+escapeHtml(name)+"</a></td>");
                else
                  out.println("constraint:"+ index+"\">"+"{un-named:"+index+"}</a></td>");

                // Now put in the checkbox for removal
                out.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
                out.println("<input type=checkbox name=\"remove\" value=\"constraint:"+index+"\"></td>");
        
                out.println("</tr>");
            }
            
            // Now if it is 'msie' show the next 'add' row in a separate table
            if(msie) {
                out.println("</table>");
                out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
            }

            out.println("<tr bgcolor=#ffffff>");
            out.println("<td align=center width=\"55%\" class=\"normalText\"><input type=submit name=\"action\" value=\""+ApplAdminMsg.getMessage("ADD_CONSTRAINT_BUTTON")+"\"></td>");            
            out.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\"action\" value=\""+ApplAdminMsg.getMessage("REMOVE_BUTTON")+"\"></td>");
            out.println("</tr>");
            
            out.println("</table>");
        }
        else {
            // When there are no constraints, only the add button is shown, with no remove column.
            out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
            out.println("<tr bgcolor=#ffffff><td colspan=4><span class=\"alertText\">"+ApplAdminMsg.getMessage("WEBAPP_NO_SECURITY_CONSTRAINTS")+"</span></td></tr>");
            out.println("</table>");
            out.println("<p><input type=submit name=\"action\" value=\""+ApplAdminMsg.getMessage("ADD_CONSTRAINT_BUTTON")+"\"></p>");
        }
        
        out.println(ApplAdminMsg.getMessage("HELP_WEBAPP_CONSTRAINTS"));
        
        out.println(StandardFooter);
    }

    private static final String[] Methods = { "GET", "POST", "HEAD", "PUT", "DELETE", "OPTIONS", "TRACE" };

    /**
     * This escapes both quote characters, so a value can sit inside a quoted attribute without
     * ending it. For example, a"b<c becomes a&quot;b&lt;c. Null input returns null, which string
     * concatenation renders as "null". That is why callers test with isWhiteSpace first wherever a
     * blank field is wanted.
     */
    private static String escapeHtml(String s) {
        if (s == null) return null;
        // The initial capacity is the input length. The buffer grows when entities make the output
        // longer.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
