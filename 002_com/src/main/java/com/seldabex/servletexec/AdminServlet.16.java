/*
 * Serves the admin pages for session tracking, user groups and protected resources. Each Set*
 * method decodes the posted form fields with Decoder into the shared ServerHostInfo, writes the
 * matching preferences and then calls its Return* method. The Return* method renders an HTML form
 * of the current state and shows a write-error notice when writing failed. Group and resource
 * lists are Hashtables used as sets of names. HashKeysToVector sorts their keys so rows and comma
 * lists come out alphabetically, and HashtableToString produces the comma form that the Set*
 * methods split again.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet
{

	/**
	 * Built once from the admin message catalog when the class loads; every Return* page here ends
	 * with it.
	 */
	public final static String StandardFooter = AdminMsg.getMessage( "STANDARD_FOOTER" );

	  /**
	   * Only the root user may change session settings; anyone else gets a 401 and nothing is
	   * changed. A setDefaults parameter takes precedence over any posted fields. Otherwise each
	   * recognised name-value pair updates the session context and unknown names are ignored. The
	   * preferences are written and the page redisplayed even when nothing was posted.
	   */
	  private static void SetSession(Request request, Response  response, PrintWriter output,
      							String postArgs,ServerHostInfo info) throws IOException {
   
      boolean writeError=false;

      if (!rootuser)
      {
         // The 401 status together with a Basic challenge makes the browser prompt for credentials
         // for this realm.
         response.setStatus(401);
	 response.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
         output.print(ErrorPageMsg.getMessage( "NOT_ADMIN_USER" ));
         return;
      }

      // Any value of setDefaults, even an empty one, restores every default and ignores the posted
      // body.
      if (request.getParameter("setDefaults")!=null)
      {
	 info.sessionContext.setSessionsEnabled( true );
	 info.sessionContext.setUrlrewriting( false );
	 info.sessionContext.setProtocolswitchrewriting( false );
	 info.sessionContext.setCookiesEnabled( true );
	 info.sessionContext.setPersistence( true );
	 info.sessionContext.setSwapdirectory( "sessionSwap" );
	 // Times are kept in milliseconds: 10000 is 10 seconds and 1800000 is 30 minutes. The
	 // form-side conversions below use the same units.
	 info.sessionContext.setSwapinterval( 10000 );
	 info.sessionContext.setMaxresidents( 1024 );
	 info.sessionContext.setMaxsessions( 1024 );
	 info.sessionContext.setInavalidationInterval( 10000 );
	 info.sessionContext.setInvalidationtime( 1800000 );
	 info.sessionContext.setCookieName( "sesessionid" );
	 info.sessionContext.setCookieComment( "ServletExec Session Tracking Cookie" );
	 info.sessionContext.setCookieDomain( null );
	 info.sessionContext.setCookieMaxAge( -1 );
	 info.sessionContext.setCookiePath( "/" );
	 info.sessionContext.setCookieSecure( false );
      }
      else if (postArgs!=null)
      {
      	// The body is decoded with the encoding that matches the CHARSET named in the admin
      	// message catalog.
      	String charSet = AdminMsg.getMessage("CHARSET");
      	String enc = Response.convertCharSetToCharEncoding(charSet);
	 Decoder dec = new Decoder(postArgs,enc);
	 NVPair nvp;

	 // Pairs are applied in posted order, so a later duplicate of a name overrides an earlier one.
	 while ((nvp=dec.getNVPair())!=null)
	 {
	    // For switches, only the value "true" in any letter case turns the setting on; any other
	    // value turns it off.
	    if (nvp.name.equalsIgnoreCase("sessiontracking"))
	    {
	       if (nvp.value.equalsIgnoreCase("true"))
	       {
		  info.sessionContext.setSessionsEnabled( true );
	       }
	       else
	       {
		  info.sessionContext.setSessionsEnabled( false );
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("urlrewriting"))
	    {
	       if (nvp.value.equalsIgnoreCase("true"))
	       {
		  info.sessionContext.setUrlrewriting( true );
	       }
	       else
	       {
		  info.sessionContext.setUrlrewriting( false );
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("protswitchrewriting"))
	    {
	       if (nvp.value.equalsIgnoreCase("true"))
	       {
		  info.sessionContext.setProtocolswitchrewriting( true );
	       }
	       else
	       {
		  info.sessionContext.setProtocolswitchrewriting( false );
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookies"))
	    {
	       if (nvp.value.equalsIgnoreCase("true"))
	       {
		  info.sessionContext.setCookiesEnabled( true );
	       }
	       else
	       {
		  info.sessionContext.setCookiesEnabled( false );
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("persistence"))
	    {
	       if (nvp.value.equalsIgnoreCase("true"))
	       {
		  info.sessionContext.setPersistence( true );
	       }
	       else
	       {
		  info.sessionContext.setPersistence( false );
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("swapdirectory"))
	    {
	       // An empty value keeps the current directory instead of clearing it; the other plain
	       // string fields except cookiedomain follow the same rule.
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     info.sessionContext.setSwapdirectory( nvp.value );
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("swapinterval"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     int interval=0;

		     try
		     {
			// The interval is entered in seconds, so "10" becomes 10000 ms. Zero or negative
			// values are ignored, and a non-numeric value is logged and ignored.
			interval = Integer.parseInt(nvp.value);

			if (interval>0)
			{
			   info.sessionContext.setSwapinterval( interval*1000 );
			}
		     }
		     catch (NumberFormatException e)
		     {
                        ServletExec.logException(e);
		     }
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("maxresidents"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     int interval=0;

		     try
		     {
			interval = Integer.parseInt(nvp.value);

			if (interval>0)
			{
			   info.sessionContext.setMaxresidents( interval );
			}
		     }
		     catch (NumberFormatException e)
		     {
                        ServletExec.logException(e);
		     }
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("maxsessions"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     int interval=0;

		     try
		     {
			interval = Integer.parseInt(nvp.value);

			if (interval>0)
			{
			      // maxsessions may not fall below maxresidents. With maxresidents at 1024 and a
			      // posted 500, two messages go to standard output and maxsessions becomes 1024.
			      // The check reads the current maxresidents, so a maxresidents field later in the
			      // same post is not yet applied.
			      if (interval < info.sessionContext.getMaxresidents()) {
			         System.out.println(ErrorMsg.getMessage( "ERR_BAD_MAX_SESSION1" ));
			         System.out.println(ErrorMsg.getMessage( "ERR_BAD_MAX_SESSION2" ));
			         info.sessionContext.setMaxsessions( info.sessionContext.getMaxresidents() );
			      }
			     else	
			        info.sessionContext.setMaxsessions( interval );
			}
		     }
		     catch (NumberFormatException e)
		     {
                        ServletExec.logException(e);
		     }
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("inavalidationinterval"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     int interval=0;

		     try
		     {
			interval = Integer.parseInt(nvp.value);

			if (interval>0)
			{
			   // Seconds to milliseconds, the same as swapinterval.
			   info.sessionContext.setInavalidationInterval( interval*1000 );
			}
		     }
		     catch (NumberFormatException e)
		     {
                        ServletExec.logException(e);
		     }
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("invalidationtime"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     int time=0;

		     try
		     {
			time = Integer.parseInt(nvp.value);

			if (time>0)
			{
			   // Entered in minutes, so "30" becomes 30*60000 = 1800000 ms, the same as the
			   // default.
			   info.sessionContext.setInvalidationtime( time*60000 );
			}
		     }
		     catch (NumberFormatException e)
		     {
                        ServletExec.logException(e);
		     }
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookiename"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     info.sessionContext.setCookieName( nvp.value );
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookiecomment"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     info.sessionContext.setCookieComment( nvp.value );
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookiedomain"))
	    {
	       // Unlike the other string fields, an empty value clears the domain to null.
	       if (nvp.value!=null && nvp.value.length()>0)
	       {
		  info.sessionContext.setCookieDomain( nvp.value );
	       }
	       else
	       {
		  info.sessionContext.setCookieDomain( null );
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookiemaxage"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     try
		     {
			// Any integer is accepted here, including zero and negative values, because there is
			// no >0 check.
			info.sessionContext.setCookieMaxAge( Integer.parseInt(nvp.value) );
		     }
		     catch (NumberFormatException e)
		     {
                        ServletExec.logException(e);
		     }
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookiepath"))
	    {
	       if (nvp.value!=null)
	       {
		  if (nvp.value.length()>0)
		  {
		     info.sessionContext.setCookiePath( nvp.value );
		  }
	       }
	    }
	    else if (nvp.name.equalsIgnoreCase("cookiesecure"))
	    {
	       if (nvp.value.equalsIgnoreCase("true"))
	       {
		  info.sessionContext.setCookieSecure( true );
	       }
	       else
	       {
		  info.sessionContext.setCookieSecure( false );
	       }
	    }
	 }
      }

      // The result is passed on as the write-error flag for the redisplayed page.
      writeError = info.sessionContext.WriteSessionPrefs();
      ReturnSession( request, response, output, info, writeError );
   }



   /**
    * Renders the groups form, which posts back to the same URI with query SetGroups. The form
    * starts with one blank row for a new group, followed by one row per existing group in
    * alphabetical order. Each row emits the group field before the users field, which is the
    * pairing SetGroups reads.
    */
   private static void ReturnGroups(Request request, Response  response, PrintWriter output,
      							ServerHostInfo info, boolean writeError) throws IOException
   {
      output.print(StandardHeader(request.getRequestURI()+"?SetGroups", AdminMsg.getMessage("GROUPS_HDR"),info.serverHost, request.getHeader("USER-AGENT")));

      if (writeError)
      {
	      output.println(AdminMsg.getMessage("WRITE_ERROR"));
      }

      output.print("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
      output.print("<th>"+AdminMsg.getMessage("SE_GROUP")+"</th>");
      output.print("<th>"+AdminMsg.getMessage("NT_USERS")+"</th>");

      // Input widths depend on the msie flag.
      String argSize = msie ? "40" : "30";

      output.print("<tr>");
      output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"group\"></td>");
      output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"users\"></td>");
      output.print("</tr>");

      Vector alpha = HashKeysToVector(info.groups);

      for (int i=0; i<alpha.size(); i++)
      {
	 String groupname = (String)alpha.elementAt(i);
	 Hashtable users = (Hashtable)info.groups.get(groupname);
	 String usersStr = HashtableToString(users);
	 output.print("<tr>");
	 // Values are escaped so that quotes or angle brackets in a name cannot end the value
	 // attribute early.
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"group\" value=\""+escapeHtml(groupname)+"\"></td>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"users\" value=\""+escapeHtml(usersStr)+"\"></td>");
	 output.print("</tr>");
      }

      output.print("</table>");
      output.print("<p><input type=\"Submit\" name=\"Submit\" value=\""+AdminMsg.getMessage("SUBMIT_BUTTON")+"\">");
      output.print("&nbsp;<INPUT TYPE=\"reset\" value=\""+AdminMsg.getMessage("RESET_BUTTON")+"\">");
      output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
      output.println("<tr><td bgcolor=#eeeeee>");
      output.print(AdminMsg.getMessage( "HELP_GROUPS" ));
      output.println("</td></tr></table>");
			output.print(StandardFooter);
   }



   /**
    * Replaces every group with the posted rows. Pairs are read two at a time, group then users,
    * and reading stops at the first pair not named group. A row whose group or users field is
    * empty is dropped, so blanking a group's users deletes that group. Without a body nothing is
    * changed or written and the form is simply redisplayed.
    */
   private static void SetGroups( Request request, Response  response,
   					PrintWriter output, String postArgs, ServerHostInfo info ) throws IOException
   {
      boolean writeError=false;

      if (postArgs!=null)
      {
        String charSet = AdminMsg.getMessage("CHARSET");
      	String enc = Response.convertCharSetToCharEncoding(charSet);
	 Decoder    dec = new Decoder(postArgs,enc);
	 NVPair     group;
	 NVPair     usersNVP;

	 // Clearing first means any group absent from the post is removed; the form resends every
	 // existing row, so unchanged groups survive.
	 info.groups.clear();

	 while ((group=dec.getNVPair())!=null && group.name.equalsIgnoreCase("group"))
	 {
	    usersNVP = dec.getNVPair();

	    if (group.value.length()>0 && usersNVP.value.length()>0)
	    {
	       // "u1, u2,,u3" yields the keys u1, u2 and u3: tokens are trimmed and StringTokenizer
	       // skips empty tokens. Each key maps to "" because only the keys matter.
	       StringTokenizer st = new StringTokenizer(usersNVP.value,",");
	       Hashtable       users = new Hashtable();

	       while (st.hasMoreTokens())
	       {
		  users.put(st.nextToken().trim(),"");
	       }

	       info.groups.put(group.value,users);
	    }
	 }

	 writeError = info.WriteGroupPrefs();
      }

      ReturnGroups( request, response, output, info, writeError );
   }



   /**
    * Renders resource rows as resource, groups and users triples. URL resources come first in
    * their stored longest-first order, followed by servlet resources in alphabetical order.
    */
   private static void ReturnResources(Request request, Response  response, PrintWriter output,
      							ServerHostInfo info, boolean writeError) throws IOException
   {
      output.print(StandardHeader(request.getRequestURI()+"?SetResources", AdminMsg.getMessage("RESOURCES_HDR"),info.serverHost,request.getHeader("USER-AGENT")));

      if (writeError)
      {
	      output.println(AdminMsg.getMessage("WRITE_ERROR"));
      }

      output.print("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");

      output.print("<th>"+AdminMsg.getMessage("RESOURCE")+"</th>");
      output.print("<th>"+AdminMsg.getMessage("SE_GROUPS")+"</th>");
      output.print("<th>"+AdminMsg.getMessage("NT_USERS")+"</th>");

      String argSize = msie ? "30" : "16";

      output.print("<tr>");
      output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"resource\"></td>");
      output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"groups\"></td>");
      output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"users\"></td>");
      output.print("</tr>");

      for (int i=0; i<info.urlResources.size(); i++)
      {
	 String resource = (String)info.urlResources.elementAt(i);
	 // The three URL Vectors are parallel: index i in each describes the same resource.
	 Hashtable groups = (Hashtable)info.urlResourceGroups.elementAt(i);
	 Hashtable users = (Hashtable)info.urlResourceUsers.elementAt(i);
	 String groupsStr = HashtableToString(groups);
	 String usersStr = HashtableToString(users);
	 output.print("<tr>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"resource\" value=\""+escapeHtml(resource)+"\"></td>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"groups\" value=\""+escapeHtml(groupsStr)+"\"></td>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"users\" value=\""+escapeHtml(usersStr)+"\"></td>");
	 output.print("</tr>");
      }

      Vector alpha = HashKeysToVector(info.servletResourceGroups);

      for (int i=0; i<alpha.size(); i++)
      {
	 String resource = (String)alpha.elementAt(i);
	 Hashtable groups = (Hashtable)info.servletResourceGroups.get(resource);
	 // A resource with no users entry yields null here, which HashtableToString turns into "".
	 Hashtable users = (Hashtable)info.servletResourceUsers.get(resource);
	 String groupsStr = HashtableToString(groups);
	 String usersStr = HashtableToString(users);
	 output.print("<tr>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"resource\" value=\""+escapeHtml(resource)+"\"></td>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"groups\" value=\""+escapeHtml(groupsStr)+"\"></td>");
	 output.print("<td align=center class=\"normalText\" bgcolor=#ffffee><input type=text size="+argSize+" name=\"users\" value=\""+escapeHtml(usersStr)+"\"></td>");
	 output.print("</tr>");
      }

      output.print("</table>");
      output.print("<p><input type=\"Submit\" name=\"Submit\" value=\""+AdminMsg.getMessage("SUBMIT_BUTTON")+"\">");
      output.print("&nbsp;<INPUT TYPE=\"reset\" value=\""+AdminMsg.getMessage("RESET_BUTTON")+"\">");
      output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
      output.println("<tr><td bgcolor=#eeeeee>");
      output.print(AdminMsg.getMessage( "HELP_RESOURCES" ));
      output.println("</td></tr></table>");
			output.print(StandardFooter);
   }



   /**
    * Rebuilds all resources from posted triples of resource, groups and users. A row is kept when
    * the resource is non-empty and at least one list is non-empty. An empty list becomes an empty
    * Hashtable.
    */
   private static void SetResources( Request request, Response  response,
   					PrintWriter output, String postArgs, ServerHostInfo info ) throws IOException
   {
      boolean writeError=false;

      if (postArgs!=null)
      {
        String charSet = AdminMsg.getMessage("CHARSET");
      	String enc = Response.convertCharSetToCharEncoding(charSet);
	 Decoder    dec = new Decoder(postArgs,enc);
	 NVPair     resource;
	 NVPair     groupsNVP;
	 NVPair     usersNVP;

	 // All five collections are cleared together so the parallel URL Vectors stay aligned and
	 // removed rows disappear.
	 info.urlResources.removeAllElements();
	 info.urlResourceUsers.removeAllElements();
	 info.urlResourceGroups.removeAllElements();

	 info.servletResourceUsers.clear();
	 info.servletResourceGroups.clear();

	 while ((resource=dec.getNVPair())!=null && resource.name.equalsIgnoreCase("resource"))
	 {
	    groupsNVP = dec.getNVPair();
	    usersNVP = dec.getNVPair();

	    if (resource.value.length()>0 && (groupsNVP.value.length()>0 || usersNVP.value.length()>0))
	    {
	       Hashtable users,groups;

	       StringTokenizer st = new StringTokenizer(groupsNVP.value,",");

	       groups = new Hashtable();

	       while (st.hasMoreTokens())
	       {
		  groups.put(st.nextToken().trim(),"");
	       }

	       st = new StringTokenizer(usersNVP.value,",");

	       users = new Hashtable();

	       while (st.hasMoreTokens())
	       {
		  users.put(st.nextToken().trim(),"");
	       }

	       // A leading '/' marks a URL resource. Any other value is keyed by name, and a repeated
	       // name replaces the earlier row.
	       if (resource.value.charAt(0)=='/')
	       {
		  // URL resources are kept ordered with longer paths first
		  int i,size = info.urlResources.size();

		  // The new path goes before the first entry that is strictly shorter, so equal lengths
		  // keep their posted order. With ["/a/b","/a"], inserting "/x/y" skips "/a/b" (4 is not >
		  // 4) and lands at index 1, giving ["/a/b","/x/y","/a"]. All three Vectors are inserted
		  // at the same index.
		  for (i=0; i<size; i++)
		  {
		     String temp=(String)info.urlResources.elementAt(i);

		     if (resource.value.length()>temp.length())
		     {
			info.urlResources.insertElementAt(resource.value,i);
			info.urlResourceGroups.insertElementAt(groups,i);
			info.urlResourceUsers.insertElementAt(users,i);
			break;
		     }
		  }

		  // No shorter entry was found, so this path is the shortest so far and is appended.
		  if (i==size)
		  {
		     info.urlResources.addElement(resource.value);
		     info.urlResourceGroups.addElement(groups);
		     info.urlResourceUsers.addElement(users);
		  }
	       }
	       else
	       {
		  info.servletResourceGroups.put(resource.value,groups);
		  info.servletResourceUsers.put(resource.value,users);
	       }
	    }
	 }

	 writeError = info.WriteResourcePrefs();
      }

      ReturnResources( request, response, output, info, writeError );
   }

   /**
    * Joins the sorted keys with commas and no spaces, for example {"b","a"} gives "a,b". A null or
    * empty table gives "".
    */
   public static String HashtableToString(Hashtable h)
   {
      if (h==null)
	 return "";

      Vector alpha = HashKeysToVector(h);
      String str = "";
      boolean first = true;

      for (int i=0; i<alpha.size(); i++)
      {
	 if (first)
	 {
	    str = (String)alpha.elementAt(i);
	    first = false;
	 }
	 else
	 {
	    str += ",";
         str += alpha.elementAt(i);
	 }
      }

      return str;
   }



   /**
    * Insertion sort of the keys into ascending String order. Each key goes before the first
    * element it compares less than, for example b, c, a gives [a], then [a,b], then [a,b,c]. Keys
    * must be Strings, and a null table gives an empty Vector.
    */
   public static Vector HashKeysToVector(Hashtable h)
   {
      Vector alpha = new Vector();

      if (h==null)
	 return alpha;

      Enumeration enumeration = h.keys();

      while (enumeration.hasMoreElements())
      {
	 String key = (String)enumeration.nextElement();
	 boolean inserted = false;

	 for (int i=0; i<alpha.size(); i++)
	 {
	    if (key.compareTo((String)alpha.elementAt(i))<0)
	    {
	       alpha.insertElementAt(key,i);
	       inserted = true;
	       break;
	    }
	 }

	 if (!inserted)
	 {
	    alpha.addElement(key);
	 }
      }

      return alpha;
   }



   /**
    * Replaces the five HTML-special characters with entities so the text can sit inside a quoted
    * attribute; null gives "".
    */
   private static String escapeHtml(String s)
   {
      if (s==null)
	 return "";

      StringBuffer sb = new StringBuffer(s.length());

      for (int i=0; i<s.length(); i++)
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



   // Shorter form of StandardHeader with default values for the link and script flags.


public static String StandardHeader(String action, String title,String serverHost, String userAgent)   
   {
      // ReturnGroups and ReturnResources both build their headers through this form.
      return StandardHeader(  action,title, serverHost, false, false, userAgent);
   }


}
