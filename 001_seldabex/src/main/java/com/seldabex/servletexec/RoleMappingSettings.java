/*
 * Loads an application's role mappings and writes them back out as rolemappings.xml.
 * ReadRoleMappings first tries the XML file, and parses rolemappings.properties only when
 * ReadRoleMappingsXml reports the XML unusable by returning true. If ServletExec.ReadFile returns
 * null for the properties file, it maps ServletExecAdminRole to the container role of the same
 * name instead. Each accepted mapping is linked both ways: the container role from
 * ServletExec.Roles gets the web-app role through addApp, and the web-app role gets the container
 * role's name through addGroup. WriteRoleMappings rebuilds the XML from each web-app role's group
 * string and returns true on failure, and that result decides whether the properties file is
 * deleted.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Read the rolemappings.xml and rolemappings.properties files and write the rolemappings.xml file.
 *  @see Settings
 */
public final class RoleMappingSettings extends Settings {

    /**
     * Text of the XML comment placed before the rolemappings element in every file
     * WriteRoleMappings produces; it describes the mapping, role and container-role elements that
     * ReadRoleMappingsXml reads.
     */
    private static final String RMappingshdr =
        "\r\n" +
        "\r\n" +
        "    This file contains the role mappings. \r\n" +
        "\r\n" +
        "    <mapping> elements have two subelements: \r\n" +
        "        <role> element           = name of the web application role used in this mapping \r\n" +
        "        <container-role> element = name of the container role to which the web application role is mapped \r\n" +
        "\r\n";

    /**
     *  Read the rolemappings.xml file; if it is not usable, read and parse the
     *  rolemappings.properties file and convert it to rolemappings.xml.
     */
    public static void ReadRoleMappings (ApplicationInfo applInfo) {
        // False means the XML file was parsed and its mappings are already applied, so the
        // properties file is neither read nor deleted; true falls through to the properties file.
        if ( ! ReadRoleMappingsXml(applInfo) ) {
            return;
        }

        try {
            String filepath = applInfo.getServletsFolder() + "rolemappings.properties";
            String pref = ServletExec.ReadFile( filepath );
            
            if (pref != null) {
                StringTokenizer st =
                    new StringTokenizer(pref, "\r\n");

                String name = null;

                while (st.hasMoreTokens()) {
                    String property = st.nextToken();
                    if (property.length()<=0) { continue; }
                    // The file is split on CR and LF, and a line whose first character is # is a
                    // comment.
                    if (property.charAt(0) == '#') { continue; }
                    StringTokenizer stl =
                        new StringTokenizer(property, "=,");

                    // Tokens split on both '=' and ',' are taken in pairs, web-app role first and
                    // then its container role, so "A=B,C=D" maps A to B and C to D. An odd
                    // trailing token, as C in "A=B,C", gets an empty container role and is dropped
                    // by the check below.
                    while (stl.hasMoreTokens()) {
                        String waRoleName = stl.nextToken();
                        String cRoleName = null;
                        if (stl.hasMoreTokens()) {
                            cRoleName = stl.nextToken();
                        }else {
                            cRoleName = "";
                        }

                        if (cRoleName!=null && !cRoleName.equals("")) {
                            SecurityRole waRole = (SecurityRole)applInfo.securityRoles.get(waRoleName);

                            // An unknown web-app or container role only prints a message; that
                            // pair is skipped and the remaining pairs on the line are still
                            // applied.
                            if (waRole==null) {
                                System.out.println("previously mapped Web-App role, no longer exists.");
                            }
                            else {
                                SecurityRole SERole = (SecurityRole)ServletExec.Roles.get(cRoleName);

                                if (SERole==null) {
                                    System.out.println("Container role used in mapping no longer exists.");
                                }
                                else {
                                    // Both sides of the link are set; WriteRoleMappings later
                                    // reads the web-app side back through getGroupString.
                                    SERole.addApp( waRole );
                                    waRole.addGroup( SERole.getName() );
                                }
                            }
                        }
                    }
                }
            } 
            else {
                // create the mapping for admin role by default.
                SecurityRole waRole = 
                    (SecurityRole) applInfo.securityRoles.get( "ServletExecAdminRole" );
                // The default mapping needs both the application's ServletExecAdminRole and the
                // container role of that name; if either is missing, no mapping is made.
                if (waRole != null) {
                    SecurityRole SERole = 
                        (SecurityRole) ServletExec.Roles.get( "ServletExecAdminRole" );
                    if (SERole != null) {
                        SERole.addApp( waRole );
                        waRole.addGroup( SERole.getName() );
                    }
                }
            }

            // The mappings just loaded are written out as rolemappings.xml before the properties
            // file is deleted, so the next start reads the XML. If writing fails or throws, the
            // delete is skipped and the properties file is read again next time.
            if (!WriteRoleMappings(applInfo)) {
                File f = new File(filepath);
                f.delete();
            }
        }
        catch (Exception e) {
            // An exception from reading, mapping or writing ends loading with whatever mappings
            // were applied before it.
            ServletExec.logException(e);
        }
    }

    /**
     * Returns true when the caller should fall back to the properties file: getRootElement gave
     * null, the top element is not rolemappings, or that element has no children. Once the
     * children are scanned it returns false, even if every mapping was rejected, so a readable but
     * useless XML file still suppresses the fallback.
     */
    private static boolean ReadRoleMappingsXml(ApplicationInfo applInfo) {
        String filepath = applInfo.getServletsFolder() + "rolemappings.xml";
        Element docElement = getRootElement(filepath);
        if (docElement == null) { return true; }

        Node currentNode = null;
        String currentNodeName;

        String topTag = docElement.getTagName();
        if (!topTag.equals("rolemappings")) {
            Object args[] = { "rolemappings", topTag };
            System.out.println(
                MessageFormat.format(
                    ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"),
                    args) );
            return true;
        }

        currentNode = docElement.getFirstChild();
        if (currentNode == null) {
            Object args[] = { "rolemappings" };
            System.out.println(
                MessageFormat.format(
                    ErrorMsg.getMessage("ERR_EMPTY_TAG"),
                    args) );
            return true;
        }

        do {            
            currentNodeName = currentNode.getNodeName();
            
            if (currentNodeName.equals("mapping")) {

                String waRoleName = null;
                String cRoleName = null;

                NodeList childNodeList = currentNode.getChildNodes();
                // A repeated role or container-role child overwrites the earlier value, so the
                // last valid one wins.
                for (int j=0; j<childNodeList.getLength(); j++) {
                    Node currentChildNode = childNodeList.item(j);
                    String currentChildNodeName = currentChildNode.getNodeName();
                    
                    if (currentChildNodeName.equals("role")) {
                        try {
                            waRoleName = readString(currentChildNode.getFirstChild());
                        }
                        catch (IllegalArgumentException ia) {
                            Object args[] = { "rolemappings.xml", currentChildNodeName, currentNodeName };
                            System.out.println(
                                MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE1"),
                                    args) );
                            // A rejected role value stops the scan of this mapping's remaining
                            // children, so a container-role after it is never read; a rejected
                            // container-role value only prints a message and the scan goes on. If
                            // no earlier role element set waRoleName, it is still null and the
                            // mapping is dropped below.
                            break;
                        }
                    }
                    else if (currentChildNodeName.equals("container-role")) {
                        try {
                            cRoleName = readString(currentChildNode.getFirstChild());
                        }
                        catch (IllegalArgumentException ia) {
                            Object args[] = { "rolemappings.xml", currentChildNodeName, currentNodeName };
                            System.out.println(
                                MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE1"),
                                    args) );
                        }
                    }
                    else if (currentChildNodeName.equals("#text") || 
                             currentChildNodeName.equals("#comment") ) {
                        continue;
                    }
                    else {
                        Object args[] = { currentChildNodeName };
                        System.out.println(
                            MessageFormat.format(
                                ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),
                                args) );
                    }
                }
                
                // A mapping without a container role is ignored. A missing role element leaves
                // waRoleName null, and such a mapping is ignored as well.
                if (cRoleName!=null && !cRoleName.equals("") && waRoleName!=null) {
                    SecurityRole waRole = (SecurityRole)applInfo.securityRoles.get(waRoleName);

                    if (waRole==null) {
                        Object args[] = { "rolemappings.xml", "Web-App", waRoleName };
                        System.out.println(
                            MessageFormat.format(
                                ErrorMsg.getMessage("ERR_INVALID_ROLE"),
                                args));
                    }
                    else {
                        SecurityRole SERole = (SecurityRole)ServletExec.Roles.get(cRoleName);

                        if (SERole==null) {
                            Object args[] = { "rolemappings.xml", "Container", cRoleName };
                            System.out.println(
                                MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_INVALID_ROLE"),
                                    args));
                        }
                        else {
                            SERole.addApp( waRole );
                            waRole.addGroup( SERole.getName() );
                        }
                    }
                }
            }
            else if (currentNodeName.equals("#text") ||
                     currentNodeName.equals("#comment") ) {
                // In a do-while, continue jumps to the loop test, so the move to the next sibling
                // still happens; whitespace and comment nodes between mappings are skipped
                // silently.
                continue;
            }
            else {
                // Any other element is reported and skipped, and the scan continues with its next
                // sibling.
                Object args[] = { currentNodeName };
                System.out.println(
                    MessageFormat.format(
                        ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),
                        args) );
            }
        } while ( (currentNode = currentNode.getNextSibling()) != null );

        return false;
    }

    /**
     *  Write the rolemappings.xml file of each application.
     */
    public static boolean WriteRoleMappings (ServerHostInfo info) {
        boolean writeError = false;       
        
        // Every application is written even after one fails; the result is true if any single
        // write failed.
        for (int i=0; i<info.applications.size(); i++) {  
            ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(i);
            if (WriteRoleMappings(applInfo)) {
                writeError = true;
            }
        }
        return writeError;
    }

    /**
     * Writes one mapping element per key of securityRoles, in the Hashtable's enumeration order,
     * which is unspecified. A role whose group string is null or empty is written with only a role
     * element, and ReadRoleMappingsXml ignores such a mapping on the next read. Returns true only
     * when writeXmlFile reports a failure.
     */
    public static boolean WriteRoleMappings (ApplicationInfo applInfo) {
        Hashtable list = null;
        String name = null;
        boolean writeError = false;

        DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
        Document document = docBuilder.newDocument();
        DocumentFragment doc = document.createDocumentFragment();
        Comment cmt = document.createComment(RMappingshdr);
        appendComment(document, doc, cmt);
        Element rolemappings = document.createElement("rolemappings");
        doc.appendChild(rolemappings);
        // The newline and indentation text nodes only lay out the written file; the reader skips
        // #text nodes, so they do not affect parsing.
        rolemappings.appendChild(document.createTextNode("\n"));

        list = applInfo.securityRoles;
        Enumeration rolelist = list.keys();  

        while (rolelist.hasMoreElements()) {
            Element mappingElement = document.createElement("mapping");
            mappingElement.appendChild(document.createTextNode("\n"));
            name = (String) rolelist.nextElement();
            
            Element roleElement = createElement(document, "role", name);
            appendSubElement("        ", document, mappingElement, roleElement);

            String containerRole = ((SecurityRole) list.get(name)).getGroupString();
            if (containerRole != null && !containerRole.equals("")) {
                Element containerRoleElement = createElement(document, "container-role", containerRole);
                appendSubElement("        ", document, mappingElement, containerRoleElement);
            }
            mappingElement.appendChild(document.createTextNode("    "));

            appendSubElement("    ", document, rolemappings, mappingElement);
        }        
        // Under DOM normalize, adjacent text nodes in the tree are merged into one before writing.
        rolemappings.normalize();
        String filepath = applInfo.getServletsFolder() + "rolemappings.xml";
        // writeXmlFile returning true is treated as a failed write; it is reported and becomes
        // this method's true result.
        if (writeXmlFile(filepath, doc)) {
            Object args[] = { filepath };
            System.out.println(
                MessageFormat.format(
                    ErrorMsg.getMessage("ERR_WRITE_FAILED"),
                    args) );
            writeError = true;
        }
        return writeError;        
    }
}
