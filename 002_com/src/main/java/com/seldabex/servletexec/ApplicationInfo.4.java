package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class ApplicationInfo implements InfoIntf {

	//
	// Fields
	//

	private String name;	     // The application's name
	private String location;	     // The application's directory

	private String warLocation = null;  // The WAR file of the application, if any

	private Document parsedXmlDoc;       // Handle to the DOM tree

	public String displayName = null;
	public String description = null;

	/**
	 * errorCode and errorPageForCode must stay the same length. Index i of one pairs with index i
	 * of the other, and formatErrorPages reads both by the same index. The same rule holds for
	 * errorException and errorPageForException.
	 */
	public Vector errorCode = new Vector();			// parallel with errorPageForCode
	public Vector errorPageForCode = new Vector();
	public Vector errorException = new Vector();		// parallel with errorPageForException
	public Vector errorPageForException = new Vector();

	private Hashtable resourceEnvRefs = new Hashtable();
	private Hashtable resourceRefs 	  = new Hashtable();
	public Vector securityConstraints = new Vector(0, 1);
	protected Hashtable securityRoles		 = new Hashtable();
	private Hashtable envEntries		 = new Hashtable();

	private Hashtable ejbRefs      = new Hashtable();

	public String authMethod   = null;
	public String realmName    = null;
	public String formLoginPage = null;
	public String formErrorPage = null;

	public Vector xmlParsingErrors = new Vector(0, 1);


// Instance Methods

	private void formatErrorPages(Document doc) {
		// All exception-type pages are written before all error-code pages, whatever order they
		// were added in.
		if (errorException.isEmpty() && errorCode.isEmpty()) return;

		Element webApp = doc.getDocumentElement();

		for (int i = 0; i < errorException.size(); i++) {
			Element errorPageTag = doc.createElement("error-page");
			Element exceptionTypeTag = doc.createElement("exception-type");
			String exceptionType = (String)errorException.elementAt(i);
			Text t = doc.createTextNode(exceptionType);
			exceptionTypeTag.appendChild(t);
			errorPageTag.appendChild(exceptionTypeTag);
			Element locationTag = doc.createElement("location");
			t = doc.createTextNode((String)errorPageForException.elementAt(i));
			locationTag.appendChild(t);
			errorPageTag.appendChild(locationTag);
			webApp.appendChild(errorPageTag);
		}
		for (int i = 0; i < errorCode.size(); i++) {
			Element errorPageTag = doc.createElement("error-page");
			Element errorCodeTag = doc.createElement("error-code");
			// Error codes are held as Strings and are written as text without any numeric check.
			String code = (String)errorCode.elementAt(i);
			Text t = doc.createTextNode(code);
			errorCodeTag.appendChild(t);
			errorPageTag.appendChild(errorCodeTag);
			Element locationTag = doc.createElement("location");
			t = doc.createTextNode((String)errorPageForCode.elementAt(i));
			locationTag.appendChild(t);
			errorPageTag.appendChild(locationTag);
			webApp.appendChild(errorPageTag);
		}
	}

	/**
	 * Format of the web.xml entry looks like this:
	 * <resource-env-ref>
	 *	<resource-env-ref-name>jms/StockQueue</resource-env-ref-name>
	 *	<resource-env-ref-type>javax.jms.Queue</resource-env-ref-type>
	 * </resource-env-ref>
	 */
	private void formatResourceEnvRefs(Document doc) {
		if (resourceEnvRefs.isEmpty()) return;

		Element webApp = doc.getDocumentElement();
		// Hashtable enumeration order is unspecified, so the order of these elements in the output
		// can differ between runs. The same applies to resource refs, security roles, env entries
		// and EJB refs.
		Enumeration names = resourceEnvRefs.keys();
		while (names.hasMoreElements()) {
			Element resRefTag = doc.createElement("resource-env-ref");
			Element nameTag = doc.createElement("resource-env-ref-name");
			Element typeTag = doc.createElement("resource-env-ref-type");
			String name = (String)names.nextElement();
			ResourceEnvRef ref = (ResourceEnvRef)resourceEnvRefs.get(name);

			Text t;
			// The description goes first inside the element so that it precedes the name,
			// following the layout shown above.
			if (ref.getDescription() != null) {
				Element descTag = doc.createElement("description");
				t = doc.createTextNode(ref.getDescription());
				descTag.appendChild(t);
				resRefTag.appendChild(descTag);
			}

			t = doc.createTextNode(name);
			nameTag.appendChild(t);
			resRefTag.appendChild(nameTag);

			t = doc.createTextNode(ref.getType());
			typeTag.appendChild(t);
			resRefTag.appendChild(typeTag);

			webApp.appendChild(resRefTag);
		}
	}

	/**
	 * Format of the web.xml entry looks like this:
	 * <resource-ref>
	 *	<res-ref-name>jdbc/ProductsDB</res-ref-name>
	 *	<res-type>javax.sql.DataSource</res-type>
	 * </resource-ref>
	 */
	private void formatResourceRefs(Document doc) {
		if (resourceRefs.isEmpty()) return;

		Element webApp = doc.getDocumentElement();
		Enumeration names = resourceRefs.keys();
		while (names.hasMoreElements()) {
			Element resRefTag = doc.createElement("resource-ref");
			Element nameTag = doc.createElement("res-ref-name");
			Element typeTag = doc.createElement("res-type");
			Element authTag = doc.createElement("res-auth");
			String name = (String)names.nextElement();
			ResourceRef ref = (ResourceRef)resourceRefs.get(name);

			Text t;

			if (ref.getDescription() != null) {
				Element descTag = doc.createElement("description");
				t = doc.createTextNode(ref.getDescription());
				descTag.appendChild(t);
				resRefTag.appendChild(descTag);
			}

			t = doc.createTextNode(name);
			nameTag.appendChild(t);
			resRefTag.appendChild(nameTag);

			t = doc.createTextNode(ref.getType());
			typeTag.appendChild(t);
			resRefTag.appendChild(typeTag);

			t = doc.createTextNode(ref.getAuth());
			authTag.appendChild(t);
			resRefTag.appendChild(authTag);

			// res-sharing-scope is optional and appears only when a scope is set; res-auth is
			// always written.
			if (ref.getScope() != null) {
				Element scopeTag = doc.createElement("res-sharing-scope");
				t = doc.createTextNode(ref.getScope());
				scopeTag.appendChild(t);
				resRefTag.appendChild(scopeTag);
			}

			webApp.appendChild(resRefTag);
		}
	}

	/**
	 * Format of the web.xml entry looks like this:
	 * <security-constraint>
	 *	 <display-name>Security Constraint Example</display-name>
	 *	 <web-resource-collection>
	 *	   <web-resource-name>Security Collection</web-resource-name>
	 *	   <description>
	 *		Security constraint example for BMT servlet
	 *	   </description>
	 *	   <url-pattern>		//<==multiple
	 *	   <http-method>		//<==multiple
	 *	 </web-resource-collection>
	 *	 <auth-constraint>
	 *	   <description>
	 *		This role should have access to shipping clerks in the company
	 *	   </description>
	 *	   <role-name>shipping</role-name>	//<==multiple
	 *	 </auth-constraint>
	 *	 <user-data-constraint>
	 *	   <description>
	 *		No description needed for this constraint example
	 *	   </description>
	 *	   <transport-guarantee>CONFIDENTIAL</transport-guarantee>
	 *	 </user-data-constraint>
	 * </security-constraint>
	 */
	private void formatSecurityConstraints(Document doc) {
		if (securityConstraints==null || securityConstraints.isEmpty()) return;

		Element webApp = doc.getDocumentElement();
		for (int i = 0; i < securityConstraints.size(); i++) {
			Element securityConstraintTag = doc.createElement("security-constraint");
			SecurityConstraint sC = (SecurityConstraint)securityConstraints.elementAt(i);

			Text t;

			// display-name is optional, but every web-resource-collection always gets a
			// web-resource-name.
			String displayName = sC.getName();
			if (displayName != null) {
				Element displayNameTag = doc.createElement("display-name");
				t = doc.createTextNode(displayName);
				displayNameTag.appendChild(t);
				securityConstraintTag.appendChild(displayNameTag);
			}

			// Handle all the Web Resource Collections
			Vector collections = sC.getWebResourceCollections();
			for (int j=0; j<collections.size(); j++) {
				WebResourceCollection WRC = (WebResourceCollection)collections.elementAt(j);
				String webResourceName = WRC.getName();
				Element webResourceCollectionTag = doc.createElement("web-resource-collection");

				Element webResourceNameTag = doc.createElement("web-resource-name");
				t = doc.createTextNode(webResourceName);
				webResourceNameTag.appendChild(t);
				webResourceCollectionTag.appendChild(webResourceNameTag);

				String description = WRC.getDescription();
				if (description != null) {
					Element descriptionTag = doc.createElement("description");
					t = doc.createTextNode(description);
					descriptionTag.appendChild(t);
					webResourceCollectionTag.appendChild(descriptionTag);
				}

				// URL-Patterns
				Vector urlPatterns = WRC.getUrlPatterns();
				if (urlPatterns!=null && !urlPatterns.isEmpty()) {
					for (int k = 0; k < urlPatterns.size(); k++) {
						Element urlPatternTag = doc.createElement("url-pattern");
						t = doc.createTextNode((String)urlPatterns.elementAt(k));
						urlPatternTag.appendChild(t);
						webResourceCollectionTag.appendChild(urlPatternTag);
					}
				}

				// Http Methods
				Vector httpMethods = WRC.getHttpMethods();
				if (httpMethods!=null && !httpMethods.isEmpty()) {
					for (Enumeration methods = httpMethods.elements(); methods.hasMoreElements();) {
						Element httpMethodTag = doc.createElement("http-method");
						t = doc.createTextNode((String)methods.nextElement());
						httpMethodTag.appendChild(t);
						webResourceCollectionTag.appendChild(httpMethodTag);
					}
				}

				securityConstraintTag.appendChild(webResourceCollectionTag);
			}

			// Auth Constraint
			AuthConstraint aC = sC.getAuthConstraint();
			if (aC != null) {
				Element authConstraintTag = doc.createElement("auth-constraint");

				if (aC.getDescription()!=null) {
					Element descriptionTag = doc.createElement("description");
					t = doc.createTextNode(aC.getDescription());
					descriptionTag.appendChild(t);
					authConstraintTag.appendChild(descriptionTag);
				}

				Vector roleNames = aC.getRoleNames();
				// A null role list still produces an auth-constraint element, just an empty one.
				if (roleNames!=null) {
					for (Enumeration names=roleNames.elements(); names.hasMoreElements();) {
						Element roleNameTag = doc.createElement("role-name");
						t = doc.createTextNode((String)names.nextElement());
						roleNameTag.appendChild(t);
						authConstraintTag.appendChild(roleNameTag);
					}
				}
				securityConstraintTag.appendChild(authConstraintTag);
			}

			// User Data Constraint
			UserDataConstraint UDC = sC.getUserDataConstraint();
			if (UDC != null) {
				Element userDataConstraintTag = doc.createElement("user-data-constraint");

				if (UDC.getDescription()!=null) {
					Element descriptionTag = doc.createElement("description");
					t = doc.createTextNode(UDC.getDescription());
					descriptionTag.appendChild(t);
					userDataConstraintTag.appendChild(descriptionTag);
				}
				Element transportGuaranteeTag = doc.createElement("transport-guarantee");
				t = doc.createTextNode(UDC.getTransportGuarantee());
				transportGuaranteeTag.appendChild(t);
				userDataConstraintTag.appendChild(transportGuaranteeTag);

				securityConstraintTag.appendChild(userDataConstraintTag);
			}
			webApp.appendChild(securityConstraintTag);
		}
	}

	/**
	 * Format of the web.xml entry looks like this:
	 * <login-config>
	 *	 <auth-method>BASIC</auth-method>
	 *	 <realm-name>Example Basic Authentication Area</realm-name>
	 * </login-config>
	 */
	private void formatLoginConfig(Document doc) {
		// An auth method of "NONE" is treated as no method. A login-config is emitted only when
		// some other login setting is present, and then without an auth-method child.
		if (((authMethod != null) && !authMethod.equals("NONE")) || realmName != null || formLoginPage != null || formErrorPage != null) {
			Element webApp = doc.getDocumentElement();
			Element loginConfigTag = doc.createElement("login-config");

			Text t;

			if (authMethod != null && !authMethod.equals("NONE")) {
				Element authMethodTag = doc.createElement("auth-method");
				t = doc.createTextNode(authMethod);
				authMethodTag.appendChild(t);
				loginConfigTag.appendChild(authMethodTag);
			}
			if (realmName != null) {
				Element realmNameTag = doc.createElement("realm-name");
				t = doc.createTextNode(realmName);
				realmNameTag.appendChild(t);
				loginConfigTag.appendChild(realmNameTag);
			}
			// form-login-config is written when either form page is set, holding only the pages
			// that are non-null.
			if (formLoginPage != null || formErrorPage != null) {
				Element formLoginConfigTag = doc.createElement("form-login-config");
				if (formLoginPage != null) {
					Element formLoginPageTag = doc.createElement("form-login-page");
					t = doc.createTextNode(formLoginPage);
					formLoginPageTag.appendChild(t);
					formLoginConfigTag.appendChild(formLoginPageTag);
				}
				if (formErrorPage != null) {
					Element formErrorPageTag = doc.createElement("form-error-page");
					t = doc.createTextNode(formErrorPage);
					formErrorPageTag.appendChild(t);
					formLoginConfigTag.appendChild(formErrorPageTag);
				}
				loginConfigTag.appendChild(formLoginConfigTag);
			}
			webApp.appendChild(loginConfigTag);
		}
	}

	/**
	 * Format of the web.xml entry looks like this:
	 * <security-role>
	 *	 <description>
	 *	   This role includes all employees who are authorized
	 *	   to access the human resources payroll application.
	 *	 </description>
	 *	 <role-name>employee</role-name>
	 * </security-role>
	 */
	private void formatSecurityRoles(Document doc) {
		if (securityRoles==null || securityRoles.isEmpty()) return;

		Element webApp = doc.getDocumentElement();
		Enumeration names = securityRoles.keys();
		while (names.hasMoreElements()) {
			Element securityRoleTag = doc.createElement("security-role");
			String name = (String)names.nextElement();
			SecurityRole role = (SecurityRole)securityRoles.get(name);

			Text t;
			if (role.getDescription() != null) {
				Element descriptionTag = doc.createElement("description");
				t = doc.createTextNode(role.getDescription());
				descriptionTag.appendChild(t);
				securityRoleTag.appendChild(descriptionTag);
			}

			Element roleNameTag = doc.createElement("role-name");
			t = doc.createTextNode(name);
			roleNameTag.appendChild(t);
			securityRoleTag.appendChild(roleNameTag);

			webApp.appendChild(securityRoleTag);
		}
	}

	/**
	 * Format of the web.xml entry looks like this:
	 * <env-entry>
	 *	 <description>A numeric value</description>
	 *   <env-entry-name>foo</env-entry-name>
	 *	 <env-entry-value>1000000</env-entry-value>
	 *	 <env-entry-type>java.lang.Integer</env-entry-type>
	 * </env-entry>
	 */
	private void formatEnvEntries(Document doc) {
		if (envEntries==null || envEntries.isEmpty()) return;

		Element webApp = doc.getDocumentElement();
		Enumeration names = envEntries.keys();
		while (names.hasMoreElements()) {
			Element envEntryTag = doc.createElement("env-entry");
			String name = (String)names.nextElement();
			EnvEntry entry = (EnvEntry)envEntries.get(name);

			Text t;
			if (entry.getDescription() != null) {
				Element descriptionTag = doc.createElement("description");
				t = doc.createTextNode(entry.getDescription());
				descriptionTag.appendChild(t);
				envEntryTag.appendChild(descriptionTag);
			}

			Element envEntryNameTag = doc.createElement("env-entry-name");
			t = doc.createTextNode(name);
			envEntryNameTag.appendChild(t);
			envEntryTag.appendChild(envEntryNameTag);

			// env-entry-value is optional; name and type are always written.
			if (entry.getValue() != null) {
				Element envEntryValueTag = doc.createElement("env-entry-value");
				t = doc.createTextNode(entry.getValue());
				envEntryValueTag.appendChild(t);
				envEntryTag.appendChild(envEntryValueTag);
			}

			Element envEntryTypeTag = doc.createElement("env-entry-type");
			t = doc.createTextNode(entry.getType());
			envEntryTypeTag.appendChild(t);
			envEntryTag.appendChild(envEntryTypeTag);

			webApp.appendChild(envEntryTag);
		}
	}

	/**
	 * Adds an ejb-ref element for each registered EJB reference.
	 */
	 private void formatEjbRefs(Document doc) {
		if (ejbRefs==null || ejbRefs.isEmpty()) return;

		Element webApp = doc.getDocumentElement();
		Enumeration names = ejbRefs.keys();
		while (names.hasMoreElements()) {

			Element ejbRefTag = doc.createElement("ejb-ref");
			String name = (String)names.nextElement();
			EjbRef ref = (EjbRef)ejbRefs.get(name);

			Text t;
			if (ref.getDescription() != null) {
				Element descriptionTag = doc.createElement("description");
				t = doc.createTextNode(ref.getDescription());
				descriptionTag.appendChild(t);
				ejbRefTag.appendChild(descriptionTag);
			}

			Element ejbRefNameTag = doc.createElement("ejb-ref-name");
			t = doc.createTextNode(name);
			ejbRefNameTag.appendChild(t);
			ejbRefTag.appendChild(ejbRefNameTag);

			Element ejbRefTypeTag = doc.createElement("ejb-ref-type");
			t = doc.createTextNode(ref.getType());
			ejbRefTypeTag.appendChild(t);
			ejbRefTag.appendChild(ejbRefTypeTag);

			Element homeTag = doc.createElement("home");
			t = doc.createTextNode(ref.getHome());
			homeTag.appendChild(t);
			ejbRefTag.appendChild(homeTag);

			Element remoteTag = doc.createElement("remote");
			t = doc.createTextNode(ref.getRemote());
			remoteTag.appendChild(t);
			ejbRefTag.appendChild(remoteTag);

			// ejb-link and run-as are written only when set; type, home and remote are always
			// written.
			if (ref.getLink() != null) {
				Element linkTag = doc.createElement("ejb-link");
				t = doc.createTextNode(ref.getLink());
				linkTag.appendChild(t);
				ejbRefTag.appendChild(linkTag);
			}

			if (ref.getRunAs() != null) {
				Element runasTag = doc.createElement("run-as");
				t = doc.createTextNode(ref.getRunAs());
				runasTag.appendChild(t);
				ejbRefTag.appendChild(runasTag);
			}
			webApp.appendChild(ejbRefTag);
		}

	 }

	/**
	 * Write out this application's deployment descriptor, and the updated
	 * version of the WAR file that contains it.
	 *
	 * @return true if an error occurred
	 */
	public boolean WriteDD() {
		// First make sure that we have permission to write the original
		// deployment descriptor and belonging WAR file (if it exists)

		String ddPath = location+"WEB-INF"+ServletExec.FS+"web.xml";
		File xml = new File(ddPath);
		// A missing web.xml passes this check because it will be created. Only an existing file
		// that cannot be written stops the save.
		if (xml.exists() && !xml.canWrite()) {
			Object[] args = {ddPath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
			return true;
		}

		// The WAR is checked before anything is written, so a read-only WAR stops the save before
		// web.xml is touched.
		if (warLocation != null) {
			File war = new File(warLocation);
			if (war.exists() && !war.canWrite()) {
				Object[] args = {warLocation};
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
				return true;
			}
		}

		// Create an empty web-app element...
		Element webApp = parsedXmlDoc.createElement("web-app");

		// ...then replace the original document Element with the new one...
		try {
			// Replacing the root with an empty web-app drops every element read from the original
			// descriptor. From here on, the file holds only what the format methods below rebuild
			// from this object's fields. Anything kept nowhere in the fields is lost on save.
			parsedXmlDoc.replaceChild(webApp, parsedXmlDoc.getDocumentElement());
		} catch (DOMException e) {
			Object args[] = {e.toString()};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_REPLACE_CHILD_FAILED"), args));
			return true;
		}

		// ...and start adding nodes.
		// Add any properties from the instance data to the DOM...
		Document doc = parsedXmlDoc;
		// The order of these calls fixes the order of elements in the written web.xml, because
		// each method appends to the end of web-app. Reordering them changes the output layout.
		formatIcon(doc);

		formatDisplayName(doc);
		formatDescription(doc);
		formatDistributable(doc);
		formatContextParams(doc);

		formatFilters(doc);
		formatFilterMappings(doc);
		formatListeners(doc);
		formatServlets(doc);
		formatServletMappings(doc);
		formatSessionConfig(doc);
		formatMimeMappings(doc);

		formatWelcomeFileList(doc);
		formatErrorPages(doc);
		formatTagLibs(doc);

		formatResourceEnvRefs(doc);
		formatResourceRefs(doc);
		formatSecurityConstraints(doc);
		formatLoginConfig(doc);
		formatSecurityRoles(doc);
		formatEnvEntries(doc);
		formatEjbRefs(doc);

		// At this point, doc contains the modified DOM

		// Write DOM to the temporary deployment descriptor
		String tempPath = location+"WEB-INF"+ServletExec.FS+"web.na.tmp";
		File tmp = new File(tempPath);
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(tmp);
		}
		catch (IOException e) {
			ServletExec.logException(e);
			return true;
		}
		// The write check comes after the file has been opened, so at this point the side file
		// already exists.
		if (!tmp.canWrite()) {
			Object[] args = {tempPath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
			return true;
		}

		// normalize merges adjacent text nodes built up by the format methods before the tree is
		// serialized.
		webApp.normalize();
		try {
			((XmlDocument)doc).write(out);
		}
		catch (IOException e) {
			ServletExec.logException(e);
			return true;
		}
		try {
			out.close();
		}
		catch (IOException e) {
			ServletExec.logException(e);
			return true;
		}

		// Move the temporary file to be the deployment descriptor
		if (!tmp.renameTo(xml)) {
			xml.delete();
			if (!tmp.renameTo(xml)) {
				Object[] args = {ddPath};
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
				return true;
			}
		}

		// Clear XML errors vector
		xmlParsingErrors.removeAllElements();
		xmlParsingErrors.trimToSize();

		// The WAR is rebuilt only after web.xml is on disk, since writeWarFile copies the new
		// descriptor from ddPath.
		if (warLocation != null) {
			return writeWarFile(ddPath);
		}
		return false;
	}

	/**
	 * Updates the WAR file with the application's web.xml file copy. If an
	 * error occurs while updating, we print a message and return true.
	 *
	 * Careful to preserve any existing JAR MANIFEST file.
	 *
	 * @param ddPath path of the deployment descriptor to copy into the WAR
	 * @return true if an error occurred
	 */
	private boolean writeWarFile(String ddPath) {
		try {
			// Open the old WAR file and create a new one
			File oldWAR = new File(warLocation);
			File newWAR = new File(warLocation+".tmp");
			JarInputStream jarIn = new JarInputStream(new FileInputStream(oldWAR));

			// Check for existence of a manifest in the old WAR and write it out
			JarOutputStream jarOut;
			// JarInputStream reads the manifest up front and does not return it from
			// getNextJarEntry. Handing it to the JarOutputStream constructor writes it as the
			// first entry of the new WAR, so it survives the copy exactly once.
			Manifest manifest = jarIn.getManifest();
			if (manifest == null)
				jarOut = new JarOutputStream(new FileOutputStream(newWAR));
			else
				jarOut = new JarOutputStream(new FileOutputStream(newWAR), manifest);

			FileInputStream fileIn = new FileInputStream(ddPath);

			// Parse the old WAR file and copy entries to the new one
			JarEntry jarEntry;
			while((jarEntry = jarIn.getNextJarEntry()) != null) {
				// The copy runs in 4096-byte chunks, so an entry of 10000 bytes takes three
				// writes: 4096, 4096 and 1808.
				byte b[] = new byte[4096];
				int len;
				String entryName = jarEntry.getName();
				// A new ZipEntry carries only the name, so the old entry's time, size and
				// compression settings are not carried over; the output stream fills in its own.
				jarOut.putNextEntry(new ZipEntry(entryName));
				if (entryName.equalsIgnoreCase("WEB-INF/web.xml")) {
					while((len = fileIn.read(b)) != -1)
						jarOut.write(b, 0, len);
				}
				else if (!jarEntry.isDirectory()) {
					while((len = jarIn.read(b)) != -1)
						jarOut.write(b, 0, len);
				}
				jarOut.closeEntry();
			}
			fileIn.close();
			jarOut.close();
			jarIn.close();


			// The recorded war timestamp is only updated if it still
			// matches the timestamp of the old war file; otherwise the
			// war file was changed by someone else since it was recorded.

			boolean oldWarTouchedByCustomer = true;
			// -1 marks a timestamp that could not be obtained. Either value left at -1 counts as a
			// mismatch and blocks the update below.
			long recordedWarTimestamp = -1;
			long oldWarTimestamp = -1;
			Long newTimestamp = null;
			try {
				recordedWarTimestamp = getRecordedWarTimestamp();
				oldWarTimestamp = oldWAR.lastModified();
			} catch (Throwable t) {
				// Doesn't matter, the old war timestamp is -1!
			}
			// The stored timestamp is advanced only when it equals the old WAR's modification
			// time. If it differs, the WAR was changed after it was recorded, and the recorded
			// value is left unchanged.
			if (recordedWarTimestamp == -1 || oldWarTimestamp == -1 || recordedWarTimestamp != oldWarTimestamp) {
				// Changed elsewhere, leave the recorded timestamp alone
				oldWarTouchedByCustomer = true;
			} else {
				// The recorded timestamp is current, let us update it.
				oldWarTouchedByCustomer = false;
			}

			// Replace old WAR with new one
			oldWAR.delete();
			newWAR.renameTo(oldWAR);

			// Record the timestamp of the new war file
			newWAR = new File(warLocation);
			if (!oldWarTouchedByCustomer) {
				try {
					newTimestamp = new Long(newWAR.lastModified());
				} catch (Throwable t) {
					// ignore
				}
				// The preferences are rewritten only when a new timestamp was actually read, so a
				// failed read leaves the saved preferences unchanged.
				if (newTimestamp != null) {
					setTimestamp(newTimestamp);
					getServerHostInfo().WriteApplicationPrefs();
				}
			}
			return false;

		} catch (IOException e) {
			Object[] args = {ddPath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITE_WAR_FAILED"), args));
			e.printStackTrace();
			return true;
		}

	}

	/**
	 * Return true if the node passed in is a text node with a non-blank
	 * value. Otherwise log an error and return false.
	 *
	 * @param n the node to check
	 * @return boolean
	 */
    private boolean containsOnlyPCData(Node n) {
		if(n==null)
			return false;
		String name = n.getNodeName();
		// The parent is looked up before the type check, so the node must be attached to a parent.
		// A null n is handled above, but a detached node is not.
		String nameOfParent = n.getParentNode().getNodeName();
		switch (n.getNodeType()) {
		case Node.TEXT_NODE:
			// Text that is only whitespace counts as empty and is rejected, in the same way as a
			// null value.
			if(n.getNodeValue()==null || n.getNodeValue().trim().equals("")) {
				Object[] args = {name, nameOfParent};
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
				addToXmlParseLog(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
				return false;
			}
			return true;

		// Any node other than text, including elements, comments and CDATA sections, is reported
		// as an invalid child. The message receives the parent name twice, once for each
		// placeholder that uses it.
		case Node.ELEMENT_NODE: default:
			Object[] args = {name, n.getNodeValue(), nameOfParent, nameOfParent};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));
			addToXmlParseLog(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));
			return false;
		}
	}

}  // End class ApplicationInfo
