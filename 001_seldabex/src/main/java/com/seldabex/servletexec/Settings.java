/*
 * Provides static helpers for reading and writing XML and properties configuration files.
 * getRootElement parses a file into its normalised root element, and writeXmlFile serialises a DOM
 * fragment through a temporary file. Both switch the thread's context class loader to
 * ServletExec.sysClassLoader and restore it afterwards. The read helpers turn a text node into a
 * trimmed string, int or boolean, and the createElement and append helpers build indented DOM
 * content for writing. Errors are printed as localised messages and logged, with null or a failure
 * flag returned instead; the read helpers are the exception and throw IllegalArgumentException.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Settings
{
	protected static Element getRootElement( String filepath )
	{
	  ClassLoader prevcl = null;
		boolean gotPrevcl = false;
	  try {
			File f = new File(filepath);
			// A missing file returns null without any message, while an unreadable one prints
			// ERR_UNABLE_TO_READ_FILE. Callers cannot tell either case apart from a parse failure,
			// which also yields null.
			if(!f.exists()) {
				return null;
			}
			if( !f.canRead() ) {
				Object[] args = new Object[] {filepath};
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_UNABLE_TO_READ_FILE"), args));
				return null;
			}
			// save existing context classloader
			prevcl = Thread.currentThread().getContextClassLoader();
			// Set right after saving, so the finally block restores the loader only once it has
			// been saved, and not on the early returns above.
			gotPrevcl = true;
			// set the context classloader to servletexec's
			Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

			// create a Document reference, using the DocumentBuilder
			DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();

			Document doc = docBuilder.parse( f );
			Element docElement = doc.getDocumentElement();
			// normalize merges adjacent text nodes, so a value split across several text nodes
			// reaches readString as a single node.
			docElement.normalize();

      return docElement;
    }
		catch( SAXParseException err ) {
			// Reports the line number and system id of the parse error with the ERR_PARSING_TLD
			// message, then logs it. As with the other failures, the method then falls through to
			// return null.
			Object[] args = new Object[] {new Integer(err.getLineNumber()), err.getSystemId()};
			System.out.println (MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_TLD"), args) );
			ServletExec.logException( err );
		}
    catch(SAXException e) {
			// Logs the wrapped exception when the SAXException carries one, and otherwise the
			// SAXException itself.
			Exception cause = e.getException();
       if(cause != null) {
					ServletExec.logException( cause );
       }
			 else {
					ServletExec.logException( e );
       }
    }
    catch(Exception exc) {
			ServletExec.logException( exc );
		}
		finally {
			if(gotPrevcl) {
				// restore ClassLoader
				Thread.currentThread().setContextClassLoader(prevcl);
			}
		}
		return null;
	}


	/**
	 * Returns false on success and true on any failure, the reverse of ReadProperties. Example:
	 * for "conf/x.xml" the fragment is written to "conf/x.xml.tmp", the original is deleted, and
	 * the temporary file is renamed over it.
	 */
	protected static boolean writeXmlFile( String filepath, DocumentFragment doc )
	{
	  ClassLoader prevcl = null;
		boolean gotPrevcl = false;

	  try {
		// save existing context classloader
		prevcl = Thread.currentThread().getContextClassLoader();
		gotPrevcl = true;
		// set the context classloader to servletexec's
		Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

		TransformerFactory tFactory = TransformerFactory.newInstance();

		Transformer transformer;
		try {
			// A Transformer with no stylesheet copies the source tree unchanged, so the layout of
			// the output comes from the text nodes added by appendSubElement and appendComment.
			transformer = tFactory.newTransformer();
		}
		catch( TransformerConfigurationException e ) {
			ServletExec.logException( e );
			if( e.getException() != null ) {
				ServletExec.logException( e.getException() );
			}
			return true;
		}

		DOMSource source = new DOMSource(doc);

		String tempPath = filepath + ".tmp" ;

		File tmp = new File(tempPath);
		
		FileOutputStream out;
		try {
			out = new FileOutputStream(tmp);
		}
		catch( IOException e )
		{
			ServletExec.logException( e );
			return true;
		}
		
		if( !tmp.canWrite() ) {
			Object[] args = new Object[] {tempPath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_UNABLE_TO_WRITE_FILE"), args));
			return true;
		}
		
		try {
			StreamResult result = new StreamResult(out);

			transformer.transform(source, result);
		}
		catch(TransformerException e) {
			ServletExec.logException( e );
			if( e.getException() != null ) {
				ServletExec.logException( e.getException() );
			}
			return true;
		}
		catch( Exception e ) {
			ServletExec.logException( e );
			return true;
		}

		finally {
			// A close failure also reports failure, even after a successful transform.
			try {
				if(out != null)
					out.close();
			}
			catch( IOException e ) {
				ServletExec.logException( e );
				return true;
			}
		}

		// the xml has now been written to a temp file
		File f = new File( filepath );
		// The target is deleted before the rename because renameTo may fail when the destination
		// exists. A failed rename is reported as a failure.
		f.delete();
		// If the rename fails after the delete, the new content remains only in the .tmp file.
		if( !tmp.renameTo(f) ) {
			Object[] args = new Object[] {filepath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_UNABLE_TO_WRITE_FILE"), args));
			return true;
		}
		return false;


	}
	finally {
		// Runs on every exit, including the early failure returns, so the caller's context class
		// loader is put back whenever it was saved.
		if(gotPrevcl) {
			// restore ClassLoader
			Thread.currentThread().setContextClassLoader(prevcl);
		}
	}
}

	 /**
		* Loads the properties
		* of a file into a Properties object.
		*
		* @param	filename	The name of the file
		*/
	 public static boolean ReadProperties( Properties prop, String filename )
	 {
		File f = new File(filename);
		FileInputStream fis = null;
		try {
			// A missing file returns false without any message; only an existing but unreadable
			// file prints one.
			if (f.exists()) {
				if (f.canRead()) {
					fis = new FileInputStream(f);
					prop.load(fis);
					return true;
				}
				else {
					Object[] args = new Object[] {filename};
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_UNABLE_TO_READ_FILE"), args));
				}
			}
		}
		catch (FileNotFoundException e) {
			ServletExec.logException( e );
		}
		catch (IOException e) {
			ServletExec.logException( e );
		}
		finally {
			if (fis != null) {
				// Errors on close are ignored, so they cannot turn a successful load into a false
				// result.
				try { fis.close(); }
				catch (Throwable t) {}
			}
		}

		return false;
	 }

	 protected static String readString(Node n)
	 {
		 // Requires n to be a non-blank text node. The value is trimmed, so "  abc " gives "abc".
		 if ( !containsOnlyPCData(n ) || n.getNodeValue()==null) throw new IllegalArgumentException("failed to parse String value");
		 else return n.getNodeValue().trim();
	 }
	 protected static int readInteger(Node n)
	 {
		 // " 42 " gives 42, while "4x" passes the text check and then fails in Integer.parseInt
		 // with NumberFormatException, a subclass of IllegalArgumentException.
		 if ( !containsOnlyPCData(n ) || n.getNodeValue()==null) throw new IllegalArgumentException("failed to parse integer value");
		 else return Integer.parseInt(n.getNodeValue().trim());
	 }
	 protected static boolean readBoolean(Node n)
	{
		if ( !containsOnlyPCData(n ) || n.getNodeValue()==null ) throw new IllegalArgumentException("failed to parse boolean value");
		else {
			String boolStr = n.getNodeValue().trim();
			// Only true or false in any letter case are accepted, so "TRUE" gives true and "yes"
			// throws.
			if ( boolStr.equalsIgnoreCase("true") ) return true;
			else if ( boolStr.equalsIgnoreCase("false") ) return false;
			throw new IllegalArgumentException("failed to parse boolean value");
		}
	}

	 /**
	  * Prints ERR_INVALID_VALUE for a blank text node and ERR_INVALID_CHILD for any other node
	  * type, then returns false. A null node returns false with no message. A non-null node must
	  * have a parent, because its parent's name is read before any check.
	  */
	 private static boolean containsOnlyPCData( Node n )
	{
		if (n==null) return false;
		String name = n.getNodeName();
		String nameOfParent = n.getParentNode().getNodeName();
		if ( n.getNodeType()==Node.TEXT_NODE ){
			if (n.getNodeValue()==null || n.getNodeValue().trim().equals("")){
				Object[] args = new Object[] {name, nameOfParent };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
				return false ;
			} else return true;
		} else {
			Object[] args = new Object[] {name, n.getNodeValue(), nameOfParent, nameOfParent };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));

			return false;
		}
	}


	// ---------------------------------------------------- convenience methods

	protected static org.w3c.dom.Element createElement( org.w3c.dom.Document doc, String name, String s )
	{
		org.w3c.dom.Element e = doc.createElement( name );
		// A null value becomes an empty text node, so the element always has exactly one text
		// child.
		if( s != null ) {
			e.appendChild( doc.createTextNode( s ) );
		}
		else {
			e.appendChild( doc.createTextNode( "" ) );
		}
		return e;
	}

	protected static org.w3c.dom.Element createElement( org.w3c.dom.Document doc, String name, int i )
	{
		org.w3c.dom.Element e = doc.createElement( name );
		e.appendChild( doc.createTextNode( Integer.toString(i) ) );
		return e;
	}

	protected static org.w3c.dom.Element createElement( org.w3c.dom.Document doc, String name, boolean b )
	{
		org.w3c.dom.Element e = doc.createElement( name );
		// The text is "true" or "false", the forms that readBoolean accepts.
		e.appendChild( doc.createTextNode( new Boolean(b).toString() ) );
		return e;
	}

	protected static void appendSubElement( String indent, org.w3c.dom.Document doc, org.w3c.dom.Element parent, org.w3c.dom.Element child )
	{
		// The indent before and the newline after the child put one element per line in the
		// written file. For example, indent "\t" yields a tab, then the element, then a line
		// break.
		parent.appendChild( doc.createTextNode( indent ) );
		parent.appendChild( child );
		parent.appendChild( doc.createTextNode( "\n" ) );
	}

	protected static void appendComment( org.w3c.dom.Document doc, org.w3c.dom.DocumentFragment parent, Comment child )
	{
		// Unlike the Element variant, adds no indent, only a trailing newline after the comment.
		parent.appendChild( child );
		parent.appendChild( doc.createTextNode( "\n" ) );
	}

	protected static void appendComment( String indent, org.w3c.dom.Document doc, org.w3c.dom.Element parent, Comment child )
	{
		parent.appendChild( doc.createTextNode( indent ) );
		parent.appendChild( child );
		parent.appendChild( doc.createTextNode( "\n" ) );
	}
}
