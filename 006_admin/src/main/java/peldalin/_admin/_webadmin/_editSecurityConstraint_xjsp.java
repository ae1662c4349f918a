/*
 * Renders the admin HTML form for adding or editing one security constraint of a web application,
 * and posts it to the SetConstraint page under the web-app admin prefix. _jspService reads its
 * inputs from request attributes: the application info, the action name, the selected constraint
 * id and the vector of existing constraints. It writes a shared header, then one of two bodies
 * chosen by the action, then a shared footer. The edit body pre-fills name, roles, transport
 * guarantee and web resource collections from the chosen SecurityConstraint, while the add body
 * writes empty fields. Form field names carry numeric indexes, so the page that receives the post
 * can tell the rows apart.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityConstraint;
import com.seldabex.servletexec.WebResourceCollection;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final
class _editSecurityConstraint_xjsp
            extends JspHttpJspPage
         implements JspFileDependencies
{

    /**
     * Files this page depends on, each given as a path paired with a long value, and handed out
     * through getFileDependencies.
     */
    private JspFileDependency[] fileDependencies =
        new JspFileDependency[] {
                new JspFileDependency
                (
           "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf"
            , 1055798369000L
                ),
                new JspFileDependency
                (
           "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf"
            , 1056146554000L
                ),
                new JspFileDependency
                (
           "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf"
            , 1051221463000L
                ),
                new JspFileDependency
                (
           "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf"
            , 1051221463000L
                ),
                new JspFileDependency
                (
           "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf"
            , 1054759528000L
                ),
            };

       /**
        * Returns the field's own array, not a copy, so a caller that changes an element changes
        * what later callers see.
        */
       public JspFileDependency[] getFileDependencies() {
           return fileDependencies;
       }

       /**
        * HTML-escapes the five characters that can break element text or a quoted attribute; for
        * example, a"<b> becomes a&quot;&lt;b&gt;. A null input returns null, which out.print
        * writes as "null".
        */
       private static String escapeHtml(String v) {
           if (v == null) return null;
           StringBuffer sb = new StringBuffer(v.length());
           for (int i = 0; i < v.length(); i++) {
               char ch = v.charAt(i);
               switch (ch) {
                   case '&': sb.append("&amp;"); break;
                   case '<': sb.append("&lt;"); break;
                   case '>': sb.append("&gt;"); break;
                   case '"': sb.append("&quot;"); break;
                   case '\'': sb.append("&#39;"); break;
                   default: sb.append(ch);
               }
           }
           return sb.toString();
       }

       /**
        * Mapper built with an empty parameter array, so it holds no function mappings.
        */
       private JspFunctionMapper functionMapper =
           new JspFunctionMapper( new JspFunctionMapperParam[] {
           } );

  /**
   * Writes the whole page in a single pass, in this order: header, optional message and error
   * banner, then the body for the action, then the footer. Any Throwable goes to the page
   * context's exception handling, and the finally block flushes output and releases the context on
   * every path.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory __jspxFactory = JspFactory.getDefaultFactory();
    
    
    
    // Takes a page context that needs no HTTP session and has auto-flush turned on; this page's
    // own finally block must release it.
    PageContext pageContext = __jspxFactory.getPageContext(this, request,response,"null", false, 8,true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _editSecurityConstraint_xjsp page = this;
    JspWriter out = pageContext.getOut();

    try {

      out.print("\r\n\r\n");
      out.print("\r\n\r\n");
      com.seldabex.servletexec.ApplicationInfo applInfo = (com.seldabex.servletexec.ApplicationInfo)request.getAttribute("applInfo");
          
      // The writeError attribute is optional, and a missing one counts as false; when it is true,
      // the error banner below is shown.
      java.lang.Boolean wE = (java.lang.Boolean)request.getAttribute("writeError");
      boolean writeError   = false;
  	if (wE != null) { writeError = wE.booleanValue(); }
  	
  	boolean MSIE = false;
  	java.lang.String userAgent = request.getHeader("user-agent");
  	java.lang.String p = null;
  	// MSIE is set only when the token appears after the first character of the user-agent string,
  	// because indexOf must be greater than 0.
  	if (userAgent != null)
  		if (userAgent.indexOf("MSIE") > 0) MSIE = true;
  	// The message attribute may be null, and then it is skipped; the prefix attribute is joined
  	// into every admin URL below.
  	java.lang.String msgTxt =(java.lang.String)request.getAttribute("message");
  	java.lang.String webAppAdminPrefix = (java.lang.String)request.getAttribute("webAppAdminPrefix");

  	out.print("\r\n\r\n");
java.lang.Object currentObject = null;
java.lang.String helpPage = "constraints_help.html";
java.lang.String helpLink = "config_add_constraint";

	java.lang.String					postPage = "/SetConstraint";
	// The prefix is joined to the path with no separator added; for example, a prefix of
	// "/webadmin" gives "/webadmin/SetConstraint", and the form action then puts the context path
	// in front of that.
	postPage = webAppAdminPrefix + postPage;
	java.lang.String 					NAaction = (String)request.getAttribute("NAaction");
	java.lang.String 					sConstraint = (String)request.getAttribute("SConstraint");
	java.lang.String 					sCname = (String)request.getAttribute("sCname");
	java.util.Vector 					sCs = (Vector)request.getAttribute("sCs");
	int 								c = 0;
	java.lang.String 					s= null;
	java.util.Enumeration en;
	int 								UDCindex = 0;
	// Single-pass enumeration of the application's security roles as returned by HashKeysToVector.
	// It is built once here and used up by whichever branch runs, either edit or add, never by
	// both.
	java.util.Enumeration 				e = AdminServlet.HashKeysToVector(applInfo.securityRoles).elements();
	// The three guarantee values are written out as radio buttons, and UDClen tracks how many
	// there are.
	java.lang.String []					transportGuarantees = {"NONE","INTEGRAL","CONFIDENTIAL"};
	int 								UDClen = transportGuarantees.length;
	java.lang.String []					methods = {"GET","POST","HEAD","PUT","DELETE","OPTIONS","TRACE"};
	// mlen matches the seven entries of methods, and both method-checkbox loops rely on that
	// count.
	int 								mlen = 7;
	java.lang.String 					p1 = null;

	// The action text picks the title suffix: "Add Constraint" gives the add wording, and any
	// other value gives the edit wording.
	if(NAaction.equals("Add Constraint"))
		p = ": Add Security Constraint";
	else
		p = ": Edit Security Constraint";

	// Sets the SIZE attribute of every text input on the page, 20 for MSIE agents and 15 for all
	// others.
	java.lang.String fontSysId = "15";
	if(MSIE) {
		fontSysId = "20";
	}
	
  	out.print("\r\n\t\t\r\n");

  	out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
  	// The application name is escaped, but the suffix is a literal chosen just above.
  	out.print( escapeHtml(applInfo.getName()) + p );
  	out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
  	out.print( request.getContextPath() + postPage);
  	out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
  	out.print(request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
if(helpLink == null){
  	out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
  	out.print(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage);
  	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}else{
  	out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
  	// Builds the help link with both page and link query parameters; with context "/admin" and
  	// prefix "/webadmin" this gives
  	// "/admin/webadmin/help/default.jsp?page=constraints_help.html&link=config_add_constraint".
  	out.print(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink);
  	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
  	out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
  	out.print( escapeHtml(applInfo.getName()) + p );
  	out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
if (msgTxt != null) {
	  	out.print("\r\n\t");
  	out.print( msgTxt );
  	out.print("\r\n");
}	  	out.print("\r\n\t\t\r\n");
if (writeError) {
	  	out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}	  	out.print("\t\t\r\n\t\r\n");
	
	  	out.print("\r\n\r\n");
// "edit" and "Submit" both redisplay an existing constraint, "Add Constraint" writes a blank form,
// and any other action writes only the header and footer.
if( (NAaction.equals("edit")) ||  (NAaction.equals("Submit")) ){
		// The constraint id comes from text after the first colon: a re-shown post uses the
		// SConstraint attribute, and a fresh edit uses sCname. For example, "SConstraint:3" yields
		// 3. If there is no colon, the whole string is parsed, and text that is not a number
		// throws NumberFormatException, which goes to the page's exception handling.
		if(NAaction.equals("Submit")){
			s = sConstraint.substring(sConstraint.indexOf(":")+1, sConstraint.length());
			c = (new Integer(s)).intValue();
		} else {
			s = sCname.substring(sCname.indexOf(":")+1, sCname.length());
			c = (new Integer(s)).intValue();
		}
		currentObject = (Object) null;
		SecurityConstraint sc = null;
		// An id of -1, the value that the add form posts, selects the last constraint in the
		// vector; any other id is used as a direct index into it.
		if(c == -1) {
			sc = (SecurityConstraint)sCs.lastElement();
		} else {
			sc = (SecurityConstraint)sCs.elementAt(c);
		}
		en = sCs.elements();
		int a = 0;
		// When the chosen element is null, the whole edit body is skipped, and the page goes
		// straight to the footer.
		if (sc != null) {
			  	out.print("\r\n\t\r\n\t\t");
  	out.print("\r\n\t\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	// Echoes the resolved index back as "SConstraint:<c>", so the next post points at the same
	  	// constraint, still in the colon form parsed above.
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t<input type=hidden name=SConstraint value=\"SConstraint:");
  	out.print( c );
  	out.print("\">\r\n\r\n\t\t");
	
			// sCs is reused from here on to hold this constraint's web resource collections; the
			// row loop and the blank-row index further down read this new vector, not the list of
			// constraints.
			sCs = (Vector)sc.getWebResourceCollections();
	  	out.print("\r\n\r\n\t\t");
  	out.print("\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" class=\"tdheader\">Display Name:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
	
				if (sc.getName() != null) {
	  	out.print("\r\n\t\t\t\t\t<input type=text name=SCname size=40 value=\"");
  	out.print( escapeHtml(sc.getName()));
  	out.print("\">\r\n\t\t\t\t");
 		} else { 
	  	out.print("\r\n\t\t\t\t\t<input type=text name=SCname size=40 value=\"\">\r\n\t\t\t\t");
	 	}
	 	
	  	out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
		  	out.print("\r\n\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t\t\t\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"2\" align=\"center\" class=\"tdHeader\">Authorization Constraint</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Roles</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t\t</tr>\t\t\t\t\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\"><table align=\"center\">\r\n\t\t\t<td align=\"left\" class=\"tdNormal\">\r\n\r\n\t\t\t\t");
  	out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t");
	
				// A null auth constraint is shown as a checked "Unauthenticated access" box, which
				// posts the literal value "null" under SCroles.
				if (sc.getAuthConstraint() == null) {
	  	out.print("\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"null\" CHECKED >Unauthenticated access &nbsp;<br>\r\n\t\t\t\t");
	
				} else { 
	  	out.print("\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"null\">Unauthenticated access &nbsp;<br>\r\n\t\t\t\t");
	}	 
	
	  	out.print("\r\n\r\n\t\t\t\t");
  	out.print("\r\n\r\n\t\t\t\t");
	
			   // The "*" box is checked only when an auth constraint exists and its role names
			   // contain "*".
			   if ((sc.getAuthConstraint() != null) && (sc.getAuthConstraint().getRoleNames().contains("*"))) {
	  	out.print("\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"*\" CHECKED >All Application roles (\"*\")&nbsp;<br>\r\n\t\t\t\t");
	
				} else { 
	  	out.print("\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"*\" >All Application roles (\"*\")&nbsp;<br>\r\n\t\t\t\t");
	}
	
	  	out.print("\r\n\r\n\t\t\t\t");
  	out.print("\r\n\t\t\t\t\r\n\t\t\t\t");
	
		// Writes one SCroles checkbox for each application role, checked when the constraint's
		// role names include it. The inner scan stops at the first match, so CHECKED is written at
		// most once per box.
		while(e.hasMoreElements())
		{
			s = (String) e.nextElement();
			
	  	out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"");
  	out.print( escapeHtml(s) );
  	out.print("\"\r\n\t\r\n\t\t\t\t");
				if (sc.getAuthConstraint() != null) {	
					en = sc.getAuthConstraint().getRoleNames().elements();
					while (en.hasMoreElements())
					{
						p1 = (java.lang.String)en.nextElement();
						if(p1.equals(s)){
	  	out.print("\r\n\t\t\t\t\t\t\tCHECKED \r\n\t\t\t\t\t\t\t");
							break;
}	 
					}
				}
			
	  	out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t>");
  	out.print( escapeHtml(s) );
  	out.print("<br>\r\n\t\t\t\t\t\t\r\n\t\t\t    ");
}	 
	  	out.print("\r\n\t\t\t</td></table></td>\r\n\t\t\t\t\r\n\t\t\t");
  	out.print("\t\r\n\t\t\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"SCdesc\" \r\n\t\t\t\t");
// The SCdesc field is empty when there is no auth constraint, or when that constraint has no
// description; otherwise it holds the escaped description.
if (sc.getAuthConstraint() == null) {
	  	out.print("\r\n\t\t\t\t\tValue=\"\" >\r\n\t\t\t\t");
}else if (sc.getAuthConstraint().getDescription() != null) {
	  	out.print("\r\n\t\t\t\t\tValue=\"");
  	out.print( escapeHtml(sc.getAuthConstraint().getDescription()));
  	out.print("\" >\r\n\t\t\t\t");
} else {
	  	out.print("\r\n\t\t\t\t\tValue=\"\" >\r\n\t\t\t\t");
}	  	out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
		  	out.print("\r\n\t\t\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"2\" align=\"center\" class=\"tdHeader\">Data Transport Constraint</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Transport Guarantee</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t\t</tr>\t\t\t\t\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t\t");
	
						// Each radio button's group name carries the constraint index, so for c =
						// 3 the group is UDCtype3.
						for (int i=0; i < UDClen; i++){
	  	out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"UDCtype");
  	out.print(c);
  	out.print("\" value=\"");
  	out.print( transportGuarantees[i]);
  	out.print("\"\r\n\t\t\t\t\t");
// With no user data constraint, only the first option, NONE, is pre-checked, so the group always
// starts with a selection.
if(sc.getUserDataConstraint() != null){
	 if(sc.getUserDataConstraint().getTransportGuarantee().equals(transportGuarantees[i]) || sc.getUserDataConstraint().getTransportGuarantee().equals("")){
	  	out.print("\r\n\t\t\t\t\t\t\tchecked \r\n\t\t\t\t\t\t");
 	} 	 	
	}else{
 
	 	if(i ==0){

	  	out.print("\r\n\t\t\t\t\t\t\tchecked\r\n\t\t\t\t\t\t");
 
	 	}
	}
	  	out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t>");
  	out.print( transportGuarantees[i]);
  	out.print("\r\n\t\t\t\t");
			}// end for
		
	  	out.print("\r\n\t\t\t</td>\r\n\t\t\t\r\n\t\t\t");
  	out.print("\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"UDCdesc\" \r\n\t\t\t\t");
// UDCdesc is pre-filled only when both the user data constraint and its description are present.
if(sc.getUserDataConstraint() != null && sc.getUserDataConstraint().getDescription() != null){
	  	out.print("\r\n\t\t\t\t\tVALUE = \"");
  	out.print( escapeHtml(sc.getUserDataConstraint().getDescription()));
  	out.print("\"\r\n\t\t\t\t");
 }else{
	  	out.print("\r\n\t\t\t\t\tVALUE = \"\"\r\n\t\t\t\t");
}
	  	out.print(">\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
		  	out.print("\r\n\t\t\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"4\" align=\"center\" class=\"tdHeader\">Web Resource Collections</td>\r\n\t\t</tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Name</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">URL Patterns</td>\t\t\t\t\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Methods</td>\t\t\t\t\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t\t</tr>\t\t\t\t\r\n\t    \r\n    \t");
	
	    		boolean first;
				// Writes one row for each existing collection, with fields suffixed by its
				// position i: for example, RCnameSC0, RCurlsSC0, RCmethodsSC0 and RCdescSC0 for
				// the first row.
				for (int i=0; i < sCs.size(); i++)
				{
					WebResourceCollection wRC = (WebResourceCollection)sCs.elementAt(i);
					wRC.getName();
					p1 = "";
					// Joins the URL patterns with single spaces. The first pass takes the first
					// pattern, and the second pass drains the rest inside the inner loop, so
					// patterns "/a", "/b" and "/c" become "/a /b /c". An empty pattern list leaves
					// p1 as "".
					first = true;
					// join all URL patterns with single spaces
					en = wRC.getUrlPatterns().elements();
					while (en.hasMoreElements()) 
					{
						if (first) {
							p1 = (String)en.nextElement();
							first = false;
						} else {
							while (en.hasMoreElements()) 
							{
								p1 += " " + (String)en.nextElement();
							}
						}
	    			}

	  	out.print("\r\n    \t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCnameSC");
  	out.print( i );
  	out.print("\" VALUE=\"");
  	out.print( escapeHtml(wRC.getName()) );
  	out.print("\"></td>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCurlsSC");
  	out.print( i );
  	out.print("\"  \r\n\t\t\t\t");
	  	out.print("\r\n\t\t\t\tValue=\"");
  	out.print( escapeHtml(p1));
  	out.print("\"\r\n\t\t\t</td>\t\t\r\n\t\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t\t");
	
						// Writes a checkbox for each of the seven methods, checked when the
						// collection's method list contains that name; a null method list leaves
						// every box unchecked.
						for (int y=0; y < mlen; y++) {
	  	out.print("\r\n\t\t\t\t\t<INPUT  class=\"content\" TYPE=CHECKBOX NAME=\"RCmethodsSC");
  	out.print( i );
  	out.print("\" VALUE=\"");
  	out.print( methods[y] );
  	out.print("\"\t\r\n\t\t\t\t\t");
if(wRC.getHttpMethods() != null){ 
					en = wRC.getHttpMethods().elements();
					for (  ; en.hasMoreElements() ; )
					{ 
						if (((String)en.nextElement()).equals(methods[y])){
	  	out.print("\r\n\t\t\t\t\t\t\t\tCHECKED \r\n\t\t\t\t\t\t\t");
							break;
}
	    			}
		    } 
	  	out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t>");
  	out.print( methods[y] );
  	out.print("\r\n\t\t\t\t");
}	 	  	out.print("\r\n\t\t\t</td>\t\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCdescSC");
  	out.print( i );
  	out.print("\" \r\n\t\t\t\t");
 // A null collection description gives an empty VALUE; otherwise the description is escaped before
 // it is written.
 if(wRC.getDescription() == null){
	 	out.print("\r\n\t\t\t\t\tVALUE=\"\"\r\n\t\t\t\t");
}else{
	  	out.print("\r\n\t\t\t\t\tVALUE=\"");
  	out.print( escapeHtml(wRC.getDescription()));
  	out.print("\"\r\n\t\t\t\t");
}	  	out.print("\r\n\t\t\t\t>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t");
}
	  	// Adds one blank row indexed by the collection count, the next free index, so a new
	  	// collection can be entered while editing; for example, with 2 collections the blank row
	  	// uses RCnameSC2.
	  	out.print("\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCnameSC");
  	out.print( sCs.size()  );
  	out.print("\" VALUE=\"\"></td>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCurlsSC");
  	out.print( sCs.size()  );
  	out.print("\" VALUE=\"\"></td>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t\t");
	
							for (int y=0; y < mlen; y++) {
	  	out.print("\r\n\t\t\t\t\t<INPUT class=\"contentSM\" TYPE=CHECKBOX NAME=\"RCmethodsSC");
  	out.print( sCs.size() );
  	out.print("\" VALUE=\"");
  	out.print( methods[y] );
  	out.print("\">");
  	out.print( methods[y] );
  	out.print("\r\n\t\t\t\t");
}	 
	  	out.print("\r\n\t\t\t</td>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCdescSC");
  	out.print( sCs.size()  );
  	out.print("\" VALUE=\"\"></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"4\"><p><input class=\"button\" type=submit name=\"action\" value=\"Submit\">&nbsp;<input class=\"button\" type=reset name=\"action\" value=\"Reset\"></p></td>\r\n\t\t</tr>\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
		  	out.print("\r\n\t\t\t\t\t\t\r\n\t");
 }	// editing a constraint
}else if(NAaction.equals("Add Constraint")) {
	
  	out.print("\r\n\r\n\t\t");
  	out.print("\r\n\t\t\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	// The add form posts the id -1, which the edit branch above maps to the last constraint in
	  	// the vector whenever the page is shown again for that id.
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\t\r\n\t\t<input type=hidden name=SConstraint value=\"SConstraint:-1\">\r\n\t\t\r\n\t\t");
	
			  	out.print("\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" class=\"tdHeader\">Display Name:</td>\r\n\t\t\t<td class=\"tdNormal\"><input type=text name=SCname size=40 value=\"\"></td>\r\n\t\t</tr>\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
	
		  	out.print("\r\n\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"2\" align=\"center\" class=\"tdHeader\">Authorization Constraint</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Roles</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t\t</tr>\t\t\t\t\r\n\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\"><table align=\"center\">\r\n\t\t\t<td align=\"left\" class=\"tdNormal\">\r\n\r\n\t\t\t\t");
	
				  	out.print("\r\n\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"null\">Unauthenticated access&nbsp;<br>\r\n\t\t\t\t\r\n\t\t\t\t");
	  	out.print("\r\n\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"*\">All Application roles (\"*\")&nbsp;<br>\r\n\t\t\t\t\r\n\t\t\t\t");
// Lists every application role as an unchecked SCroles checkbox, escaping both the value and the
// label.
while(e.hasMoreElements()){
			s = (String) e.nextElement();
				  	out.print("\r\n\t\t\t\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"");
  	out.print( escapeHtml(s) );
  	out.print("\">");
  	out.print( escapeHtml(s) );
  	out.print("<br>\r\n\t\t\t\t");
}	  	out.print("\r\n\t\t\t</td></table></td>\r\n\t\t    <td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"SCdesc\" VALUE=\"\"></td>\r\n\t\t</tr>\r\n\t\t\t  \r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
			  	out.print("\t\t\t\r\n\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	out.print("\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"2\" align=\"center\" class=\"tdHeader\">Data Transport Constraint</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Transport Guarantee</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t\t</tr>\t\t\t\t\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t\t");
	
						// Add mode writes a radio group named plain UDCtype, with NONE
						// pre-checked.
						for (int y=0; y < UDClen; y++){
	  	out.print("\r\n\t\t\t\t\t<input type=radio name=\"UDCtype\" value=\"");
  	out.print( transportGuarantees[y]);
  	out.print("\"\r\n\t\t\t\t\t");
if(y ==0){
	  	out.print("\r\n\t\t\t\t\t\tchecked\r\n\t\t\t\t\t");
}
	  	out.print("\r\n\t\t\t\t\t>");
  	out.print( transportGuarantees[y]);
  	out.print("\r\n\t\t\t\t");
			}
		
	  	out.print("\r\n\t\t\t</td>\r\n\t\t    <td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"UDCdesc\" VALUE=\"\"></td>\r\n\t\t</tr>\r\n\t\t\t  \r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	
			  	out.print("\t\t\t\r\n\t\t\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\t\t");
  	out.print("\r\n\r\n\t\t");
  	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	  	out.print("\t\t\t\r\n\r\n\t\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"4\" align=\"center\" class=\"tdHeader\">Web Resource Collections</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Name</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">URL Patterns</td>\t\t\t\t\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Methods</td>\t\t\t\t\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t\t</tr>\t\t\t\t\r\n\t\t\r\n\t\t<tr>\r\n\t\t    <td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCnameSC");
  	// Add mode writes exactly one collection row, and all its field names end in UDCindex, which
  	// stays 0.
  	out.print( UDCindex );
  	out.print("\" VALUE=\"\"></td>\r\n\t\t    <td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCurlsSC");
  	out.print( UDCindex );
  	out.print("\" VALUE=\"\"></td>\r\n\t\t    <td align=\"center\" class=\"tdNormal\">\r\n\t\t\t    ");
	
						for (int y=0; y < mlen; y++) {
	  	out.print("\r\n\t\t\t\t   <span class=\"contentSM\"><INPUT TYPE=CHECKBOX NAME=\"RCmethodsSC");
  	out.print( UDCindex );
  	out.print("\" VALUE=\"");
  	out.print( methods[y] );
  	out.print("\">");
  	out.print( methods[y] );
  	out.print("</span>\r\n\t\t\t    ");
}
	  	out.print("\r\n\t\t    </td>\r\n\t\t    <td align=\"center\" class=\"tdNormal\"><INPUT class=\"content\" TYPE=TEXT SIZE=\"");
  	out.print( fontSysId );
  	out.print("\" NAME=\"RCdescSC");
  	out.print( UDCindex );
  	out.print("\" VALUE=\"\"></td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"4\"><p><input class=\"button\" type=submit name=\"action\" value=\"Submit\">&nbsp;<input class=\"button\" type=reset name=\"action\" value=\"Reset\"></p></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t\t");
  	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
  	out.print("\t\r\n");
	
}// end of NAaction	

	 
  	out.print("\t\t\r\n\r\n");
	
	  	// The footer is written for every action, including ones that match neither branch, and it
	  	// closes the form and the page.
	  	out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
  	out.print( request.getContextPath() + webAppAdminPrefix);
  	out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
	
  	out.print("\r\n");

    } catch (Throwable t) { 
            // Hands any failure, including a NumberFormatException from parsing the id, to the
            // page context, then returns without writing more.
            pageContext.handlePageException(t);
            return;
     } finally {
        // Flushing and releasing happen even after an exception, so the page context is always
        // returned to the factory.
        out.flush();
        __jspxFactory.releasePageContext(pageContext);
    }
  }
}
