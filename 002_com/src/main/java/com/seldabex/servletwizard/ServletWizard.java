/*
 * Builds the two source files for a new Java project from what the user entered in a wizard panel.
 * The panel collects a servlet name, package and description, and a set of method checkboxes. The
 * host reads the panel's size, shows it, calls execute, then asks for the project type and the
 * files. getProjectFiles and getProjectType read the panel's fields and its userCancelled flag, so
 * they only give meaningful results after the user has finished with the panel. Each file is
 * assembled as one string in a StringBuffer and handed back as a TemplateFile.
 */
package com.seldabex.servletwizard;

import java.awt.Component;
import java.awt.Dimension;

import symantec.itools.projecttemplates.ProjectTemplateInterface;
import symantec.itools.projecttemplates.TemplateFile;

public class ServletWizard implements ProjectTemplateInterface
{
	/**
	 * One panel instance is created with the wizard and shared by every method; the size, project
	 * type and generated source all come from its state.
	 */
	private ServletWizardPanel wizardPanel = new ServletWizardPanel();
	
	public ServletWizard()
	{
	}
	
	public String getTitle()
	{
		return "ServletExec Project Wizard";		
	}
	
	/**
	 * The result is 505 by 335 plus the panel's insets on each side; with insets of 4 all round
	 * this gives 513 by 343. insets() is the older AWT name for getInsets().
	 */
	public Dimension getPreferredSize()
	{
		// Make sure this is the correct size of the  WizardPanel (+ insets).
		
		int width  = wizardPanel.insets().left + wizardPanel.insets().right  + 505;
		int height = wizardPanel.insets().top  + wizardPanel.insets().bottom + 335;

		return new Dimension(width, height);
	}
	
	public Component getCustomizerPanel()
	{
		// Display the customizing panel
		
		return wizardPanel;
	}	
	
	/**
	 * Delegates to the panel and always returns 1, whatever the user chose; a cancel shows up only
	 * later through userCancelled in getProjectType.
	 */
	public int execute()
	{
		wizardPanel.execute();
		return 1;
	}
	
	public void handlesOwnOkay()
	{
		// Nothing to do
	}

	public boolean canClose()
	{
		return true;
	}
	
	/**
	 * Returns -1 when the panel's userCancelled flag is set and 3 otherwise.
	 */
	public int getProjectType()
	{
		// Create this as a Java Project
		
		return wizardPanel.userCancelled ?
			-1 : // User cancelled the wizard panel, no project
			3;   // Java project
	}
	
	public TemplateFile[] getProjectFiles()
	{
		// The array order is fixed: slot 0 holds the debugger entry class and slot 1 holds the
		// servlet.
		TemplateFile tf[] = new TemplateFile[2];

		String fileName = "ServletExecDebuggerMain.java";
		String fileContents = getMainFileContents();
		tf[0] = new TemplateFile(fileName, fileContents);

		// The same cleaned name is used for the file name and the class name, so the public class
		// always matches its file; an empty name stays empty and yields a file named just .java.
		String servletName = cleanJavaIdentifier(wizardPanel.servletNameTextField.getText());
		fileName = servletName + ".java";
		fileContents = getServletFileContents(servletName);
		tf[1] = new TemplateFile(fileName, fileContents);
		return tf;
	}

	/**
	 * Keeps the length and replaces each illegal character with an underscore; for example "2
	 * my-servlet" becomes "__my_servlet", because '2' cannot start an identifier and the space and
	 * hyphen cannot appear in one.
	 */
	private String cleanJavaIdentifier(String identifier)
	{
		if (identifier.length() == 0)
			return identifier;
		StringBuffer sb = new StringBuffer(identifier);
		if (!Character.isJavaIdentifierStart(sb.charAt(0)))
			sb.setCharAt(0, '_');
		for (int i = 1; i < sb.length(); i++)
			if (!Character.isJavaIdentifierPart(sb.charAt(i)))
				sb.setCharAt(i, '_');
		return sb.toString();
	}

	/**
	 * Emits a header comment, an optional package line, fixed imports and an HttpServlet subclass.
	 * Then, each only if selected, it adds getServletInfo, init, destroy, service, doGet and
	 * doPost, always in that order.
	 */
	private String getServletFileContents(String servletName)
	{
		String servletPackage = wizardPanel.servletPackageTextField.getText();
		String servletDesc = wizardPanel.servletDescTextField.getText();
		StringBuffer s = new StringBuffer();
		
		s.append("/*\n\t" + servletName + ".java\n*/\n");
			
		// A semicolon is added only when missing, so both "a.b" and "a.b;" produce "package a.b;".
		if (servletPackage != null && servletPackage.length() > 0)
		{
			s.append("\npackage ");
			s.append(servletPackage);
			if (!servletPackage.endsWith(";"))
				s.append(";");
			s.append("\n");
		}

		s.append("\nimport java.io.*;\n\n");
		s.append("import javax.servlet.*;\n");
		s.append("import javax.servlet.http.*;\n");
		
		s.append("\npublic class " + servletName + " extends HttpServlet\n");
		s.append("{\n");			

		// getServletInfo is generated only for a non-empty description, and the text is placed
		// inside the string literal exactly as typed.
		if (servletDesc != null && servletDesc.length() > 0)
		{
			s.append("\t/**\n");
			s.append("\t * Returns a string that contains information about the servlet,\n");
			s.append("\t * such as its author, version, and copyright.\n");
			s.append("\t */\n");
			s.append("\tpublic String getServletInfo()\n");
			s.append("\t{\n");
			s.append("\t\treturn \"" + servletDesc + "\";\n");
			s.append("\t}\n\n");
		}

		if (wizardPanel.initCheckbox.getState())
		{
			s.append("\t/**\n");
			s.append("\t * Initializes the servlet. The init method is invoked once, automatically, each time\n");
			s.append("\t * the servlet is loaded. It is guaranteed to finish before any service requests are\n");
			s.append("\t * accepted.\n");
			s.append("\t */\n");
			s.append("\tpublic void init() throws ServletException\n");
			s.append("\t{\n");
			s.append("\t\t// TO DO: your initialization code goes here\n");
			s.append("\t}\n\n");
		}

		if (wizardPanel.destroyCheckbox.getState())
		{
			s.append("\t/**\n");
			s.append("\t * Destroys the servlet, cleaning up whatever resources are being held. This\n");
			s.append("\t * method is invoked, once, automatically, each time the servlet is unloaded.\n");
			s.append("\t */\n");
			s.append("\tpublic void destroy()\n");
			s.append("\t{\n");
			s.append("\t\t// TO DO: your cleanup code goes here\n");
			s.append("\t}\n\n");
		}

		// The service, doGet and doPost bodies use the same skeleton. Each sets the content type
		// before getWriter, writes an HTML shell titled with the servlet name, and closes the
		// writer.
		if (wizardPanel.serviceCheckbox.getState())
		{
			s.append("\t/**\n");
			s.append("\t * Handles all HTTP requests.\n");
			s.append("\t */\n");
			s.append("\tpublic void service( HttpServletRequest req, HttpServletResponse res )\n");
			s.append("\t\tthrows ServletException, IOException\n");
			s.append("\t{\n");
			s.append("\t\tres.setContentType( \"text/html\" );\t// set the response type before sending data\n");
			s.append("\t\tPrintWriter out = res.getWriter();\t// for outputting text\n\n");

			s.append("\t\t// TO DO: your request processing code goes here\n\n");

			s.append("\t\tout.print( \"<HTML>\" );\n");
			s.append("\t\tout.print( \"<HEAD><TITLE>" + servletName + " Output</TITLE></HEAD>\" );\n");
			s.append("\t\tout.print( \"<BODY>\" );\n\n");

			s.append("\t\t// TO DO: your HTML generation code goes here\n\n");

			s.append("\t\tout.print( \"</BODY>\" );\n");
			s.append("\t\tout.print( \"</HTML>\" );\n");
			s.append("\t\tout.close();\n");
			s.append("\t}\n");
		}

		if (wizardPanel.doGetCheckbox.getState())
		{
			s.append("\t/**\n");
			s.append("\t * Handles HTTP GET requests.\n");
			s.append("\t */\n");
			s.append("\tpublic void doGet( HttpServletRequest req, HttpServletResponse res )\n");
			s.append("\t\tthrows ServletException, IOException\n");
			s.append("\t{\n");
			s.append("\t\tres.setContentType( \"text/html\" );\t// set the response type before sending data\n");
			s.append("\t\tPrintWriter out = res.getWriter();\t// for outputting text\n\n");

			s.append("\t\t// TO DO: your request processing code goes here\n\n");

			s.append("\t\tout.print( \"<HTML>\" );\n");
			s.append("\t\tout.print( \"<HEAD><TITLE>" + servletName + " Output</TITLE></HEAD>\" );\n");
			s.append("\t\tout.print( \"<BODY>\" );\n\n");

			s.append("\t\t// TO DO: your HTML generation code goes here\n\n");

			s.append("\t\tout.print( \"</BODY>\" );\n");
			s.append("\t\tout.print( \"</HTML>\" );\n");
			s.append("\t\tout.close();\n");
			s.append("\t}\n");

			// A blank separator line goes between doGet and doPost only when both are generated,
			// so doPost, or doGet alone, ends directly before the closing brace.
			if (wizardPanel.doPostCheckbox.getState())
				s.append("\n");
		}

		if (wizardPanel.doPostCheckbox.getState())
		{
			s.append("\t/**\n");
			s.append("\t * Handles HTTP POST requests.\n");
			s.append("\t */\n");
			s.append("\tpublic void doPost( HttpServletRequest req, HttpServletResponse res )\n");
			s.append("\t\tthrows ServletException, IOException\n");
			s.append("\t{\n");
			s.append("\t\tres.setContentType( \"text/html\" );\t// set the response type before sending data\n");
			s.append("\t\tPrintWriter out = res.getWriter();\t// for outputting text\n\n");

			s.append("\t\t// TO DO: your request processing code goes here\n\n");

			s.append("\t\tout.print( \"<HTML>\" );\n");
			s.append("\t\tout.print( \"<HEAD><TITLE>" + servletName + " Output</TITLE></HEAD>\" );\n");
			s.append("\t\tout.print( \"<BODY>\" );\n\n");

			s.append("\t\t// TO DO: your HTML generation code goes here\n\n");

			s.append("\t\tout.print( \"</BODY>\" );\n");
			s.append("\t\tout.print( \"</HTML>\" );\n");
			s.append("\t\tout.close();\n");
			s.append("\t}\n");
		}

		// The class's closing brace gets no trailing newline, unlike the entry class, which ends
		// with one.
		s.append("}");
		    
		return s.toString();
	}
	


	/**
	 * Produces a fixed entry class that takes no input from the panel. Its main method only
	 * constructs the debugger object, passing along the command-line arguments.
	 */
	private String getMainFileContents()
	{
		StringBuffer s = new StringBuffer();
		
		s.append("/*\n");
		s.append("\tServletExecDebuggerMain.java\n\n");

		s.append("\tImplements the main entry point for the integrated ServletExec Debugger.\n\n");
		
		// The generated header tells the user to set this class as the project's main class,
		// because execution and debugging start from its main method.
		s.append("\tServletExecDebuggerMain must be set as the Main Class within the Project Options\n"); 
		s.append("\tdialog, Project tab.  When you select Execute or \"Run in Debugger\" from the\n"); 
		s.append("\tProject menu, execution starts in the main() method of this class.\n\n"); 

		s.append("\tThis class is for debugging only. DO NOT include ServletExecDebuggerMain with\n");
		s.append("\tyour final servlet classes when you're ready for deployment.\n\n"); 

		s.append("\tVisit our web site to learn more about using ServletExec for deploying your\n");
		s.append("\tservlets on Microsoft IIS, Netscape FastTrack & Enterprise and the Apache web\n");
		s.append("\tserver:\n\n");

		s.append("\t\thttp://www.vendor.example/\n\n");

		s.append("\tIf you have questions about using the ServletExec Debugger send us email to:\n\n");

		s.append("\t\tsupport@vendor.example\n\n");

		s.append("\tPlease include a complete description of your problem. We'll respond to your\n");
		s.append("\tquestions as quickly as we can.\n\n");

		s.append("\tCopyright (c) 1997-2000 Sample Vendor Inc.  All rights reserved.\n");
		s.append("*/\n\n");

		// The generated class imports the debugger from com.seldabex.sedebugger, so that class
		// must be on the project's class path for the file to compile.
		s.append("import com.seldabex.sedebugger.ServletExecDebugger;\n\n");
		
		s.append("public final class ServletExecDebuggerMain\n");
		s.append("{\n");
			
		s.append("\tpublic static void main( String args[] )\n");
		s.append("\t{\n");			
		s.append("\t\tServletExecDebugger seDebug = new ServletExecDebugger( args );\n");
		s.append("\t}\n");
		
		s.append("}\n");
		    
		return s.toString();
	}
}
