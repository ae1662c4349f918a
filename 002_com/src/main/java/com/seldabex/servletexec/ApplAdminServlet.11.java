package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public final class ApplAdminServlet extends HttpServlet
{
	/**
	 * Adds, edits or removes security constraints from the posted form data,
	 * then writes the deployment descriptor and shows the constraint editor again.
	 */
	private static void SetConstraint(String message, HttpServletRequest request, Request reqNA,
									  PrintWriter output, String postArgs, ServerHostInfo info,
									  ApplicationInfo applInfo, boolean writeError)
		throws IOException
	{
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

		String action = reqNA.getParameter("action", enc);
		String SConstraint = reqNA.getParameter("SConstraint", enc);

		message = null;
		Vector sCs = applInfo.getSecurityConstraints();
		Enumeration constraints = sCs.elements();

		//If this is a new SecurityConstraint then sC will be a new SecurityConstraint
		SecurityConstraint sC = null;
		AuthConstraint aC = null;
		Vector rCollections = null;
		WebResourceCollection wRC = null;
		UserDataConstraint uDC = null;
		// If scNr is greater than -1, we are dealing with an existing
		// securityconstraint. Otherwise this is a new one.
		int scNr = Integer.parseInt(SConstraint.substring(SConstraint.indexOf(":") + 1, SConstraint.length()));

		// The number after the first colon selects an existing constraint, e.g. "x:2" gives 2; a
		// negative number means a new one. With no colon, the whole value is parsed.
		if (scNr >= 0)
		{
			sC = (SecurityConstraint)sCs.elementAt(scNr);
			aC = sC.getAuthConstraint();
			uDC = sC.getUserDataConstraint();
		}
		else
			sC = new SecurityConstraint(new Vector());

		// Starts empty, so any RCname entry replaces the constraint's collections. An existing
		// constraint with no RCname entry keeps its old ones.
		rCollections = new Vector();

		if (action.equals(ApplAdminMsg.getMessage("SUBMIT_BUTTON")))
		{
			message = ApplAdminMsg.getMessage("CONSTRAINT_ADDED_SUCCESS");
			// RCdesc, RCurls and RCmethods apply to the collection from the latest non-blank
			// RCname. Fields after a blank RCname are ignored, so field order in the post matters.
			boolean newWRC = false;

			// get the information from the editContraint page
			Decoder dec = new Decoder(postArgs, enc);
			NVPair sConstraint;

			// Cleared first so that the submitted SCroles replace the role list instead of adding
			// to it.
			if (aC != null)
				aC.clearRoleNames();

			while ((sConstraint = dec.getNVPair()) != null)
			{
				if (sConstraint.name.startsWith("SCname")) // Security Constraint Name
				{
					if (isWhiteSpace(sConstraint.value) == false )
						sC.setName(sConstraint.value);
				}
				else if (sConstraint.name.startsWith("SCdesc")) // Security Constraint Description
				{
					// only add the Auth Constraint if there is something to add
					if (!isWhiteSpace(sConstraint.value) || (aC != null && aC.getDescription() != null))
					{
						// A blank description also gets here when one already exists, so it can be
						// overwritten. The auth constraint is only created once there is something
						// to store.
						if (aC == null)
						{
							aC = new AuthConstraint();
							aC.setRoleNames(new Vector(0,1));
							sC.setAuthConstraint(aC);
						}

						aC.setDescription(sConstraint.value);
					}
				}
				else if (sConstraint.name.startsWith("SCroles")) // Security Constraint Roles
				{
					// Splits on commas and spaces alike, e.g. "admin, user" gives two roles.
					StringTokenizer st = new StringTokenizer(sConstraint.value, ", ");
					String s;

					while (st.hasMoreTokens())
					{
						s = st.nextToken();

						// only add the Auth Constraint if there is something to add
						if (aC == null)
						{
							aC = new AuthConstraint();
							aC.setRoleNames(new Vector(0,1));
							sC.setAuthConstraint(aC);
						}

						aC.addRoleName(s);
					}
				}
				else if (sConstraint.name.startsWith("UDCdesc")) // User Data Constraint Description
				{
					// only add the User Data Constraint if there is something to add
					if (!isWhiteSpace(sConstraint.value) || (uDC != null && uDC.getDescription() != null))
					{
						// As with SCdesc, a blank entry still overwrites an existing description.
						if (uDC == null)
						{
							uDC = new UserDataConstraint();
							sC.setUserDataConstraint(uDC);
						}

						uDC.setDescription(sConstraint.value);
					}
				}
				else if (sConstraint.name.startsWith("UDCtype")) // User Data Constraint Transport
				{
					// A transport type always creates the user data constraint, even when the
					// value is blank.
					if (uDC == null)
					{
						uDC = new UserDataConstraint();
						sC.setUserDataConstraint(uDC);
					}

					uDC.setTransportGuarantee(sConstraint.value);
				}
				else if (sConstraint.name.startsWith("RCname")) // Name of WebResourceCollection
				{
					// dont' do anything if sConstraint.value is blank
					if ((sConstraint.value != null) && !sConstraint.value.equals(""))
					{
						wRC = new WebResourceCollection(sConstraint.value);
						rCollections.addElement(wRC);
						// add this element to the Security Constraint
						sC.setWebResourceCollections(rCollections);
						newWRC = true;
						wRC.setName(sConstraint.value);
					}
					else
						newWRC = false;
				}
				else if (sConstraint.name.startsWith("RCdesc")) // Description of WebResourceCollection
				{
					if (newWRC && !isWhiteSpace(sConstraint.value))
						wRC.setDescription(sConstraint.value);
				}
				else if (sConstraint.name.startsWith("RCurls")) // URL Patterns
				{
					if (newWRC)
					{
						Vector tmp = new Vector();
						StringTokenizer st = new StringTokenizer(sConstraint.value, ", ");
						String s;
				  
						while (st.hasMoreTokens())
						{
							s = st.nextToken();
							tmp.addElement(s);
						}
				  
						wRC.setUrlPatterns(tmp);
						sC.updateUrlPatterns();
					}
				}
				else if (sConstraint.name.startsWith("RCmethods")) // Http Methods
				{
					if (newWRC)
					{
						// Adds to any methods the collection already holds.
						Vector tmp = wRC.getHttpMethods();

						if (tmp == null)
							tmp = new Vector();

						StringTokenizer st = new StringTokenizer(sConstraint.value, ", ");
						String s;
				  
						while (st.hasMoreTokens())
						{
							s = st.nextToken();
							tmp.addElement(s);
						}
				  
						wRC.setHttpMethods(tmp);
					}
				}
				else if (sConstraint.name.equals("action") && scNr == -1)
				{
					// if no webresource collections were specified just discard this data
					if (sC.getWebResourceCollections().size() == 0)
					{
						// Only the collections read before the action field count. The early
						// return skips writing the deployment descriptor.
						ReturnConstraints(ApplAdminMsg.getMessage("CONSTRAINT_ADDED_FAILURE"),
							request, output, info, applInfo, false);

						return;
					}

					applInfo.securityConstraints.addElement(sC);
				}
			}
		}
		else if (action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON")))
		{
			// remove the constraints specified by the user
			Decoder dec = new Decoder(postArgs, enc);
			NVPair sConstraint;

			while ((sConstraint = dec.getNVPair()) != null)
			{
				// Each name removes only the first constraint that matches it.
				if (sConstraint.name.equalsIgnoreCase("remove") == true)
				{
					// search the whole list again for each name to remove
					constraints = sCs.elements();

					while (constraints.hasMoreElements())
					{
						sC = (SecurityConstraint) constraints.nextElement();

						if (sC.getName().equals(sConstraint.value))
						{
							if (sCs.removeElement(sC))
								System.out.println("Security Constraint removal successful [" + sConstraint.value + "]");
							else
								System.out.println("Security Constraint removal FAILURE [" + sConstraint.value + "]");

							// Stops the enumeration after the vector has been changed.
							break;
						}
					}
				}
			}
		}
		else // it's not an add or a remove
		{
			Object msgArgs[] = {"SetConstraint", action, applInfo.getName()};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_ACTION"), msgArgs));
		}

		// write out the deployment descriptor
		writeError = applInfo.WriteDD();

		EditConstraint(message, request, reqNA, output, info, applInfo, writeError);
	}
}
