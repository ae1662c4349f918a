/*
 * Loads classes straight from .class files on disk, and falls back to the system class loader when
 * no file can be read. A name ending in .class is taken as a file path. Its folder, up to and
 * including the last ServletExec.FS, is kept in jhtmlFolder. Any later name without that suffix is
 * resolved by taking the part after its last '.' and looking for that file in the kept folder.
 * Lookups by class name therefore depend on which .class path was loaded most recently.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

public final class JIClassLoader extends SEClassLoader
{
    /**
     * Set only by loadClass when given a .class path; until then it is null.
     */
    private String jhtmlFolder;

    public JIClassLoader(InfoIntf info)
    {
        super(info);
    }

    // Return contents of the .class file (as a byte array)
    private byte[] reloadClassFile(String className, File gfile)
    {
        int len;
        int num;
        int left;
        // Stays null on every failure path: unreadable file, empty file or failed read.
        byte[] cdata = null;

        //  Check if we can read the class file
        if(gfile.canRead())
        {
            //  Get the length of the class file
            if( gfile.length() > 0)
            {
                try
                {
                    // The whole file goes into one array sized from File.length. A read may return
                    // fewer bytes than asked, so the loop keeps reading from offset len - left
                    // until all bytes arrive.
                    len = (int)gfile.length();
                    InputStream in = new FileInputStream(gfile);
                    cdata = new byte[len];

                    left = len;
                    num  = 0;
                    while(left > 0)
                    {
                        if ((num = in.read(cdata,len - left,left)) == -1)
                        {
                            // On an early end of file the loop stops and the unread tail of the
                            // array stays zero.
                            break;
                        }

                        left -= num;
                    }

                    in.close();

                }
                catch (IOException e)
                {
                    ServletExec.logException(e);
                    // Any read error yields null, which loadJIClass treats as no class found.
                    cdata = null;
                }
            }
            else
            {
                Object args[] = { "JIClassLoader",
                                  className + ".class" };

                System.out.println( MessageFormat.format
                                    (
                                        ErrorMsg.getMessage("ERR_EMPTY_FILE"),
                                        args
                                    )
                                  );
            }
        }
        else
        {
          Object args[] = { "JIClassLoader", className + ".class" };

          System.out.println( MessageFormat.format
                              (
                                 ErrorMsg.getMessage("ERR_READ_FAILED"),
                                 args
                              )
                            );
        }

        return cdata;
    }

    private Class loadJIClass(String className)
    {
        byte[] cdata = null;

        // Here className is a file path, not a binary class name.
        File f = new File ( className );

        if(f.exists())
        {
            cdata = reloadClassFile(className, f);
            if(cdata != null)
            {
                // Define the class in this loader from the file's bytes
                return defineClass(cdata, 0, cdata.length);
            }
        }

        // Returns null when the file is absent or its bytes could not be read; loadClass then
        // tries the system loader.
        return null;
    }

    public synchronized Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        // A name ending in .class is a file path and sets the folder used
        // for later lookups by class name.
        Class c = null;
        if(name.endsWith(".class"))
        {
            int pos;
            // For example, if ServletExec.FS is "/", loading "/web/pages/Foo.class" sets
            // jhtmlFolder to "/web/pages/". A later request for "pkg.Bar" then reads
            // "/web/pages/Bar.class", and the package part of the name is dropped.
            if( (pos = name.lastIndexOf(ServletExec.FS)) != -1)
                jhtmlFolder = name.substring(0, pos+1);
            else
                jhtmlFolder = "";

            c = loadJIClass(name);
        }
        else
        {
            int period = name.lastIndexOf('.');
            String innername;

            // Look up the simple class name in the last folder used
            if(period == -1)
                innername = name;
            else
                innername = name.substring(period+1);

            c = loadJIClass(jhtmlFolder + innername + ".class");
        }

        if(c == null)
        {
            // Any failure of findSystemClass, including the ClassNotFoundException thrown just
            // below, is rethrown as a ClassNotFoundException whose message adds the cause's text.
            try 
            {
                /* Fall back to the system class loader */
                c = findSystemClass(name);
                if (c == null)
                {
                    throw new ClassNotFoundException(name);
                }
            }
            catch (Exception e)
            {
                throw new ClassNotFoundException(name + ", " + e.toString());
            }
        }

        // Linking happens only when the caller asks for it, whichever path supplied the class.
        if (resolve == true)
            resolveClass(c);

        return c;
    }
}
