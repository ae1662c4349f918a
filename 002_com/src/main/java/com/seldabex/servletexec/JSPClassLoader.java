package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 *  The <code>JSPClassLoader</code> class, through its <code>loadClass</code> 
 *  method, is responsible for loading and registering JSP classes in the 
 *  virtual machine.
 */
public final class JSPClassLoader extends SEClassLoader
{
   /**
    * The base path for loading JSP classes from.
    */
   private String jspFolder;
   
  /**
   * Constructor to create the JSPClassLoader object.
   *
   * @param infoIntf  information interface to ServletExec
   */
  public JSPClassLoader( InfoIntf infoIntf )
  {       
  	super( infoIntf );
  }

  /**
  * Reload the class file from disk.
  *
  * @param jspClassFn  fully qualified path name to class file
  * @param f  class file
  *
  * @return byte array containing java class data
  */
  private byte[] reloadClassFile( String jspClassFn, File f )
  {
    byte[] data = null;
    
    // Returns null if the file is unreadable, empty or fails to read; the first two cases print a
    // message instead of throwing.
    if ( f.canRead() )
    {
      if ( f.length() > 0 )
      {
        try
        {
          // Files over Integer.MAX_VALUE bytes would overflow this cast.
          int size = (int)f.length();
          InputStream is = new FileInputStream( f );
          data = new byte[size];
          int readCount = 0, bytesLeft = size;
          // read may return fewer bytes than asked, so it loops until the buffer is full or end of
          // stream is reached.
          while ( bytesLeft > 0 && (readCount = is.read( data, size - bytesLeft,
                  bytesLeft )) != -1 )
            bytesLeft -= readCount;
          is.close();
        } 
        catch (IOException ioe)
        {
          ServletExec.logException( ioe );
          data = null;
        }
      }
      else
      {
        Object[] args = { "JSPClassLoader", jspClassFn + ".class" };
        System.out.println( MessageFormat.format( ErrorMsg.getMessage(
                            "ERR_EMPTY_FILE" ), args ) );
      }
    }
    else
    {
      Object[] args = { "JSPClassLoader", jspClassFn + ".class" };
      System.out.println( MessageFormat.format( ErrorMsg.getMessage(
                          "ERR_READ_FAILED" ), args ) );
    }
    
    return data;
  }

  /**
  * Load a JSP class and register into the virtual machine.
  *
  * @param jspClassFn  fully qualified path name to JSP class file
  *
  * @return Class object
  */
  private Class loadJSPClass( String jspClassFn )
  {
    Class jspClass = null;
    byte[] data = null;
    
    File f = new File( jspClassFn );
    if (f.exists())
    {
      data = reloadClassFile( jspClassFn, f );

      // register the class in VM
      //
      if ( data != null )
        jspClass = defineClass( data, 0, data.length );   
    }
    
    return jspClass;
  }

  /**
   * Loads the class with the specified name.  A name ending in ".class" is
   * taken as the path of a JSP class file and sets the folder used for later
   * lookups; other names are looked up in that folder first and then among
   * the system classes.
   * 
   * @param name the name of the class
   * @param resolve if <code>true</code> then resolve the class
   * @return the resulting <code>Class</code> object
   * @exception ClassNotFoundException if the class could not found
   */  
  public synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
  {
    Class c = null;

    // A ".class" name is a file path; the folder before its last separator is kept for resolving
    // later names.
    if ( name.endsWith( ".class" ))
    {
      int pos = name.lastIndexOf( ServletExec.FS );
      if ( pos != -1 )
      {
        jspFolder = name.substring( 0, pos+1 );
      }
      else
      {
        // A path with no separator makes later lookups relative to the working directory.
        jspFolder = "";
      }
      c = loadJSPClass( name );
    }
    else
    {
      int period = name.lastIndexOf( '.' );
      String innername;
    
      if ( period == -1 )
      {
        innername = name;
      }
      else
      {
        // Only the simple name after the last period is used, so the package part is ignored when
        // looking in jspFolder.
        innername = name.substring( period+1 );
      }

      
       // If no ".class" path has been loaded yet, jspFolder is null and this path starts with
       // "null".
       c = loadJSPClass( jspFolder + innername + ".class" );
    }
            
    if ( c == null )
    {
        try
        {
            c = findSystemClass( name );
            if ( c == null )
            {
                throw new ClassNotFoundException( name );
            }
        }
        catch ( Exception e )
        {
            // Every failure, including the one thrown just above, is rethrown with the cause text
            // appended to the name.
            throw new ClassNotFoundException( name + ", " + e.toString() );
        }
    }
    if ( resolve )
    {
      resolveClass( c );
    }
    
    return c;
  }
}
