package com.seldabex.servletexec;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Denies file, network, exec, link, property and similar operations only when the nearest class
 * loader on the stack is an SEClassLoader or NetworkClassLoader; code loaded any other way passes
 * every check.
 */
public final class SESecurityManager extends SecurityManager {
  
  // Specifies all folders.
  private String ALL = StatusMsg.getMessage("ALL");

  /**
   * Resolves "." and ".." segments of a '/'-separated path.
   */
  private static String normalizePath(String path) {
    // Leading slashes are kept verbatim and re-prepended, so "//host/share/x" keeps its double
    // slash.
    int start = 0;
    while (start < path.length() && path.charAt(start) == '/')
      start++;
    Vector segs = new Vector();
    StringTokenizer st = new StringTokenizer(path.substring(start), "/");
    while (st.hasMoreTokens()) {
      String seg = st.nextToken();
      if (seg.equals("."))
        continue;
      // ".." never removes a lone first segment ending in ':', so "C:/../x" stays "C:/x" and a
      // drive letter cannot be popped off.
      if (seg.equals("..")) {
        if (segs.size() > 1
            || (segs.size() == 1 && !((String)segs.elementAt(0)).endsWith(":")))
          segs.removeElementAt(segs.size() - 1);
        continue;
      }
      segs.addElement(seg);
    }
    // Example: "/a/./b/../c/" becomes "/a/c/"; an empty path or one of only slashes comes back
    // unchanged.
    StringBuffer result = new StringBuffer(path.substring(0, start));
    for (int i = 0; i < segs.size(); i++) {
      if (i > 0)
        result.append('/');
      result.append((String)segs.elementAt(i));
    }
    // A trailing slash survives only when at least one segment remains.
    if (segs.size() > 0 && path.endsWith("/"))
      result.append('/');
    return result.toString();
  }

  /**
   * Tests, case-insensitively, whether a '/'-separated file is the folder dir or lies under it.
   */
  private static boolean underDir(String file, String dir) {
    if (!file.regionMatches(true, 0, dir, 0, dir.length()))
      return false;
    return dir.endsWith("/") || file.length() == dir.length()
        || file.charAt(dir.length()) == '/';
  }

  /**
   * Determines whether file access for read is allowed.
   *
   * @param file The file to check.
   * @param ctx  The class loader associated with the current thread.
   *
   * @return True if access to the specified file is granted.
   */
  private boolean haveReadFileAccess(String file, ClassLoader ctx) {

    // A null file or null loader is granted access, as is any loader not of the two servlet types
    // (falls through to the final true).
    if (file != null && ctx != null) {
      
      if ((ctx instanceof SEClassLoader) || (ctx instanceof NetworkClassLoader)) {

        InfoIntf info = null;
        
        if (ctx instanceof SEClassLoader)
          info = ((SEClassLoader)ctx).info;
        
        // A NetworkClassLoader never supplies info, so its reads are always denied here.
        if (info != null) {

          // Relative paths are made absolute against the working directory; on Windows a path
          // counts as absolute only with a drive letter at index 1 or a leading UNC "\\".
          if (ServletExec.OS.startsWith("Windows")) {
            if ((file.length() < 2) || ((file.charAt(1) != ':') && !file.startsWith("\\\\")))
              file = ServletExec.WD + file;
          }
          else if (!file.startsWith(ServletExec.FS))
            file = ServletExec.WD + file;
          
          // Backslashes become '/' and dot segments are resolved before prefix matching, so
          // "dir/../other" cannot pass as lying under dir.
          file = file.replace('\\', '/');
          file = normalizePath(file);

          // check the read permissions for this servlet
          for (int i = 0; i < info.getReadDirs().size(); i++) {
            String dir = (String)info.getReadDirs().elementAt(i);
            dir = dir.replace('\\', '/');
            // Matching is a case-insensitive folder test, so a folder "/data/app" admits
            // "/data/app/x" but not "/data/apple"; the ALL entry admits any file.
            if (dir.equalsIgnoreCase(ALL) || 
                underDir(file, dir))
              return true;
          }

          // check the base serlvet folder
          String dir = info.getServletsFolder();
          dir = dir.replace('\\', '/');
          if (underDir(file, dir))
            return true;
          
          // check the server host's folder under the preferences folder
          dir = ServletExec.prefFolder + info.getServerHost();
          dir = dir.replace('\\', '/');
          if (underDir(file, dir))
            return true;

          // Reached only when no read folder, the servlets folder or the host's preferences folder
          // contains the file.
          return false;

        } // if info != null
        else
          return false;
      }
    }
    return true;
  }

  /**
   * Determines whether file access for write is allowed.
   *
   * @param file The file to check.
   * @param ctx  The class loader associated with the current thread.
   *
   * @return True if access to the specified file is granted.
   */
  private boolean haveWriteFileAccess(String file, ClassLoader ctx) {
    
    // Unlike the read check, a null loader is not tested separately; it fails both instanceof
    // tests and is granted access.
    if (file != null && (ctx instanceof SEClassLoader || ctx instanceof NetworkClassLoader)) {
      
      InfoIntf info = null;
      
      if (ctx instanceof SEClassLoader)
        info = ((SEClassLoader)ctx).info;

      // A NetworkClassLoader has no info, so all its writes are denied.
      if (info != null) {
        
        if (ServletExec.OS.startsWith("Windows")) {
          if ((file.length() < 2) || ((file.charAt(1) != ':') && !file.startsWith("\\\\")))
            file = ServletExec.WD + file;
        }
        else if (!file.startsWith(ServletExec.FS))
          file = ServletExec.WD + file;
        
        file = file.replace('\\', '/');
        file = normalizePath(file);
        
        // check the write permissions for this servlet
        for (int i = 0; i < info.getWriteDirs().size(); i++) {
          String dir = (String)info.getWriteDirs().elementAt(i);
          dir = dir.replace('\\', '/');
          // Same case-insensitive folder rule as for reads, against the write folders instead.
          if (dir.equalsIgnoreCase(ALL) || 
              underDir(file, dir))
            return true;
        }

        // check the base serlvet folder
        String dir = info.getServletsFolder();
        dir = dir.replace('\\', '/');
        if (underDir(file, dir))
          return true;
        
        // check the server host's folder under the preferences folder
        dir = ServletExec.prefFolder + info.getServerHost();
        dir = dir.replace('\\', '/');
        if (underDir(file, dir))
          return true;
                
        return false;
        
      } // if info != null
      else
        return false;
    }
    return true;
  }

  /**
   * Every file descriptor read or write is allowed whatever the loader.
   */
  private boolean haveFileDescriptorAccess(FileDescriptor fd, ClassLoader ctx) {
    return true;
  }
  
  /**
   * Determines whether networking listen access is allowed.
   *
   * @return True if networking listen access is allowed for the specified context.
   */
  private boolean haveNetworkingListenAccess(ClassLoader ctx) {

    // Loaders other than the two servlet loader types are not restricted.
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return true;
    
    InfoIntf info = null;
      
    if ((ctx instanceof SEClassLoader))
      info = ((SEClassLoader)ctx).info;
    
    // check the networking listen for this servlet
    if (info != null && info.getNetworkingListen())
      return true;
    
    return false;
  }
  
  /**
   * Determines whether networking connect access is allowed.
   *
   * @return True if networking connect access is allowed for the specified context.
   */
  private boolean haveNetworkingConnectAccess(ClassLoader ctx) {

    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return true;

    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the networking connect for this servlet
    if (info != null && info.getNetworkingConnect())
      return true;
    
    return false;
  }
  
  /**
   * Checks whether a connection from the specified host and port
   * may be accepted.
   *
   * @param host Host the connection comes from.
   * @param port Port on that host.
   */
  public void checkAccept(String host, int port) {

    // Accepting a connection needs the listen permission, not a separate accept permission.
    if (!haveNetworkingListenAccess(currentClassLoader())) {
      Object[] args = {host, new Integer(port)}; 
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_ACCEPT_DENIED"), args));
    }
  }

  /**
   * Checks whether the current thread may manipulate the specified thread.
   *
   * @param thread Thread to be checked.
   */
  public void checkAccess(Thread thread) {
  }

  /**
   * Checks whether the current thread may manipulate the specified thread group.
   *
   * @param group Thread group to be checked.
   */
  public void checkAccess(ThreadGroup group) {
  }

  /**
   * Checks whether AWT event queue access is allowed.
   */
  public void checkAwtEventQueueAccess() {
  }

  /**
   * Checks whether a connection to the specified host and port
   * may be opened.
   *
   * @param host Called host.
   * @param port Use -1 to indicate that the operation is only allowed for
   *             the purpose of resolving host names.
   */
  public void checkConnect(String host, int port) {

    if (!haveNetworkingConnectAccess(currentClassLoader())) {
      Object[] args = {host, new Integer(port)}; 
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_CONNECT_DENIED"), args));
    }
  }

  /**
   * Checks whether a connection to the specified host and port
   * may be opened from the specified context.
   *
   * @param host Called host.
   * @param port Use -1 to indicate that the operation is only allowed for
   *             the purpose of resolving host names.
   * @param ctx  Context used for checking server networking connect access.
   */
  public void checkConnect(String host, int port, Object ctx) {

    // The context is assumed to be a ClassLoader, as returned by getSecurityContext; any other
    // object makes the cast throw ClassCastException.
    if (!haveNetworkingConnectAccess((ClassLoader)ctx)) {
      Object[] args = {host, new Integer(port)}; 
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_CONNECT_DENIED"), args));
    }
  }

  /**
   * Checks whether class loader creation is allowed.
   */
  public void checkCreateClassLoader() {

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
    
    // allow ServletExec's own class loaders to be created
    Class[] classes = getClassContext();
    // Index 2 of the class context is taken as the class that asked for a new loader; when it is
    // one of the listed loader classes, creation is allowed without the servlet's permission.
    if (classes != null && classes.length > 2) {
      String loader = classes[2].getName();
      if (loader.equals("com.seldabex.servletexec.ServletClassLoader")
       || loader.equals("com.seldabex.servletexec.JSPClassLoader")
       || loader.equals("com.seldabex.servletexec.JSP10ClassLoader")
       || loader.equals("com.seldabex.servletexec.JIClassLoader"))
        return;
    }
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the class loader permission for this servlet
    if (info != null && info.getClassloader())
      return;
    
    throw new SecurityException(ErrorMsg.getMessage("ERR_CLASS_LOADER_DENIED"));
  }

  /**
   * Checks whether deletion of the specified file is allowed.
   *
   * @param file File to be deleted.
   */
  public void checkDelete(String file) {

    // A null file name is never checked and never rejected.
    if (file == null)
      return;

    if (!haveWriteFileAccess(file, currentClassLoader())) {
      Object args[] = {file};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_DELETE_DENIED"), args));
    }
  }

  /**
   * Checks whether an exec() is allowed for the given file.
   *
   * @param cmd Command that needs to be part of an exec() command line.
   */
  public void checkExec(String cmd) {

    // A null command is allowed without any check.
    if (cmd == null)
      return;

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the execute permission for this servlet
    if (info != null && info.getExecute())
      return;
    
    Object args[] = {cmd};
    throw new SecurityException(
      MessageFormat.format(ErrorMsg.getMessage("ERR_EXEC_DENIED"), args));
  }

  /**
   * Allows any exit request.
   */
  public void checkExit(int status) {
  }

  /**
   * Checks whether dynamic linking of the specified library
   * is allowed.
   *
   * @param lib Requested library.
   */
  public void checkLink(String lib) {

    if (lib == null)
      return;

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
    
    // check for system initialization
    Class[] classes = getClassContext();
    // Native libraries requested by core platform classes are allowed; when the caller at index 2
    // is java.lang.System the real requester sits one frame deeper, at index 3.
    if (classes != null && classes.length > 2) {
      int loader = 3;
      if (!classes[2].getName().equals("java.lang.System"))
        loader = 2;
      // Guards index 3 when the stack holds exactly three classes.
      if (loader < classes.length) {
        String name = classes[loader].getName();
        if ( name.startsWith("java.") || name.startsWith("javax.")
          || name.startsWith("sun.") || name.startsWith("sunw.")
          || name.startsWith("com.sun") || name.startsWith("org.omg"))
          return;
      }
    }
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the loadLibrary permission for this servlet
    if (info != null && info.getLink())
      return;
    
    Object args[] = {lib};
    throw new SecurityException(
      MessageFormat.format(ErrorMsg.getMessage("ERR_LINK_DENIED"), args));
  }

  /**
   * Checks whether networking listen access is allowed.
   *
   * @param port Port to listen to. If port == 0, a port will
   *             be assigned.
   */
  public void checkListen(int port) {

    if (!haveNetworkingListenAccess(currentClassLoader())) {
      Object[] args = {new Integer(port)};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_LISTEN_DENIED"), args));
    }
  }

  /**
   * Checks whether members of the specified class may be accessed.
   *
   * @param clazz Class whose members are accessed.
   * @param which See constants in java.lang.reflect.Member.
   */
  public void checkMemberAccess(Class clazz, int which) {
  }

  /**
   * Checks whether multicast is allowed to the specified maddr.
   *
   * @param maddr Internet address used in sending multicast packets.
   */
  public void checkMulticast(InetAddress maddr) {
 
    // Multicast is governed by the listen permission.
    if (!haveNetworkingListenAccess(currentClassLoader())) {
      Object[] args = {maddr};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_MULTICAST1_DENIED"), args));
    }
  }

  /**
   * Checks whether multicast is allowed with the specified ttl to the
   * specified maddr.
   *
   * @param maddr Internet address used in sending multicast packets.
   * @param ttl   Time to live in multicast packets.
   */
  public void checkMulticast(InetAddress maddr, byte ttl) {

    if (!haveNetworkingListenAccess(currentClassLoader())) {
      Object[] args = {maddr, new Byte(ttl)};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_MULTICAST2_DENIED"), args));
    }
  }

  /**
   * Checks whether the specified package may be accessed.
   *
   * @param pkg Specified package.
   */
  public void checkPackageAccess(String pkg) {
  }

  /**
   * Prevents classes from being defined in the java. and sun. packages.
   */
  public void checkPackageDefinition(String pkg) {
    // Applies to every caller regardless of loader; a null package name throws
    // NullPointerException.
    if (pkg.startsWith("java.") || pkg.startsWith("sun.")) {
      Object[] args = {pkg};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_PKG_DENIED"), args));
    }
  }

  /**
   * Checks whether Java printing access is allowed.
   */
  public void checkPrintJobAccess() {

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the print job access permission for this servlet
    if (info != null && info.getPrintJobAccess())
      return;
    
    throw new SecurityException(ErrorMsg.getMessage("ERR_PRINT_DENIED"));
  }

  /**
   * Checks whether properties can be accessed.
   */
  public void checkPropertiesAccess() {

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the properties write permission for this servlet
    if (info != null && info.getPropertiesWrite())
      return;
    
    throw new SecurityException(ErrorMsg.getMessage("ERR_PROPERTIES_DENIED"));
  }

  /**
   * Checks whether the specified property can be accessed.
   *
   * @param key Key of the property that need to be picked
   */
  public void checkPropertyAccess(String key) {

    if (key == null)
      return;

    ClassLoader ctx = currentClassLoader();
    
    // The listed standard properties stay readable for every servlet; any other key needs the
    // properties read permission.
    if (ctx == null || (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader)))
      return;
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // the listed standard properties are always readable; any other
    // property needs the properties read permission for this servlet
    if (key.equals("java.version") || key.equals("java.vendor")
     || key.equals("java.vendor.url") || key.equals("java.class.version")
     || key.equals("os.name") || key.equals("os.arch") || key.equals("os.version")
     || key.equals("file.separator") || key.equals("path.separator") || key.equals("line.separator")
     || key.equals("user.language") || key.equals("user.region") || key.equals("user.timezone")
     || key.equals("file.encoding") || key.equals("file.encoding.pkg")
     || (info != null && info.getPropertiesRead()))
      return;
    
    Object[] args = {key};
    throw new SecurityException(
      MessageFormat.format(ErrorMsg.getMessage("ERR_PROPERTY_DENIED"), args));
  }

  /**
   * Checks whether the specified file descriptor can be read from.
   *
   * @param fd File descriptor to check for reading.
   */
  public void checkRead(FileDescriptor fd) {

    if (!haveFileDescriptorAccess(fd, currentClassLoader())) {
      Object[] args = {fd};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_READ_DENIED"), args));
    }
  }

  /**
   * Checks whether the specified file can be read from.
   *
   * @param file File to check for reading.
   */
  public void checkRead(String file) {

    if (file == null)
      return;

    // A path whose resolved form contains "MRJ%20Libraries" may always be read, even when the
    // folder rules deny it.
    if (!haveReadFileAccess(file, currentClassLoader())
        && normalizePath(file.replace('\\', '/')).indexOf("MRJ%20Libraries") == -1) {
      Object[] args = {file};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_READ_DENIED"), args));
    }
  }

  /**
   * Checks whether the specified file can be read from in the given context.
   */
  public void checkRead(String file, Object ctx) {
    
    if (file == null)
      return;

    // Same rules as checkRead(String), but for a context captured earlier by getSecurityContext
    // instead of the current loader.
    if (!haveReadFileAccess(file, (ClassLoader)ctx)
        && normalizePath(file.replace('\\', '/')).indexOf("MRJ%20Libraries") == -1) {
      Object[] args = {file};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_READ_DENIED"), args));
    }
  }

  /**
   * Allows any security API access.
   */
  public void checkSecurityAccess(String action) {
  }

  /**
   * Checks whether to create a socket factory or stream 
   * handler factory.
   */
  public void checkSetFactory() {

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
    
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the setFactory permission for this servlet
    if (info != null && info.getSetFactory())
      return;
    
    throw new SecurityException(ErrorMsg.getMessage("ERR_SET_FACTORY_DENIED"));
  }

  /**
   * Checks whether the system clipboard can be accessed.
   */
  public void checkSystemClipboardAccess() {

    ClassLoader ctx = currentClassLoader();
    
    if (!(ctx instanceof SEClassLoader) && !(ctx instanceof NetworkClassLoader))
      return;
      
    InfoIntf info = null;
      
    if (ctx instanceof SEClassLoader)
      info = ((SEClassLoader)ctx).info;
    
    // check the clipboard access permission for this servlet
    if (info != null && info.getClipboardAccess())
      return;
    
    throw new SecurityException(ErrorMsg.getMessage("ERR_CLIPBOARD_DENIED"));
  }

  /**
   * Checks whether top-level windows need a banner.
   */
  public boolean checkTopLevelWindow(Object window) {
    // Returning true means no warning banner is required for any window.
    return true;
  }

  /**
   * Checks whether a file descriptor can be written to.
   *
   * @param fd File descriptor to check for writing.
   */
  public void checkWrite(FileDescriptor fd) {

    if (!haveFileDescriptorAccess(fd, currentClassLoader())) {
      Object[] args = {fd};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_WRITE_DENIED"), args));
    }
  }

  /**
   * Checks whether a file can be written to.
   *
   * @param file File to check for writing.
   */
  public void checkWrite(String file) {

    if (file == null)
      return;

    if (!haveWriteFileAccess(file, currentClassLoader())) {
      Object[] args = {file};
      throw new SecurityException(
        MessageFormat.format(ErrorMsg.getMessage("ERR_WRITE_DENIED"), args));
    }
  }

  /**
   * Returns the value of the protected inCheck field.
   *
   * @return boolean The current value of protected inCheck.
   */
  public boolean getInCheck() {
    return inCheck;
  }

  /**
   * Return an object specifying the current security context.
   * Returns null when called from java.sql.DriverManager.
   *
   * @return Object The current security context.
   */
  public Object getSecurityContext() {
    // Inside java.sql.DriverManager a null context is returned; any other caller gets the current
    // class loader, which the context-taking checks then evaluate.
    if (!inClass("java.sql.DriverManager"))
      return currentClassLoader();
    return null;
  }

}
