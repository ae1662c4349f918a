/*
 * Turns old-style JSP page files into Java servlet source, compiles that source with javac, loads
 * the resulting class and caches one servlet instance per page file. A request goes from service
 * or serviceCallPage to getServlet, which checks the pageInfo cache and, under a per-file lock,
 * falls back to getNewServlet. There parseFile splits the page into parallel type/data vectors,
 * createFile writes the class through writePackages, writeMethod and writeBeanTag, compileFile
 * runs javac into workingDir, and loadFile instantiates and initializes the class. The generated
 * classes call back into this servlet at request time through getFileData, getIncludeFileData, the
 * static toString overloads and the bean helpers. setServletHostInfo must run before init, because
 * init reads the servlets folder from info.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.tools.javac.Main;

public final class JSPServlet extends HttpServlet
{
/**
 * Parser states for parseFile: either between tags, or waiting for the closing marker of the one
 * tag that is open, since tags cannot nest.
 */
private static final int    lookingForBeginTag       = 0;
private static final int    lookingForEndJSPTag      = 1;
private static final int    lookingForEndBeanTag     = 2;
private static final int    lookingForEndScriptTag   = 3;
private static final int    lookingForEndServletTag  = 4;

/**
 * Kinds recorded in the type vector for directives; parseJSPDirective pairs each one with the raw
 * attribute value in the data vector at the same index.
 */
private static final String LANG                     = "lang";
private static final String METHOD                   = "method";
private static final String IMPORT                   = "import";
private static final String CONTENT                  = "content";
private static final String IMPLEMENTS               = "implements";
private static final String EXTENDS                  = "extends";
private static final String INCLUDE                  = "include";

/**
 * Kinds for page regions: data holds a String for bean, expr, scriptlet, script and servlettag,
 * and a JSPHTMLInfo with inclusive begin/end offsets for html.
 */
private static final String BEAN                     = "bean";
private static final String EXPR                     = "expr";
private static final String SCRIPTLET                = "scriptlet";
private static final String SCRIPT                   = "script";
private static final String HTML                     = "html";
private static final String SERVLETTAG               = "servlettag";

/**
 * Markers are matched case-insensitively through regionMatches; each opening marker ends with a
 * space, so "<bean>" with no attributes is not taken as a bean tag.
 */
private static final String JSPBegin                 = "<%";
private static final String JSPEnd                   = "%>";
private static final String BeanBegin                = "<bean ";
private static final String BeanEnd                  = "</bean>";
private static final String ScriptBegin              = "<script ";
private static final String ScriptEnd                = "</script>";
private static final String ServletBegin             = "<servlet ";
private static final String ServletEnd               = "</servlet>";

private String              language                 = "java";
/**
 * Name of the generated request method; a method directive in the page overrides it inside
 * writeMethod.
 */
private String              method                   = "service";

private String              workingDir;               // dir for .java and .class files
private String              defaultEncoding;
private boolean             verbose;                   // verbose logging
private int                 pageCheckSeconds;          // how often to check for precompiled JSP changing
private String              defaultPageClassName;      // default class name for JSPs.
private String              packagePrefix;             // package prefix to reduce collisions
/**
 * javac arguments taken from the compileCommand init parameter, plus the "-classpath" pair that
 * init may append.
 */
private Vector              compileOptions;
private boolean             compileAfterRestart;       // compile any JSP pages after a restart
/**
 * Keyed by the lowercased real file path; holds entries for compiled pages and for static include
 * files alike.
 */
private Hashtable           pageInfo                  = new Hashtable(); // stores the JSPPageInfo objects
/**
 * Maps each real file path to its own lock object; entries are added on first request and are not
 * removed.
 */
private Hashtable           pageLock                  = new Hashtable(); // used to lock out other threads when needed
                            
/**
 * Host application data, set through setServletHostInfo and cast to ApplicationInfo in isJSPPage.
 */
private InfoIntf            info;

public void setServletHostInfo( ApplicationInfo info )
{
    this.info = info;
}

public void init( ServletConfig config ) throws ServletException
{
    // Defaults are set first and then overridden by init parameters, whose names are matched
    // case-insensitively.
    super.init( config );
    workingDir          = info.getServletsFolder();
    verbose             = false;
    pageCheckSeconds    = 0;
    defaultPageClassName= "HttpServlet";
    packagePrefix       = "peldalin";
    compileOptions      = new Vector();
    compileAfterRestart = true;
    
    Enumeration names = config.getInitParameterNames();
    
    if ( names != null )
    {
        while ( names.hasMoreElements() )
        {
            String name = (String)names.nextElement();
            String value = config.getInitParameter( name );
            
            if( name.equalsIgnoreCase( "verbose" ) )
            {
                // Only the value "true" turns verbose logging on; any other value leaves it off.
                if ( value.equalsIgnoreCase("true") )
                    verbose = true;
            }
            else if( name.equalsIgnoreCase( "defaultPageClassName" ) )
            {
                if ( value.length() > 0 )
                    defaultPageClassName = value;
            }
            else if( name.equalsIgnoreCase( "compileCommand" ) )
            {
                if ( value.length() > 0 )
                    initCompileOptions( value );
            }
            else if( name.equalsIgnoreCase( "workingDir" ) )
            {
                if ( value.length() > 0 )
                    workingDir = value;
            }
            else if( name.equalsIgnoreCase( "packagePrefix" ) )
            {
                // An empty packagePrefix becomes null, which puts generated packages directly
                // under workingDir with no prefix package.
                if ( value.length() > 0 )
                    packagePrefix = value;
                else
                    packagePrefix = null;
            }
            else if( name.equalsIgnoreCase( "pageCheckSeconds" ) )
            {
                // A value that is not a number leaves pageCheckSeconds at 0.
                try {
                    pageCheckSeconds = Integer.parseInt( value );
                } catch ( NumberFormatException nfe ) {}
            }
            else if( name.equalsIgnoreCase( "compileAfterRestart" ) )
            {
                System.out.println( StatusMsg.getMessage( "COMPILE_AFTER_RESTART" ) );
                
                // Only "true" is acted on; any other value keeps the current setting.
                if ( value.equalsIgnoreCase( "true" ) )
                    compileAfterRestart = true;
            }
        }
    }
    
    // A trailing separator is needed because later paths are built by appending straight onto
    // workingDir, such as workingDir + packagePrefix.
    if ( !workingDir.endsWith(ServletExec.FS) )
        workingDir = new StringBuffer(workingDir).append(ServletExec.FS).toString();

    String version = System.getProperty("java.version");

    // except on JDK 1.1, default the classpath to the server's classpath
    // unless the compile command already sets one
    if ( !version.startsWith("1.1") )
    {
        // contains compares whole elements, so a classpath in compileCommand is only seen when
        // "-classpath" or "-cp" is its own token after initCompileOptions splits it.
        if ( compileOptions.contains("-classpath") || 
             compileOptions.contains("-cp") )
        {
            // already have classpath
        } 
        else 
        {
            compileOptions.addElement("-classpath");
            compileOptions.addElement(System.getProperty("java.class.path"));
        }
    }
}

/**
 * Splits the command on spaces, treating a double- or single-quoted run as one token with its
 * quotes removed; for example -g -classpath "C:\a b" yields "-g", "-classpath" and "C:\a b".
 */
private void initCompileOptions( String compileCommand )
{
    int begin = 0;
    
    while ( begin < compileCommand.length() )
    {
        // move past extra spaces between the last option
        
        while ( begin < compileCommand.length() && compileCommand.charAt(begin) == ' ' )
            begin++;
        
        if ( begin < compileCommand.length() )
        {
            // end starts one past begin so that an opening quote is not found again as its own
            // closing quote.
            int    end     = begin + 1;
            char   endChar = ' ';

            if ( compileCommand.charAt(begin) == '"' )
            {
                endChar = '"';
                begin++;
            }
            else if ( compileCommand.charAt(begin) == '\'' )
            {
                endChar = '\'';
                begin++;
            }

            while ( end < compileCommand.length() && compileCommand.charAt(end) != endChar )
                end++;

            String option;
            
            // A token with no closing delimiter, such as the last token or an unterminated quote,
            // runs to the end of the string.
            if ( end < compileCommand.length() )
                option = compileCommand.substring(begin,end);
            else
                option = compileCommand.substring(begin);
                
            compileOptions.addElement( option );
            
            // Stepping past end skips the space or closing quote that ended this token.
            begin = end + 1;
        }
    }
}

public void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
{
    // getServlet returns null after it has already written an error response, so nothing more is
    // sent here.
    Servlet servlet = getServlet(req,res);
    
    if ( servlet != null )
        servlet.service( req, res );
}

/**
 * Services the page at the given URI, temporarily switching
 * the request's URI and URL to it.
 */
public void serviceCallPage( String uri, HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
{
    Servlet servlet = null;
    String  origURI = null;
    String  origURL = null;
    
    if ( req instanceof SSIRequest )
    {
        origURI = ((SSIRequest)req).URI();
        origURL = ((SSIRequest)req).URL();
    }
    else
    {
        origURI = ((com.seldabex.servletexec.Request)req).URI();
        origURL = ((com.seldabex.servletexec.Request)req).URL();
    }
    
    // A relative uri is resolved against the directory of the current URI: origURI
    // "/app/dir/page.jsp" with uri "inc.jsp" gives "/app/dir/inc.jsp"; an absolute uri gets the
    // context path put in front.
    if ( uri.charAt(0) != '/' )
    {
        int pos = origURI.lastIndexOf( '/' );
        
        if ( pos >= 0 )
            uri = new StringBuffer( origURI.substring(0,pos+1) ).append( uri ).toString();
    }
    else
        uri = req.getContextPath() + uri;   // the request's URI holds the context path
        
    // The request is either an SSIRequest or the container's Request; both branches swap in the
    // target URI so getServletPath and getRealPath resolve the called page inside getServlet.
    if ( req instanceof SSIRequest )
    {
        ((SSIRequest)req).setURI( uri );
        ((SSIRequest)req).setURL( new StringBuffer(uri).append("?").append( req.getQueryString() ).toString() );
        // The original URI and URL are restored before the found servlet runs, so the called page
        // services the request with the caller's URI and URL.
        servlet = getServlet(req,res);
        ((SSIRequest)req).setURI( origURI );
        ((SSIRequest)req).setURL( origURL );
    }
    else
    {
        ((com.seldabex.servletexec.Request)req).setURI( uri );
        ((com.seldabex.servletexec.Request)req).setURL( new StringBuffer(uri).append("?").append( req.getQueryString() ).toString() );
        servlet = getServlet(req,res);
        ((com.seldabex.servletexec.Request)req).setURI( origURI );
        ((com.seldabex.servletexec.Request)req).setURL( origURL );
    }
    
    if ( servlet != null )
        servlet.service( req, res );
}

/**
 * Double-checked lookup: a cached servlet is returned without locking, and only a cache miss takes
 * the per-file lock.
 */
private Servlet getServlet( HttpServletRequest req, HttpServletResponse res ) throws IOException
{
    Servlet servlet = null;
    String  url     = req.getServletPath();
    String  filename= ((ServletRequest)req).getRealPath( url );
    
    servlet = getCachedServlet( req, filename );
    
    if ( servlet != null )
        return servlet;
        
    // The table lock only guards creating the per-path lock object; new String gives each path its
    // own object rather than the caller's string.
    synchronized ( pageLock )
    {
        if ( !pageLock.containsKey( filename ) )
            pageLock.put( filename, new String(filename) );
    }
    
    // Concurrent first requests for the same page wait here so only one of them parses and
    // compiles it, while different pages can compile at the same time.
    synchronized ( pageLock.get( filename ) ) 
    {
        // Checked again because another thread may have compiled and cached the page while this
        // one waited for the lock.
        servlet = getCachedServlet( req, filename );
        
        if ( servlet == null )
        {
            return getNewServlet( req, res, filename, url );
        }
        else
        {
            return servlet;
        }
    }
}

/**
 * Derives the class name from the file name and extension: ".../dir/index.jsp" becomes
 * "_index_xjsp".
 */
private Servlet getNewServlet(HttpServletRequest req, HttpServletResponse res, String filename, String url) throws IOException
{
    Servlet servlet  = null;
    int     beginExt = filename.lastIndexOf( '.' );
    int     beginFile= filename.lastIndexOf( ServletExec.FS ) + 1;
    String servletname = new StringBuffer( "_" ).append( filename.substring(beginFile,beginExt) )
                                                .append( "_x" )
                                                .append( filename.substring(beginExt+1) )
                                                .toString();

    // make a package from the directories
    int endpath = url.lastIndexOf('/');
    // The package comes from the directories of the servlet path, everything before the last '/'.
    String urlpath = "";
    
    if ( endpath != -1 )
        urlpath = url.substring( 0, endpath );
    
    // Each '/' becomes a separator plus '_' in pkgPath and a '.' plus '_' in pkgJavaPath; for url
    // "/shop/my-cart/view.jsp" this gives pkgPath "FS_shopFS_my_cart" and pkgJavaPath
    // "._shop._my_cart".
    StringBuffer pkgPath     = new StringBuffer( urlpath.length() );
    StringBuffer pkgJavaPath = new StringBuffer( urlpath.length() );

    for( int i = 0; i < urlpath.length(); i++ )
    {
        // url is indexed directly because urlpath is its prefix, so the indexes match.
        char c = url.charAt( i );
        
        if ( c == '/' )
        {
            pkgPath.append(ServletExec.FS);
            pkgPath.append('_');
            pkgJavaPath.append(".");
            pkgJavaPath.append('_');
        }
        else
        {
            // Each listed punctuation character, including the backslash (92), becomes '_' so the
            // directory name can stand as a Java identifier.
            if (    c == '-'  || c == '`' || c == '~' || c == '!' || c == '@' || c == '#' ||
                    c == '%'  || c == '^' || c == '&' || c == '*' || c == '(' || c == ')' || 
                    c == '+'  || c == '=' || c == '{' || c == '}' || c == '[' || c == ']' || 
                    c == '|'  || c == 92  || c == ':' || c == ';' || c == '"' || c == '\'' || 
                    c == '<'  || c == '>' || c == ',' || c == '?')
            {
                pkgPath.append('_');
                pkgJavaPath.append('_');
            }
            else
            {
                pkgPath.append(c);
                pkgJavaPath.append(c);
            }
        }
    }
    
    String path;
    
    // With a prefix the source directory is workingDir + prefix + pkgPath; without one the leading
    // separator is dropped, and a page in the root directory uses workingDir itself, which matches
    // the package statement writePackages emits.
    if ( packagePrefix != null )    
        path = new StringBuffer( workingDir ).append( packagePrefix ).append( pkgPath.toString() ).toString();
    else
    {
        if ( pkgPath.length() > 1 )
            path = new StringBuffer( workingDir ).append( pkgPath.toString().substring(1) ).toString();
        else
            path = workingDir;
    }
    
    // cfilename must equal where javac -d workingDir writes the class, which holds only while path
    // and the package statement agree.
    String jfilename = new StringBuffer( path ).append( ServletExec.FS ).append( servletname ).append( ".java" ).toString();
    String cfilename = new StringBuffer( path ).append( ServletExec.FS ).append( servletname ).append( ".class").toString();
    
    File jhtmlFile  = new File( filename );
    File classFile  = new File( cfilename );
    
    // we already know it doesn't exist in the servlet cache
    
    if ( !compileAfterRestart && classFile.exists() && jhtmlFile.exists() && (classFile.lastModified() > jhtmlFile.lastModified())  )
    {
        servlet = loadFile(cfilename);
        
        if ( servlet != null )
            cacheServlet( req, filename, servlet, readFile(filename) );
    }
    else
    {
        // readFile returns null for a missing or unreadable page, which leaves servlet null and
        // leads to the 500 response below.
        byte[] filedata = readFile(filename);
        
        if ( filedata != null )
        {
            File f = new File( path );
            // mkdirs creates the package directories for the .java file; javac creates the class
            // directories itself under -d.
            f.mkdirs();
            
            // The hibyte constructor with 0 turns each byte into one char, so the character
            // offsets parseFile records equal byte offsets into filedata, which the generated code
            // writes by offset.
            if ( createFile(req,pkgJavaPath.toString(),filename,servletname,jfilename,new String(filedata,0)) )
            {
                // A javac failure has already written an error page from compileFile, so the
                // generic error below is skipped.
                if ( !compileFile(req,res,jfilename) )
                    return null;

                servlet = loadFile(cfilename);
                
                // The exact bytes the offsets were computed from are cached, so getFileData serves
                // matching data to the generated code.
                if ( servlet != null )
                    cacheServlet( req, filename, servlet, filedata );
            }
        }
    }
    
    // Reached when reading, parsing, writing, compiling or loading produced no servlet, except for
    // the compile-failure return above.
    if ( servlet == null )
    {
        res.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        ((ServletResponse)res).setContentType( new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString() );
        ((ServletResponse)res).getOutputStream().print( new StringBuffer( ErrorPageMsg.getMessage("INTERNAL_ERROR") ).append(" ").append( ErrorPageMsg.getMessage("CHECK_LOG_FILE") ).toString() );
    }
    
    return servlet;
}

private Servlet getCachedServlet( HttpServletRequest req, String filename )
{
    Servlet servlet = null;
    // Lookups use the lowercased path, matching the keys cacheServlet stores.
    String filenameLower = filename.toLowerCase();
    JSPPageInfo pi = (JSPPageInfo) pageInfo.get( filenameLower );
    
    if ( pi != null )
    {
        File f = new File( filename );
        
        // && binds tighter than ||, so the entry is dropped when the file is gone, or when its
        // time stamp changed and pageCheckTime has passed; a change seen before that time keeps
        // serving the old servlet.
        if (    !f.exists() || 
                (f.lastModified() != pi.lastModified) && 
                (System.currentTimeMillis() >= pi.pageCheckTime) )
        {
            try {
                // The evicted servlet is destroyed and any error is only logged, so the caller
                // goes on to recompile.
                pi.servlet.destroy();
            } catch ( Exception e ) { 
                ServletExec.logException( e ); 
            } catch ( Error e ) { 
                ServletExec.logException( e ); 
            }
                
            pageInfo.remove( filenameLower );
        }
        else
            servlet = pi.servlet;
    }
    
    return servlet;
}

/**
 * Records the page's modification time at caching, which getCachedServlet compares later; a file
 * that vanished in the meantime is not cached and the next request rebuilds it.
 */
private void cacheServlet( HttpServletRequest req, String filename, Servlet servlet, byte[] filedata )
{
    File f = new File( filename );
    
    if ( f.exists() )
    {
        JSPPageInfo pi = new JSPPageInfo( servlet, f.lastModified(), pageCheckSeconds, filedata );
        pageInfo.put( filename.toLowerCase(), pi );
    }
}

/**
 * Parses name=value pairs from the text after "<%@": " import=\"java.sql.*\" method=doIt " yields
 * IMPORT "java.sql.*", but the unquoted doIt has no following space, so it is dropped.
 */
private void parseJSPDirective( String nvp, Vector type, Vector data )
{
    int end = 0;
    
    for ( int begin = 0; begin < nvp.length() && (end=nvp.indexOf('=',begin)) != -1 ; begin = end + 1)
    {
        String name = nvp.substring(begin,end).trim();
        begin = end + 1;

        // Only a single space after '=' is skipped before the value.
        if ( begin < nvp.length() && nvp.charAt(begin) == ' ' )
            begin++;

        if ( begin >= nvp.length() )
            break;
    
        if ( nvp.charAt(begin) == '\'' )
        {
            begin++;
            end = nvp.indexOf('\'',begin);
        }
        else if ( nvp.charAt(begin) == '"' )
        {
            begin++;
            end = nvp.indexOf('\"',begin);
        }
        else
            end = nvp.indexOf(' ',begin);
    
        if ( end == -1 )
            break;
    
        String value = nvp.substring(begin,end);

        // Names are matched case-insensitively; unknown names are skipped without a message.
        if ( name.equalsIgnoreCase( "language" ) )
        {
            type.addElement( LANG );
            data.addElement( value );
        }
        else if ( name.equalsIgnoreCase( "method" ) )
        {
            type.addElement( METHOD );
            data.addElement( value );
        }
        else if ( name.equalsIgnoreCase( "import" ) )
        {
            type.addElement( IMPORT );
            data.addElement( value );
        }
        else if( name.equalsIgnoreCase( "content_type" ) )
        {
            type.addElement( CONTENT );
            data.addElement( value );
        }
        else if( name.equalsIgnoreCase( "implements" ) )
        {
            type.addElement( IMPLEMENTS );
            data.addElement( value );
        }
        else if( name.equalsIgnoreCase( "extends" ) )
        {
            type.addElement( EXTENDS );
            data.addElement( value );
        }
        else if( name.equalsIgnoreCase( "include" ) )
        {
            type.addElement( INCLUDE );
            data.addElement( value );
        }
    }
}

private void parseError( String filedata, int pos )
{
    int lineNum = 1;
    
    for ( int temp = 0; temp < pos; temp++ )
    {
        if ( filedata.charAt(temp) == '\r' )
        {
            lineNum++;
            if ( filedata.charAt(temp+1) == '\n' )
                temp++;
        }
        else if ( filedata.charAt(temp) == '\n' )
            lineNum++;
    }

    int begin,end;
    
    // Walks back from pos to the character just after the previous line break, or to the start of
    // the text.
    for ( begin = pos; begin > 0; begin-- )
    {
        if ( filedata.charAt(begin-1) == '\r' || filedata.charAt(begin-1) == '\n' )
            break;
    }
    
    // Walks forward to the next line break, or stops at the last index when pos is at or near the
    // end.
    if ( pos >= filedata.length()-1 )
        end = filedata.length()-1;
    else
    {
        for ( end = pos + 1; end < filedata.length(); end++ )
        {
            if ( filedata.charAt(end) == '\r' || filedata.charAt(end) == '\n' )
                break;
        }
    }
    
    Object[] args = { new Integer(lineNum) };
    
    System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_LINE_NUMBER"), args ) );
    Object[] args1 = {filedata.substring(begin,end)};
    System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_DATA"), args1 ) );
}

/**
 * Scans the page once, appending entries in document order to the parallel type and data vectors;
 * it returns false after printing a message when tags are unmatched or nested.
 */
private boolean parseFile( String filedata, Vector type, Vector data )
{
    int state   = lookingForBeginTag;
    int pos     = 0;
    int nextpos = 0;
    
    for ( ; pos < filedata.length(); )
    {
        // Inside a "<%" region only "%>" is searched for, so '<' characters in Java code are not
        // taken as tags.
        if ( state != lookingForEndJSPTag )
            nextpos = filedata.indexOf('<',nextpos);
        else
            nextpos = filedata.indexOf(JSPEnd,nextpos);
        
        if ( nextpos != -1 ) 
        {
            // For "Hi <%= x %>!" the scan yields html(0,2), expr " x " and html(11,11).
            if ( filedata.regionMatches(true,nextpos,JSPBegin,0,JSPBegin.length()) )
            {
                // A "<%" while any other tag is still open is reported with the closing marker
                // that was expected.
                if ( state != lookingForBeginTag )
                {
                    if ( state == lookingForEndJSPTag )
                    {
                        Object[] args = {JSPEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndBeanTag )
                    {
                        Object[] args = {BeanEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndScriptTag )
                    {
                        Object[] args = {ScriptEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndServletTag )
                    {
                        Object[] args = {ServletEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    // Text between the last region and this tag becomes an html entry only when it
                    // is not empty.
                    if ( pos != nextpos )
                    {
                        type.addElement( HTML );
                        data.addElement( new JSPHTMLInfo(pos,nextpos-1) );
                    }
                
                    nextpos = nextpos + JSPBegin.length();
                    pos     = nextpos;
                    state   = lookingForEndJSPTag;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,JSPEnd,0,JSPEnd.length()) )
            {
                if ( state != lookingForEndJSPTag )
                {
                    Object[] args = {JSPBegin};
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    // The first character after "<%" picks the kind: '@' a directive, '=' an
                    // expression, anything else a scriptlet, so no space may come before '@' or
                    // '='.
                    if ( filedata.charAt(pos) == '@' )
                    {
                        String nvp = filedata.substring(pos+1,nextpos);
                        parseJSPDirective(nvp,type,data);
                    }
                    else if ( filedata.charAt(pos) == '=' )
                    {
                        type.addElement( EXPR );
                        data.addElement( filedata.substring(pos+1,nextpos) );
                    }
                    else
                    { 
                        type.addElement( SCRIPTLET );
                        data.addElement( filedata.substring(pos,nextpos) );
                    }
                
                    nextpos = nextpos + JSPEnd.length();
                    pos     = nextpos;
                    state   = lookingForBeginTag;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,BeanBegin,0,BeanBegin.length()) )
            {
                if ( state != lookingForBeginTag )
                {
                    if ( state == lookingForEndJSPTag )
                    {
                        Object[] args = {JSPEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndBeanTag )
                    {
                        Object[] args = {BeanEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndScriptTag )
                    {
                        Object[] args = {ScriptEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndServletTag )
                    {
                        Object[] args = {ServletEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    // The bean tag must close its opening '>' before the end of the page; only
                    // then is the bean region opened.
                    int end = filedata.indexOf( '>', nextpos );
                    
                    if ( end == -1 )
                    {
                        Object[] args = {"<bean ...>"};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_CLOSING_MISSING"), args ) );
                        parseError( filedata, nextpos );
                        return false;
                    }
                    
                    if ( pos != nextpos )
                    {
                        type.addElement( HTML );
                        data.addElement( new JSPHTMLInfo(pos,nextpos-1) );
                    }
                    
                    // pos stays on the '<' so the bean data holds the whole tag through "</bean>",
                    // while scanning resumes after the opening '>' and passes over the enclosed
                    // param tags.
                    pos     = nextpos;
                    nextpos = end + 1;
                    state   = lookingForEndBeanTag;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,BeanEnd,0,BeanEnd.length()) )
            {
                if ( state != lookingForEndBeanTag )
                {
                    Object[] args = {"<bean ...>"};
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    nextpos = nextpos + BeanEnd.length();
                    type.addElement( BEAN );
                    data.addElement( filedata.substring(pos,nextpos) );
                    pos     = nextpos;
                    state   = lookingForBeginTag;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,ScriptBegin,0,ScriptBegin.length()) )
            {
                if ( state != lookingForBeginTag )
                {
                    if ( state == lookingForEndJSPTag )
                    {
                        Object[] args = {JSPEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndBeanTag )
                    {
                        Object[] args = {BeanEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndScriptTag )
                    {
                        Object[] args = {ScriptEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndServletTag )
                    {
                        Object[] args = {ServletEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    int end = filedata.indexOf( '>', nextpos );
                
                    if ( end == -1 )
                    {
                        Object[] args = {"<script ...>"};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_CLOSING_MISSING"), args ) );
                        parseError( filedata, nextpos );
                        return false;
                    }

                    // A script tag only becomes server code when a runat attribute is present;
                    // otherwise nextpos++ leaves it as part of the surrounding html.
                    int temp = filedata.substring( nextpos, end ).toLowerCase().indexOf( "runat" );

                    if ( temp != -1 )
                        temp = filedata.indexOf( '=', nextpos + temp );
                
                    if ( temp != -1 && temp <= end )
                    {
                        // The value is everything from '=' to '>', trimmed, so runat must be the
                        // last attribute: runat=server at the end qualifies, but "runat=server
                        // language=java" gives "server language=java" and stays html.
                        String runat = filedata.substring( temp+1, end ).trim();
                    
                        if ( runat.equalsIgnoreCase("server") ||
                             runat.equalsIgnoreCase("\"server\"") ||
                             runat.equalsIgnoreCase("'server'") )
                        {
                            if ( pos != nextpos )
                            {
                                type.addElement( HTML );
                                data.addElement( new JSPHTMLInfo(pos,nextpos-1) );
                            }

                            // pos moves past the opening tag, so script data is only the body
                            // between the tags.
                            nextpos = end + 1;
                            pos     = nextpos;
                            state   = lookingForEndScriptTag;
                        }
                        else
                            nextpos++;
                    }
                    else
                        nextpos++;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,ScriptEnd,0,ScriptEnd.length()) )
            {
                // A "</script>" with no server script open belongs to client-side html and is
                // passed over.
                if ( state != lookingForEndScriptTag )
                {
                    nextpos++;
                }
                else
                {
                    type.addElement( SCRIPT );
                    data.addElement( filedata.substring(pos,nextpos) );
                    nextpos = nextpos + ScriptEnd.length();
                    pos     = nextpos;
                    state   = lookingForBeginTag;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,ServletBegin,0,ServletBegin.length()) )
            {
                if ( state != lookingForBeginTag )
                {
                    if ( state == lookingForEndJSPTag )
                    {
                        Object[] args = {JSPEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndBeanTag )
                    {
                        Object[] args = {BeanEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndScriptTag )
                    {
                        Object[] args = {ScriptEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    else if ( state == lookingForEndServletTag )
                    {
                        Object[] args = {ServletEnd};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    }
                    
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    int end = filedata.indexOf( '>', nextpos );
                    
                    if ( end == -1 )
                    {
                        Object[] args = {"<servlet ...>"};
                        
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_CLOSING_MISSING"), args ) );
                        parseError( filedata, nextpos );
                        return false;
                    }
                    
                    if ( pos != nextpos )
                    {
                        type.addElement( HTML );
                        data.addElement( new JSPHTMLInfo(pos,nextpos-1) );
                    }
                
                    // Like the bean tag, the servlet region keeps the whole tag from its '<'
                    // through "</servlet>".
                    pos     = nextpos;
                    nextpos = end + 1;
                    state   = lookingForEndServletTag;
                }
            }
            else if ( filedata.regionMatches(true,nextpos,ServletEnd,0,ServletEnd.length()) )
            {
                if ( state != lookingForEndServletTag )
                {
                    Object[] args = {"<servlet ...>"};
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                    parseError( filedata, nextpos );
                    return false;
                }
                else
                {
                    nextpos = nextpos + ServletEnd.length();
                    type.addElement( SERVLETTAG );
                    data.addElement( filedata.substring(pos,nextpos) );
                    pos     = nextpos;
                    state   = lookingForBeginTag;
                }
            }
            else
                nextpos++;
        }
        else
        {
            // No further '<' or "%>" was found: an open tag is an error reported at the last
            // character, otherwise the scan ends.
            if ( state == lookingForEndJSPTag )
            {
                Object[] args = {JSPEnd};

                System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                parseError( filedata, filedata.length()-1 );
                return false;
            }
            else if ( state == lookingForEndBeanTag )
            {
                Object[] args = {BeanEnd};

                System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                parseError( filedata, filedata.length()-1 );
                return false;
            }
            else if ( state == lookingForEndScriptTag )
            {
                Object[] args = {ScriptEnd};

                System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                parseError( filedata, filedata.length()-1 );
                return false;
            }
            else if ( state == lookingForEndServletTag )
            {
                Object[] args = {ServletEnd};

                System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_TAG_MISSING"), args ) );
                parseError( filedata, filedata.length()-1 );
                return false;
            }

            break;
        }
    } // end for

    // Text after the last tag becomes the final html entry.
    if ( pos < filedata.length() )
    {
        type.addElement( HTML );
        data.addElement( new JSPHTMLInfo(pos,filedata.length()-1) );
    }

    return true;
}

private void writePackages( String pkgJavaPath, Vector type, Vector data, PrintStream out )
{
    // The package follows the same rule as getNewServlet's path: "package
    // peldalin._shop._my_cart;" with the prefix, "package _shop._my_cart;" without, and no package
    // line for a root page without a prefix.
    if ( packagePrefix != null )
        out.println( new StringBuffer("package ").append(packagePrefix).append(pkgJavaPath).append(";").toString() );
    else if ( pkgJavaPath.length() > 1 )
        out.println( new StringBuffer("package ").append(pkgJavaPath.substring(1)).append(";").toString() );
        
    out.print( ServletExec.NL );    
    
    // These fixed imports give the generated code the servlet API, Beans, JSPServlet and
    // HostServletContext without page directives.
    out.println("import java.io.*;");
    out.println("import java.util.*;");
    out.println("import javax.servlet.*;");
    out.println("import javax.servlet.http.*;");
    out.println("import java.beans.Beans;");
    out.println("import com.seldabex.servletexec.JSPServlet;");
	out.println("import com.seldabex.servletexec.HostServletContext;");
    out.print( ServletExec.NL );
    
    boolean importPkg = false;
    
    for ( int i = 0; i < type.size(); i++ )
    {        
        if ( ((String)type.elementAt(i)).equals(IMPORT) )
        {
            // An import directive may list several names separated by commas; import="java.sql.*,
            // java.net.*" emits two import lines.
            StringTokenizer st = new StringTokenizer( (String)data.elementAt(i), "," );
            
            while ( st.hasMoreTokens() )
            {
                out.println( new StringBuffer("import ").append( st.nextToken().trim() ).append(";").toString() );
                importPkg = true;
            }
        }
    }
    
    if ( importPkg )
        out.print( ServletExec.NL );
}

private void writeMethod( HttpServletRequest req, String filename, Vector type, Vector data, PrintStream out )
{
    // When several method directives are present, the last one wins.
    String m = method; // can be overriden by the directive <%@ method=myMethod %>
    
    for ( int i = 0; i < type.size(); i++ )
    {
        if ( ((String)type.elementAt(i)).equals(METHOD) )
            m = (String)data.elementAt(i);
    }
    
    out.println( new StringBuffer("    public void ").append(m).append( "( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException" ).toString() );
    out.println("    { ");
    out.println("        ServletOutputStream out        = response.getOutputStream();");
    // The generated code finds this servlet by the context name "JSPServlet", so it must be
    // registered under that name.
    out.println("        JSPServlet          jspServlet = (JSPServlet)getServletContext().getServlet( \"JSPServlet\" );");
    // The file path is escaped so it can sit inside a Java string literal in the generated source.
    out.println( new StringBuffer("        byte[]              filedata   = jspServlet.getFileData( \"").append(escapeString(filename)).append("\" );").toString() );

    // need some include data
    int includeIndex = 1;
    
    // First pass declares a byte array for each non-JSP include; includeIndex counts every include
    // directive, so the numbers match the second pass below.
    for ( int i = 0; i < type.size(); i++ )
    {
        String element = (String)type.elementAt(i);

        if ( element.equals( INCLUDE ) )
        {
            String include = (String)data.elementAt(i);
                        
            if ( !isJSPPage( include ) )
            {            
                // A leading '/' is dropped before getRealPath; a relative include is resolved
                // against the page's directory, so servlet path "/docs/page.jsp" with
                // "footer.html" gives "docs/footer.html", while a page in the root directory
                // leaves the name unchanged.
                if ( include.charAt(0) == '/' )
                    include = include.substring(1);
                else 
                {
                    String uri = req.getServletPath(); // within the application
                    int pos = uri.lastIndexOf('/');
                
                    if ( pos > 1 )
                        include = new String( new StringBuffer(uri.substring(1,pos+1)).append(include).toString() );
                }
            
                include = ((ServletRequest)req).getRealPath( include ); 
                out.println( new StringBuffer("        byte[]              include").append(includeIndex).append("   = jspServlet.getIncludeFileData( \"").append(escapeString(include)).append("\" );").toString() );
            }
            
            includeIndex++;
        }
    }
    
    out.print( ServletExec.NL );   // space in the output
            
    // content type
    for ( int i = 0; i < type.size(); i++ )
    {
        // Only the first content_type directive is used.
        if ( ((String)type.elementAt(i)).equals(CONTENT) )
        {
            out.println( new StringBuffer("        response.setContentType( \"").append( ((String)data.elementAt(i)).trim() ).append("\" );").toString() );
            break;
        }
    }

    out.print( ServletExec.NL );   // space in the output
    // Includes a.html, b.jsp and c.txt produce include1 and include3, with b.jsp dispatched
    // through serviceCallPage; the reset here keeps that numbering.
    includeIndex = 1;
    boolean firstBeanTag   = true;
    // A StringBuffer lets writeBeanTag flip this flag to "false" across calls, so HttpSession
    // session is declared only once in the method.
    StringBuffer defineSession = new StringBuffer("true");
    
    for ( int i = 0; i < type.size(); i++ ) 
    {
        String element = (String)type.elementAt(i);
        
        // Scriptlets are copied verbatim, so their statements run inline in page order.
        if ( element.equals(SCRIPTLET) )
            out.println( (String)data.elementAt(i) );
        else if ( element.equals(HTML) )
        {
            JSPHTMLInfo info = (JSPHTMLInfo)data.elementAt(i);
            int off = info.begin;
            int len = info.end - info.begin + 1;
            // The length is derived from the inclusive range: html(11,11) becomes out.write(
            // filedata, 11, 1 ).
            out.println( new StringBuffer("        out.write( filedata, ").append(off).append(", ").append(len).append(" );").toString() );
        }
        else if ( element.equals(BEAN) )
        {    
            writeBeanTag( (String)data.elementAt(i), out, firstBeanTag, defineSession );
            firstBeanTag   = false;
        }
        else if ( element.equals(EXPR) )
            out.println( new StringBuffer("        out.print( jspServlet.toString( ").append( ((String)data.elementAt(i)).trim() ).append(" ) );").toString() );
        else if ( ((String)type.elementAt(i)).equals(SERVLETTAG) )
        {
            out.println( "        {" );
            out.println( "            Servlet s = getServletContext().getServlet( \"SSIServlet\" );" );
            out.println( "            if ( s != null )" );
            // The whole servlet tag text is escaped into a string literal and handed to SSIServlet
            // at request time, and only when that servlet exists.
            out.println( new StringBuffer("                ((com.seldabex.servletexec.SSIServlet)s).parseJHTMLServletTag( request, response, \"").append(escapeString((String)data.elementAt(i))).append("\" );").toString() );
            out.println( "        }" );
        }
        else if ( element.equals(INCLUDE) )
        {
            String include = (String)data.elementAt(i);
            
            if ( !isJSPPage( include ) )
            {
                out.println( new StringBuffer("        if ( include").append(includeIndex).append(" != null )").toString() );
                out.println( new StringBuffer("            out.write( include").append(includeIndex).append(" );").toString() );
                out.println( "        else" );
                out.println( "            System.out.println( \"JSPServlet: couldn't find data for include file.\" );" );
            }
            else
                out.println( new StringBuffer("        jspServlet.serviceCallPage( \"").append(include).append("\", request, response );").toString() );                
            
            includeIndex++;
        }
    } // end for

    out.println("    }");
}

/**
 * True when the application maps the file to the servlet named "JSPServlet".
 */
private boolean isJSPPage( String filename )
{
    // Only the returned name is used; the four StringBuffers are scratch arguments.
    return "JSPServlet".equals( ((ApplicationInfo)info).getServletName( filename, new StringBuffer(), new StringBuffer(), new StringBuffer(), new StringBuffer() ) );
}

/**
 * Parses the opening bean tag and emits code that looks up the bean in request or session scope,
 * creates it when missing unless create=no, applies param tags on creation, copies request
 * parameters unless introspect=no, calls init after creation and calls service on every request.
 */
private void writeBeanTag(String beantag, PrintStream out, boolean firstBeanTag, StringBuffer defineSession )
{
    // find the end of the opening <bean ...> tag
    int pos = beantag.indexOf( '>' );
    
    if ( pos == -1 )
    {
        Object[] args = {"bean"};
        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_CLOSING_MISSING"), args ) );
        return;
    }
    
    // paramTags is the text between the opening tag's '>' and "</bean>", which parseFile always
    // puts at the end of the bean data.
    String paramTags = beantag.substring( pos+1, beantag.length()-BeanEnd.length() );
    // Index 6 is the length of "<bean ".
    String param     = beantag.substring( 6, pos ); // get past "<bean " but don't include closing ">"
    Hashtable nvp    = new Hashtable(7);
    pos = 0;
    
    while ( pos < param.length() )
    {
        int endName = param.indexOf( '=', pos );
        
        if ( endName == -1 )
            break;
        
        // Attribute names are lowercased so the lookups below use lowercase keys.
        String name = param.substring( pos, endName ).trim().toLowerCase();
        
        int beginValue = endName + 1;
        
        if ( beginValue < param.length() )
        {
            // get over whitespace
            
            while ( beginValue < param.length() && param.charAt(beginValue) == ' ' )
                beginValue++;
        }
        
        // "name=" with nothing after it aborts the whole tag with a message, so no code is emitted
        // for this bean.
        if ( beginValue == param.length() )
        {
            Object[] args = {name};
            System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_NO_VALUE"), args ) );
            return;
        }
        
        char endChar = ' ';
        
        if ( param.charAt(beginValue) == '"' )
        {
            beginValue++;
            endChar = '"';
        }
        else if ( param.charAt(beginValue) == '\'' )
        {
            beginValue++;
            endChar = '\'';
        }
        
        int    endValue = param.indexOf( endChar, beginValue );
        String value;
        
        // A value with no closing delimiter runs to the end; for name=cart type="shop.Cart"
        // scope=session the unquoted last value "session" is taken this way.
        if ( endValue == -1 )
        {
            value = param.substring( beginValue );
            pos = param.length();
        }
        else
        {
            value = param.substring( beginValue, endValue );
            pos = endValue + 1;
        }
        
        nvp.put(name,value);
    }
    
    // must have a name
    
    String nameParam = (String)nvp.get("name");
    
    if ( nameParam == null )
    {
        System.out.println( ErrorMsg.getMessage("ERR_OLD_JSP_NO_NAME") );
        return;
    }
    
    String varname      = (String)nvp.get("varname");
    String classname    = (String)nvp.get("type");
    String introspect   = (String)nvp.get("introspect");
    String beanName     = (String)nvp.get("beanname");
    String createflag   = (String)nvp.get("create");
    String scope        = (String)nvp.get("scope");
        
    // fix up optional values above
    
    if ( classname == null )
        classname = "Object";
        
    if ( varname == null )
        varname = nameParam;
            
    // For session scope the bean is read from the session, for example shop.Cart cart =
    // (shop.Cart)session.getAttribute( "cart" ); otherwise it is read from the request attributes.
    if ( scope != null && scope.equalsIgnoreCase("session") )
    {
        // define the session reference if not defined
        
        if ( defineSession.toString().equals("true") )
        {
            out.println("        HttpSession session = request.getSession( true );" );
            defineSession.setLength(0);
            defineSession.append("false");
        }
        
        out.println( new StringBuffer("        ").append(classname).append(" ").append(varname).append(" = (").append(classname).append(")session.getAttribute( \"").append(nameParam).append("\" );").toString() );
    }
    else
        out.println( new StringBuffer("        ").append(classname).append(" ").append(varname).append(" = (").append(classname).append(")(((com.seldabex.servletexec.Request)request).getAttribute( \"").append(nameParam).append("\" ));").toString() );

    // The init flag is declared only by the first bean so that several beans in one page still
    // give a method that compiles.
    if ( firstBeanTag )
        out.println("        boolean init = false;" );
    else
        out.println("        init = false;" );

    // With create=no a missing bean makes the generated code throw a ServletException instead of
    // creating one.
    if ( createflag != null && createflag.equalsIgnoreCase("no") )
    {
        out.println( new StringBuffer("        if ( ").append(varname).append(" == null )").toString() );
        out.println( new StringBuffer("            throw new ServletException( \"Failed to get BEAN: \" + " ).append( varname ).append( " );" ).toString() );
    }
    else
    {
        out.println( new StringBuffer("        if ( ").append(varname).append( " == null ) {" ).toString() );
        out.println("            try {");
        
        // beanname, when present, is the name passed to Beans.instantiate; otherwise the type name
        // is used.
        if ( beanName == null )
            out.println( new StringBuffer("                ").append(varname).append( " = (").append(classname).append(")Beans.instantiate( null, \"").append(classname).append("\" );" ).toString() );
        else
            out.println( new StringBuffer("                ").append(varname).append( " = (").append(classname).append(")Beans.instantiate( null, \"").append(beanName).append("\" );" ).toString() );
            
        out.println("                init = true;");
        out.println("            } catch ( Exception e ) {");
        out.println("                throw new ServletException( \"Failed to create BEAN: \" + e );");
        out.println("            }");

        // A newly created bean is stored back under its name in the same scope it was looked up
        // in, so later lookups find it.
        if ( scope != null && scope.equalsIgnoreCase("session") )
            out.println( new StringBuffer( "            session.putValue( \"").append(nameParam).append("\", ").append(varname).append(" );" ).toString() );
        else
            out.println( new StringBuffer( "            ((com.seldabex.servletexec.Request)request).setAttribute( \"").append(nameParam).append("\", ").append(varname).append(" );" ).toString() );
        
        out.println("        }");
    }

    Vector names    = new Vector();
    Vector values   = new Vector();
    
    extractParameters( paramTags, names, values );

    // Values from param tags are applied only when the bean was just created.
    if ( names.size() > 0 )
    {
        out.println("        if ( init )");
        out.println("        {");
        
        for ( int i = 0; i < names.size(); i++ ) 
            out.println( new StringBuffer("            jspServlet.setProperty( ").append(varname).append( ", \"" ).append( names.elementAt(i) ).append( "\", \"" ).append( values.elementAt(i) ).append( "\" );" ).toString() );
        
        out.println("        }");
    }

    // Request parameters are copied on every request unless introspect is "no".
    if ( introspect == null || !introspect.equalsIgnoreCase("no") ) 
        out.println( new StringBuffer("        jspServlet.setProperties( ").append(varname).append( ", request );" ).toString() );

    // beanInit runs only after creation, while beanService runs on every request.
    out.println("        if ( init )");
    out.println("        {");
    out.println( new StringBuffer("            jspServlet.beanInit( ").append(varname).append( " );" ).toString() );
    out.println("        }");
    out.println( new StringBuffer("        jspServlet.beanService( ").append(varname).append( ", request, response );" ).toString() );
}

/**
 * Collects name/value pairs from tags of the form <param name=... value=...>; <param name=color
 * value="red"> yields "color" and "red".
 */
private void extractParameters( String paramStr, Vector names, Vector values )
{
    if ( paramStr == null || paramStr.length() <= 0 )
        return;
        
    int pos = 0;
    
    while ( pos >= 0 )
    {
        int beginpos  = paramStr.indexOf( '<', pos );
        
        // A '<' that does not start "<param" is passed over; a "<param" at offset 0 is not matched
        // because beginpos must be above zero.
        if ( beginpos > 0 && paramStr.regionMatches(true,beginpos,"<param",0,6) )
        {
            int npos      = paramStr.indexOf( '=', beginpos+6 );
            
            // The text between "<param" and the first '=' must be "name", so name has to come
            // before value.
            if ( npos > 0 && paramStr.substring(beginpos+6,npos).trim().equalsIgnoreCase("name") )
            {
                int vpos      = paramStr.indexOf( '=', npos+1 );
                
                if ( vpos > 0 )
                {
                    String temp = paramStr.substring(npos+1,vpos).trim();
                    int nposend = -1;
                        
                    if ( temp.charAt(0) == '"' )
                        nposend = temp.indexOf( '\"', 1 );
                    else if ( temp.charAt(0) == '\'' )
                        nposend = temp.indexOf( '\'', 1 );
                    else
                        nposend = temp.indexOf( ' ' );
                        
                    // Text after the name must be exactly "value", which ties the second '=' to
                    // the value attribute.
                    if ( nposend > 0 && temp.substring(nposend+1).trim().equalsIgnoreCase("value") )
                    {
                        boolean insquote = false;
                        boolean indquote = false;
                        int endpos = vpos+1;
                            
                        // Scans for the closing '>' while ignoring any '>' inside single or double
                        // quotes.
                        for ( ; endpos < paramStr.length(); endpos++ )
                        {
                            if ( paramStr.charAt(endpos) == '\'' && !indquote )
                            {
                                 if ( insquote )
                                    insquote = false;
                                 else
                                    insquote = true;
                            }
                            else if ( paramStr.charAt(endpos) == '"' && !insquote )
                            {
                                 if ( indquote )
                                    indquote = false;
                                 else
                                    indquote = true;
                            }
                            else if ( !insquote && !indquote && paramStr.charAt(endpos) == '>' )
                                break;
                        }
                    
                        if ( endpos < paramStr.length() )
                        {
                            String name;

                            if ( temp.charAt(0) == '"' || temp.charAt(0) == '\'' )
                                name = temp.substring(1,nposend);
                            else
                                name = temp.substring(0,nposend);
                                    
                            String value = paramStr.substring(vpos+1,endpos).trim();
                                    
                            // One pair of matching outer quotes is removed from the value.
                            if ( (value.startsWith("\"") && value.endsWith("\"")) ||
                                 (value.startsWith("'")  && value.endsWith("'")) )
                            {
                                    value = value.substring( 1, value.length()-1 );
                            }
                                    
                            names.addElement(name);
                            values.addElement(value);
                            pos = endpos + 1;
                                    
                            continue;
                        }
                    }
                }
            }
                        
            // Any malformed param tag stops the scan, so later param tags in the same bean are not
            // read.
            pos = -1;   // bad < param < > so leave
        }
        else if ( beginpos == -1 )
            pos = -1;
        else
            pos = beginpos+1;
    }
}

/**
 * Joins the names from all implements directives with ", "; null means the class declaration gets
 * no implements clause.
 */
private String getInterfaces( Vector type, Vector data )
{
    StringBuffer intf = new StringBuffer();
    
    for ( int i = 0; i < type.size(); i++ )
    {
        if ( ((String)type.elementAt(i)).equals(IMPLEMENTS) )
        {
            StringTokenizer st = new StringTokenizer( (String)data.elementAt(i), "," );
            
            while ( st.hasMoreTokens() )
            {
                if ( intf.length() > 0 )
                    intf.append(", ");
                
                intf.append( st.nextToken().trim() );
            }
        }
    }
    
    if ( intf.length() > 0 )
        return intf.toString();
    
    return null;
}

private boolean createFile( HttpServletRequest req, String pkgJavaPath, String filename, String servletname, String jfilename, String filedata )
{
    Vector type = new Vector();
    Vector data = new Vector();
    // The base class is defaultPageClassName unless an extends directive is present, and the first
    // one wins.
    String base = defaultPageClassName;
    
    if ( !parseFile(filedata,type,data) )
        return false;
    
    try {
        File f = new File( jfilename );
        FileOutputStream outStream = new FileOutputStream( f );
        PrintStream      out       = new PrintStream( outStream );
    
        writePackages( pkgJavaPath, type, data, out );
    
        // does the extends tag override the base class?
    
        for ( int i = 0; i < type.size(); i++ )
        {
            if ( ((String)type.elementAt(i)).equals(EXTENDS) )
            {
                base = ((String)data.elementAt(i)).trim();
                break;
            }
        }
    
        // print out the servlet class declaration

        String intf = getInterfaces( type, data );
        
        // The class name equals the .java file name, as javac requires for a public class.
        if ( intf == null )
            out.println( new StringBuffer("public final class ").append(servletname).append(" extends ").append(base).toString() );
        else
            out.println( new StringBuffer("public final class ").append(servletname).append(" extends ").append(base).append(" implements ").append( intf ).toString() );
        
        out.println("{\t");
    
        // Script blocks found before the first page content are written as class members ahead of
        // the method; directive entries do not end this loop.
        int scriptpos;
        
        // print out the server-side <script> regions that come before the page content
        
        for ( scriptpos = 0; scriptpos < type.size(); scriptpos++ )
        {
            if (    ((String)type.elementAt(scriptpos)).equals(SCRIPTLET)   ||
                    ((String)type.elementAt(scriptpos)).equals(HTML)        ||
                    ((String)type.elementAt(scriptpos)).equals(BEAN)        ||
                    ((String)type.elementAt(scriptpos)).equals(SERVLETTAG)  ||
                    ((String)type.elementAt(scriptpos)).equals(EXPR) )
            {
                break;
            }
            else if ( ((String)type.elementAt(scriptpos)).equals(SCRIPT) )
                out.print( (String)data.elementAt(scriptpos) );
        }
    
        // writeMethod ignores script entries, so a script block anywhere after the first page
        // content is written after the method rather than in its body.
        writeMethod( req, filename, type, data, out );
    
        // print out declarations that were after the JSP parts
    
        for ( ; scriptpos < type.size(); scriptpos++ )
        {
            if ( ((String)type.elementAt(scriptpos)).equals(SCRIPT) )
                out.print( (String)data.elementAt(scriptpos) );
        }
    
        out.println("}");
        
        out.close();
        outStream.close();
    } catch ( FileNotFoundException e ) {
        ServletExec.logException( e );
        return false;
    } catch ( IOException e ) {
        ServletExec.logException( e );
        return false;
    }
    
    return true;
}

/**
 * Escapes CR, LF, double quote and backslash so the value can sit inside a Java string literal;
 * C:\pages\a.jsp becomes C:\\pages\\a.jsp.
 */
private String escapeString( String s )
{
    StringBuffer sb = new StringBuffer( s.length()*2 );
    
    for ( int i = 0; i < s.length(); i++ )
    {
        char c = s.charAt(i);
        
        if ( c == '\r' )
            sb.append("\\r");
        else if ( c == '\n' )
            sb.append("\\n");
        else if ( c == '"' )
            sb.append("\\\"");
        else if ( c == '\\' )
            sb.append("\\\\");
        else
            sb.append( c );
    }
    
    return sb.toString();
}

// compile the generated java file for the JSP

private boolean compileFile( HttpServletRequest req, HttpServletResponse res, String jfilename ) throws IOException
{
    if ( verbose )
    {
        Object[] args = { jfilename };
        System.out.println( MessageFormat.format( StatusMsg.getMessage("COMPILING_FILE"), args ) );
    }
    
    String[] javacArgs;
        
    if ( compileOptions.size() > 0 )
    {
        int num = compileOptions.size();
        // Three slots are added for "-d", the directory and the file, filled through ++num.
        javacArgs = new String[num + 3];
        
        for ( int i = 0; i < num; i++ )
            javacArgs[i] = (String)compileOptions.elementAt(i);
        
        javacArgs[num]   = "-d";
        javacArgs[++num] = workingDir;
        javacArgs[++num] = jfilename;
    }
    else
    {
        javacArgs = new String[3];
        javacArgs[0] = "-d";
        javacArgs[1] = workingDir;
        javacArgs[2] = jfilename;
    }

    File f = new File( jfilename );
    
    if ( f.exists() )
    {
        ByteArrayOutputStream javacOut = new ByteArrayOutputStream();
        Main                  javac    = null;
            
        // A missing javac class is reported to the browser as an HTML page and stops the compile.
        try {
                javac = new Main();
            } catch ( NoClassDefFoundError e ) {
                ServletExec.logException( e );
                ServletOutputStream out = ((ServletResponse)res).getOutputStream();
                out.println("<html><head><title>Error getting compiled page</title></head>");
                out.println("<body><h1>Error getting compiled page</h1>");
                out.println("<p>The class sun.tools.javac.Main could not be found.");
                out.println("<p>Verify you have a JDK installed and if you are using JDK 1.2 then verify ");
                out.println("tools.jar has been added to the classpath as described in the User Guide.");
                out.println("</body></html>");
                return false;
            }

        // A nonzero result from compile means failure; javac's messages go into the response
        // inside pre, while messages from a successful compile go to standard output.
        if ( javac.compile(javacArgs, new java.io.PrintWriter(javacOut, true)) != 0 ) 
        {
            ServletOutputStream out = ((ServletResponse)res).getOutputStream();
            out.println("<html><head><title>Error getting compiled page</title></head>");
            out.println("<body><h1>Error getting compiled page</h1><pre>");
            out.println( javacOut.toString() );
            out.println("</pre></body></html>");
            return false;
        }
        else if ( javacOut.size() > 0 )
            System.out.print( javacOut.toString() );
                        
        return true;
    }
    else
    {
        Object[] args = {jfilename}; 
        
        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args ) );
        return false;
    }
}

// try to load java class

private Servlet loadFile(String cfilename)
{
    // Loads the compiled class by its file path, creates an instance and initializes it with a
    // JSServletConfig built from the application context and that path; each failure is logged and
    // gives null.
    File f = new File( cfilename );
    
    if ( !f.exists() )
    {
        Object[] args = {cfilename};
            
        System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args ) );
        return null;
    }

    try {
        JSPClassLoader jsploader = new JSPClassLoader(info);
        Class c      = jsploader.loadClass( cfilename, true );
        Servlet servlet = (Servlet)c.newInstance();
        ApplServletContext.setServletName( servlet, cfilename );
        servlet.init( new JSServletConfig( info.getContext(), cfilename ) );
        return servlet;
    } catch ( InstantiationException e1 ) {
        ServletExec.logException( e1 );
    } catch ( IllegalAccessException e2 ) {
        ServletExec.logException( e2 );
    } catch ( ClassNotFoundException e3 ) {
        ServletExec.logException( e3 );
    } catch ( ServletException e4 ) {
        ServletExec.logException( e4 );
    }
   
    return null;
}

// reads a local file

private static byte[] readFile( String filename )
{
    try {
        File f = new File( filename );
                        
        if ( f.exists() )
        {
            if ( f.canRead() )
            {
                if ( f.length() >= 0L )
                {
                    int len = (int)f.length();
                    InputStream in = new FileInputStream( f );
                    byte[] file     = new byte[len];
                    
                    for ( int num=0, left=len; left > 0; left -= num )
                    {
                        num = in.read( file, len-left, left );
                        
                        // An early end of stream stops the loop and leaves the rest of the array
                        // as zero bytes.
                        if ( num == -1 )
                            break;
                    }
                    
                    in.close();
                    return file;
                }
            }
            else
            {
                Object[] args = { "JSPServlet", filename };
                System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_READ_FAILED"), args ) );
            }
        }
        else
        {
            Object[] args = {filename};
                
            System.out.println( MessageFormat.format( ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args ) );
        }
    } catch ( FileNotFoundException e1 ) {
        ServletExec.logException( e1 );
    } catch ( IOException e2 ) {
        ServletExec.logException( e2 );
    }
    
    return null;
}

// bean support methods called from the generated page code

public void setProperties( Object bean, HttpServletRequest request )
{
    // For each request parameter, the first public method whose name equals "set" plus the
    // parameter name, ignoring case, is invoked with the parameter's String value; parameter
    // "color" calls setColor.
    Class  c       = bean.getClass();
    Method[] methods  = c.getMethods();
    Enumeration parameterNames = ((ServletRequest)request).getParameterNames();

    while ( parameterNames.hasMoreElements() ) 
    {
        String name = (String)parameterNames.nextElement();

        // The try sits inside the loop, so a failing setter is logged and the next parameter is
        // still tried.
        try {
            for ( int i = 0; i < methods.length; i++ )
            {
                if ( methods[i].getName().equalsIgnoreCase(new StringBuffer("set").append(name).toString()) )
                {
                    methods[i].invoke( bean, new Object[] {((ServletRequest)request).getParameter(name)} );
                    break;
                }
            }
        } catch ( InvocationTargetException e1 ) {
            java.lang.Throwable t = e1.getTargetException();
            ServletExec.logException( t );
        } catch ( Exception e2 ) {
            ServletExec.logException( e2 );
        }
    }
}

/**
 * Sets one property the same way as setProperties; the first matching setter is invoked, and any
 * exception is logged.
 */
public void setProperty( Object bean, String name, String value )
{
    Class bc     = bean.getClass();
    Method[] methods  = bc.getMethods();

    try {
        for ( int i = 0; i < methods.length; i++ )
        {
            if ( methods[i].getName().equalsIgnoreCase(new StringBuffer("set").append(name).toString()) )
            {
                methods[i].invoke( bean, new Object[] {value} );
                return;
            }
        }
    } catch ( Exception e ) {
        ServletExec.logException( e );
    }
}

/**
 * Invokes the first public method named init, ignoring case, with no arguments; a failure is only
 * logged.
 */
public void beanInit( Object bean )
{
    Class  bc = bean.getClass();
    Method[] methods = bc.getMethods();

    try {
        for ( int i = 0; i < methods.length; i++ )
        {
            if ( methods[i].getName().equalsIgnoreCase("init") )
            {
                methods[i].invoke( bean, new Object[0] );
                return;
            }
        }
    } catch ( Exception e ) {
        ServletExec.logException( e );
    }
}    

/**
 * Invokes the first public method named service, ignoring case, with the request and response; a
 * failure is only logged.
 */
public void beanService( Object bean, HttpServletRequest req, HttpServletResponse res )
{
    Class  bc = bean.getClass();
    Method[] methods = bc.getMethods();

    try {
        for ( int i = 0; i < methods.length; i++ )
        {
            if ( methods[i].getName().equalsIgnoreCase("service") )
            {
                methods[i].invoke( bean, new Object[] {req,res} );
                return;
            }
        }
    } catch ( Exception e ) {
        ServletExec.logException( e );
    }
}    

// used by the generated page servlets

public byte[] getFileData( String filename ) throws ServletException
{
    // Called by the generated page on every request to get the bytes that the html offsets index
    // into; the entry is the one cacheServlet stored for this page.
    String filenameLower = filename.toLowerCase();
    JSPPageInfo pi = (JSPPageInfo)pageInfo.get( filenameLower );
    
    if ( pi == null )
    {
        Object[] args = {filename};             
        throw new ServletException( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_CACHE1"), args ) );
    }
    
    // Bytes missing from the entry are read again from disk, unless the page file is gone, in
    // which case the entry is dropped and an exception thrown.
    if ( pi.filedata == null )
    {
        File f = new File( filename );

        if ( !f.exists() )
        {
            pageInfo.remove( filenameLower );
            Object[] args = {filename};             
            throw new ServletException( MessageFormat.format( ErrorMsg.getMessage("ERR_OLD_JSP_CACHE2"), args ) );
        }
    
        byte[] filedata = readFile(filename);
        pi.filedata = filedata;
    }
    
    return pi.filedata;
}

/**
 * Caches static include files in the same table as pages, keyed by the lowercased path, and
 * rereads them when their modification time differs from the cached one.
 */
public byte[] getIncludeFileData( String filename )
{
    String filenameLower = filename.toLowerCase();
    JSPPageInfo pi = (JSPPageInfo)pageInfo.get( filenameLower );
    File f = new File( filename );
    
    if ( pi == null || !f.exists() || pi.lastModified != f.lastModified() )
    {
        pageInfo.remove( filenameLower );
        
        if ( f.exists() )
        {
            byte[] filedata = readFile(filename);
            pi = new JSPPageInfo( f.lastModified(), filedata );
            pageInfo.put( filenameLower, pi );
            return filedata;
        }
        
        // A missing include file gives null, which the generated code reports on standard output
        // instead of writing the include.
        return null;
    }

    return pi.filedata;
}

// utility routines for strings

public static String toString( Object obj )
{
    // Maps a null object to an empty string so a null expression prints nothing.
    if ( obj != null )
        return String.valueOf(obj);
    
    return "";
}

public static String toString( char[] data ) 
{ 
    if ( data != null )
        return String.valueOf( data );
        
    return "";
}

public static String toString( boolean b )  { return String.valueOf(b); }
public static String toString( char c )     { return String.valueOf(c); }
public static String toString( int    i )   { return String.valueOf(i); }
public static String toString( long   l )   { return String.valueOf(l); }
public static String toString( float  f )   { return String.valueOf(f); }
public static String toString( double d )   { return String.valueOf(d); }

public void destroy()
{
    super.destroy();
    
    // Destroys every cached page servlet; include entries are skipped by the null check, and each
    // failure is only logged so the other pages are still destroyed.
    for ( Enumeration enumeration = pageInfo.keys(); enumeration != null && enumeration.hasMoreElements(); )
    {
        String filename = (String)enumeration.nextElement();
        
        if ( filename != null )
        {
            JSPPageInfo pi = (JSPPageInfo)pageInfo.get( filename );
            
            if ( pi != null && pi.servlet != null )
            {
                try {
                    pi.servlet.destroy();
                } catch ( Exception e ) {
                    ServletExec.logException(e);
                } catch ( Error e ) {
                    ServletExec.logException(e);
                }
            }
        }
    }
}

public String getServletInfo()
{
    // The description text comes from the status message bundle.
    return StatusMsg.getMessage("JSP_SERVLET_INFO");
}

}
