package com.seldabex.servletexec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ApplicationInfo
{
	private String name;
	private String location;
	private String warLocation = null;
	private String ddPath = null;
	private Document parsedXmlDoc;
	private Hashtable envEntries = new Hashtable();
	private Hashtable ejbRefs = new Hashtable();
	private Hashtable ejbLocalRefs = new Hashtable();
	public Vector xmlParsingErrors = new Vector(0, 1);
	private boolean naExtensionsEnabled = false;

	private void formatEnvEntries(Document doc)
	{
		if ((envEntries != null) && (!envEntries.isEmpty()))
		{
			Element webApp = doc.getDocumentElement();
			Enumeration eNum = envEntries.keys();
			while (eNum.hasMoreElements())
			{
				Element envEntry = doc.createElement("env-entry");
				String name = (String) eNum.nextElement();
				EnvEntry entry = (EnvEntry) envEntries.get(name);
				Text t = doc.createTextNode("\n");
				envEntry.appendChild(t);
				if (entry.getDescription() != null)
				{
					t = doc.createTextNode("        ");
					envEntry.appendChild(t);
					Element description = doc.createElement(
					  "description");
					t = doc.createTextNode(entry.getDescription());
					description.appendChild(t);
					envEntry.appendChild(description);
					t = doc.createTextNode("\n");
					envEntry.appendChild(t);
				}
				t = doc.createTextNode("        ");
				envEntry.appendChild(t);
				Element envEntryName = doc.createElement("env-entry-name");
				t = doc.createTextNode(name);
				envEntryName.appendChild(t);
				envEntry.appendChild(envEntryName);
				t = doc.createTextNode("\n");
				envEntry.appendChild(t);
				if (entry.getValue() != null)
				{
					t = doc.createTextNode("        ");
					envEntry.appendChild(t);
					Element envEntryValue = doc.createElement(
					  "env-entry-value");
					t = doc.createTextNode(entry.getValue());
					envEntryValue.appendChild(t);
					envEntry.appendChild(envEntryValue);
					t = doc.createTextNode("\n");
					envEntry.appendChild(t);
				}
				t = doc.createTextNode("        ");
				envEntry.appendChild(t);
				Element envEntryType = doc.createElement("env-entry-type");
				t = doc.createTextNode(entry.getType());
				envEntryType.appendChild(t);
				envEntry.appendChild(envEntryType);
				t = doc.createTextNode("\n");
				envEntry.appendChild(t);
				t = doc.createTextNode("    ");
				envEntry.appendChild(t);
				t = doc.createTextNode("    ");
				webApp.appendChild(t);
				webApp.appendChild(envEntry);
				t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
		}
	}

	private void formatEjbRefs(Document doc)
	{
		if ((ejbRefs != null) && (!ejbRefs.isEmpty()))
		{
			Element webApp = doc.getDocumentElement();
			Enumeration eNum = ejbRefs.keys();
			while (eNum.hasMoreElements())
			{
				Element ejbRef = doc.createElement("ejb-ref");
				String name = (String) eNum.nextElement();
				EjbRef ref = (EjbRef) ejbRefs.get(name);
				Text t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				if (ref.getDescription() != null)
				{
					t = doc.createTextNode("        ");
					ejbRef.appendChild(t);
					Element description = doc.createElement("description");
					t = doc.createTextNode(ref.getDescription());
					description.appendChild(t);
					ejbRef.appendChild(description);
					t = doc.createTextNode("\n");
					ejbRef.appendChild(t);
				}
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element ejbRefName = doc.createElement("ejb-ref-name");
				t = doc.createTextNode(name);
				ejbRefName.appendChild(t);
				ejbRef.appendChild(ejbRefName);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element ejbRefType = doc.createElement("ejb-ref-type");
				t = doc.createTextNode(ref.getType());
				ejbRefType.appendChild(t);
				ejbRef.appendChild(ejbRefType);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element home = doc.createElement("home");
				t = doc.createTextNode(ref.getHome());
				home.appendChild(t);
				ejbRef.appendChild(home);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element remote = doc.createElement("remote");
				t = doc.createTextNode(ref.getRemote());
				remote.appendChild(t);
				ejbRef.appendChild(remote);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				if (ref.getLink()!= null)
				{
					t = doc.createTextNode("        ");
					ejbRef.appendChild(t);
					Element ejbLink = doc.createElement("ejb-link");
					t = doc.createTextNode(ref.getLink());
					ejbLink.appendChild(t);
					ejbRef.appendChild(ejbLink);
					t = doc.createTextNode("\n");
					ejbRef.appendChild(t);
				}
				t = doc.createTextNode("    ");
				ejbRef.appendChild(t);
				t = doc.createTextNode("    ");
				webApp.appendChild(t);
				webApp.appendChild(ejbRef);
				t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
		}
	}

	private void formatEjbLocalRefs(Document doc)
	{
		if ((ejbLocalRefs != null) && (!ejbLocalRefs.isEmpty()))
		{
			Element webApp = doc.getDocumentElement();
			Enumeration eNum = ejbLocalRefs.keys();
			while (eNum.hasMoreElements())
			{
				Element ejbLocalRef = doc.createElement("ejb-local-ref");
				String name = (String) eNum.nextElement();
				EjbLocalRef ref = (EjbLocalRef) ejbLocalRefs.get(name);
				Text t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				if (ref.getDescription() != null)
				{
					t = doc.createTextNode("        ");
					ejbLocalRef.appendChild(t);
					Element description = doc.createElement("description");
					t = doc.createTextNode(ref.getDescription());
					description.appendChild(t);
					ejbLocalRef.appendChild(description);
					t = doc.createTextNode("\n");
					ejbLocalRef.appendChild(t);
				}
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element ejbRefName = doc.createElement("ejb-ref-name");
				t = doc.createTextNode(name);
				ejbRefName.appendChild(t);
				ejbLocalRef.appendChild(ejbRefName);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element ejbRefType = doc.createElement("ejb-ref-type");
				t = doc.createTextNode(ref.getType());
				ejbRefType.appendChild(t);
				ejbLocalRef.appendChild(ejbRefType);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element home = doc.createElement("local-home");
				t = doc.createTextNode(ref.getHome());
				home.appendChild(t);
				ejbLocalRef.appendChild(home);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element local = doc.createElement("local");
				t = doc.createTextNode(ref.getLocal());
				local.appendChild(t);
				ejbLocalRef.appendChild(local);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				if (ref.getLink()!= null)
				{
					t = doc.createTextNode("        ");
					ejbLocalRef.appendChild(t);
					Element ejbLink = doc.createElement("ejb-link");
					t = doc.createTextNode(ref.getLink());
					ejbLink.appendChild(t);
					ejbLocalRef.appendChild(ejbLink);
					t = doc.createTextNode("\n");
					ejbLocalRef.appendChild(t);
				}
				t = doc.createTextNode("    ");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("    ");
				webApp.appendChild(t);
				webApp.appendChild(ejbLocalRef);
				t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
		}
	}

	public boolean WriteDD()
	{
		String webXmlName="web.xml";
		String ddPath = 
		  location + 
		  "WEB-INF" +
		  ServletExec.FS +
		  webXmlName;
		File xml = new File(ddPath);
		if ((xml.exists()) && (!xml.canWrite()))
		{
			Object[] args = { ddPath };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage(
				"ERR_NEED_WRITE_ACCESS"),
				args));
			return true;
		}
		if (warLocation != null)
		{
			File war = new File(warLocation);
			if ((war.exists()) && (!war.canWrite()))
			{
				Object[] args = { warLocation };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_NEED_WRITE_ACCESS"),
					args));
				return true;
			}
		}

		ClassLoader prevcl = null;
		boolean gotPrevcl = false;
		try
		{
			prevcl = Thread.currentThread().getContextClassLoader();
			gotPrevcl = true;
			Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

			Document doc = parsedXmlDoc;
			Element webApp = parsedXmlDoc.createElement("web-app");
			webApp.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
			webApp.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			webApp.setAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
			webApp.setAttribute("version", "2.4");
			try
			{
				parsedXmlDoc.replaceChild(
				  webApp, 
				  parsedXmlDoc.getDocumentElement());
				Text t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
			catch (DOMException e)
			{
				Object[] args = { e.toString() };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_REPLACE_CHILD_FAILED"),
					args));
				return true;
			}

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
			formatJspConfig(doc);
			if (naExtensionsEnabled)
			{
				formatExternalLibs(doc);
			}
			formatResourceEnvRefs(doc);
			formatResourceRefs(doc);
			formatSecurityConstraints(doc);
			formatLoginConfig(doc);
			formatSecurityRoles(doc);
			formatEnvEntries(doc);
			formatEjbRefs(doc);
			formatEjbLocalRefs(doc);
			formatLocaleEncoding(doc);
				
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try
			{
				transformer = tFactory.newTransformer();
			}
			catch (TransformerConfigurationException e)
			{
				ServletExec.logException(e);
				if (e.getException() != null)
				{
					ServletExec.logException(e.getException());
				}
				return true;
			}
			DOMSource source = new DOMSource(doc);
			String tempPath = 
			  location +
			  "WEB-INF" +
			  ServletExec.FS +
			  "web.na.tmp";
			File tmp = new File(tempPath);
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(tmp);
			}
			catch (IOException e)
			{
				ServletExec.logException(e);
				return true;
			}
			if (!tmp.canWrite())
			{
				Object[] args = { tempPath };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_NEED_WRITE_ACCESS"),
					args));
				return true;
			}
			webApp.normalize();
			try
			{
				StreamResult result = new StreamResult(out);
				transformer.transform(source, result);
			}
			catch (TransformerException e)
			{
				ServletExec.logException(e);
				if (e.getException() != null)
				{
					ServletExec.logException(e.getException());
				}
				return true;
			}
			catch (Exception e)
			{
				ServletExec.logException(e);
				return true;
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
				}
				catch (IOException e)
				{
					ServletExec.logException(e);
					return true;
				}
			}
			boolean deleteSuccess = xml.delete();
			if (!deleteSuccess)
			{
				Object[] args = { xml.getPath() };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_UNABLE_TO_DELETE_ORIG_XML"),
					args));
				return true;
			}
			boolean renameSuccess = tmp.renameTo(xml);
			if (!renameSuccess)
			{
				Object[] args = { tmp.getPath(), xml.getPath() };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_UNABLE_TO_REPLACE_ORIG_XML"),
					args));
				return true;
			}

			xmlParsingErrors.removeAllElements();
			xmlParsingErrors.trimToSize();

			if (warLocation != null)
			{
				return writeWarFile(ddPath);
			}
			return false;
		}
		finally
		{
			if (gotPrevcl)
			{
				Thread.currentThread().setContextClassLoader(prevcl);
			}
		}
	}

}
