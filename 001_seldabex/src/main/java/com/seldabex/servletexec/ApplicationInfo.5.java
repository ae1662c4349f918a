package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import com.seldabex.servletexec.session.SessionManagerWrapper;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds one web application's configuration and writes parts of it as web.xml elements. Each
 * format method appends to the end of the document element, so the order of elements in the file
 * follows the order in which these methods are called.
 */
public class ApplicationInfo
{
    private String location;
    private SessionManagerWrapper sessionManagerWrapper = null;
    /**
     * Written into session-manager only when the extensions are enabled.
     */
    private String sessionManagerClassName = "com.seldabex.servletexec.SEHttpSessionContext";
    /**
     * The three alias vectors hold ServletMapping objects, which are cast on output; exact, prefix
     * and suffix matches are kept apart so they can be written in that order.
     */
    public Vector exactAliases = new Vector<>();
    public Vector prefixAliases = new Vector<>();
    public Vector suffixAliases = new Vector<>();
    public String defaultServlet = null;
    /**
     * Maps a file extension to its MIME type; both keys and values are read as String.
     */
    public Hashtable mimeMapping = new Hashtable<>();
    public Vector welcomeFiles = new Vector<>();
    /**
     * Maps a taglib uri to its location; both are read as String.
     */
    private Hashtable taglibs = new Hashtable<>();
    private Vector jspPropertyGroups = new Vector<>();
    /**
     * Controls whether the session settings outside the standard schema are written.
     */
    private boolean naExtensionsEnabled = false;

    // Methods for formatting the web.xml

    private void formatServletMappings( Document doc )
    {
        Element webApp = doc.getDocumentElement();  // servlet-mappings are children of web-app tag

        /*
         * The servlet-mapping tags are written in the
         * following order
         *
         *  1. exact-match url-pattern maps
         *  2. prefix match url-pattern maps
         *  3. suffix match url-pattern maps
         *  4. presence of default-servlet determines
         *     whether we write a mapping
         */

        // write the exact-match url-pattern maps
        if ( !exactAliases.isEmpty() )
        {
            Enumeration smEnum = exactAliases.elements();
            while ( smEnum.hasMoreElements() )
            {
                Element servletMappingTag = doc.createElement( "servlet-mapping" );
                // The newline right after the opening tag starts the first child on its own line.
                Text t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                Element servletNameTag = doc.createElement( "servlet-name" );
                Element urlPatternTag = doc.createElement( "url-pattern" );

                ServletMapping sm = (ServletMapping) smEnum.nextElement();
                // A skipped mapping adds nothing to the document, because the elements built above
                // are attached only further down; implicit and JSP property group mappings
                // therefore never appear in web.xml.
                if (sm.isImplicitOrJspPrpGrp()) continue;

                String urlPattern = sm.getUrlPattern();
                String servletName = sm.getServletName();

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( servletName );
                servletNameTag.appendChild( t );
                servletMappingTag.appendChild( servletNameTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( urlPattern );
                urlPatternTag.appendChild( t );
                servletMappingTag.appendChild( urlPatternTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                // These four spaces line up the closing servlet-mapping tag with its opening tag.
                t = doc.createTextNode( "    " );
                servletMappingTag.appendChild( t );

                // These four spaces go before the element itself in web-app, indenting it one
                // level.
                t = doc.createTextNode( "    " );
                webApp.appendChild( t );
                webApp.appendChild( servletMappingTag );
                
                // The newline after the element keeps the next web-app child on a new line.
                t = doc.createTextNode( "\n" );
                webApp.appendChild( t );
            }
        }

        // write the prefix-match url-pattern maps
        if ( !prefixAliases.isEmpty() )
        {
            Enumeration smEnum = prefixAliases.elements();
            while ( smEnum.hasMoreElements() )
            {
                Element servletMappingTag = doc.createElement( "servlet-mapping" );
                Text t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                Element servletNameTag = doc.createElement( "servlet-name" );
                Element urlPatternTag = doc.createElement( "url-pattern" );

                ServletMapping sm = (ServletMapping) smEnum.nextElement();
                if (sm.isImplicitOrJspPrpGrp()) continue;

                String urlPattern = sm.getUrlPattern();
                String servletName = sm.getServletName();

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( servletName );
                servletNameTag.appendChild( t );
                servletMappingTag.appendChild( servletNameTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( urlPattern );
                urlPatternTag.appendChild( t );
                servletMappingTag.appendChild( urlPatternTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                webApp.appendChild( t );
                webApp.appendChild( servletMappingTag );
                
                t = doc.createTextNode( "\n" );
                webApp.appendChild( t );
            }
        }

        // write the suffix-match url-pattern maps
        if ( !suffixAliases.isEmpty() )
        {
            Enumeration smEnum = suffixAliases.elements();
            while ( smEnum.hasMoreElements() )
            {
                Element servletMappingTag = doc.createElement( "servlet-mapping" );
                Text t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                Element servletNameTag = doc.createElement( "servlet-name" );
                Element urlPatternTag = doc.createElement( "url-pattern" );

                ServletMapping sm = (ServletMapping) smEnum.nextElement();
                if (sm.isImplicitOrJspPrpGrp()) continue;

                String urlPattern = sm.getUrlPattern();
                String servletName = sm.getServletName();

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( servletName );
                servletNameTag.appendChild( t );
                servletMappingTag.appendChild( servletNameTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( urlPattern );
                urlPatternTag.appendChild( t );
                servletMappingTag.appendChild( urlPatternTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                webApp.appendChild( t );
                webApp.appendChild( servletMappingTag );
                
                t = doc.createTextNode( "\n" );
                webApp.appendChild( t );
            }
        }

        // With no default servlet set, no "/" mapping is written; when one is set it is always
        // written after every alias mapping.
        if ( defaultServlet != null )
        {
            // write a mapping that maps "/" to the
            // default servlet
            Element servletMappingTag = doc.createElement( "servlet-mapping" );
            Text t = doc.createTextNode( "\n" );
            servletMappingTag.appendChild( t );
            Element servletNameTag = doc.createElement( "servlet-name" );
            Element urlPatternTag = doc.createElement( "url-pattern" );
            t = doc.createTextNode( "        " );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( defaultServlet );
            servletNameTag.appendChild( t );
            servletMappingTag.appendChild( servletNameTag );
            t = doc.createTextNode( "\n" );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( "        " );
            servletMappingTag.appendChild( t );
            // In servlet URL patterns, "/" selects the default servlet.
            t = doc.createTextNode( "/" );
            urlPatternTag.appendChild( t );
            servletMappingTag.appendChild( urlPatternTag );
            t = doc.createTextNode( "\n" );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( "    " );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( "    " );
            webApp.appendChild( t );
            webApp.appendChild( servletMappingTag );
            
            t = doc.createTextNode( "\n" );
            webApp.appendChild( t );
        }

    }

    /**
     * Always writes a session-config element with at least session-timeout, using the same
     * indentation scheme as the servlet mappings.
     */
    private void formatSessionConfig( Document doc )
    {

        // This assumes sessionManagerWrapper has been set and that its configuration is an
        // SESessionManagerConfiguration; the field starts as null, so calling this earlier throws
        // a NullPointerException.
        SESessionManagerConfiguration config = (SESessionManagerConfiguration) sessionManagerWrapper.getConfiguration();
        
	boolean sessionsEnabled = config.getSessionsEnabled();
	boolean urlRewriting = config.getUrlRewritingEnabled();
	boolean protocolSwitchRewriting = config.getProtSwitchRewriteEnabled();
	boolean cookiesEnabled = config.getCookiesEnabled();
	boolean persistence = config.getPersistenceEnabled();
	String swapDirectory	= config.getSwapDirectoryName();
	// Integer division truncates, so 30000 becomes 30 and 1500 becomes 1.
	int swapInterval = config.getSwapInterval() / 1000;
	int maxResidents = config.getMaxResidents();
	int maxSessions = config.getMaxSessions();
	// Truncated the same way as the swap interval, so 59999 becomes 59.
	int invalidationInterval = config.getInvalidationInterval() / 1000;
	// session-timeout in web.xml is in minutes, so the value is divided by 60 and 1000 with
	// integer truncation: 1800000 becomes 30, and anything under 60000 becomes 0.
	int invalidationTime = config.getSessionTimeout()/60/1000;
	String cookieName = config.getCookieName();
	String cookieComment = config.getCookieComment();
	String cookieDomain = config.getCookieDomain();
	int cookieMaxAge = config.getCookieMaxAge();
	String cookiePath = config.getCookiePath();
	boolean cookieSecure = config.getCookieSecureEnabled();
	String urlSessionIdPrefix = config.getUrlSessionIdPrefix();


        // get the web-app tag
        Element webApp = doc.getDocumentElement();

        Element sessionConfigTag = doc.createElement( "session-config" );
        Text t = doc.createTextNode( "\n" );
        sessionConfigTag.appendChild( t );

        t = doc.createTextNode( "        " );
        sessionConfigTag.appendChild( t );

        Element sessionTimeoutTag = doc.createElement( "session-timeout" );
        t = doc.createTextNode( String.valueOf( invalidationTime ) );
        sessionTimeoutTag.appendChild( t );
        sessionConfigTag.appendChild( sessionTimeoutTag );

        t = doc.createTextNode( "\n" );
        sessionConfigTag.appendChild( t );

        // When the flag is false only session-timeout is written, so session-config holds nothing
        // beyond the standard element; every element inside this block is written only with the
        // extensions enabled.
        if ( naExtensionsEnabled )
        {
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element sessionTrackTag = doc.createElement( "session-tracking" );
            t = doc.createTextNode( String.valueOf( sessionsEnabled ) );
            sessionTrackTag.appendChild( t );
            sessionConfigTag.appendChild( sessionTrackTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element invalIntTag = doc.createElement( "invalidation-interval" );
            t = doc.createTextNode( String.valueOf( invalidationInterval ) );
            invalIntTag.appendChild( t );
            sessionConfigTag.appendChild( invalIntTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element swapIntTag = doc.createElement( "swap-interval" );
            t = doc.createTextNode( String.valueOf( swapInterval ) );
            swapIntTag.appendChild( t );
            sessionConfigTag.appendChild( swapIntTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element swapDirTag = doc.createElement( "swap-directory" );
            // Unlike most values here, this string is passed directly and not through
            // String.valueOf.
            t = doc.createTextNode( swapDirectory );
            swapDirTag.appendChild( t );
            sessionConfigTag.appendChild( swapDirTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element maxSessionTag = doc.createElement( "max-sessions" );
            t = doc.createTextNode( String.valueOf( maxSessions ) );
            maxSessionTag.appendChild( t );
            sessionConfigTag.appendChild( maxSessionTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element maxResidentTag = doc.createElement( "max-residents" );
            t = doc.createTextNode( String.valueOf( maxResidents ) );
            maxResidentTag.appendChild( t );
            sessionConfigTag.appendChild( maxResidentTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element persistenceTag = doc.createElement( "persistence" );
            t = doc.createTextNode( String.valueOf( persistence ) );
            persistenceTag.appendChild( t );
            sessionConfigTag.appendChild( persistenceTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element protSwitchTag = doc.createElement( "protocol-switch-rewriting" );
            t = doc.createTextNode( String.valueOf( protocolSwitchRewriting ) );
            protSwitchTag.appendChild( t );
            sessionConfigTag.appendChild( protSwitchTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element urlRewriteTag = doc.createElement( "url-rewriting" );
            t = doc.createTextNode( String.valueOf( urlRewriting ) );
            urlRewriteTag.appendChild( t );
            sessionConfigTag.appendChild( urlRewriteTag );
                
            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookiesTag = doc.createElement( "cookies" );
            t = doc.createTextNode( String.valueOf( cookiesEnabled ) );
            cookiesTag.appendChild( t );
            sessionConfigTag.appendChild( cookiesTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookieNameTag = doc.createElement( "cookie-name" );
            // String.valueOf turns a null cookie name into the literal text "null", and the same
            // holds for the cookie comment and cookie path below.
            t = doc.createTextNode( String.valueOf( cookieName ) );
            cookieNameTag.appendChild( t );
            sessionConfigTag.appendChild( cookieNameTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookieCommentTag = doc.createElement( "cookie-comment" );
            t = doc.createTextNode( String.valueOf( cookieComment ) );
            cookieCommentTag.appendChild( t );
            sessionConfigTag.appendChild( cookieCommentTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            // Unlike the other cookie settings, a null domain leaves out the whole cookie-domain
            // element, including its indent and newline.
            if ( cookieDomain != null )
            {
                t = doc.createTextNode( "        " );
                sessionConfigTag.appendChild( t );
                Element cookieDomainTag = doc.createElement( "cookie-domain" );
                t = doc.createTextNode( String.valueOf( cookieDomain ) );
                cookieDomainTag.appendChild( t );
                sessionConfigTag.appendChild( cookieDomainTag );
        
                t = doc.createTextNode( "\n" );
                sessionConfigTag.appendChild( t );
            }
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element maxCookieAgeTag = doc.createElement( "max-cookie-age" );
            t = doc.createTextNode( String.valueOf( cookieMaxAge ) );
            maxCookieAgeTag.appendChild( t );
            sessionConfigTag.appendChild( maxCookieAgeTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookiePathTag = doc.createElement( "cookie-path" );
            t = doc.createTextNode( String.valueOf( cookiePath ) );
            cookiePathTag.appendChild( t );
            sessionConfigTag.appendChild( cookiePathTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookieSecureTag = doc.createElement( "cookie-secure" );
            t = doc.createTextNode( String.valueOf( cookieSecure ) );
            cookieSecureTag.appendChild( t );
            sessionConfigTag.appendChild( cookieSecureTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element sessionIdPrefixTag = doc.createElement( "url-session-id-prefix" );
            // Also passed directly and not through String.valueOf.
            t = doc.createTextNode( urlSessionIdPrefix );
            sessionIdPrefixTag.appendChild( t );
            sessionConfigTag.appendChild( sessionIdPrefixTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element sessionManagerTag = doc.createElement( "session-manager" );
            t = doc.createTextNode( sessionManagerClassName );
            sessionManagerTag.appendChild( t );
            sessionConfigTag.appendChild( sessionManagerTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

        }

        t = doc.createTextNode( "    " );
        sessionConfigTag.appendChild( t );

        t = doc.createTextNode( "    " );
        webApp.appendChild( t );
        webApp.appendChild( sessionConfigTag );

        t = doc.createTextNode( "\n" );
        webApp.appendChild( t );
    }

    private void formatMimeMappings( Document doc )
    {
        // An empty map adds nothing, not even an empty element.
        if ( mimeMapping.isEmpty() ) return;

        // map extensions to MIME types
        Element webApp = doc.getDocumentElement();
        // Hashtable gives no defined key order, so the order of mime-mapping elements can differ
        // between runs; each extension is paired with its own type.
        Enumeration extensions = mimeMapping.keys();
        while ( extensions.hasMoreElements() )
        {
            Element mimeMappingTag = doc.createElement( "mime-mapping" );
            String extension = (String) extensions.nextElement();
            String mimeType = (String) mimeMapping.get( extension );

            Text t = doc.createTextNode( "\n" );
            mimeMappingTag.appendChild( t );

            t = doc.createTextNode( "        " );
            mimeMappingTag.appendChild( t );
            Element extensionTag = doc.createElement( "extension" );
            t = doc.createTextNode( extension );
            extensionTag.appendChild( t );
            mimeMappingTag.appendChild( extensionTag );

            t = doc.createTextNode( "\n" );
            mimeMappingTag.appendChild( t );

            t = doc.createTextNode( "        " );
            mimeMappingTag.appendChild( t );
            Element mimeTypeTag = doc.createElement( "mime-type" );
            t = doc.createTextNode( mimeType );
            mimeTypeTag.appendChild( t );
            mimeMappingTag.appendChild( mimeTypeTag );
                    
            t = doc.createTextNode( "\n" );
            mimeMappingTag.appendChild( t );
                    
            t = doc.createTextNode( "    " );
            mimeMappingTag.appendChild( t );
            t = doc.createTextNode( "    " );
            webApp.appendChild( t );
            webApp.appendChild( mimeMappingTag );
                    
            t = doc.createTextNode( "\n" );
            webApp.appendChild( t );
        }
    }

    private void formatWelcomeFileList( Document doc )
    {
        // An empty list writes no welcome-file-list element.
        if ( welcomeFiles.isEmpty() ) return;

        Element webApp = doc.getDocumentElement();
        Element welcomeFileListTag = doc.createElement( "welcome-file-list" );
        Text t = doc.createTextNode( "\n" );
        welcomeFileListTag.appendChild( t );

        // Welcome files are written in Vector order, and the servlet container tries them in that
        // order.
        for ( int i = 0; i < welcomeFiles.size(); i++ )
        {
            t = doc.createTextNode( "        " );
            welcomeFileListTag.appendChild( t );
            Element welcomeFileTag = doc.createElement( "welcome-file" );
            t = doc.createTextNode( (String) welcomeFiles.elementAt( i ) );
            welcomeFileTag.appendChild( t );
            welcomeFileListTag.appendChild( welcomeFileTag );

            t = doc.createTextNode( "\n" );
            welcomeFileListTag.appendChild( t );
        }

        // These four spaces put the closing tag level with the opening tag.
        t = doc.createTextNode( "    " );
        welcomeFileListTag.appendChild( t );

        t = doc.createTextNode( "    " );
        webApp.appendChild( t );
        webApp.appendChild( welcomeFileListTag );

        t = doc.createTextNode( "\n" );
        webApp.appendChild( t );

    }

    private void formatJspConfig( Document doc )
    {
        // jsp-config is written when either collection has entries; with both empty no element is
        // added at all.
        if ( taglibs.isEmpty() && jspPropertyGroups.size() <= 0 ) return;

        Element webApp = doc.getDocumentElement();
        Element jspConfigTag = doc.createElement( "jsp-config" );
        Text t = doc.createTextNode( "\n" );
        jspConfigTag.appendChild( t );

        // Taglibs are written before the property groups, matching the order the JSP configuration
        // schema expects inside jsp-config.
        formatTagLibs(doc, jspConfigTag);
        formatJspPropertyGroups(doc, jspConfigTag);

        t = doc.createTextNode( "    " );
        jspConfigTag.appendChild( t );

        t = doc.createTextNode( "    " );
        webApp.appendChild( t );
        webApp.appendChild( jspConfigTag );

        t = doc.createTextNode( "\n" );
        webApp.appendChild( t );
    }

    private void formatTagLibs( Document doc, Element jspConfigTag )
    {
        // This check matters when the method is reached with only property groups present; it then
        // adds nothing inside jsp-config.
        if ( taglibs.isEmpty() ) return;

        Enumeration uriS = taglibs.keys();
        while ( uriS.hasMoreElements() )
        {
            Element taglibTag = doc.createElement( "taglib" );
            Text t = doc.createTextNode( "\n" );
            taglibTag.appendChild( t );

            Element taglibUriTag = doc.createElement( "taglib-uri" );
            Element taglibLocationTag = doc.createElement( "taglib-location" );

            String uri = (String) uriS.nextElement();
            // This local shadows the location field; here it is the taglib location stored for
            // this uri.
            String location = (String) taglibs.get( uri );
            // Children of taglib sit one level deeper than other children, so they get 12 spaces,
            // and the closing tag gets 8.
            t = doc.createTextNode( "            " );
            taglibTag.appendChild( t );

            t = doc.createTextNode( uri );
            taglibUriTag.appendChild( t );
            taglibTag.appendChild( taglibUriTag );

            t = doc.createTextNode( "\n" );
            taglibTag.appendChild( t );

            t = doc.createTextNode( "            " );
            taglibTag.appendChild( t );

            t = doc.createTextNode( location );
            taglibLocationTag.appendChild( t );
            taglibTag.appendChild( taglibLocationTag );

            t = doc.createTextNode( "\n" );
            taglibTag.appendChild( t );
            t = doc.createTextNode( "        " );
            taglibTag.appendChild( t );

            // A taglib is indented 8 spaces inside jsp-config, which is itself indented 4 inside
            // web-app.
            t = doc.createTextNode( "        " );
            jspConfigTag.appendChild( t );
            jspConfigTag.appendChild( taglibTag );

            t = doc.createTextNode( "\n" );
            jspConfigTag.appendChild( t );
        }
    }
}
