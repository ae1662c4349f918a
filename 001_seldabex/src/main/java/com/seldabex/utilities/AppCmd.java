package com.seldabex.utilities;

import com.seldabex.servletexec.EditServerConf;
import com.seldabex.servletexec.ProductInfo;
import com.seldabex.servletexec.util.StringHelper;
import com.seldabex.servletexec.util.XmlHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Builds appcmd.exe command lines, runs them, and reads their /xml output. Methods that edit
 * mappings or vdirs are synchronized on the class.
 */
public class AppCmd extends NativeProgramInvoker {

    private static String executable = ":\\Windows\\System32\\inetsrv\\appcmd.exe";
    private static File executableF = null;
    private static File applicationHostF = null;

    private static String PRODUCT_NAME = "ServletExec";
    private static boolean DEBUG = false;
    private static String xmlFileName;
    private static File xmlFile;
    private static final String cmd_string_listWebsites;
    private static final String cmd_string_listMappings;
    private static final String cmd_string_modify_mappings;
    private static final String cmd_string_list_virtual_directories;
    private static final String cmd_string_add_virtual_directory;
    private static final String cmd_string_delete_virtual_directory;
    private static final String cmd_string_set_access_policy;
    private static final String cmd_string_clear_access_policy;
    private static final String cmd_string_list_iis_applications;
    private static final String cmd_string_delete_iis_application;
    private static final String cmd_string_remove_handler_mapping;
    /**
     * The empty site name makes validateIdentifier produce "", so the config path is left out of
     * the appcmd command.
     */
    public static String
            websiteName_Global = "";
    public static String[]
            websiteNames_Global = new String[]{websiteName_Global};

    public static class AppCmdException extends Exception {
        public AppCmdException(Throwable t) {
            super(t);
        }

        public AppCmdException(String msg) {
            super(msg);
        }
    }

    static {
        // osDrive is expected to be the drive letter alone, because the path begins with ':'. For
        // example "C" gives C:\Windows\System32\inetsrv\appcmd.exe.
        executable = osDrive + executable;
        // The File is built before quoting is added, so exists() and getParent() see the plain
        // path.
        executableF = new File(executable);
        // Quotes keep the executable a single token on the command line.
        executable = '"' + executable + '"';
        // applicationHost.config lies in the config folder next to appcmd.exe.
        applicationHostF = new File(executableF.getParent()
                + "\\config\\applicationHost.config");
        xmlFileName = AppCmd.class.getName() + ".input.xml";
        // The input XML file lives in the same folder as batchFile, under a name derived from this
        // class.
        xmlFile = new File(batchFile.getParent(), xmlFileName);
        cmd_string_listWebsites = executable + " list site -text:name";
        cmd_string_listMappings = executable +
                " list config {0} -section:handlers /xml";
        // appcmd reads the edited handlers XML from xmlFile through input redirection. Every
        // add/remove method writes that one file and then runs this command, which is why those
        // methods are synchronized on the class.
        cmd_string_modify_mappings = executable +
                " set config {0} /in < \"" + xmlFile.getAbsolutePath()
                + "\" -commit:apphost /xml";
        cmd_string_list_virtual_directories = executable +
                " list vdir /xml";
        cmd_string_add_virtual_directory = executable +
                " add vdir -app.name:{0} -path:{1} -physicalPath:{2} /xml";
        cmd_string_delete_virtual_directory = executable +
                " delete vdir {0} /xml";
        cmd_string_set_access_policy = executable +
                " set config {0} -section:handlers -accessPolicy:{1} -commit:apphost /xml";
        cmd_string_clear_access_policy = executable
                + " clear config {0} -section:handlers -accessPolicy -commit:apphost /xml";
        cmd_string_list_iis_applications = executable +
                " list app /xml";
        cmd_string_delete_iis_application = executable +
                " delete app {0} /xml";
        // The doubled quotes are MessageFormat escapes, because a single quote would start quoted
        // literal text. Each '' comes out as one literal quote, so {1} = "H1" gives /-[name='H1'],
        // which removes the handler entry with that name.
        cmd_string_remove_handler_mapping = executable +
                " set config {0} -section:handlers /-[name=''{1}''] -commit:apphost /xml";
    }

    /**
     * Only the presence of appcmd.exe is checked.
     */
    public static boolean isIIS7() {
        return executableF.exists();
    }

    public static void set_PRODUCT_NAME(final String name) {
        // A whitespace name is ignored and the current PRODUCT_NAME is kept.
        if (!StringHelper.isWhiteSpace(name))
            PRODUCT_NAME = name;
    }

    public static String[] getWebsiteNames() {
        String output = runCmd(cmd_string_listWebsites);
        Vector vec = new Vector();
        if (output != null) {
            // Expects one site name per line. Trimming removes a trailing carriage return, and
            // empty lines give no token. Null output yields an empty array.
            StringTokenizer tok = new StringTokenizer(output, "\n");
            while (tok.hasMoreTokens())
                vec.addElement(tok.nextToken().trim());
        }
        return (String[]) vec.toArray(new String[0]);
    }

    public static Map getDocRoots() throws AppCmdException {
        return AppCmd.getVDMappings();
    }

    public static Map getAdapterSites() throws AppCmdException {
        return getAdapterSites(getWebsiteNames());
    }

    public static boolean isAdapterInstalledGlobally() throws AppCmdException {
        return !getAdapterSites(websiteNames_Global).isEmpty();
    }

    public static Map getAdapterSites(String[] websiteNames) throws AppCmdException {
        Map map = new HashMap();

        String handlerType = "SeldaBex.ServletExec.Handler";
        String handlerDLL = "BlueDragon.JX.HttpHandler.dll";
        String scriptDLL = "BlueDragon_Adapter.dll";
        String[] mappingTargets = {handlerType, handlerDLL, scriptDLL};

        // scriptMaps[i] belongs to websiteNames[i].
        Map[] scriptMaps = getScriptMappings(websiteNames);

        for (int i = 0; i < websiteNames.length; i++) {
            Map scriptMap = scriptMaps[i];
            Collection values = scriptMap.values();
            Iterator it = values.iterator();

            boolean foundMapping = false;
            while (!foundMapping && it.hasNext()) {
                String val = (String) it.next();

                for (int j = 0; j < mappingTargets.length; j++) {
                    // A site is recorded, with value "", as soon as any mapping value starts with
                    // one of the three targets.
                    if (val.startsWith(mappingTargets[j])) {
                        foundMapping = true;
                        map.put(websiteNames[i], "");
                        break;
                    }
                }
            }
        }

        return map;
    }

    /**
     * Maps each handler path to its scriptProcessor, falling back to type and then modules. A
     * later entry with the same path overwrites an earlier one. Parse errors are logged and the
     * entries collected so far are returned.
     */
    private static Map parseScriptMappings(final String rawMappings) {
        String[] tagNameHierarchy = {
                "appcmd",
                "CONFIG",
                "system.webServer-handlers",
                "add"
        };

        String finalTag = tagNameHierarchy[tagNameHierarchy.length - 1];

        Map map = new HashMap();
        String[] tagAttributeNames = {
                "path",
                "scriptProcessor",
                "type",
                "modules"
        };

        ClassLoader prevcl = null;
        boolean gotPrevcl = false;

        try {

      /*
        Need to temporarily change the Context class loader to the parent
        of the class loader from which this adapter was loaded.  Then call XmlHelper
        methods. Then be sure to reset the Context class loader before returning.
        */

            prevcl = Thread.currentThread().getContextClassLoader();
            // The flag makes the finally block restore the loader only after it was actually read.
            gotPrevcl = true;

            ClassLoader parentCL = prevcl.getParent();

            // With no parent loader, the context loader stays unchanged.
            if (parentCL != null)
                Thread.currentThread().setContextClassLoader(parentCL);

            // invoke XmlHelper::getFinalTag() to get the node containing information
            // we want
            Node currentNode = getFinalTag(rawMappings, tagNameHierarchy);

            if ((currentNode != null) &&
                    (currentNode.getNodeName().equalsIgnoreCase(finalTag))) {
                do {
                    String[] attributeValues = XmlHelper.getAttributeValues(currentNode,
                            tagAttributeNames);

                    String path = attributeValues[0];
                    String dll = attributeValues[1];
                    if (dll == null)
                        dll = attributeValues[2];
                    if (dll == null)
                        dll = attributeValues[3];

                    if ((path != null) && (dll != null)) {

                        // if DLL starts with "%SystemDrive%"--
                        // replace it with a hard-coded drive letter
                        dll = AppCmd.validateAbsolutePath(dll);

                        map.put(path, dll);
                    }

                    // check if any more tags are left to process
                    while (((currentNode = currentNode.getNextSibling()) != null) &&
                            (!finalTag.equalsIgnoreCase(currentNode.getNodeName()))) ;

                } while (currentNode != null);  // there are more tags left to process

            }

        } catch (Throwable t) {
            log(t);
        } finally {
            if (gotPrevcl)
                Thread.currentThread().setContextClassLoader(prevcl);
        }

        return map;
    }

    /**
     * Returns the name of each handler whose path equals one of the extensions, ignoring case, and
     * whose lower-cased scriptProcessor contains one of the three markers below. A handler matched
     * by two equal extensions is listed twice.
     */
    public static List getUnwantedMappingNames(final String[] extensions,
                                               final String rawMappings) {
        String[] tagNameHierarchy = {
                "appcmd",
                "CONFIG",
                "system.webServer-handlers",
                "add"
        };

        String finalTag = tagNameHierarchy[tagNameHierarchy.length - 1];

        List mappingNames = new ArrayList();
        String[] tagAttributeNames = {
                "name",
                "path",
                "scriptProcessor"
        };

        ClassLoader prevcl = null;
        boolean gotPrevcl = false;

        try {

      /*
        Need to temporarily change the Context class loader to the parent
        of the class loader from which this adapter was loaded.  Then call XmlHelper
        methods. Then be sure to reset the Context class loader before returning.
        */

            prevcl = Thread.currentThread().getContextClassLoader();
            gotPrevcl = true;

            ClassLoader parentCL = prevcl.getParent();

            if (parentCL != null)
                Thread.currentThread().setContextClassLoader(parentCL);

            // invoke XmlHelper::getFinalTag() to get the node containing information
            // we want
            Node currentNode = getFinalTag(rawMappings, tagNameHierarchy);

            if ((currentNode != null) &&
                    (currentNode.getNodeName().equalsIgnoreCase(finalTag))) {
                do {

                    String[] attributeValues = XmlHelper.getAttributeValues(currentNode,
                            tagAttributeNames);

                    String name = attributeValues[0];
                    String path = attributeValues[1];
                    String dll = attributeValues[2];

                    if ((name != null) && (path != null)) {

                        for (int i = 0; i < extensions.length; i++) {

                            if (path.equalsIgnoreCase(extensions[i]) && (dll != null)) {

                                // if DLL starts with "%SystemDrive%"--
                                // replace it with a hard-coded drive letter
                                dll = AppCmd.validateAbsolutePath(dll);
                                dll = dll.toLowerCase();
                                if ((dll.indexOf("coldfusion") != -1) ||
                                        (dll.indexOf("jrun") != -1) ||
                                        (dll.indexOf("bluedragon_adapter.dll") != -1)) {
                                    mappingNames.add(name);
                                }
                            }
                        }
                    }
                    // check if any more tags are left to process
                    while (((currentNode = currentNode.getNextSibling()) != null) &&
                            (!finalTag.equalsIgnoreCase(currentNode.getNodeName()))) ;

                } while (currentNode != null);  // there are more tags left to process
            }

        } catch (Throwable t) {
            log(t);
        } finally {
            if (gotPrevcl)
                Thread.currentThread().setContextClassLoader(prevcl);
        }

        return mappingNames;
    }

    /**
     * This method validates an absolute path by replacing any
     * system variable with a hard-coded value. For example,
     * <p/>
     * Suppose that the incoming absPath is:  %SYSTEMDRIVE%\foo\bar\baz
     * If your machine's system drive happens to be installed on C:\,
     * then this method would return C:\foo\bar\baz
     */

    private static String validateAbsolutePath(final String absPath) {
        // is absPath starting with "%SystemDrive%"?
        String target = absPath;
        // The prefix test ignores case.
        if (target.toUpperCase().startsWith("%SYSTEMDRIVE%"))
            target = StringHelper.replace(target, "%SYSTEMDRIVE%", osDrive + ":");

        return target;
    }

    /**
     * This method validates the name that will be used by any command that references the
     * value of that name e.g. appcmd list config lemmings33 -section:handlers
     * , (where "lemmings33" is the referenced name)
     * Since this name may contain imbedded spaces, we need to enclose it
     * in double quotes. A name that is white space becomes the empty string.
     */
    private static String validateIdentifier(String identifier) {
        // Trims, then quotes so names with spaces stay one argument. For example " Default Web
        // Site " becomes "Default Web Site". A blank identifier becomes "".
        if (StringHelper.isWhiteSpace(identifier))
            identifier = "";
        else
            identifier = enclose(identifier.trim(), '"');

        return identifier;
    }

    public static Map getScriptMappings(String identifier) throws AppCmdException {
        Map map = new HashMap();
        String xmlOutput = dumpScriptMappings(identifier);
        String error = getError(xmlOutput);
        boolean success = (error == null);
        // On an appcmd error the message is logged and an empty map is returned. getError itself
        // throws if the output cannot be parsed.
        if (success)
            map = parseScriptMappings(xmlOutput);
        else
            log(error);

        return map;
    }

    public static Map[] getScriptMappings(String[] identifiers) throws AppCmdException {
        long beginTime = 0;
        long endTime = 0;
        long elapsedTime = 0;

        Map[] maps = new Map[identifiers.length];

        if (DEBUG)
            beginTime = System.currentTimeMillis();

        String xmlOutput = dumpScriptMappings(identifiers);

        if (DEBUG) {
            endTime = System.currentTimeMillis();
            elapsedTime = endTime - beginTime;
            System.out.println("*** time(ms) to run appcmd = " + elapsedTime);
        }

        int start = 0; // starting position of "<?xml "
        int end = 0; // ending position of "</appcmd>"

        String startIndicator = "<?xml ";
        String endIndicator = "</appcmd>";
        int endIndicatorLen = endIndicator.length();

        if (DEBUG)
            beginTime = System.currentTimeMillis();

        // Segment i must be the output for identifiers[i], so the commands must run and print in
        // array order. Each search starts at the previous segment's end, so one complete "<?xml
        // ... </appcmd>" document is expected per identifier.
        for (int i = 0; i < identifiers.length; i++) {
            start = xmlOutput.indexOf(startIndicator, end);
            end = xmlOutput.indexOf(endIndicator, end) + endIndicatorLen;
            String xmlOutput_partial = xmlOutput.substring(start, end).trim();
            // Only the first segment is checked for an appcmd error. If it reports one, the error
            // is logged, every map is set to empty and parsing stops.
            if (i == 0) {
                String error = getError(xmlOutput_partial);
                if (error != null) {
                    log(error);
                    for (int k = 0; k < maps.length; k++)
                        maps[k] = new HashMap();
                    break;
                }
            }

            maps[i] = parseScriptMappings(xmlOutput_partial);
        }

        if (DEBUG) {
            endTime = System.currentTimeMillis();
            elapsedTime = endTime - beginTime;
            System.out.println("*** time(ms) to xml parse = " + elapsedTime);
        }

        if (DEBUG)
            System.out.println("leaving getScriptMappings()");

        return maps;
    }

    public static String dumpScriptMappings(String identifier) {
        return dumpScriptMappings(new String[]{identifier});
    }

    /**
     * Builds one list command per identifier, one per line, in array order. The split in
     * getScriptMappings relies on that order.
     */
    public static String dumpScriptMappings(String[] identifiers) {
        // prime the return variable
        String result = "";

        StringBuffer cmd = new StringBuffer();

        // create a list of appcmd commands to run
        // iterate over each identifier in identifiers array

        for (int i = 0; i < identifiers.length; i++) {
            // process the next identifier in the list
            if (i > 0)
                cmd.append('\n'); // separate previous cmd from this one
            String currentIdentifier = identifiers[i];
            // invoke AppCmd::validateIdentifier() to return a valid name
            currentIdentifier = validateIdentifier(currentIdentifier);
            Object[] args = {currentIdentifier};
            cmd.append(MessageFormat.format(cmd_string_listMappings, args));
        }

        // invoke AppCmd::runCmd_multiple to run the appcmd cmd just formatted
        result = runCmd_multiple(cmd.toString());

        // return result to caller
        return result;
    }

    // delegates to dumpScriptMappings()
    public static String dumpHandlerMappings(String identifier) {
        return dumpScriptMappings(identifier);
    }

    private static String getAttributeValue(String line, String attributeName) {
        String val = null;

        if (!StringHelper.isWhiteSpace(line)) {
            if (DEBUG)
                log("In getAttributeValue(): line=" + line +
                        ", attributeName=" + attributeName);
            attributeName += '=';
            int namePos = line.indexOf(attributeName);
            if (namePos != -1) {
                // The value is taken to start one character after "=", where the opening quote is
                // expected. It ends at the next quote. For example path on <add name="a"
                // path="*.jsp"/> gives *.jsp. Returns null for a blank line or a missing
                // attribute.
                int valStartPos = namePos + attributeName.length() + 1;
                int valEndQuotePos = line.indexOf('"', valStartPos);
                val = line.substring(valStartPos, valEndQuotePos);
            }

        }

        return (val);
    }

    /**
     * Line-based editing of appcmd /xml output, which expects each <add> element on its own line.
     * On an IOException the input is returned unchanged.
     */
    private static String modifyScriptMappings(String currentState,
                                               Map extMappings,
                                               boolean adding) {
        // prime the return variable
        // newState will ultimately contain the "changed" xml
        BufferedReader reader = new BufferedReader(new StringReader(currentState));
        StringBuffer removeState = new StringBuffer();
        StringBuffer addState = new StringBuffer();
        StringBuffer allModifications = new StringBuffer();
        StringBuffer newState = new StringBuffer();
        String s = null;
        String templateRemove = "<remove name=\"{0}\"/>";
        String templateAdd = "<add name=\"{0}\" path=\"{1}\" verb=\"*\" modules=\"IsapiModule\" scriptProcessor=\"{2}\" requireAccess=\"Script\" responseBufferLimit=\"0\" />";

        try {

            /*
            * This while loop builds a String of xml Remove Directives of the form:
            *
            * <remove name="{0}"/>
            */

            while ((s = reader.readLine()) != null) {
                String extension = null;
                String scriptProcessor = null;

                extension = AppCmd.getAttributeValue(s, "path");

                if (extension != null) {
                    scriptProcessor = AppCmd.getAttributeValue(s, "scriptProcessor");
                }

                if ((extension != null) && (scriptProcessor != null)) {
                    if (DEBUG)
                        log("**** path=" + extension + ", scriptProcessor=" + scriptProcessor);

                    // get the new script processor
                    String newScriptProcessor = (String) extMappings.get(extension);
                    // The dumped line stays when its extension is not in extMappings, or when the
                    // requested processor is non-empty and differs. An empty value, or an equal
                    // processor compared ignoring case, turns the line into a <remove name=...>.
                    // An equal mapping is therefore removed and re-added under the generated name.
                    if ((newScriptProcessor == null) ||
                            ((newScriptProcessor.length() > 0) &&
                                    (!scriptProcessor.equalsIgnoreCase(newScriptProcessor)))) {
                        newState.append(s);
                    } else {
                        // get the name attribute from this line
                        String name = getAttributeValue(s, "name");
                        Object[] args = {name};
                        removeState.append(MessageFormat.format(templateRemove, args));
                    }
                } else {
                    newState.append(s);
                }
            }

            // Removes are placed before adds. A mapping whose removed name matches the generated
            // name is first dropped and then written again.
            allModifications.append(removeState.toString());

            /*
            * At this point, we've built up a String of Remove directives. So, we
            * squirt them back to the caller embedded inside the xml
            * at the proper location
            */

            // if Adding, add the extMappings for any extensions we know about

            if (adding) {
                Iterator it = extMappings.keySet().iterator();
                while (it.hasNext()) {
                    String path = (String) it.next();
                    String scriptProcessor = (String) extMappings.get(path);
                    // Keys that came from removeScriptMappings carry "" and are skipped here, so a
                    // removal never adds anything.
                    if (!StringHelper.isWhiteSpace(scriptProcessor)) {
                        String name = buildUniqueMappingName(path);
                        Object[] args = {name, path, scriptProcessor};
                        addState.append(MessageFormat.format(templateAdd, args));
                    }
                }

                allModifications.append(addState.toString());

            }

            // All directives go directly before the closing handlers tag. Without that tag the
            // text is returned with nothing inserted. readLine drops the line breaks, so the
            // returned XML is one line.
            int insertPos = newState.indexOf("</system.webServer-handlers>");

            if (insertPos != -1) {
                newState = newState.insert(insertPos, allModifications.toString());
            }
        } catch (IOException e) {
            log(e);
            return (currentState);
        }

        if (DEBUG)
            log("In modifyScriptMappings() allModifications =" + allModifications);

        // return newState to caller
        if (DEBUG)
            log("modifyScriptMappings() is about to return:\n" + newState.toString());
        return (newState.toString());
    }


    // Create the input xml file here and call AppCmd::runCmd to run the
    // command using that xml file information

    public synchronized static String addScriptMappings(Map extMappings,
                                                        String identifier) throws AppCmdException {
        // Returns appcmd's error text, or null on success. Any failure while writing the file or
        // running the command is wrapped in AppCmdException.
        String problem = null;

        // obtain the current contents of the xml file
        String rawMappings = dumpScriptMappings(identifier);

        // create the modified version of the xml
        String modifiedMappings = modifyScriptMappings(rawMappings, extMappings, true);
        // rewrite the input xml file using the modifiedMappings.
        if (modifiedMappings != null) {
            try {
                FileWriter out = new FileWriter(xmlFile);
                out.write(modifiedMappings);
                out.close();

                Object[] args = {AppCmd.validateIdentifier(identifier)};
                String cmd = MessageFormat.format
                        (cmd_string_modify_mappings, args);
                String xmlOutput = runCmd(cmd);
                problem = getError(xmlOutput);
            } catch (Throwable t) {
                throw new AppCmdException(t);
            }
        }

        return problem;
    }

    /**
     * An empty value for each extension makes modifyScriptMappings remove every mapping for it,
     * whatever its processor.
     */
    public synchronized static String removeScriptMappings(String[] extensions,
                                                           String identifier) throws AppCmdException {
        String problem = null;

        String rawMappings = dumpScriptMappings(identifier);

        // Now, turn the list of extensions into a Map
        Map extMappings = new HashMap();
        for (int i = 0; i < extensions.length; i++)
            extMappings.put(extensions[i], "");

        String modifiedMappings = modifyScriptMappings(rawMappings, extMappings, false);
        if (modifiedMappings != null) {
            try {
                FileWriter out = new FileWriter(xmlFile);
                out.write(modifiedMappings);
                out.close();
                Object[] args = {AppCmd.validateIdentifier(identifier)};
                String cmd = MessageFormat.format
                        (cmd_string_modify_mappings, args);
                String xmlOutput = runCmd(cmd);

                problem = getError(xmlOutput);

            } catch (Throwable t) {
                throw new AppCmdException(t);
            }
        }

        return problem;
    }

    /**
     * A line counts when, after trimming and lower-casing, it starts with "<add " or "<remove ".
     */
    private static boolean isAddOrRemoveTag(String s) {
        boolean result = false;

        if (s != null) {
            s = s.trim().toLowerCase();
            if ((s.length() > 0) &&
                    (s.startsWith("<add ") ||
                            s.startsWith("<remove ")))
                result = true;
        }

        return result;
    }

    private static String modifyHandlerMappings(String currentState,
                                                Map extMappings) {
        // We're no longer removing handler mappings

        boolean adding = true;

        // prime the return variable
        // newState will ultimately contain the "changed" xml
        BufferedReader reader = new BufferedReader(new StringReader(currentState));
        StringBuffer addState = new StringBuffer();
        StringBuffer newState = new StringBuffer();
        String s = null;
        String minDotNetVersion = "v2.0";
        String templateAdd = "<add name=\"{0}\" path=\"{1}\" type=\"{2}\" verb=\"*\" preCondition=\"integratedMode,runtimeVersion" + minDotNetVersion + "\"/>";

        try {

            // iterate over each line of the input xml (currentState)
            // and copy each line into newState except if that line
            // contains an <add or <remove. We skip both <add or <remove
            // lines because
            // (A) the intended command is to add more mappings
            // (B) we will add more mappings ONLY for the extMappings
            // supplied by the caller (included at the bottom of this method)
            while ((s = reader.readLine()) != null) {

                // Every existing <add>/<remove> line is dropped. The written section then holds
                // only the entries built below for extMappings.
                if (isAddOrRemoveTag(s))
                    continue;

                newState.append(s);
            }

            // if Adding, add the extMappings for any extensions we know about
            if (adding) {
                Iterator it = extMappings.keySet().iterator();
                String dllName = ProductInfo.getIIS7_dllName();
                // The DLL name must contain a '.', otherwise lastIndexOf returns -1 and substring
                // throws. For example "Foo.dll" becomes "Foo".
                dllName = dllName.substring(0,
                        dllName.lastIndexOf('.'));
                while (it.hasNext()) {
                    String path = (String) it.next();
                    String type = (String) extMappings.get(path);
                    // Builds an assembly-qualified .NET type name. For example "X.Handler" becomes
                    // "X.Handler, Foo, Version=7.1.*.*, Culture=neutral, PublicKeyToken=…". The
                    // suffix is appended before the whitespace test, so that test always passes
                    // and every key yields an <add>.
                    type += ", " + dllName
                            + ", Version=" + "7.1"
                            + ".*.*" +
                            ", Culture=neutral, PublicKeyToken=" + "f26d87c038af5f98";

                    if (!StringHelper.isWhiteSpace(type)) {
                        String name = AppCmd.buildUniqueMappingName(path);
                        Object[] args = {name, path, type};
                        addState.append(MessageFormat.format(templateAdd, args));
                    }
                }
            }

            // Now merge all of the intended "add" statements
            // into the incoming to become the outgoing (as evidenced by newState)

            int insertPos = newState.indexOf("</system.webServer-handlers>");

            if (insertPos != -1) {
                newState = newState.insert(insertPos, addState.toString());
            }

        } catch (IOException e) {
            log(e);
            return (currentState);
        }

        // return newState to caller
        if (DEBUG)
            log("modifyHandlerMappings() is about to return:\n" + newState.toString());
        return (newState.toString());
    }

    private static String modifyHandlerMappings_Complex(String currentState,
                                                        Map extMappings,
                                                        boolean adding) {
        // prime the return variable
        // newState will ultimately contain the "changed" xml
        BufferedReader reader = new BufferedReader(new StringReader(currentState));
        StringBuffer removeState = new StringBuffer();
        StringBuffer addState = new StringBuffer();
        StringBuffer allModifications = new StringBuffer();
        StringBuffer newState = new StringBuffer();
        String s = null;
        String templateRemove = "<remove name=\"{0}\"/>";
        String minDotNetVersion = "v2.0";
        String templateAdd = "<add name=\"{0}\" path=\"{1}\" type=\"{2}\" verb=\"*\" preCondition=\"integratedMode,runtimeVersion" + minDotNetVersion + "\"/>";

        try {

            /*
            * This while loop builds a String of xml Remove Directives of the form:
            *
            * <remove name="{0}"/>
            */

            while ((s = reader.readLine()) != null) {
                String extension = null;
                String type = null;

                extension = AppCmd.getAttributeValue(s, "path");

                if (extension != null) {
                    type = AppCmd.getAttributeValue(s, "type");
                }

                if ((extension != null) && (type != null)) {
                    if (DEBUG)
                        log("**** path=" + extension + ", type=" + type);

                    // get the new type
                    String newType = (String) extMappings.get(extension);
                    // This uses the same keep-or-remove rule as modifyScriptMappings, but compares
                    // the type attribute instead of scriptProcessor.
                    if ((newType == null) ||
                            ((newType.length() > 0) &&
                                    (!type.equalsIgnoreCase(newType)))) {
                        newState.append(s);
                    } else {
                        // get the name attribute from this line
                        String name = getAttributeValue(s, "name");
                        Object[] args = {name};
                        String currentRemoval = MessageFormat.format(templateRemove, args);
                        if (DEBUG) {
                            log("*** about to add |" + currentRemoval + "| to removeState.");
                            log("    extension=|" + extension + '|');
                            log("    type     =|" + type + '|');
                            log("    newType  =|" + newType + '|');
                        }
                        removeState.append(currentRemoval);
                    }

                } else {
                    // Unlike modifyScriptMappings, an <add>/<remove> line that lacks path or type
                    // is dropped rather than copied.
                    if (!isAddOrRemoveTag(s))
                        newState.append(s);
                }
            }

            allModifications.append(removeState.toString());

            /*
            * At this point, we've built up a String of Remove directives. So, we
            * squirt them back to the caller embedded inside the xml
            * at the proper location
            */

            // if Adding, add the extMappings for any extensions we know about
            if (adding) {
                Iterator it = extMappings.keySet().iterator();
                String dllName = ProductInfo.getIIS7_dllName();
                dllName = dllName.substring(0,
                        dllName.lastIndexOf('.'));
                while (it.hasNext()) {
                    String path = (String) it.next();
                    String type = (String) extMappings.get(path);
                    type += ", " + dllName
                            + ", Version=" + "7.1"
                            + ".*.*" +
                            ", Culture=neutral, PublicKeyToken=" + "f26d87c038af5f98";

                    if (!StringHelper.isWhiteSpace(type)) {
                        String name = AppCmd.buildUniqueMappingName(path);
                        Object[] args = {name, path, type};
                        addState.append(MessageFormat.format(templateAdd, args));
                    }
                }

                allModifications.append(addState.toString());
            }

            // Now merge all of the intended "remove" statements as well as
            // all of the intended "add" statements
            // into the incoming to become the outgoing (as evidenced by newState)

            int insertPos = newState.indexOf("</system.webServer-handlers>");

            if (insertPos != -1) {
                newState = newState.insert(insertPos, allModifications.toString());
            }

        } catch (IOException e) {
            log(e);
            return (currentState);
        }

        if (DEBUG)
            log("In modifyHandlerMappings() allModifications =" + allModifications);

        // return newState to caller
        if (DEBUG)
            log("modifyHandlerMappings() is about to return:\n" + newState.toString());
        return (newState.toString());
    }

    public static String buildUniqueMappingName(String alias) {

        String uPath = alias;

        if ("*".equals(alias))
            uPath = "WILDCARD";
        else
            uPath = uPath.substring(2).toUpperCase();

        return PRODUCT_NAME + '-' + uPath;

    }

    public static void backupApplicationHostFile() {
        EditServerConf.BackUpOriginal(applicationHostF, false);
    }

    // Create the input xml file here and call AppCmd::runCmd to run the
    // command using that xml file information

    public synchronized static String addHandlerMappings(Map extMappings,
                                                         String identifier) throws AppCmdException {
        String problem = null;

        // obtain the current contents of the xml file
        String rawMappings = dumpHandlerMappings(identifier);

        // create the modified version of the xml
        String modifiedMappings = modifyHandlerMappings(rawMappings, extMappings);
        // rewrite the input xml file using the modifiedMappings.
        if (modifiedMappings != null) {
            try {
                FileWriter out = new FileWriter(xmlFile);
                out.write(modifiedMappings);
                out.close();

                Object[] args = {AppCmd.validateIdentifier(identifier)};
                String cmd = MessageFormat.format
                        (cmd_string_modify_mappings, args);
                String xmlOutput = runCmd(cmd);
                problem = getError(xmlOutput);
            } catch (Throwable t) {
                throw new AppCmdException(t);
            }
        }

        return problem;
    }

    public synchronized static String removeHandlerMappings_Complex(String[] extensions,
                                                                    String identifier) throws AppCmdException {
        String problem = null;

        String rawMappings = dumpHandlerMappings(identifier);

        // Now, turn the list of extensions into a Map
        Map extMappings = new HashMap();
        for (int i = 0; i < extensions.length; i++)
            extMappings.put(extensions[i], "");

        String modifiedMappings = modifyHandlerMappings_Complex(rawMappings, extMappings, false);
        if (modifiedMappings != null) {
            try {
                FileWriter out = new FileWriter(xmlFile);
                out.write(modifiedMappings);
                out.close();
                Object[] args = {AppCmd.validateIdentifier(identifier)};
                String cmd = MessageFormat.format
                        (cmd_string_modify_mappings, args);
                String xmlOutput = runCmd(cmd);

                problem = getError(xmlOutput);

            } catch (Throwable t) {
                throw new AppCmdException(t);
            }
        }

        return problem;
    }

    public synchronized static String removeHandlerMappings(String[] handlerNames,
                                                            String identifier)
            throws AppCmdException {
        String problem = null;

        Object[] args = {AppCmd.validateIdentifier(identifier), ""};

        // One appcmd call is made per name, and the loop stops at the first error. Names removed
        // before that point stay committed. An empty array returns null.
        for (int i = 0; i < handlerNames.length; i++) {
            args[1] = handlerNames[i];
            try {
                String cmd = MessageFormat.format
                        (cmd_string_remove_handler_mapping, args);
                String xmlOutput = runCmd(cmd);

                problem = getError(xmlOutput);

                if (problem != null)
                    break;  // get out of loop and return to caller

            } catch (Throwable t) {
                throw new AppCmdException(t);
            }
        }

        return problem;
    }

    public static String getError(final String xmlOutput) throws AppCmdException {
        String errorMsg = null;

        if (!StringHelper.isWhiteSpace(xmlOutput)) {
            String[] errorInfo = getErrorCodeAndMessage(xmlOutput);

            if (!StringHelper.isWhiteSpace(errorInfo[0]) ||
                    !StringHelper.isWhiteSpace(errorInfo[1])) {
                // The format is "AppCmd Error #<hresult>, <message>". The prefix is left out when
                // hresult is null. The method returns null when the output is blank or has no
                // ERROR element.
                String errorNumMsg = (errorInfo[0] != null)
                        ? "AppCmd Error #" + errorInfo[0] + ", "
                        : "";

                errorMsg = errorNumMsg + errorInfo[1];
            }
        }

        return errorMsg;
    }

    public static String[] getErrorCodeAndMessage(String xmlOutput) throws AppCmdException {
        String error = null;
        String[] tagNameHierarchy = {
                "appcmd",
                "ERROR"
        };

        String[] values = {
                null, null
        };

        ClassLoader prevcl = null;
        boolean gotPrevcl = false;

        try {

      /*
        Need to temporarily change the Context class loader to the parent
        of the class loader from which this adapter was loaded.  Then call XmlHelper
        methods. Then be sure to reset the Context class loader before returning.
         */

            prevcl = Thread.currentThread().getContextClassLoader();
            gotPrevcl = true;

            ClassLoader parentCL = prevcl.getParent();

            if (parentCL != null)
                Thread.currentThread().setContextClassLoader(parentCL);

      /*
      Invoke XmlHelper::getFinalTag() to get the node containing the
      error information.  Note that for appcmd, the error node is always
      the first node it processes. So, we don't have to traverse
      over the children of the "ERROR" node.
      */

            Node currentNode = getFinalTag(xmlOutput, tagNameHierarchy);

            // Without an ERROR element, {null, null} is returned.
            if (currentNode != null)
                values = XmlHelper.getAttributeValues(currentNode,
                        new String[]{"hresult", "message"});

        } catch (Throwable t) {
            // Unlike the parse methods, which only log, a parse failure here is rethrown.
            throw new AppCmdException(t);
        } finally {
            if (gotPrevcl)
                Thread.currentThread().setContextClassLoader(prevcl);
        }

        return values;
    }

    public static Node getFinalTag(final String rawXml, final String[] tagNameHierarchy) throws AppCmdException {
        Node currentNode = null;
        String tagNameTarget = tagNameHierarchy[0];

        try {
            currentNode = XmlHelper.getFinalTag(rawXml, tagNameHierarchy);

            return currentNode;
        } catch (Throwable t) {
            throw new AppCmdException(t);
        }
    }

    /**
     * Maps VDIR.NAME to physicalPath, with a leading %SYSTEMDRIVE% expanded. A vdir missing either
     * attribute is skipped.
     */
    private static Map parseVDMappings(String rawMappings) {
        String[] tagNameHierarchy = {
                "appcmd",
                "vdir"
        };

        String finalTag = tagNameHierarchy[tagNameHierarchy.length - 1];

        String[] tagAttributeNames = {
                "VDIR.NAME",
                "physicalPath"
        };

        Map map = new HashMap();

        ClassLoader prevcl = null;
        boolean gotPrevcl = false;

        try {

            /*
            Need to temporarily change the Context class loader to the parent
            of the class loader from which this adapter was loaded.  Then call XmlHelper
            methods. Then be sure to reset the Context class loader before returning.
            */

            prevcl = Thread.currentThread().getContextClassLoader();
            gotPrevcl = true;

            ClassLoader parentCL = prevcl.getParent();

            if (parentCL != null)
                Thread.currentThread().setContextClassLoader(parentCL);

            // invoke XmlHelper::getFinalTag() to get the node containing information
            // we want
            Node currentNode = getFinalTag(rawMappings, tagNameHierarchy);

            if ((currentNode != null) &&
                    (currentNode.getNodeName().equalsIgnoreCase(finalTag))) {
                do {
                    String[] attributeValues = XmlHelper.getAttributeValues(currentNode,
                            tagAttributeNames);
                    int i = 0;
                    // Counts the leading non-null values. Only when it reaches the array length
                    // are both attributes present.
                    while ((i < attributeValues.length) && (attributeValues[i] != null))
                        i++;

                    // are both attributes available, i.e. not null?
                    if (i == attributeValues.length) {
                        attributeValues[1] = AppCmd.validateAbsolutePath(attributeValues[1]);
                        map.put(attributeValues[0], attributeValues[1]);
                    }

                    // check if any more tags are left to process
                    while (((currentNode = currentNode.getNextSibling()) != null) &&
                            (!finalTag.equalsIgnoreCase(currentNode.getNodeName())))
                        ;
                } while (currentNode != null);  // there are more tags left to process
            }

        } catch (Throwable t) {
            log(t);
        } finally {
            if (gotPrevcl)
                Thread.currentThread().setContextClassLoader(prevcl);
        }

        return map;
    }

    public static String dumpVDMappings() {
        return runCmd(cmd_string_list_virtual_directories);
    }

    public static String dumpIISApps() {
        return runCmd(cmd_string_list_iis_applications);
    }

    public static Map getVDMappings() throws AppCmdException {
        Map map = new HashMap();
        String xmlOutput = dumpVDMappings();
        String error = getError(xmlOutput);
        boolean success = (error == null);
        if (success)
            map = parseVDMappings(xmlOutput);
        else
            log(error);

        return map;
    }

    /**
     * The access policy attributes include the following:
     * <p/>
     * Read: Specifies read access. This corresponds to the "Read" keyword in the Scope=""
     * and Flags=""Read" attributes in the IIS 6.0 metabase. Read permission is granted by
     * default.
     * <p/>
     * Write: Specifies write access. This corresponds to the "Write" keyword in the Scope=""
     * and Flags=""Write"" attributes in the IIS 6.0 metabase. Write permission is not granted
     * by default.
     * <p/>
     * Script: Specifies script access. This corresponds to the "Script" keyword in the Scope=""
     * and Flags=""Script"" attributes in the IIS 6.0 metabase. Script permission is granted by
     * default.
     * <p/>
     * Execute: Specifies execute access. This corresponds to the "Execute" keyword in the Scope=""
     * and Flags=""None" attributes in the IIS 6.0 metabase. Script permission is granted by default.
     * <p/>
     * Source: Specifies source access. This corresponds to the "Source" keyword in the Scope=""
     * and Flags=""Source"" attributes in the IIS 6.0 metabase. Source permission is not granted
     * by default.
     */
    public static String setAccessPolicy(String identifier,
                                         String accessPolicy) throws AppCmdException {
        String error = null;
        // Quoted as given; unlike validateIdentifier, no trimming and no blank check.
        identifier = enclose(identifier, '"');
        accessPolicy = enclose(accessPolicy, '"');
        Object[] args = {identifier, accessPolicy};
        String cmd = MessageFormat.format(cmd_string_set_access_policy, args);
        String xmlOutput = AppCmd.runCmd(cmd);
        error = getError(xmlOutput);
        return error;
    }

    public static String clearAccessPolicy(String identifier) throws AppCmdException {
        String error = null;
        identifier = enclose(identifier, '"');
        Object[] args = {identifier};
        String cmd = MessageFormat.format(cmd_string_clear_access_policy, args);
        String xmlOutput = AppCmd.runCmd(cmd);
        error = getError(xmlOutput);
        return error;
    }

    // appcmd add vdir -app.name:"Default Web Site/app" -path:/foo -physicalPath:"D:\webapps\app" /xml
    public synchronized static String addVD(String appName,
                                            String virtualPath,
                                            String physicalPath,
                                            String accessPolicy) throws AppCmdException {
        // A blank app name, virtual path or physical path returns null without running appcmd.
        String error = null;

        if (StringHelper.isWhiteSpace(appName) ||
                StringHelper.isWhiteSpace(virtualPath) ||
                StringHelper.isWhiteSpace(physicalPath))
            return error;

        String appName_validated = appName;
        // A bare site name gets a trailing '/', so for example "Default Web Site" becomes "Default
        // Web Site/", the site's root application.
        if (appName.indexOf('/') == -1)
            appName_validated = appName + '/';

        String appName_enclosed = enclose(appName_validated, '"');
        physicalPath = enclose(physicalPath, '"');

        if (!virtualPath.startsWith("/"))
            virtualPath = '/' + virtualPath;

        Object[] args = {appName_enclosed, virtualPath, physicalPath};

        String cmd = MessageFormat.format
                (cmd_string_add_virtual_directory, args);
        String xmlOutput = runCmd(cmd);

        error = getError(xmlOutput);

        // The access policy is applied only when the vdir was added without error.
        if ((error == null) && !StringHelper.isWhiteSpace(accessPolicy)) {
            if (virtualPath.equals("/"))
                virtualPath = "";
            else {
                // remove the leading forward slash from virtualPath
                virtualPath = virtualPath.substring(1);
            }

            // For example app "Site/" with path "/foo" gives "Site/foo", app "Site/app" with
            // "/foo" gives "Site/app/foo", and path "/" gives the app itself.
            String identifier = (appName_validated.endsWith("/") || virtualPath.length() == 0)
                    ? appName_validated + virtualPath
                    : appName_validated + '/' + virtualPath;

            error = setAccessPolicy(identifier, accessPolicy);
        }

        return error;
    }

    // appcmd.exe delete vdir "Default Web Site/app/sub" /xml
    public synchronized static String deleteVD(String websiteName,
                                               String virtualPath) throws AppCmdException {
        String error = null;

        if (!StringHelper.isWhiteSpace(websiteName) &&
                !StringHelper.isWhiteSpace(virtualPath) &&
                !virtualPath.trim().equals("/")) {

            // A trailing '/' is refused because it points to an application rather than a plain
            // vdir. A blank path or the root "/" is a no-op that returns null.
            if (virtualPath.endsWith("/"))
                throw new AppCmdException("Can't delete " + virtualPath +
                        " as a Virtual Directory on the website named " + websiteName +
                        ". Try using deleteIISApp() instead since it's most likely an " +
                        "IIS Application you are trying to remove (and " +
                        "not a plain Virtual Directory).");

            if (!virtualPath.startsWith("/"))
                virtualPath = '/' + virtualPath;
            String vdIdentifier = websiteName + virtualPath;
            vdIdentifier = enclose(vdIdentifier, '\"');
            Object[] args = {vdIdentifier};

            String cmd = MessageFormat.format
                    (cmd_string_delete_virtual_directory, args);
            String xmlOutput = runCmd(cmd);

            error = getError(xmlOutput);

            // The access policy for the same path is cleared only after the delete succeeded.
            if (error == null)
                error = clearAccessPolicy(vdIdentifier);
        }

        return error;
    }

    // appcmd.exe delete app "Default Web Site/app" /xml
    public static String deleteIISApp(String websiteName,
                                      String virtualPath) throws AppCmdException {
        String error = null;

        if (!StringHelper.isWhiteSpace(websiteName) &&
                !StringHelper.isWhiteSpace(virtualPath) &&
                !virtualPath.trim().equals("/")) {
            if (!virtualPath.startsWith("/"))
                virtualPath = '/' + virtualPath;
            // For example website "Site" with path "app" gives "Site/app" before quoting.
            String appIdentifier = websiteName + virtualPath;
            appIdentifier = enclose(appIdentifier, '\"');
            Object[] args = {appIdentifier};

            String cmd = MessageFormat.format
                    (cmd_string_delete_iis_application, args);
            String xmlOutput = runCmd(cmd);

            error = getError(xmlOutput);
        }

        return error;
    }

}
