/*
 * Loads and saves the container's users and roles in the shared static tables ServletExec.Users
 * and ServletExec.Roles. ReadRolesUsers first tries to parse security.xml. When that file is
 * missing or unusable, it fills the tables from users.properties, or seeds a default admin user,
 * and then regenerates security.xml through WriteRolesUsers. Membership is always recorded on both
 * sides: each user holds role names and each role holds user names. ServletExec.prefFolder must be
 * set before any of these calls, which main does when run from the command line to write a single
 * admin user.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SecuritySettings extends Settings
{
    /**
     * Header text written as an XML comment at the top of every security.xml that WriteRolesUsers
     * produces. The CRLF breaks keep it readable as a block, and it describes the same layout that
     * ReadRolesUsersXml accepts.
     */
    private static final String RUGhdr =
        "\r\n\r\n"
        + "    This file contains the security users and container roles. "
        + "\r\n\r\n"
        + "    <users> element has one or more <user> subelements: \r\n"
        + "        <user> elements have two subelements: \r\n"
        + "            <name> element     = name of this user \r\n"
        + "            <password> element = encoded password of this user \r\n"
        + "    <roles> element has one or more <role> subelements: \r\n"
        + "        <role> elements have two subelements: \r\n"
        + "            <name> element = name of this container role \r\n"
        + "            <users> element has one or more <user> subelements: \r\n"
        + "                <user> element = name of a user in this container role \r\n"
        + "\r\n";

    /**
     * Returns at once when security.xml was parsed. Otherwise it fills the tables from
     * users.properties, or with an admin user in ServletExecAdminRole when ReadFile returns null
     * for that file, and then rewrites security.xml. Any exception, such as NoSuchElementException
     * from a truncated property group, is logged and leaves the tables as filled so far.
     */
    public static void ReadRolesUsers()
    {
        /**** READ THE REAL FILE */
        if (!ReadRolesUsersXml()) {
            return;
        }
        /**** CONVERT users.properties TO security.xml, THEN DELETE users.properties */
        Vector rv = null;
        try {
            String filepath = ServletExec.prefFolder + ServletExec.FS + "users.properties";
            String pref = ServletExec.ReadFile(filepath);
            if (pref != null) {
                // Splitting on CR and LF drops blank lines, so each token is a non-empty line.
                // Lines starting with # are treated as comments.
                StringTokenizer st = new StringTokenizer(pref, "\r\n");
                String property = null;
                String name = null;
                while (st.hasMoreTokens()) {
                    property = st.nextToken();
                    if (property.length() > 0 && property.charAt(0) != '#') {
                        // Each line is split on both = and comma, so "Roles=r1,r2" yields the
                        // tokens Roles, r1 and r2.
                        StringTokenizer stl = new StringTokenizer(property, "=,");
                        while (stl.hasMoreTokens()) {
                            String tok = stl.nextToken();
                            // A User line also consumes the next two lines, the Password line and
                            // then the Roles line. For "User=bob", "Password=xyz", "Roles=r1,r2":
                            // bob is put in Users with stored password xyz, and r1 and r2 are
                            // linked to bob in both directions. A missing following line makes
                            // nextToken throw, which ends the conversion in the catch below.
                            if (tok.equals("User")) {
                                name = stl.nextToken();
                                // Reusing an existing entry keeps any roles that an earlier Role
                                // group already attached to this user.
                                SecurityUser user = (SecurityUser) ServletExec.Users.get(name);
                                if (user == null) {
                                    user = new SecurityUser(name);
                                }
                                ServletExec.Users.put(name, user);
                                property = st.nextToken();
                                stl = new StringTokenizer(property, "=,");
                                // The value goes through setEncryptedPassword, so it is kept
                                // exactly as written in the file, with no encoding applied.
                                if (stl.nextToken().equals("Password") && stl.hasMoreTokens()) {
                                    user.setEncryptedPassword(stl.nextToken());
                                }
                                // Assign roles to the user
                                property = st.nextToken();
                                stl = new StringTokenizer(property, "=,");
                                // The while loop below drains this Roles tokenizer. The enclosing
                                // loop over stl therefore ends, and scanning resumes with the next
                                // line.
                                tok = stl.nextToken();
                                if (tok.equals("Roles")) {
                                    while (stl.hasMoreTokens()) {
                                        tok = stl.nextToken();
                                        SecurityRole role = (SecurityRole) ServletExec.Roles.get(tok);
                                        if (role == null) {
                                            role = new SecurityRole(tok);
                                        }
                                        role.addUser(name);
                                        user.addRole(tok);
                                    } // end while
                                } // end if
                            }
                            else if (tok.equals("Role")) {
                                // A Role group is "Role=name" followed by a "Users=a,b" line. It
                                // mirrors the User branch, linking the role and each listed user
                                // in both directions.
                                name = stl.nextToken();
                                SecurityRole role = (SecurityRole) ServletExec.Roles.get(name);
                                if (role == null) {
                                    role = new SecurityRole(name);
                                }
                                ServletExec.Roles.put(name, role);
                                // Assign users to the role
                                property = st.nextToken();
                                stl = new StringTokenizer(property, "=,");
                                tok = stl.nextToken();
                                if (tok.equals("Users")) {
                                    while (stl.hasMoreTokens()) {
                                        tok = stl.nextToken();
                                        SecurityUser user = (SecurityUser) ServletExec.Users.get(tok);
                                        if (user == null) {
                                            user = new SecurityUser(tok);
                                        }
                                        user.addRole(name);
                                        role.addUser(tok);
                                    } // end while
                                } // end if
                            }
                            else {
                                // Each remaining token of the line is reported the same way, so
                                // "Foo=bar" prints two messages.
                                System.out.println("Invalid Role/User property: " + tok);
                            }
                        } // end while
                    } // end if
                } // end while
            }
            else { // add default admin role and user
                // The admin user keeps the encoded empty password from the SecurityUser
                // constructor and is the only member of ServletExecAdminRole.
                SecurityUser user = new SecurityUser("admin");
                SecurityRole role = new SecurityRole("ServletExecAdminRole");
                user.addRole("ServletExecAdminRole");
                role.addUser("admin");
                ServletExec.Users.put("admin", user);
                ServletExec.Roles.put("ServletExecAdminRole", role);
            }
            // The rewrite runs before the delete, so the old file is deleted only once conversion
            // got this far and the write succeeded.
            if (!WriteRolesUsers()) {
                File f = new File(filepath);
                f.delete();
            }
        } // end try
        catch (Exception e) {
            // Logging here means a malformed users.properties never stops startup. The tables keep
            // whatever was added before the failure.
            ServletExec.logException(e);
        } // end catch
    }

    /**
     * Parses security.xml into ServletExec.Users and ServletExec.Roles. Returns true, telling the
     * caller to fall back to conversion, when there is no root element, the root is not security,
     * or security, users or roles has no child node. An early true return keeps whatever was
     * already added. Returns false after a full walk, even if single entries were reported as
     * invalid.
     */
    private static boolean ReadRolesUsersXml()
    {
        // user and role carry over between sibling elements. A password or users element applies
        // to whichever entry the most recent name element selected.
        SecurityUser user = null;
        SecurityRole role = null;

        /**** GET THE ROOT ELEMENT AND THE TOP LEVEL TAG */

        String filepath = ServletExec.prefFolder + "security.xml";
        Element docElement = Settings.getRootElement(filepath);

        /**** IF FILE DOES NOT EXIST, */

        if (docElement == null) {

            /**** RETURN TRUE TO USE HARDCODED DEFAULTS */

            return true;
        }

        /**** GET TOP LEVEL NODE */

        Node currentNode = null;

        /**** CHECK THE TOP TAG IN THE DOCUMENT */

        String topTag = docElement.getTagName();
        // A wrong root element is reported and then handled like a missing file.
        if (!topTag.equals("security")) {
            Object[] args = { "security", topTag };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"),args));
            return true;
        }

        /**** GET THE FIRST NODE AFTER THE TOP TAG */

        currentNode = docElement.getFirstChild();
        // This tests only for no child nodes at all. A security element holding only whitespace
        // has a text child and passes.
        if (currentNode == null) {
            Object[] args = { "security" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TAG"),args));
            return true;
        }
        do {

            /**** TOP LEVEL SUB ELEMENTS ARE "users" AND "roles" */

            String currentNodeName = currentNode.getNodeName();

            /**** CHECK FOR "users" */

            if (currentNodeName.equals("users")) {

                /**** GET THE NEXT NODE */

                Node currentChildNode = currentNode.getFirstChild();
                // An empty users element stops the whole parse with true, even when other sections
                // remain.
                if (currentChildNode == null) {
                    Object[] args = { "users" };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TAG"),args));
                    return true;
                }
                do {
                    /**** INSIDE "users" THERE CAN BE "user" SUB ELEMENTS */

                    String currentChildNodeName = currentChildNode.getNodeName();

                    /**** CHECK FOR "user" */

                    if (currentChildNodeName.equals("user")) {

                        /**** GET THE NEXT NODE */

                        String username = null;
                        // Children are scanned by index. Whitespace text and comment nodes are
                        // skipped silently, and any other unknown element is reported without
                        // stopping the scan.
                        NodeList userChildNodeList = currentChildNode.getChildNodes();
                        for (int p=0; p < userChildNodeList.getLength(); p++) {
                            Node currentUserChildNode = userChildNodeList.item(p);
                            String currentUserChildNodeName = currentUserChildNode.getNodeName();

                            /**** CHECK FOR "name" */

                            if (currentUserChildNodeName.equals("name")) {
                                try {
                                    // Looking up the name before creating a user means a name that
                                    // appears twice in the file is merged into one entry rather
                                    // than replaced.
                                    username = readString(currentUserChildNode.getFirstChild());
                                    user = (SecurityUser) ServletExec.Users.get(username);
                                    if (user == null) {
                                        user = new SecurityUser(username);
                                    }
                                    ServletExec.Users.put(username, user);
                                }
                                catch (IllegalArgumentException e) {
                                    Object[] args = { "security.xml", currentUserChildNodeName, currentChildNodeName };
                                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE1"),args));
                                    // A bad name abandons the rest of this user element, so a
                                    // password after it is not read.
                                    break; // out of for loop
                                }
                            }
                            else if (currentUserChildNodeName.equals("password")) {
                                try {
                                    String password = readString(currentUserChildNode.getFirstChild());
                                    // The password is stored as read, which matches
                                    // WriteRolesUsers writing getEncryptedPassword unchanged, so a
                                    // round trip keeps the stored form.
                                    user.setEncryptedPassword(password);
                                }
                                catch (IllegalArgumentException e) {
                                    Object[] args = { "security.xml", currentUserChildNodeName, currentChildNodeName };
                                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE1"),args));
                                }
                            }
                            else if (!currentUserChildNodeName.equals("#text") && // blank or end-of-line
                                     !currentUserChildNodeName.equals("#comment")) { // inner comment
                                Object[] args = { currentUserChildNodeName };
                                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
                            }
                        } // end inner for
                    } // end if
                    else if (!currentChildNodeName.equals("#text") && // blank or end-of-line
                             !currentChildNodeName.equals("#comment")) { // inner comment
                        Object[] args = { currentChildNodeName };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
                    }
                }
                while ((currentChildNode = currentChildNode.getNextSibling()) != null);
            } // end if users
            else if (currentNodeName.equals("roles")) {

                /**** GET THE NEXT NODE */

                Node currentChildNode = currentNode.getFirstChild();
                // Returning here after users were loaded leaves those entries in place, and the
                // caller's conversion then adds to them.
                if (currentChildNode == null) {
                    Object[] args = { "roles" };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TAG"),args));
                    return true;
                }
                do {
                    /**** INSIDE "roles" THERE CAN BE "role" SUB ELEMENTS */

                    String currentChildNodeName = currentChildNode.getNodeName();

                    /**** CHECK FOR "role" */

                    if (currentChildNodeName.equals("role")) {

                        /**** GET THE NEXT NODE */

                        String rolename = null;
                        NodeList roleChildNodeList = currentChildNode.getChildNodes();
                        for (int p=0; p < roleChildNodeList.getLength(); p++) {
                            Node currentRoleChildNode = roleChildNodeList.item(p);
                            String currentRoleChildNodeName = currentRoleChildNode.getNodeName();

                            /**** CHECK FOR "name" */

                            if (currentRoleChildNodeName.equals("name")) {
                                try {
                                    // rolename is used below by the users child, so a role's name
                                    // element must come before its users element.
                                    rolename = readString(currentRoleChildNode.getFirstChild());
                                    role = (SecurityRole) ServletExec.Roles.get(rolename);
                                    if (role == null) {
                                        role = new SecurityRole(rolename);
                                    }
                                    ServletExec.Roles.put(rolename, role);
                                }
                                catch (IllegalArgumentException e) {
                                    Object[] args = { "security.xml", currentRoleChildNodeName, currentChildNodeName };
                                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE1"),args));
                                    break; // out of for loop
                                }
                            }
                            else if (currentRoleChildNodeName.equals("users")) {

                                /**** INSIDE "users" THERE CAN BE "user" SUB ELEMENTS */

                                NodeList usersChildNodeList = currentRoleChildNode.getChildNodes();
                                // Each user child names a member of the current role. Members are
                                // looked up in Users, so in the file the users section must come
                                // before the roles section.
                                for (int q=0; q < usersChildNodeList.getLength(); q++) {
                                    Node currentUsersChildNode = usersChildNodeList.item(q);
                                    String currentUsersChildNodeName = currentUsersChildNode.getNodeName();

                                    /**** CHECK FOR "user" */

                                    if (currentUsersChildNodeName.equals("user")) {
                                        try {
                                            String username = readString(currentUsersChildNode.getFirstChild());
                                            // A member name missing from Users is reported as
                                            // ERR_USER_NOT_DEFINED rather than added to the role.
                                            user = (SecurityUser) ServletExec.Users.get(username);
                                            if (user == null) {
                                                user = new SecurityUser(username);
                                                Object[] args = { "security.xml", currentUsersChildNodeName, currentChildNodeName, username };
                                                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_USER_NOT_DEFINED"),args));
                                                // The break ends the scan of this users list, so
                                                // members listed after an undefined one are skipped
                                                // too.
                                                break; // out of for loop
                                            }
                                            // Updating both sides keeps user.getRoles and
                                            // role.getUsers consistent with each other.
                                            user.addRole(rolename);
                                            role.addUser(username);
                                        }
                                        catch (IllegalArgumentException e) {
                                            Object[] args = { "security.xml", currentUsersChildNodeName, currentChildNodeName };
                                            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE1"),args));
                                        }
                                    } // end if
                                    else if (!currentUsersChildNodeName.equals("#text") && // blank or end-of-line
                                             !currentUsersChildNodeName.equals("#comment")) { // inner comment
                                        Object[] args = { currentUsersChildNodeName };
                                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
                                    }
                                } // end for
                            } // end if
                            else if (!currentRoleChildNodeName.equals("#text") && // blank or end-of-line
                                     !currentRoleChildNodeName.equals("#comment")) { // inner comment
                                Object[] args = { currentRoleChildNodeName };
                                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
                            }
                        } // end inner for
                    } // end if
                    else if (!currentChildNodeName.equals("#text") && // blank or end-of-line
                             !currentChildNodeName.equals("#comment")) { // inner comment
                        Object[] args = { currentChildNodeName };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
                    }
                }
                while ((currentChildNode = currentChildNode.getNextSibling()) != null);
            } // end else if roles
            else if (!currentNodeName.equals("#text") && // blank or end-of-line
                     !currentNodeName.equals("#comment")) { // inner comment
                Object[] args = { currentNodeName };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
            }
        }
        while ((currentNode = currentNode.getNextSibling()) != null);

        // Reaching here means every top-level sibling was visited. Problems inside entries were
        // reported, but they do not trigger the fallback.
        return false;
    }

    /**
     * Serializes the current tables to security.xml in the layout the reader accepts. It writes a
     * header comment, then security with users before roles, so every role member refers to a user
     * that is already defined when the file is read back. Returns what writeXmlFile reports.
     */
    public static boolean WriteRolesUsers()
    {
        /**** CREATE A NEW DOCUMENT */

        DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
        Document document = docBuilder.newDocument();

        /**** CREATE THE DOCUMENT FRAGMENT */

        DocumentFragment doc = document.createDocumentFragment();

        /**** CREATE FILE HEADER COMMENT */

        Comment cmt = document.createComment(RUGhdr);
        appendComment(document, doc, cmt);

        /**** CREATE TOP LEVEL ELEMENT */

        Element security = document.createElement("security");
        doc.appendChild(security);
        // Text nodes with a newline and spaces are added by hand to indent the output. Each
        // nesting level adds four spaces: 4, 8, 12 and 16.
        security.appendChild(document.createTextNode("\n"));

        /**** ADD USERS */

        Enumeration keys = ServletExec.Users.keys();
        // A section is written only if its table has at least one key. An empty table produces no
        // users or roles element, which the reader tolerates.
        if (keys.hasMoreElements()) {
            Element usersElement = document.createElement("users");
            usersElement.appendChild(document.createTextNode("\n"));
            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                if (name != null) {

                    // add this user
                    Element userElement = document.createElement("user");
                    userElement.appendChild(document.createTextNode("\n"));

                    // add the user's name
                    Element nameElement = createElement(document,"name",name);
                    appendSubElement("            ",document,userElement,nameElement);

                    // add the user's password
                    String password = ((SecurityUser) ServletExec.Users.get(name)).getEncryptedPassword();
                    if (password != null && ! password.equals(""))
                    {
                        Element passwordElement = createElement(document,"password",password);
                        appendSubElement("            ",document,userElement,passwordElement);
                    }

                    // put this user in the users element
                    userElement.appendChild(document.createTextNode("        "));
                    appendSubElement("        ",document,usersElement,userElement);
                }
            }
            // put the users element in the security element
            usersElement.appendChild(document.createTextNode("    "));
            appendSubElement("    ",document,security,usersElement);
        }

        /**** ADD ROLES */

        keys = ServletExec.Roles.keys();
        if (keys.hasMoreElements()) {
            Element rolesElement = document.createElement("roles");
            rolesElement.appendChild(document.createTextNode("\n"));

          while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            if (name != null) {

                // add this role 
                Element roleElement = document.createElement("role");
                roleElement.appendChild(document.createTextNode("\n"));

                // add the role's name
                Element nameElement = createElement(document,"name",name);
                appendSubElement("            ",document,roleElement,nameElement);

                // add the users this role applies to
                Hashtable list = ((SecurityRole) ServletExec.Roles.get(name)).getUsers();
                // A role with no members gets no users child, matching the reader, which treats
                // users inside a role as optional.
                if (!list.isEmpty())
                {
                    Element usersElement = document.createElement("users");
                    usersElement.appendChild(document.createTextNode("\n"));
                    Enumeration elements = list.elements();
                    while (elements.hasMoreElements())
                    {
                        // Each member value is written through toString.
                        // SecurityUser.addRole-style tables store the name as the value, so this
                        // writes the user name.
                        Element userElement = createElement(document,"user",elements.nextElement().toString());
                        appendSubElement("                ",document,usersElement,userElement);
                    }

                    // put the members in the users element
                    usersElement.appendChild(document.createTextNode("            "));
                    appendSubElement("            ",document,roleElement,usersElement);
                }

                // put this role in the roles element
                roleElement.appendChild(document.createTextNode("        "));
                appendSubElement("        ",document,rolesElement,roleElement);
            }
          }
          // put the roles element in the security element
          rolesElement.appendChild(document.createTextNode("    "));
          appendSubElement("    ",document,security,rolesElement);
        }

        /**** NORMALIZE THE DOCUMENT */

        security.normalize();

        /**** WRITE THE DOCUMENT FRAGMENT TO FILE */

        String filepath = ServletExec.prefFolder + "security.xml";
        // The fragment, header comment included, goes to the same path that ReadRolesUsersXml
        // reads.
        return writeXmlFile(filepath, doc);
    }

    /**** WRITES security.xml WITH ONE ADMIN USER: <prefFolder> <username> <password> */

    public static void main(String args[])
    {
        // With fewer than three arguments it exits silently and writes nothing.
        if (args.length < 3) {
            return;
        }

        // Encrypt.init runs first because setPassword below encodes through Encrypt.
        Encrypt.init();
        String prefFolder = args[0];
        String username = args[1];
        String password = args[2];

        /**** MAKE SURE THE FOLDER ENDS WITH A SEPARATOR */

        if (!prefFolder.endsWith("/") && !prefFolder.endsWith("\\")) {
            // For example, "conf" becomes "conf/", giving conf/security.xml. A folder already
            // ending in / or \ is kept unchanged.
            ServletExec.prefFolder = prefFolder + "/";
        }
        else {
            ServletExec.prefFolder = prefFolder;
        }
        // The plain password is encoded by setPassword. The user and the admin role then reference
        // each other, just as the reader would build them.
        SecurityUser  user = new SecurityUser(username);
        user.setPassword(password);
        user.addRole("ServletExecAdminRole");
        ServletExec.Users.put(username,user);

        SecurityRole  role = new SecurityRole("ServletExecAdminRole");
        role.addUser(username);
        ServletExec.Roles.put("ServletExecAdminRole",role);

        // The result is not checked, so a failed write gives no sign to the caller.
        WriteRolesUsers();
    }
}
