/*
 * Turns JSP tag files (plain or .tagx, either in the web application or inside a jar) into
 * JspTagAction descriptors and keeps them cached by a resolved filename key. getTagAction builds
 * the key, tries the cache, then takes a per-key lock and either reuses what another thread cached
 * or calls getNewTagFile. That method derives the generated class name and work-directory paths,
 * then either reloads a serialized descriptor next to an existing class, or parses the source,
 * writes Java source (plus an optional SMAP file), compiles, loads the class, serializes the
 * descriptor and caches it. The pageInfo table holds the cache entries, and pageLock holds one
 * lock object per key. While writing source, each writer method takes and returns a running line
 * counter so tags can record where their generated code lies.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

/**
 * One instance serves one JspServlet; the two tables below are read and written by concurrent
 * callers of getTagAction, so each Hashtable call is synchronized on its own and multi-step
 * sequences rely on the per-key locks.
 */
public class JspTagFile 
{
    /**
     * Owning servlet. It supplies the settings used here (working directory, package prefix and
     * level, check interval, compile flags) and the read, parse, compile and validation helpers.
     */
    private JspServlet jspServlet;

	// This hashtable contains all of the currently loaded tag files.
	// The key is the filename.
    private Hashtable pageInfo = new Hashtable();  
    /**
     * Maps each filename key to the object whose monitor serializes building that tag file;
     * entries are added but never removed here.
     */
    private Hashtable pageLock = new Hashtable();
    
    public JspTagFile( JspServlet servlet )
    {
        jspServlet = servlet;
    }
    
    /**
     * Returns the live cache table itself, so callers see and can change the cached entries
     * directly.
     */
    public Hashtable getPageInfo()
    {
        return pageInfo;
    }
    
    /**
     * Returns null when the tag source is missing or any build step fails; parse errors surface as
     * JspTagException from getNewTagFile.
     */
    public JspTagAction getTagAction( HttpServletRequest req, String name, String path, String jarPath, JspTagLibraryInfo tagLibInfo )
    throws JspTagException
    {
        String filename;
        // The cache key is the real file path for tags in the web application (through the
        // request, or the servlet context when there is none). For jar tags it is "jarPath:path",
        // e.g. "/lib/t.jar" and "/META-INF/tags/a.tag" give "/lib/t.jar:/META-INF/tags/a.tag".
        if ( jarPath == null )
        {
            if ( req != null )
                filename = req.getRealPath( path );
            else
                filename = jspServlet.getServletHostInfo().getContext().getRealPath( path );
        }
        else
        {
            filename = jarPath + ":" + path;
        }
        
        // First, try to get a cached file
        JspTagAction tagfile = getCachedTagFile( filename, name, path, jarPath );
        if ( tagfile != null )
            return tagfile;

        // If we didn't get a tagfile from the cache then we need to 
        // aquire a lock! Note that once we actually get the lock
        // we need to retry getting the cached file to make sure
        // another thread didn't beat us to it!  If it was, we release
        // the lock and return it, otherwise, we create a new one.
        synchronized( pageLock )
        {
            // The check and put happen under the table's monitor, so two threads cannot install
            // different lock objects for one key; otherwise each could lock its own object and
            // both would build the same file.
            if ( !pageLock.containsKey( filename ) )
                pageLock.put( filename, new String( filename ) );
        }

        // Only threads building the same key wait on each other here; different tag files can
        // still be built in parallel.
        synchronized( pageLock.get( filename ) )
        {
            tagfile = getCachedTagFile( filename, name, path, jarPath );
            if ( tagfile != null )
                return tagfile;

            return getNewTagFile( req, filename, name, path, jarPath, tagLibInfo );
        }
    } 


    /**
     * Inside the check window it returns the cached action with no file access. After the window
     * it revalidates: the source exists, its lastModified equals the recorded value, and the
     * compiled class's dependencies are unchanged. Then the window moves forward, e.g. 5 check
     * seconds at 10,000 ms gives a next check at 15,000 ms. Any other outcome removes the entry
     * and returns null so the caller rebuilds.
     */
    public JspTagAction getCachedTagFile( String filename, String name, String path, String jarPath )
    {
        JspTagAction tagAction = null;

        JspPageInfo pi = ( JspPageInfo ) pageInfo.get( filename );
        if ( pi != null )
        {
            long currentMillis = System.currentTimeMillis();

            // Edits made to the source before pageCheckTime passes go unnoticed until the next
            // check.
            if ( currentMillis < pi.pageCheckTime )
                tagAction = pi.tagAction;
            else 
            {
                AbstractFile f;
                // The composite "jar:path" key is not a real file, so jar tags are looked up
                // through jarPath plus the in-jar path.
                if ( jarPath == null )
                    f = ServletExec.filesystem.getFileByURI( filename, jspServlet.getServletHostInfo().getName(), path );
                else 
                    f = ServletExec.filesystem.getFileByURI( jarPath, jspServlet.getServletHostInfo().getName(), path );

                try
                {
                    if ( ( f.exists() ) &&
                         ( f.lastModified() == pi.lastModified ) &&
                         ( !jspServlet.tagFileDependenciesModified( pi.tagAction.tagclazz ) ) )  
                    {
                        tagAction = pi.tagAction;
                        pi.pageCheckTime = currentMillis + ( jspServlet.getPageCheckSeconds() * 1000 );
                    }
                    else 
                        pageInfo.remove( filename );
                }
                catch ( Exception e )
                {
                    ServletExec.logException( e );
                    pageInfo.remove( filename );
                }
            }
        }

        return tagAction;
    }

    /**
     * Records the source's lastModified at caching time, which getCachedTagFile later compares
     * against. When the file does not exist nothing is cached, so the next request rebuilds.
     */
    private void cacheTagFile( String filename, JspTagAction tagAction, String url, String jarPath )
    {
        AbstractFile f;
        if ( jarPath == null )
            f = ServletExec.filesystem.getFileByURI( filename, jspServlet.getServletHostInfo().getName(), url );
        else 
            f = ServletExec.filesystem.getFileByURI( jarPath, jspServlet.getServletHostInfo().getName(), url );

        if ( f.exists() )
        {
            JspPageInfo pi = new JspPageInfo( tagAction, f.lastModified(), jspServlet.getPageCheckSeconds() );
            pageInfo.put( filename, pi );
        }

    }

    /**
     * Example with '/' as FS: "/app/WEB-INF/tags/my-tag.tag" gives displayName "my-tag" and
     * tagFileName "_" + the sanitized "my-tag" + "_xtag". The .java, .class and .ser files share
     * that base name under workPath. The method returns null when the source is missing,
     * unreadable, or fails to parse, compile or load.
     */
    public JspTagAction getNewTagFile( HttpServletRequest req, String filename, String name, String path, String jarPath, JspTagLibraryInfo tagLibInfo )
    throws JspTagException
    {
        boolean generateServlet = true;
        File    classFile;
        File    serFile;
        AbstractFile tagOrJarFile;
        int     beginFile   = -1;
        int     beginExt    = filename.lastIndexOf('.');
        String  displayName = "";
        String  tagFileName;
        String  urlpath;
        String  jfilename;
        String  cfilename;
        String  sfilename;

        // Plain keys are real file paths and are split at the platform separator; jar keys end in
        // an in-jar URI path and are split at '/'.
        if ( jarPath == null )
        {
            if ( beginExt != -1 )
                beginFile = filename.lastIndexOf( ServletExec.FS, beginExt ) + 1;
            else
                beginFile = filename.lastIndexOf( ServletExec.FS ) + 1;
        }
        else 
        {
            if ( beginExt != -1 )
                beginFile = filename.lastIndexOf( '/', beginExt ) + 1;
            else
                beginFile = filename.lastIndexOf( '/' ) + 1;
        }

        if ( beginExt != -1 )
            displayName = filename.substring( beginFile, beginExt );
        else
            displayName = filename.substring( beginFile );

        // The extension follows "_x" so that "a.tag" and "a.tagx" map to different class names.
        if ( beginExt != -1 )
            tagFileName = '_' + JspServlet.replaceIllegalClassNameChars( 
                            displayName ) + "_x" + filename.substring( beginExt + 1 );
        else
            tagFileName = '_' + JspServlet.replaceIllegalClassNameChars( 
                            displayName ) + "_x";

        // The directory part of the URI path, e.g. "/WEB-INF/tags/x.tag" gives "/WEB-INF/tags"; a
        // path with no '/' gives "".
        int endpath = path.lastIndexOf( '/' );
        urlpath = "";
        if ( endpath != -1 )
        {
            urlpath = path.substring( 0, endpath );
        }

        // Prefixes the package path with the jar's base name plus "Jar". Example:
        // "/lib/mytags.jar" has length 15, the scan starts at index 10, stops at the '/' at index
        // 4, and substring(5, 11) is "mytags". So "/META-INF/tags" becomes
        // "/mytagsJar/META-INF/tags".
        if ( jarPath != null )
        {
            int last;
            for ( last = jarPath.length() - ".jar".length() - 1; 
                  last > 0 && 
                  jarPath.charAt( last ) != '/' && 
                  jarPath.charAt( last ) != '\\'; 
                  last-- );
   
            urlpath = "/" + jarPath.substring( last+1, jarPath.length() - ".jar".length() ) + "Jar" + urlpath;
        } 

        // Both buffers are filled by appendPkgInfo. pkgPath is later appended to the working
        // directory, and pkgJavaPath to package names; when there is no prefix the code drops
        // their first character.
        StringBuffer pkgPath = new StringBuffer( urlpath.length() );
        StringBuffer pkgJavaPath = new StringBuffer( urlpath.length() );

        // With a positive package level and a request, it walks back from the second-to-last
        // character of the document root to the level-th '/', '\\' or ':'. Example: root
        // "/srv/apps/shop/" at level 1 stops at index 9 and adds "/shop". Without a request this
        // step is skipped, so the generated package depends on whether a request was supplied.
        if ( ( jspServlet.getPackageLevel() > 0 ) && ( req != null ) )
        {
            int  found = 0;
            String  root  = req.getRealPath( "/" );
            int pos;
            for ( pos = root.length()-2; pos > 0; pos-- )
            {
                if ( ( root.charAt( pos ) == '/' ) ||
                     ( root.charAt( pos ) == '\\' ) ||
                     ( root.charAt( pos ) == ':' ) )
                {
                    if ( ++found == jspServlet.getPackageLevel() )
                        break;
                }
            }
            JspServlet.appendPkgInfo( root.substring( pos, root.length()-1 ), pkgPath, pkgJavaPath );
        }
        JspServlet.appendPkgInfo( urlpath, pkgPath, pkgJavaPath );

        String workPath;
        // Same three cases as the package name in writePackages and the tagclass in createFile, so
        // the class file lands where its package says.
        if ( jspServlet.getPackagePrefix() != null )
            workPath = jspServlet.getWorkingDir() + 
                       jspServlet.getPackagePrefix() + 
                       pkgPath.toString();
        else if ( pkgPath.length() > 1 )
            workPath = jspServlet.getWorkingDir() + 
                       pkgPath.toString().substring( 1 );
        else
            workPath = jspServlet.getWorkingDir();

        jfilename = workPath + 
                    ServletExec.FS + 
                    tagFileName + 
                    ".java";
        cfilename = workPath + 
                    ServletExec.FS + 
                    tagFileName + 
                    ".class";
        sfilename = workPath + 
                    ServletExec.FS + 
                    tagFileName + 
                    ".ser";

        if ( jarPath == null )
            tagOrJarFile = ServletExec.filesystem.getFileByURI( filename, jspServlet.getServletHostInfo().getName(), path );
        else 
            tagOrJarFile = ServletExec.filesystem.getFileByURI( jarPath, jspServlet.getServletHostInfo().getName(), path );

        classFile = new File( cfilename );
        serFile   = new File( sfilename );

        // A missing source is reported on standard output and yields null rather than an
        // exception.
        if ( !tagOrJarFile.exists() )
        {
            Object[] args = { filename };
            System.out.println( MessageFormat.format(
                  ErrorMsg.getMessage( "ERR_JSP_NOT_FOUND" ), args ) );
            return null;
        }
        JspTagAction tagAction = null;
        // In never-compile mode only the existing .class plus .ser pair is used; if either is
        // missing, null is returned and nothing is generated.
        if ( jspServlet.getNeverCompile() )
        {
            generateServlet = false;
            if ( classFile.exists() && serFile.exists() )
                tagAction = loadTagFile( filename, serFile, path, jarPath );
        }
        else 
        {
            Long timestamp;
            // The stored build is reused only when recompiling after restart is off, both outputs
            // exist, and the remembered timestamp for this key equals the source's current
            // lastModified. The timestamp entry is removed on first use, so later lookups go
            // through the pageInfo cache instead.
            if ( ( !jspServlet.getCompileAfterRestart() ) && 
                   classFile.exists() && 
                   serFile.exists() && 
                   ( ( timestamp = ( Long )jspServlet.getCachedTimestamps().get( filename ) ) != null ) &&
                   ( timestamp.longValue() == tagOrJarFile.lastModified() ) )
            {
                jspServlet.getCachedTimestamps().remove( filename );
                tagAction = loadTagFile( filename, serFile, path, jarPath );
                try
                {
                    // generateServlet stays true on every failure path, including an exception
                    // from a null result of loadTagFile, so the tag is regenerated below.
                    if ( !jspServlet.tagFileDependenciesModified( tagAction.tagclazz ) )
                        generateServlet = false;
                    else 
                    {
                        pageInfo.remove( filename );
                        tagAction = null;
                    }
                }
                catch ( Exception e )
                {
                    ServletExec.logException( e );
                    pageInfo.remove( filename );
                    tagAction = null;
                }
            }
        }

        if ( generateServlet )
        {
            // The remembered timestamp is dropped so a later call cannot match it against this
            // rebuilt output.
            jspServlet.getCachedTimestamps().remove( filename );

            byte[] filebytes;
            if ( jarPath == null )
                filebytes = JspServlet.readFile( filename, jspServlet.getServletHostInfo().getName(), path );
            else 
                filebytes = JspServlet.readFileInJar( jarPath, path );

            if ( filebytes == null )
                return null;

            // The package directory must exist before createFile opens the .java file for writing.
            File f = new File( workPath );
            f.mkdirs();

            // Parses, validates and writes the .java (and .smap) file; the returned descriptor has
            // no loaded class yet.
            tagAction = createFile( req, name, pkgJavaPath.toString(), 
                                    filename, tagFileName, jfilename, 
                                    filebytes, displayName, path,
                                    jarPath, tagLibInfo );
            if ( tagAction == null )
                return null;

            boolean result = true;
            try
            {
                // Passes null for both compiler arguments; a false result or an IOException ends
                // the build with null.
                result = jspServlet.compileFile( /* compilerClassName = */ null, 
                                                 /* compilerClassPath = */ null, 
                                                 jfilename );

                if ( !result )
                   return null;
            }
            catch ( IOException e )
            {
                ServletExec.logException( e );
                return null;
            }

            // SMAP data goes into the class file after compiling, since the class must exist
            // first.
            if ( jspServlet.generateSMAP )
                JspServlet.insertSMAPIntoClassFile( cfilename, jfilename );

            try 
            {
                // A new JspClassLoader over the working directory is created for each load, and
                // the loaded class is stored in the descriptor.
                JspClassLoader jsploader = new JspClassLoader( jspServlet.getServletHostInfo(), jspServlet.getWorkingDir() );
                tagAction.tagclazz = jsploader.loadClass( cfilename, true );
    		} 
            catch ( Exception e ) 
			{
                // Names longer than 512 characters are left out of the message and the shorter
                // form is printed.
                if ( ( tagAction.name != null ) && ( ( tagAction.name.length() ) <= 512 ) )
                {
                    Object[] args = { "tag-file", 
                                      tagAction.name,
                                      tagAction.tagclass};
                    System.out.println( MessageFormat.format(
                          ErrorMsg.getMessage( "ERR_JSP_CLASS_NOT_FOUND2" ), args ) );
                }
                else 
                {
                    Object[] args = { "tag-file", 
                                      tagAction.tagclass};
                    System.out.println( MessageFormat.format(
                          ErrorMsg.getMessage( "ERR_JSP_CLASS_NOT_FOUND" ), args ) );
                }
                ServletExec.logException( e );
    			return null;
            }

            // The serialized descriptor lets a later start reuse this build through loadTagFile
            // without reparsing.
            File  serFile2 = new File( sfilename ); 
            FileOutputStream fout;
            try 
            {
                fout = new FileOutputStream( serFile2 );
                ObjectOutputStream oout = new ObjectOutputStream( fout );
                oout.writeObject( tagAction );
                oout.close();
                fout.close();
            }
            catch ( Exception e ) 
            {
                ServletExec.logException( e );
                // If we fail to serialize the object then
                // we need to make sure it's not still cached.
                serFile.delete();
            }

            // Caching happens only after compile, load and serialization have been tried, so a
            // failed build is never cached.
            cacheTagFile( filename, tagAction, path, jarPath );
        }

        return tagAction;
    }

    /**
     * Reads a JspTagAction back from the .ser file through a JspObjectInputStream configured with
     * a JspClassLoader over the working directory. Any error is logged and leaves null. Only a
     * non-null result is put in the cache.
     */
    private JspTagAction loadTagFile( String filename, File serFile, String path, String jarPath )
    {
        JspTagAction tagAction = null;
        FileInputStream fin;
        try 
        {
            fin = new FileInputStream( serFile );
            JspObjectInputStream oin = new JspObjectInputStream( fin );
            oin.setJspClassLoader( new JspClassLoader( jspServlet.getServletHostInfo(), jspServlet.getWorkingDir() ) );
            tagAction = ( JspTagAction )oin.readObject();
            oin.close();
            fin.close();
        }
        catch ( Exception e ) 
        {
            ServletExec.logException( e );
        }
 
        if ( tagAction != null )
            cacheTagFile( filename, tagAction, path, jarPath );

        return tagAction;
    }


    /**
     * Decides by the extension alone, case-sensitively: "/tags/a.tagx" gives true, while
     * "/tags/a.TAGX" and a name with no dot give false.
     */
    public static boolean isXmlPage( byte[] filebytes, String uriOrFilename )
    {
        int pos = uriOrFilename.lastIndexOf( '.' );
        if ( pos != -1 )
        {
            String ext = uriOrFilename.substring( pos );
            if ( ext.equals( ".tagx" ) )
                return true;
        }
        return false;
    }

    /**
     * Removes both include attributes and puts back only the values saved before parsing. The
     * caller's values therefore return, and an attribute that was absent stays absent. It writes
     * to the request when there is one, otherwise to the application-wide servlet context.
     */
    private void restoreIncludeAttributes( HttpServletRequest req, String oldUriPath, String oldJarPath )
    {
        if ( req != null )
        {
            req.removeAttribute( "na.jsp.directive.include.uri" );
            req.removeAttribute( "na.jsp.directive.include.jar" );
            if ( oldUriPath != null )
                req.setAttribute( "na.jsp.directive.include.uri", oldUriPath );
            if ( oldJarPath != null )
                req.setAttribute( "na.jsp.directive.include.jar", oldJarPath );
        }
        else
        {
            ApplServletContext ctx = jspServlet.getServletHostInfo().getContext();
            ctx.removeAttribute( "na.jsp.directive.include.uri" );
            ctx.removeAttribute( "na.jsp.directive.include.jar" );
            if ( oldUriPath != null )
                ctx.setAttribute( "na.jsp.directive.include.uri", oldUriPath );
            if ( oldJarPath != null )
                ctx.setAttribute( "na.jsp.directive.include.jar", oldJarPath );
        }
    }

    /**
     * Builds a fresh parsed page for the tag file. It inherits the prefix and tag extensions from
     * the page that referenced the library, if any, and is marked as coming from a tag file. It
     * parses as XML or standard syntax, runs the library's validators, fills a new JspTagAction
     * from the parsed directives, and writes the Java source. Returns null on any failure.
     */
    private JspTagAction createFile( HttpServletRequest req, String name, String pkgJavaPath, String filename, String tagFileName, String jfilename, 
                                     byte[] filebytes, String displayName, String path, 
                                     String jarPath, JspTagLibraryInfo tagLibInfo )
    throws JspTagException
    {
        JspParsedPage origParsedPage = tagLibInfo.parsedPage;
        JspParsedPage parsedPage = null;

        if ( origParsedPage == null )
        {
            parsedPage = new JspParsedPage( jspServlet.getServletHostInfo().getServletAPI23orEarlier() );
        }
        else 
        {
            parsedPage = new JspParsedPage( origParsedPage.isServletAPI23orEarlier() );
            parsedPage.prefix = origParsedPage.prefix;

            Hashtable tagExtensions = origParsedPage.getTagExtensions();
            if ( !tagExtensions.isEmpty() )
                parsedPage.resetTagExtensions( tagExtensions );
        }

        parsedPage.isValueFromTagFile = true;

        parsedPage.setJspVersion( tagLibInfo.getRequiredVersion() );

        // Jar tags use the jar file as their absolute path, and plain tags use the real file path.
        if ( jarPath == null )
            parsedPage.setAbsolutePath( filename );
        else 
            parsedPage.setAbsolutePath( jarPath );

        boolean isXml  = isXmlPage( filebytes, path );
        String  oldUriPath = null;
        String  oldJarPath = null;

        // The current include attributes are saved and then replaced with this tag's path (and
        // jar), so parsing sees this file. Every later return that follows parsing restores them
        // first.
        if ( req != null )
        {
            oldUriPath = ( String )req.getAttribute( "na.jsp.directive.include.uri" );
            oldJarPath = ( String )req.getAttribute( "na.jsp.directive.include.jar" );

            req.setAttribute( "na.jsp.directive.include.uri", path );
            if ( jarPath != null )
                req.setAttribute( "na.jsp.directive.include.jar", jarPath );
        }   
        else
        {
            ApplServletContext ctx = jspServlet.getServletHostInfo().getContext();
            oldUriPath = ( String )ctx.getAttribute( "na.jsp.directive.include.uri" );
            oldJarPath = ( String )ctx.getAttribute( "na.jsp.directive.include.jar" );

            ctx.setAttribute( "na.jsp.directive.include.uri", path );
            if ( jarPath != null )
                ctx.setAttribute( "na.jsp.directive.include.jar", jarPath );
        }

        if ( !isXml )
        {
            if ( jspServlet.getVerbose() )
            {
                Object[] args = { filename,
                                  new Boolean( parsedPage.ignoreEL() ),
                                  new Boolean( parsedPage.getScriptingInvalid() ) };
                System.out.println( MessageFormat.format(
                          StatusMsg.getMessage( "PARSING_TAG_FILE" ), args ) );
            }

            // The path is passed without its first character, e.g. "/WEB-INF/tags/x.tag" becomes
            // "WEB-INF/tags/x.tag".
            if ( !jspServlet.parseFile( req, filebytes, parsedPage, tagLibInfo, 
                                        true, filename, 0, path.substring( 1 ) ) )
            {
                restoreIncludeAttributes( req, oldUriPath, oldJarPath );
                return null;
            }

            if ( jspServlet.getVerbose() )
            {
                Object[] args = { filename,
                                  new Boolean( parsedPage.ignoreEL() ),
                                  new Boolean( parsedPage.getScriptingInvalid() ) };
                System.out.println( MessageFormat.format(
                          StatusMsg.getMessage( "PARSED_TAG_FILE" ), args ) );
            }
        }
        else 
        {
            if ( jspServlet.getVerbose() )
            {
                Object[] args = { filename,
                                  new Boolean( parsedPage.ignoreEL() ),
                                  new Boolean( parsedPage.getScriptingInvalid() ) };
                System.out.println( MessageFormat.format(
                              StatusMsg.getMessage( "PARSING_XML_TAG_FILE" ), args ) );
            }
    
            if ( !jspServlet.parseXmlFile( req, filebytes, parsedPage, 
                                           tagLibInfo, true, filename, path.substring( 1 ) ) ) 
            {
                restoreIncludeAttributes( req, oldUriPath, oldJarPath );
                return null;
            }
    
            if ( jspServlet.getVerbose() )
            {
                Object[] args = { filename,
                                  new Boolean( parsedPage.ignoreEL() ),
                                  new Boolean( parsedPage.getScriptingInvalid() ) };
                System.out.println( MessageFormat.format(
                                  StatusMsg.getMessage( "PARSED_XML_TAG_FILE" ), args ) );
            }
        }

        restoreIncludeAttributes( req, oldUriPath, oldJarPath );

        // The validators share one JspPageData, which is reset after each passing run; the first
        // rejection returns null without running the rest.
        if ( parsedPage.getTagValidatorSize() > 0 )
        {
            JspPageData pagedata = new JspPageData( parsedPage, filebytes.length, isXml );

            for ( int i = 0; i < parsedPage.getTagValidatorSize(); i++ )
            {
                if ( !parsedPage.getTagValidator( i ).validate( pagedata ) )
                    return null;
                pagedata.reset();
            } 
        }

        JspServlet.validateTagsRecursive( parsedPage );

        JspTagAction tagAction = new JspTagAction( /* isTagFile = */ true );

        tagAction.name = name;

        // Dependency checks track the jar for jar tags and the source file otherwise.
        if ( jarPath != null )
            tagAction.dependencyPath = jarPath;
        else 
            tagAction.dependencyPath = filename;

        // Built like the package in writePackages, e.g. prefix "jsp" and pkgJavaPath
        // ".WEB_INF.tags" give "jsp.WEB_INF.tags._x_xtag". When there is neither a prefix nor a
        // package path, tagclass is left unset.
        if ( jspServlet.getPackagePrefix() != null )
            tagAction.tagclass = jspServlet.getPackagePrefix() + pkgJavaPath + "." + tagFileName;
        else if ( pkgJavaPath.length() > 1 )
            tagAction.tagclass = pkgJavaPath.substring( 1 ) + "." + tagFileName;

        tagAction.displayname = parsedPage.getDisplayName();
        if ( tagAction.displayname == null )
            tagAction.displayname = displayName;

        tagAction.bodycontent = parsedPage.getBodyContent();
        // A tag file without a body-content directive defaults to "scriptless".
        if ( tagAction.bodycontent == null )
            tagAction.bodycontent = "scriptless";

        tagAction.dynamicAttributes = parsedPage.getDynamicAttributes();

        tagAction.smallicon = parsedPage.getSmallIcon();

        tagAction.largeicon = parsedPage.getLargeIcon();
     
        tagAction.info = parsedPage.getDescription();

        tagAction.example = parsedPage.getExample();

        tagAction.attributes = parsedPage.getTagFileAttributes();

        tagAction.variables = parsedPage.getTagFileVariables();

        if ( !formatFile( pkgJavaPath, filename, tagFileName, jfilename, parsedPage, tagAction, isXml ) )
            return null;

        if ( jspServlet.generateSMAP )
        {
            if ( !formatSMAPFile( tagFileName, jfilename, parsedPage ) )
                return null;
        }

        return tagAction;
    }

    /**
     * Writes the generated class. currentFormatLine always holds the number of the next line to be
     * written, so each println in the templates below must be matched by an increment. Tags record
     * the counter before and after their own output. Returns false if the file cannot be opened or
     * written.
     */
    private boolean formatFile( String pkgJavaPath, String filename, String tagFileName, String jfilename, 
                                JspParsedPage parsedPage, JspTagAction tagAction, boolean isXml )
    {
        try
        {
            File f = new File( jfilename );
            FileOutputStream outStream = new FileOutputStream( f );
            PrintStream out = new PrintStream( outStream );

            int currentFormatLine = writePackages( pkgJavaPath, parsedPage, out );

            // Four declarations: implementing DynamicAttributes follows the dynamic-attributes
            // directive, and implementing JspFileDependencies depends on whether the page has
            // dependencies.
            if ( !tagAction.dynamicAttributes )
            {
                if ( parsedPage.getDependencies().size() > 0 )
                    out.println( "public final class " + tagFileName + " extends SimpleTagSupport implements JspFileDependencies" );
                else 
                    out.println( "public final class " + tagFileName + " extends SimpleTagSupport" );
            }
            else 
            {
                if ( parsedPage.getDependencies().size() > 0 )
                    out.println( "public final class " + tagFileName + " extends SimpleTagSupport implements DynamicAttributes, JspFileDependencies" );
                else 
                    out.println( "public final class " + tagFileName + " extends SimpleTagSupport implements DynamicAttributes" );
            }
            out.println( "{\t" );
            out.println( "    private JspContext    jspParentContext;" );
            out.println( "    private java.util.Map jspSavedVariables = java.util.Collections.synchronizedMap( new java.util.HashMap() );" );
            out.println( "" );
            // Five lines: the class declaration printed above plus the four just printed.
            currentFormatLine += 5;

            currentFormatLine = JspServlet.writeDependencies( parsedPage, out, currentFormatLine );

            currentFormatLine = JspServlet.writeFunctionMapper( parsedPage, out, currentFormatLine, isXml );
            // The generated setter keeps only attributes with a null namespace URI; six lines are
            // written.
            if ( tagAction.dynamicAttributes )
            {
                out.println( "    private Map dynamicAttributes = new HashMap();" );
                out.println( "    public void setDynamicAttribute( String uri, String name, Object value )" );
                out.println( "    {" );
                out.println( "        if ( uri == null )" );
                out.println( "            dynamicAttributes.put( name, value );" );
                out.println( "    }" );
                currentFormatLine += 6;
            }

            currentFormatLine = writeTagFileAttributes( tagAction.attributes, out, currentFormatLine );

            out.print( ServletExec.NL );
            out.println( "    public " + tagFileName + "()" );
            out.println( "    {\t" );
            out.println( "    } " );
            // Four lines assume ServletExec.NL is a single line break.
            currentFormatLine += 4;

            JspFormatInfo formatInfo = new JspFormatInfo( jspServlet.getServletHostInfo(), out, "    ", 
                                                          parsedPage, jspServlet, true, currentFormatLine );

            // Class-level tags are written into the class body at a four-space indent, after the
            // fields and constructor.
            for ( int i = 0; i < parsedPage.getClassTagSize(); i++ )
            {
                JspBaseTag tag = parsedPage.getClassTag( i );
                tag.setFormatBeginLine( formatInfo.currentFormatLine );
                tag.format( formatInfo );
                tag.setFormatNumLines( formatInfo.currentFormatLine );
            }
            currentFormatLine = formatInfo.currentFormatLine;

            // The generated setJspContext keeps the caller's context as jspParentContext, which
            // the variable sync code writes back to, and gives the tag a wrapped context of its
            // own. NL plus five lines gives six.
            out.print( ServletExec.NL );
            out.println( "    public void setJspContext( JspContext ctx )" );
            out.println( "    {\t" );
            out.println( "        jspParentContext = ctx;" );
            out.println( "        super.setJspContext( new JspPageContextWrapper( (PageContext)ctx ) );" );
            out.println( "    } " );
            currentFormatLine += 6;
    
            out.print( ServletExec.NL );
            currentFormatLine++;

            currentFormatLine = writeMethod( parsedPage, tagAction, out, currentFormatLine, isXml );

            JspServlet.writeFragments( parsedPage, out, currentFormatLine );

            out.println( "}" );
            out.close();
            outStream.close();
        }
        catch ( FileNotFoundException e )
        {
            ServletExec.logException( e );
            return false;
        }
        catch ( IOException e )
        {
            ServletExec.logException( e );
            return false;
        }

        return true;
    }

    /**
     * Writes "<jfilename>.smap" from mappings gathered from the class tags, then the service tags,
     * then the service tags of each fragment's parsed page. Returns false if the file cannot be
     * opened or written.
     */
    private boolean formatSMAPFile( String tagFileName, String jfilename, JspParsedPage parsedPage )
    {
        try
        {
            File f = new File( jfilename + ".smap" );
            FileOutputStream outStream = new FileOutputStream( f );
            PrintStream out = new PrintStream( outStream );

            JspSMAPFormatInfo smapFormatInfo = new JspSMAPFormatInfo();

            for ( int i = 0; i < parsedPage.getClassTagSize(); i++ )
                parsedPage.getClassTag( i ).formatSMAP( smapFormatInfo );

            for ( int i = 0; i < parsedPage.getServiceTagSize(); i++ )
                parsedPage.getServiceTag( i ).formatSMAP( smapFormatInfo );

            for ( int i = 0; i < parsedPage.getFragmentsSize(); i++ )
            {
                JspFormatInfo formatInfo = parsedPage.getFragment( i );
                for ( int x = 0; x < formatInfo.parsedPage.getServiceTagSize(); x++ )
                    formatInfo.parsedPage.getServiceTag( x ).formatSMAP( smapFormatInfo );
            }

            smapFormatInfo.print( out, tagFileName );

            out.close();
            outStream.close();
        }
        catch ( FileNotFoundException e )
        {
            ServletExec.logException( e );
            return false;
        }
        catch ( IOException e )
        {
            ServletExec.logException( e );
            return false;
        }

        return true;
    }

    /**
     * Starts at 1 and returns the number of the next line. The 14 counts two blank lines and
     * twelve fixed imports, so changing the template means changing it too. Example: with a prefix
     * and two page imports the result is 1+1+14+2+1 = 19.
     */
    private int writePackages( String pkgJavaPath, JspParsedPage parsedPage, PrintStream out )
    {
		int currentFormatLine = 1;

        if ( jspServlet.getPackagePrefix() != null )
        {
		    out.println( "package " + jspServlet.getPackagePrefix() + pkgJavaPath + ";" );
            currentFormatLine++;
        }
        else if ( pkgJavaPath.length() > 1 )
        {
            out.println( "package " + pkgJavaPath.substring( 1 ) + ";" );
            currentFormatLine++;
        }
		out.print( ServletExec.NL );
        out.println( "import javax.servlet.*;" );
        out.println( "import javax.servlet.jsp.*;" );
        out.println( "import javax.servlet.http.*;" );
        out.println( "import javax.servlet.jsp.tagext.*;" );
        out.println( "import com.seldabex.servletexec.JspFragment;" );
        out.println( "import com.seldabex.servletexec.JspHttpJspPage;" );
        out.println( "import com.seldabex.servletexec.JspServlet;" );
        out.println( "import com.seldabex.servletexec.JspPageContextWrapper;" );
        out.println( "import com.seldabex.servletexec.el.FunctionMapperImpl;" );
        out.println( "import com.seldabex.servletexec.JspFunctionMapperParam;" );
        out.println( "import com.seldabex.servletexec.JspFileDependencies;" );
        out.println( "import com.seldabex.servletexec.JspFileDependency;" );
		out.print( ServletExec.NL );
		currentFormatLine += 14;

        boolean importPkg = false;
        Vector imports = parsedPage.getImports();
        for ( int i = 0; i < imports.size(); i++ )
        {
            out.println( "import " + ( String )imports.elementAt( i ) + ";" );
            importPkg = true;
        }  
        currentFormatLine += imports.size();
        if ( importPkg )
        {
            out.print( ServletExec.NL );
            currentFormatLine++;
        }

		return currentFormatLine;
	}

   
    /**
     * Writes a field, getter and setter for each attribute, four lines per attribute counting the
     * blank line. The type defaults to java.lang.String. "color" gives getColor/setColor and "x"
     * gives getX. Hashtable enumeration order is unspecified, so the member order can differ
     * between builds.
     */
    private int writeTagFileAttributes( Hashtable attributes, PrintStream out, int currentFormatLine )
    {
        Enumeration keys = attributes.keys();
        while ( keys.hasMoreElements() )
        {
            String name = ( String )keys.nextElement();
            JspTagActionAttr actionAttr = ( JspTagActionAttr )attributes.get( name );
            String type = actionAttr.type;
            if ( type == null )
                type = "java.lang.String";
            String methodName; 
            if ( name.length() > 1 )
                methodName = name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
            else
                methodName = name.toUpperCase();
    
            out.print( ServletExec.NL );
            out.println( "    private " + type + " " + name + ";" );
            out.println( "    public " + type + " get" + methodName + "() { return " + name + "; }" );
            // The "Param" suffix keeps the parameter from shadowing the field it assigns.
            out.println( "    public void set" + methodName + "( " + type + " " + name + "Param ) { " + name + " = " + name + "Param; }" );
    
            currentFormatLine += 4;
        }

        return currentFormatLine;
    }

    /**
     * Writes doTag. It declares the implicit objects, publishes attributes and dynamic attributes
     * to the tag's context, saves NESTED variables, and then formats the body tags inside a try.
     * Other throwables are wrapped in JspException, and a finally block syncs variables when there
     * are any. Returns the next line number.
     */
    private int writeMethod( JspParsedPage parsedPage, JspTagAction tagAction, PrintStream out, int currentFormatLine, boolean isXml )
    {
        out.println( "    public void doTag() throws JspException, java.io.IOException" );
        out.println( "    { " );
        currentFormatLine += 2;

        out.println( "        PageContext       pageContext = (PageContext)getJspContext();" );
        out.println( "        ServletRequest    request     = pageContext.getRequest();" );
        out.println( "        ServletResponse   response    = pageContext.getResponse();" );
        out.println( "        HttpSession       session     = pageContext.getSession();" );
        out.println( "        ServletContext    application = pageContext.getServletContext();" );
        out.println( "        ServletConfig     config      = pageContext.getServletConfig();" );
        out.println( "        JspWriter         out         = getJspContext().getOut();" );
        currentFormatLine += 7;

        currentFormatLine = writeTagFileAttributesToPageScope( tagAction.attributes, out, currentFormatLine );

        if ( tagAction.dynamicAttributes )
        {
            out.print( ServletExec.NL );
            // Dynamic attributes are exposed under the map name given by the tag file's directive;
            // two lines with the blank one.
            out.println( "        getJspContext().setAttribute( \"" + parsedPage.getDynamicAttributesMapName() + "\", dynamicAttributes );" );
            currentFormatLine += 2;
        }
            
        currentFormatLine = syncVariablesBegin( tagAction.variables, out, currentFormatLine );

        out.print( ServletExec.NL );
        out.println( "        try" );
        out.println( "        {" );
        out.print( ServletExec.NL );
        currentFormatLine += 4;

        // When the parsed page has a counter above zero for "jsp_na_func_mapper", both variable
        // names take it as a suffix. For example, 2 gives "jsp_na_func_mapper2" and "elContext2".
        Integer varNameNum = parsedPage.getVariableNameNum( "jsp_na_func_mapper" );
        String functionMapperName = "jsp_na_func_mapper";
        String elContextName  = "elContext";
        if ( ( varNameNum != null ) && ( varNameNum.intValue() > 0 ) )
        {
            functionMapperName += varNameNum.toString();
            elContextName += varNameNum.toString();
        }
        out.println( "            JspFactory                 na_jsp_factory      = JspFactory.getDefaultFactory();" );
        out.println( "            javax.el.ExpressionFactory elExpressionFactory = na_jsp_factory.getJspApplicationContext(application).getExpressionFactory();" );
        out.println( "            javax.el.ELContext         " + elContextName + "           = new com.seldabex.servletexec.el.ELContextWrapper(pageContext.getELContext(), " + 
                     functionMapperName + ");" );
        out.print( ServletExec.NL );
        currentFormatLine += 4;

        // The XML declaration is written only when omit-xml-declaration is explicitly "no" or
        // "false"; a null value omits it. A DOCTYPE appears only with a system id, in PUBLIC form
        // when a public id is also set.
        if ( isXml )
        {
            String omitXmlDeclaration = parsedPage.getOmitXmlDeclaration();
            if ( ( omitXmlDeclaration != null ) &&
                 ( ( omitXmlDeclaration.equals( "no" ) ) ||
                   ( omitXmlDeclaration.equals( "false" ) ) ) )
            {
                out.println( "            out.println( \"<?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\" ?>\" );" );
                currentFormatLine++;
            }

            String doctypeSystem = parsedPage.getDoctypeSystem();
            String doctypeRoot   = parsedPage.getDoctypeRoot();
            String doctypePublic = parsedPage.getDoctypePublic();
            if ( doctypeSystem != null )
            {
                if ( doctypePublic != null )
                {
                    out.println( "            out.println( \"<!DOCTYPE "
                                + doctypeRoot + " PUBLIC \\\"" 
                                + doctypePublic + "\\\" "
                                + "\\\"" + doctypeSystem + "\\\">\" );" );
                }
                else 
                {
                    out.println( "            out.println( \"<!DOCTYPE "
                                + doctypeRoot + " SYSTEM \\\"" 
                                + doctypeSystem + "\\\">\" );" );
                }
                currentFormatLine++;
            }
        }

        JspFormatInfo formatInfo = new JspFormatInfo( jspServlet.getServletHostInfo(), out, "            ", 
                                                      parsedPage, jspServlet, true, currentFormatLine );

        for ( int i = 0; i < parsedPage.getServiceTagSize(); i++ )
        {
            JspBaseTag tag = parsedPage.getServiceTag( i );

            // When the tag declares variables, each jsp:invoke or jsp:doBody call first copies
            // AT_BEGIN and NESTED values to the caller's context so the fragment sees them. The
            // call is then wrapped in a try at a 16-space indent.
            if ( ( tagAction.variables.size() > 0 ) && 
                 ( ( tag instanceof JspInvokeTag ) || ( tag instanceof JspDoBodyTag ) ) ) 
            {
                formatInfo.currentFormatLine = syncVariablesBeforeFragment( tagAction.variables, out, formatInfo.currentFormatLine );
                out.println( "            try" );
                out.println( "            {" );
                formatInfo.currentFormatLine += 2;
                formatInfo.indent = "                ";
            }

            tag.setFormatBeginLine( formatInfo.currentFormatLine );
            tag.format( formatInfo );
            tag.setFormatNumLines( formatInfo.currentFormatLine );

            if ( ( tagAction.variables.size() > 0 ) && 
                 ( ( tag instanceof JspInvokeTag ) || ( tag instanceof JspDoBodyTag ) ) ) 
            {
                // The indent goes back to 12 spaces so the tags that follow line up with the outer
                // try body.
                formatInfo.indent = "            ";
                out.println( "            }" );
                out.println( "            finally" );
                out.println( "            {" );
                formatInfo.currentFormatLine += 3;
                formatInfo.currentFormatLine = syncVariablesAfterFragment( tagAction.variables, out, formatInfo.currentFormatLine );
                out.println( "            }" );
                formatInfo.currentFormatLine++;
            }
        }

		currentFormatLine = formatInfo.currentFormatLine;

        // IOException and JspException (which covers SkipPageException, a subclass) are rethrown
        // as they are; anything else is printed and wrapped. All 14 lines are counted.
        out.println( "        }" );
        out.println( "        catch ( Throwable t )" );
        out.println( "        {" );
        out.println( "              if ( t instanceof java.io.IOException )" );
        out.println( "                  throw (java.io.IOException)t;" );
        out.println( "              else if ( ( t instanceof javax.servlet.jsp.SkipPageException ) ||" );
        out.println( "                        ( t instanceof javax.servlet.jsp.JspException ) )" );
        out.println( "                  throw (javax.servlet.jsp.JspException)t;" );
        out.println( "              else" );
        out.println( "              {" );
        out.println( "              \tt.printStackTrace();" );
        out.println( "                  throw new javax.servlet.jsp.JspException( t );" );
        out.println( "              }" );
        out.println( "        }" );
        currentFormatLine += 14;

        // The finally block exists only when variables are declared, so values reach the caller
        // even when the body throws.
        if ( tagAction.variables.size() > 0 )
        {
            out.println( "        finally" );
            out.println( "        {" );
            currentFormatLine += 2;
            currentFormatLine = syncVariablesEnd( tagAction.variables, out, currentFormatLine );
            out.println( "        }" );
            currentFormatLine++;
        }

        out.println( "    }" );
        currentFormatLine++;

        return currentFormatLine;
    }


    /**
     * Writes a blank line, then one setAttribute per tag attribute, so expressions in the body can
     * read each attribute by name from the tag's context.
     */
    private int writeTagFileAttributesToPageScope( Hashtable attributes, PrintStream out, int currentFormatLine )
    {
        out.print( ServletExec.NL );
        currentFormatLine++;
        Enumeration keys = attributes.keys();
        while ( keys.hasMoreElements() )
        {
            String name = ( String )keys.nextElement();
            out.println( "        getJspContext().setAttribute( \"" + name + "\", " + name + " );" );
            currentFormatLine++;
        }

        return currentFormatLine;
    }


    /**
     * Only NESTED variables are saved: the caller's current value is kept so it can be restored at
     * the end. For a name-from-attribute variable the key is read at run time from that attribute,
     * e.g. attribute "var" holding "item" saves the caller's "item".
     */
    private int syncVariablesBegin( Vector variables, PrintStream out, int currentFormatLine )
    {
        for ( int i = 0; i < variables.size(); i++ )
        {
            JspTagVariableInfo varInfo = ( JspTagVariableInfo )variables.elementAt( i );
            int scope = varInfo.getScope();
            if ( scope == javax.servlet.jsp.tagext.VariableInfo.NESTED )
            {
                if ( varInfo.getNameGiven() != null )
                {
                    out.println( "        jspSavedVariables.put( \"" + varInfo.getNameGiven() + 
                                 "\", jspParentContext.getAttribute( \"" + varInfo.getNameGiven() + "\" ) );" );
                }
                else 
                {
                    out.println( "        jspSavedVariables.put( (String)getJspContext().getAttribute( \"" + varInfo.getNameFromAttribute() + 
                                 "\" ), jspParentContext.getAttribute( (String)getJspContext().getAttribute( \"" + varInfo.getNameFromAttribute() + "\" ) ) );" );
                }
                currentFormatLine++;
            }
        }

        return currentFormatLine;
    }


    /**
     * Copies AT_BEGIN and NESTED values into the caller's context before a fragment runs. A
     * name-from-attribute variable takes its caller-side key from the attribute's value and its
     * value from the alias in the tag's own context.
     */
    private int syncVariablesBeforeFragment( Vector variables, PrintStream out, int currentFormatLine )
    {
        for ( int i = 0; i < variables.size(); i++ )
        {
            JspTagVariableInfo varInfo = ( JspTagVariableInfo )variables.elementAt( i );
            int scope = varInfo.getScope();
            if ( ( scope == javax.servlet.jsp.tagext.VariableInfo.AT_BEGIN ) || 
                 ( scope == javax.servlet.jsp.tagext.VariableInfo.NESTED ) )
            {
                if ( varInfo.getNameGiven() != null )
                {
                    out.println( "            jspParentContext.setAttribute( \"" + varInfo.getNameGiven() + 
                                 "\", getJspContext().getAttribute( \"" + varInfo.getNameGiven() + "\" ) );" );
                }
                else 
                {
                    out.println( "            jspParentContext.setAttribute( (String)getJspContext().getAttribute( \"" + varInfo.getNameFromAttribute() + 
                                 "\" ), getJspContext().getAttribute( \"" + varInfo.getAlias() + "\" ) );" );
                }
                currentFormatLine++;
            }
        }

        return currentFormatLine;
    }


    /**
     * Emits nothing and returns the counter unchanged, so the finally block around each fragment
     * call stays empty.
     */
    private int syncVariablesAfterFragment( Vector variables, PrintStream out, int currentFormatLine )
    {
        return currentFormatLine;
    }


    /**
     * At the end of doTag, AT_BEGIN and AT_END variables copy their final values into the caller's
     * context, while NESTED ones put back the values saved by syncVariablesBegin. AT_END values
     * are thus visible to the caller only after the tag, not inside fragments. Each variable costs
     * one line.
     */
    private int syncVariablesEnd( Vector variables, PrintStream out, int currentFormatLine )
    {
        for ( int i = 0; i < variables.size(); i++ )
        {
            JspTagVariableInfo varInfo = ( JspTagVariableInfo )variables.elementAt( i );
            int scope = varInfo.getScope();
            if ( ( scope == javax.servlet.jsp.tagext.VariableInfo.AT_BEGIN ) || 
                 ( scope == javax.servlet.jsp.tagext.VariableInfo.AT_END ) ) 
            {
                if ( varInfo.getNameGiven() != null )
                {
                    out.println( "            jspParentContext.setAttribute( \"" + varInfo.getNameGiven() + 
                                 "\", getJspContext().getAttribute( \"" + varInfo.getNameGiven() + "\" ) );" );
                }
                else 
                {
                    out.println( "            jspParentContext.setAttribute( (String)getJspContext().getAttribute( \"" + varInfo.getNameFromAttribute() + 
                                 "\" ), getJspContext().getAttribute( \"" + varInfo.getAlias() + "\" ) );" );
                }
                currentFormatLine++;
            }
            else if ( scope == javax.servlet.jsp.tagext.VariableInfo.NESTED )
            {
                if ( varInfo.getNameGiven() != null )
                {
                    out.println( "            jspParentContext.setAttribute( \"" + varInfo.getNameGiven() + 
                                 "\", jspSavedVariables.get( \"" + varInfo.getNameGiven() + "\" ) );" );
                }
                else 
                {
                    out.println( "            jspParentContext.setAttribute( (String)getJspContext().getAttribute( \"" + varInfo.getNameFromAttribute() + 
                                 "\" ), jspSavedVariables.get( (String)getJspContext().getAttribute( \"" + varInfo.getNameFromAttribute() + "\" ) ) );" );
                }
                currentFormatLine++;
            }
        }

        return currentFormatLine;
    }
}
