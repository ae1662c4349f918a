/*
 * Holds the settings and collected parts gathered for one parsed page: directive-style values, tag
 * library prefix mappings, file dependencies, counters for variable names, and several lists of
 * tags. Instances can form a chain: the copy constructor links a child to a parent, and most
 * getters and setters recurse up to the root, so the whole chain reads and writes one shared set
 * of values, while the tag lists, tag-file attributes and variables, and a few fields stay on each
 * instance. Setters for many boolean settings also raise a matching "Set" flag, and ignoreEL,
 * isDeferredSyntaxAsStringLiteralAllowed and isTrimDirectiveWhitespaces use those flags to choose
 * between two sources before falling back to a default. resetTagExtensions swaps in a new prefix
 * map and carries over the non-XML entries of the old one, throwing when a prefix is bound to a
 * different URI or tag directory. A static default buffer size seeds the buffer of each instance
 * created after it is set.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final public class JspParsedPage {

	/**
	 * Static and not final, so it is shared by all instances; it is read only when an instance's
	 * buffer field is initialized, so a change through setDefaultBufferSize reaches instances
	 * constructed afterwards, never existing ones.
	 */
	private static int DEFAULT_BUFFER_SIZE = 8;

	private String lang = null;
	private String extend = null;
	private Vector imports = new Vector();
	private boolean session = true;
	/**
	 * Starts from the default in effect at construction; setBuffer overwrites it without any range
	 * check.
	 */
	private int buffer = DEFAULT_BUFFER_SIZE;
	private boolean autoFlush = true;
	private boolean isThreadSafe = true;
	private String info = null;
	private boolean isErrorPage = false;
	private String errorPage = null;
	private String contentType = null;
	private String pageEncoding = null;
	private String jspVersion = null;
	private boolean isELIgnored = false;
	private boolean isDeferredSyntaxAllowedAsStringLiteral = false;
	private boolean isTrimDirectiveWhitespaces = false;
	public boolean isValueFromTemplateText = true;
	/**
	 * Public and read only by isDeferredSyntaxAsStringLiteralAllowed, on the root, as the branch
	 * taken after both explicit flags are unset.
	 */
	public boolean isValueFromTagFile = false;
	/**
	 * Kept per instance: setAbsolutePath and getAbsolutePath never consult the parent, so each
	 * object in a chain can carry its own path.
	 */
	protected String filePath = null;
	private String displayName = null;
	private String bodyContent = null;
	private boolean dynamicAttributes = false;
	private String dynamicAttributesMapName = null;
	private String smallIcon = null;
	private String largeIcon = null;
	private String description = null;
	private String example = null;
	private String omitXmlDeclaration = null;
	private String doctypeRoot = null;
	private String doctypeSystem = null;
	private String doctypePublic = null;
	/**
	 * Second source for three settings; their setters write this instance without delegating,
	 * while the resolving methods read them only on the root of the chain.
	 */
	private boolean elIgnored = false;
	private boolean deferredSyntaxAllowedAsStringLiteral = false;
	private boolean trimDirectiveWhitespaces = false;
	private boolean scriptingInvalid = false;
	private String jspPageEncoding = null;
	private String isXmlString = null;
	private boolean hasRootElement = false;
	private String xmlPageEncoding = null;
	/**
	 * A Hashtable, so putting a null action name or a null attribute throws NullPointerException.
	 */
	private Hashtable tagFileAttributes = new Hashtable();
	private Vector tagFileVariables = new Vector();
	/**
	 * "8859_1" is Java's historical name for ISO-8859-1; it stays the value until setEncoding
	 * replaces it on the root.
	 */
	private String encoding = "8859_1";
	private boolean encodingChanged = false;
	private Vector jspElementPrefixes = new Vector();

	/**
	 * Returns the root's live vector, so elements a caller adds to it are seen by every object in
	 * the chain.
	 */
	public Vector getJspElementPrefixes() {

		if (parentParsedPage != null) {
			return parentParsedPage.getJspElementPrefixes();
		}
		return jspElementPrefixes;
	}

	/**
	 * Replaces the root's vector reference; vectors handed out earlier by getJspElementPrefixes
	 * keep pointing at the previous object.
	 */
	public void setJspElementPrefixes(Vector value) {

		if (parentParsedPage != null) {
			parentParsedPage.setJspElementPrefixes(value);
		} else {
			jspElementPrefixes = value;
		}
	}

	/**
	 * Public and copied into a child by the copy constructor; after that each instance holds its
	 * own value and nothing delegates it.
	 */
	public String prefix = null;

	public void addJspElementPrefix(String value) {

		if (parentParsedPage != null) {
			parentParsedPage.addJspElementPrefix(value);
		} else {
			jspElementPrefixes.addElement(value);
		}
	}

	private Vector dependencies = new Vector();

	/**
	 * Returns this instance's own vector without walking up, while addDependency always stores
	 * into the root's vector.
	 */
	public Vector getDependencies() {
		return dependencies;
	}

	/**
	 * Stores on the root and skips the entry when JspFileDependency.contains reports an equivalent
	 * one already in the vector, so repeated additions of the same file leave one entry.
	 */
	public void addDependency(JspFileDependency dependency) {
		if (parentParsedPage != null) {
			parentParsedPage.addDependency(dependency);
		} else if (!JspFileDependency.contains(dependencies, dependency)) {
			dependencies.addElement(dependency);
		}
	}

	/**
	 * Null for a root built with the boolean constructor; set only by the copy constructor and
	 * never changed, so a chain's shape is fixed at construction and delegation recurses through
	 * every level up to the root.
	 */
	private JspParsedPage parentParsedPage = null;
	/**
	 * Each "Set" flag stays false until the matching setter runs on the root; it lets the
	 * resolving methods tell an explicit false from the field's default false.
	 */
	private boolean sessionSet = false;

	public boolean getSessionSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getSessionSet();
		}
		return sessionSet;
	}

	private boolean bufferSet = false;

	public boolean getBufferSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getBufferSet();
		}
		return bufferSet;
	}

	private boolean autoFlushSet = false;

	public boolean getAutoFlushSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getAutoFlushSet();
		}
		return autoFlushSet;
	}

	private boolean isThreadSafeSet = false;

	public boolean getIsThreadSafeSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsThreadSafeSet();
		}
		return isThreadSafeSet;
	}

	private boolean isErrorPageSet = false;

	public boolean getIsErrorPageSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsErrorPageSet();
		}
		return isErrorPageSet;
	}

	private boolean isELIgnoredSet = false;

	public boolean getIsELIgnoredSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsELIgnoredSet();
		}
		return isELIgnoredSet;
	}

	private boolean dynamicAttributesSet = false;

	public boolean getDynamicAttributesSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDynamicAttributesSet();
		}
		return dynamicAttributesSet;
	}

	private boolean elIgnoredSet = false;

	public boolean getELIgnoredSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getELIgnoredSet();
		}
		return elIgnoredSet;
	}

	private boolean isDeferredSyntaxAllowedAsStringLiteralSet = false;

	public boolean getIsDeferredSyntaxAllowedAsStringLiteralSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsDeferredSyntaxAllowedAsStringLiteralSet();
		}
		return isDeferredSyntaxAllowedAsStringLiteralSet;
	}

	private boolean deferredSyntaxAllowedAsStringLiteralSet = false;

	public boolean getDeferredSyntaxAllowedAsStringLiteralSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDeferredSyntaxAllowedAsStringLiteralSet();
		}
		return deferredSyntaxAllowedAsStringLiteralSet;
	}

	private boolean isTrimDirectiveWhitespacesSet = false;

	public boolean getIsTrimDirectiveWhitespacesSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsTrimDirectiveWhitespacesSet();
		}
		return isTrimDirectiveWhitespacesSet;
	}

	private boolean trimDirectiveWhitespacesSet = false;

	public boolean getTrimDirectiveWhitespacesSet() {
		if (parentParsedPage != null) {
			return parentParsedPage.getTrimDirectiveWhitespacesSet();
		}
		return trimDirectiveWhitespacesSet;
	}

	public String getLang() {
		if (parentParsedPage != null) {
			return parentParsedPage.getLang();
		}
		return lang;
	}

	public String getExtend() {
		if (parentParsedPage != null) {
			return parentParsedPage.getExtend();
		}
		return extend;
	}

	/**
	 * Returns this instance's own vector, while addImport appends to the root's; no duplicate
	 * check is made, so the same import added twice appears twice.
	 */
	public Vector getImports() {
		return imports;
	}

	public boolean getSession() {
		if (parentParsedPage != null) {
			return parentParsedPage.getSession();
		}
		return session;
	}

	public int getBuffer() {
		if (parentParsedPage != null) {
			return parentParsedPage.getBuffer();
		}
		return buffer;
	}

	public boolean getAutoFlush() {
		if (parentParsedPage != null) {
			return parentParsedPage.getAutoFlush();
		}
		return autoFlush;
	}

	public boolean getIsThreadSafe() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsThreadSafe();
		}
		return isThreadSafe;
	}

	public String getInfo() {
		if (parentParsedPage != null) {
			return parentParsedPage.getInfo();
		}
		return info;
	}

	public boolean getIsErrorPage() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsErrorPage();
		}
		return isErrorPage;
	}

	public String getErrorPage() {
		if (parentParsedPage != null) {
			return parentParsedPage.getErrorPage();
		}
		return errorPage;
	}

	public String getContentType() {
		if (parentParsedPage != null) {
			return parentParsedPage.getContentType();
		}
		return contentType;
	}

	public String getEncoding() {
		if (parentParsedPage != null) {
			return parentParsedPage.getEncoding();
		}
		return encoding;
	}

	/**
	 * Reads this instance's field, while setEncodingChanged writes the root's.
	 */
	public boolean getEncodingChanged() {
		return encodingChanged;
	}

	/**
	 * Reads this instance's field, while setPageEncoding writes the root's.
	 */
	public String getPageEncoding() {
		return pageEncoding;
	}

	/**
	 * Returns the stored value only; ignoreEL is the method that weighs it against elIgnored and
	 * the servlet API default.
	 */
	public boolean getIsELIgnored() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsELIgnored();
		}
		return isELIgnored;
	}

	public boolean getIsDeferredSyntaxAllowedAsStringLiteral() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsDeferredSyntaxAllowedAsStringLiteral();
		}
		return isDeferredSyntaxAllowedAsStringLiteral;
	}

	public boolean getIsTrimDirectiveWhitespaces() {
		if (parentParsedPage != null) {
			return parentParsedPage.getIsTrimDirectiveWhitespaces();
		}
		return isTrimDirectiveWhitespaces;
	}

	public String getAbsolutePath() {
		return filePath;
	}

	public String getDisplayName() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDisplayName();
		}
		return displayName;
	}

	public String getBodyContent() {
		if (parentParsedPage != null) {
			return parentParsedPage.getBodyContent();
		}
		return bodyContent;
	}

	public boolean getDynamicAttributes() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDynamicAttributes();
		}
		return dynamicAttributes;
	}

	public String getDynamicAttributesMapName() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDynamicAttributesMapName();
		}
		return dynamicAttributesMapName;
	}

	public String getSmallIcon() {
		if (parentParsedPage != null) {
			return parentParsedPage.getSmallIcon();
		}
		return smallIcon;
	}

	public String getLargeIcon() {
		if (parentParsedPage != null) {
			return parentParsedPage.getLargeIcon();
		}
		return largeIcon;
	}

	public String getDescription() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDescription();
		}
		return description;
	}

	public String getExample() {
		if (parentParsedPage != null) {
			return parentParsedPage.getExample();
		}
		return example;
	}

	public String getOmitXmlDeclaration() {
		if (parentParsedPage != null) {
			return parentParsedPage.getOmitXmlDeclaration();
		}
		return omitXmlDeclaration;
	}

	public String getDoctypeRoot() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDoctypeRoot();
		}
		return doctypeRoot;
	}

	public String getDoctypeSystem() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDoctypeSystem();
		}
		return doctypeSystem;
	}

	public String getDoctypePublic() {
		if (parentParsedPage != null) {
			return parentParsedPage.getDoctypePublic();
		}
		return doctypePublic;
	}

	/**
	 * These getters read this instance directly and never walk up the chain.
	 */
	public boolean getElIgnored() {
		return elIgnored;
	}

	public boolean getDeferredSyntaxAllowedAsStringLiteral() {
		return deferredSyntaxAllowedAsStringLiteral;
	}

	public boolean getScriptingInvalid() {
		return scriptingInvalid;
	}

	public String getJspPageEncoding() {
		return jspPageEncoding;
	}

	public String getIsXmlString() {
		return isXmlString;
	}

	public boolean getHasRootElement() {
		return hasRootElement;
	}

	public String getXmlPageEncoding() {
		return xmlPageEncoding;
	}

	public void setLang(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setLang(value);
		} else {
			lang = value;
		}
	}

	public void setExtend(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setExtend(value);
		} else {
			extend = value;
		}
	}

	public void addImport(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.addImport(value);
		} else {
			imports.addElement(value);
		}
	}

	/**
	 * Setters of this shape raise the "Set" flag together with the value and only on the root, so
	 * a child's own flag fields stay false.
	 */
	public void setSession(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setSession(value);
		} else {
			session = value;
			sessionSet = true;
		}
	}

	public void setBuffer(int value) {
		if (parentParsedPage != null) {
			parentParsedPage.setBuffer(value);
		} else {
			buffer = value;
			bufferSet = true;
		}
	}

	public void setAutoFlush(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setAutoFlush(value);
		} else {
			autoFlush = value;
			autoFlushSet = true;
		}
	}

	public void setIsThreadSafe(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setIsThreadSafe(value);
		} else {
			isThreadSafe = value;
			isThreadSafeSet = true;
		}
	}

	public void setInfo(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setInfo(value);
		} else {
			info = value;
		}
	}

	public void setIsErrorPage(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setIsErrorPage(value);
		} else {
			isErrorPage = value;
			isErrorPageSet = true;
		}
	}

	public void setErrorPage(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setErrorPage(value);
		} else {
			errorPage = value;
		}
	}

	public void setContentType(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setContentType(value);
		} else {
			contentType = value;
		}
	}

	/**
	 * Leaves encodingChanged untouched; a caller that needs that flag must call setEncodingChanged
	 * separately.
	 */
	public void setEncoding(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setEncoding(value);
		} else {
			encoding = value;
		}
	}

	public void setEncodingChanged(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setEncodingChanged(value);
		} else {
			encodingChanged = value;
		}
	}

	public void setPageEncoding(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setPageEncoding(value);
		} else {
			pageEncoding = value;
		}
	}

	public void setIsELIgnored(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setIsELIgnored(value);
		} else {
			isELIgnored = value;
			isELIgnoredSet = true;
		}
	}

	public void setIsDeferredSyntaxAllowedAsStringLiteral(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setIsDeferredSyntaxAllowedAsStringLiteral(value);
		} else {
			isDeferredSyntaxAllowedAsStringLiteral = value;
			isDeferredSyntaxAllowedAsStringLiteralSet = true;
		}
	}

	public void setIsTrimDirectiveWhitespaces(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setIsTrimDirectiveWhitespaces(value);
		} else {
			isTrimDirectiveWhitespaces = value;
			isTrimDirectiveWhitespacesSet = true;
		}
	}

	public void setAbsolutePath(String value) {
		filePath = value;
	}

	public void setDisplayName(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDisplayName(value);
		} else {
			displayName = value;
		}
	}

	public void setBodyContent(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setBodyContent(value);
		} else {
			bodyContent = value;
		}
	}

	public void setDynamicAttributes(boolean value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDynamicAttributes(value);
		} else {
			dynamicAttributes = value;
			dynamicAttributesSet = true;
		}
	}

	public void setDynamicAttributesMapName(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDynamicAttributesMapName(value);
		} else {
			dynamicAttributesMapName = value;
		}
	}

	public void setSmallIcon(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setSmallIcon(value);
		} else {
			smallIcon = value;
		}
	}

	public void setLargeIcon(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setLargeIcon(value);
		} else {
			largeIcon = value;
		}
	}

	public void setDescription(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDescription(value);
		} else {
			description = value;
		}
	}

	public void setExample(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setExample(value);
		} else {
			example = value;
		}
	}

	public void setOmitXmlDeclaration(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setOmitXmlDeclaration(value);
		} else {
			omitXmlDeclaration = value;
		}
	}

	public void setDoctypeRoot(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDoctypeRoot(value);
		} else {
			doctypeRoot = value;
		}
	}

	public void setDoctypeSystem(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDoctypeSystem(value);
		} else {
			doctypeSystem = value;
		}
	}

	public void setDoctypePublic(String value) {
		if (parentParsedPage != null) {
			parentParsedPage.setDoctypePublic(value);
		} else {
			doctypePublic = value;
		}
	}

	/**
	 * Writes this instance only; ignoreEL reads the root's copy, so on a child this value does not
	 * enter the resolution.
	 */
	public void setElIgnored(boolean value) {
		elIgnored = value;
		elIgnoredSet = true;
	}

	public void setDeferredSyntaxAllowedAsStringLiteral(boolean value) {
		deferredSyntaxAllowedAsStringLiteral = value;
		deferredSyntaxAllowedAsStringLiteralSet = true;
	}

	public void setTrimDirectiveWhitespaces(boolean value) {
		trimDirectiveWhitespaces = value;
		trimDirectiveWhitespacesSet = true;
	}

	public void setScriptingInvalid(boolean value) {
		scriptingInvalid = value;
	}

	public void setJspPageEncoding(String value) {
		jspPageEncoding = value;
	}

	public void setIsXmlString(String value) {
		isXmlString = value;
	}

	public void setHasRootElement(boolean value) {
		hasRootElement = value;
	}

	public void setXmlPageEncoding(String value) {
		xmlPageEncoding = value;
	}

	/**
	 * Maps a prefix to its JspTagLibraryInfo; a child copies its parent's reference at
	 * construction and so shares the same map object until the root replaces it.
	 */
	private Hashtable tagExtensions = new Hashtable();

	/**
	 * Returns this instance's own reference; on a child built before a resetTagExtensions call,
	 * this is still the map the root held at that earlier time.
	 */
	public Hashtable getTagExtensions_noParent() {
		return tagExtensions;
	}

	public Hashtable getTagExtensions() {
		if (parentParsedPage != null) {
			return parentParsedPage.getTagExtensions();
		}
		return tagExtensions;
	}

	/**
	 * Installs the given map on the root, then copies each non-XML entry of the previous map into
	 * it. Example: old {c -> A (non-XML, URI U1), x -> X (XML)}, new {c -> B (URI U1)}: c passes
	 * the check and A replaces B, x is skipped, giving {c -> A}; had B carried URI U2, the call
	 * would throw.
	 */
	public void resetTagExtensions(Hashtable extensions) {
		if (parentParsedPage != null) {
			parentParsedPage.resetTagExtensions(extensions);
		} else {
			// A shallow copy: the JspTagLibraryInfo values are the same objects, and only the
			// snapshot is iterated while the live field is being replaced.
			Hashtable oldExtensions = (Hashtable) tagExtensions.clone();
			// The caller's Hashtable itself becomes the root's map and receives the merged
			// entries, so the caller sees them added to the object it passed.
			tagExtensions = extensions;
			Enumeration keys = oldExtensions.keys();
			while (keys.hasMoreElements()) {
				String prefix = (String) keys.nextElement();
				JspTagLibraryInfo info = (JspTagLibraryInfo) oldExtensions.get(prefix);
				// Entries marked XML in the old map are not carried over; they remain only if the
				// new map already has them.
				if (!info.isXml()) {
					if (tagExtensions.containsKey(prefix)) {
						JspTagLibraryInfo tempTagLibInfo = (JspTagLibraryInfo) tagExtensions.get(prefix);
						// verify tag library conflict
						String uri = info.getURI();
						String tagdir = info.getTagDir();

						// Checked only when the old entry has a URI; a throw leaves the root
						// pointing at the new map holding the entries merged before the
						// conflicting prefix.
						if ((uri != null) && (!tempTagLibInfo.getURI().equals(uri))) {
							Object[] args = { prefix };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAGLIB_CONFLICT"),
									args));
							throw new IllegalStateException(MessageFormat.format(ErrorMsg
									.getMessage("ERR_JSP_TAGLIB_CONFLICT"), args));
						}
						// Same check for the tag directory, applied only when the old entry has
						// one.
						if ((tagdir != null) && (!tempTagLibInfo.getTagDir().equals(tagdir))) {
							Object[] args = { prefix };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAGLIB_CONFLICT"),
									args));
							throw new IllegalStateException(MessageFormat.format(ErrorMsg
									.getMessage("ERR_JSP_TAGLIB_CONFLICT"), args));
						}
					}
					// Runs when the prefix is absent from the new map or both checks pass, so the
					// old entry wins over the new one for that prefix.
					tagExtensions.put(prefix, info);
				}
			}
		}
	}

	/**
	 * Replaces any earlier mapping for the prefix with no conflict check; a null prefix or info
	 * throws NullPointerException from Hashtable.
	 */
	public void addTagExtension(String prefix, JspTagLibraryInfo tagLibInfo) {
		if (parentParsedPage != null) {
			parentParsedPage.addTagExtension(prefix, tagLibInfo);
		} else {
			tagExtensions.put(prefix, tagLibInfo);
		}
	}

	/**
	 * Maps a variable name to an Integer; it is held on the root and reached through delegation.
	 */
	private Hashtable variableNames = new Hashtable();

	/**
	 * Returns null when the name has never been recorded, which callers must treat as the first
	 * use.
	 */
	public Integer getVariableNameNum(String name) {
		if (parentParsedPage != null) {
			return parentParsedPage.getVariableNameNum(name);
		}
		return (Integer) variableNames.get(name);
	}

	/**
	 * A null name or number throws NullPointerException from Hashtable.put.
	 */
	public void setVariableNameNum(String name, Integer num) {
		if (parentParsedPage != null) {
			parentParsedPage.setVariableNameNum(name, num);
		} else {
			variableNames.put(name, num);
		}
	}

	/**
	 * These lists are per instance: their add methods do not delegate, so each object in a chain
	 * collects its own, except the root-tag and fragment lists whose add methods forward to the
	 * root.
	 */
	private Vector tagValidators = new Vector();
	private Vector classTags = new Vector();
	private Vector serviceTags = new Vector();
	private Vector attributeTags = new Vector();
	private Vector paramTags = new Vector();
	private Vector paramsTags = new Vector();
	private String fallback = null;
	public Vector beanIDs = new Vector();
	private Vector validateRootTags = new Vector();
	/**
	 * Parallel to validateRootTags: the flag at index i belongs to the tag at index i, and
	 * addValidateRootTag appends to both together to keep them aligned.
	 */
	private Vector validateRootTagsIsXml = new Vector();
	private Vector validatePageTags = new Vector();
	private Vector nonJSPTags = new Vector();
	private JspTagAction tagAction = null;
	private boolean simpleTagBodyIsTagDependent = false;
	private Vector fragments = new Vector();
	/**
	 * Set only by the boolean constructor; a child keeps false here, but ignoreEL delegates to the
	 * root, so the root's value is the one that decides.
	 */
	private boolean servletAPI23orEarlier = false;

	public boolean isServletAPI23orEarlier() {
		return servletAPI23orEarlier;
	}

	/**
	 * Builds a root with default settings; the flag is used only as the last fallback in ignoreEL.
	 */
	public JspParsedPage(boolean servletAPI23orEarlier) {
		this.servletAPI23orEarlier = servletAPI23orEarlier;
	}

	/**
	 * Links the child to its parent and copies the tag extension map reference and prefix; all
	 * other fields keep their defaults, including fresh empty vectors.
	 */
	public JspParsedPage(JspParsedPage parsedPage) {
		parentParsedPage = parsedPage;
		tagExtensions = parsedPage.tagExtensions;
		prefix = parsedPage.prefix;
	}

	public int getTagValidatorSize() {
		return tagValidators.size();
	}

	/**
	 * Index must lie in 0 to getTagValidatorSize() - 1; Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException otherwise.
	 */
	public JspTagLibraryValidator getTagValidator(int index) {
		return (JspTagLibraryValidator) tagValidators.elementAt(index);
	}

	public void addTagValidator(JspTagLibraryValidator validator) {
		tagValidators.addElement(validator);
	}

	public int getClassTagSize() {
		return classTags.size();
	}

	public JspBaseTag getClassTag(int index) {
		return (JspBaseTag) classTags.elementAt(index);
	}

	public void addClassTag(JspBaseTag tag) {
		classTags.addElement(tag);
	}

	public int getServiceTagSize() {
		return serviceTags.size();
	}

	public JspBaseTag getServiceTag(int index) {
		return (JspBaseTag) serviceTags.elementAt(index);
	}

	public void addServiceTag(JspBaseTag tag) {
		serviceTags.addElement(tag);
	}

	public int getAttributeTagSize() {
		return attributeTags.size();
	}

	public JspAttributeTag getAttributeTag(int index) {
		return (JspAttributeTag) attributeTags.elementAt(index);
	}

	public void addAttributeTag(JspAttributeTag tag) {
		attributeTags.addElement(tag);
	}

	public int getParamTagSize() {
		return paramTags.size();
	}

	public JspParamTag getParamTag(int index) {
		return (JspParamTag) paramTags.elementAt(index);
	}

	public void addParamTag(JspParamTag tag) {
		paramTags.addElement(tag);
	}

	public int getParamsTagSize() {
		return paramsTags.size();
	}

	public JspParamsTag getParamsTag(int index) {
		return (JspParamsTag) paramsTags.elementAt(index);
	}

	public void addParamsTag(JspParamsTag tag) {
		paramsTags.addElement(tag);
	}

	public void setFallback(String value) {
		fallback = value;
	}

	public String getFallback() {
		return fallback;
	}

	public int getValidateRootTagSize() {
		return validateRootTags.size();
	}

	public JspBaseTag getValidateRootTag(int index) {
		return (JspBaseTag) validateRootTags.elementAt(index);
	}

	public boolean getValidateRootTagIsXml(int index) {
		// Unboxes the flag stored beside the root tag at the same index.
		return ((Boolean) validateRootTagsIsXml.elementAt(index)).booleanValue();
	}

	/**
	 * Appends to the root, while getValidateRootTagSize and the matching getters read this
	 * instance's vectors.
	 */
	public void addValidateRootTag(JspBaseTag tag, boolean isXmlTag) {
		if (parentParsedPage != null) {
			parentParsedPage.addValidateRootTag(tag, isXmlTag);
		} else {
			validateRootTags.addElement(tag);
			validateRootTagsIsXml.addElement(new Boolean(isXmlTag));
		}
	}

	public int getValidatePageTagSize() {
		return validatePageTags.size();
	}

	public JspBaseTag getValidatePageTag(int index) {
		return (JspBaseTag) validatePageTags.elementAt(index);
	}

	public void addValidatePageTag(JspBaseTag tag) {
		validatePageTags.addElement(tag);
	}

	public void addNonJSPTag(String tag) {
		nonJSPTags.addElement(tag);
	}

	/**
	 * Linear scan of the recorded tag strings. Example: with "<my:row>" stored, prefix "my" builds
	 * "<my:" and returns true, while prefix "m" builds "<m:" and returns false because the colon
	 * must follow the whole prefix.
	 */
	public boolean isNonJSPTag(String prefix) {
		for (int i = 0; i < nonJSPTags.size(); i++) {
			String tag = (String) nonJSPTags.elementAt(i);
			if (tag.startsWith("<" + prefix + ":"))
				return true;
		}
		return false;
	}

	public void setTagAction(JspTagAction tagAction) {
		this.tagAction = tagAction;
	}

	public JspTagAction getTagAction() {
		return tagAction;
	}

	public void setSimpleTagBodyIsTagDependent(boolean value) {
		simpleTagBodyIsTagDependent = value;
	}

	public boolean getSimpleTagBodyIsTagDependent() {
		return simpleTagBodyIsTagDependent;
	}

	public int getFragmentsSize() {
		return fragments.size();
	}

	public JspFormatInfo getFragment(int index) {
		return (JspFormatInfo) fragments.elementAt(index);
	}

	/**
	 * Appends to the root, while getFragmentsSize and getFragment read this instance's vector.
	 */
	public void addFragment(JspFormatInfo info) {
		if (parentParsedPage != null) {
			parentParsedPage.addFragment(info);
		} else {
			fragments.addElement(info);
		}
	}

	public Hashtable getTagFileAttributes() {
		return tagFileAttributes;
	}

	public void addTagFileAttribute(String actionName, JspTagActionAttr actionAttr) {
		// A later attribute with the same action name replaces the earlier one.
		tagFileAttributes.put(actionName, actionAttr);
	}

	public Vector getTagFileVariables() {
		return tagFileVariables;
	}

	public void addTagFileVariable(JspTagVariableInfo varInfo) {
		tagFileVariables.addElement(varInfo);
	}

	/**
	 * Resolves on the root in order: an explicit setIsELIgnored value, then an explicit
	 * setElIgnored value, then the servlet API flag. Example: setElIgnored(true) alone gives true;
	 * adding setIsELIgnored(false) gives false; with neither, a root built with true gives true.
	 */
	public boolean ignoreEL() {
		if (parentParsedPage != null) {
			return parentParsedPage.ignoreEL();
		}
		if (isELIgnoredSet) {
			return isELIgnored;
		} else if (elIgnoredSet) {
			return elIgnored;
		}
		return servletAPI23orEarlier;
	}

	/**
	 * Resolves on the root: an explicit setIsDeferredSyntaxAllowedAsStringLiteral value, then
	 * setDeferredSyntaxAllowedAsStringLiteral, then, when isValueFromTagFile is set, the answer
	 * JspEngineInfo gives for the root's jspVersion.
	 */
	public boolean isDeferredSyntaxAsStringLiteralAllowed() {
		if (parentParsedPage != null) {
			return parentParsedPage.isDeferredSyntaxAsStringLiteralAllowed();
		}
		if (isDeferredSyntaxAllowedAsStringLiteralSet) {
			return isDeferredSyntaxAllowedAsStringLiteral;
		} else if (deferredSyntaxAllowedAsStringLiteralSet) {
			return deferredSyntaxAllowedAsStringLiteral;
		} else if (isValueFromTagFile) {
			return JspEngineInfo.isJsp20_orEarlier(jspVersion);
		}
		// Reached only when the matching flag is unset, which means the setter never ran and the
		// field still holds false.
		return isDeferredSyntaxAllowedAsStringLiteral;
	}

	/**
	 * Same precedence on the root as the other resolvers; with neither flag raised, the field
	 * still holds its default false.
	 */
	public boolean isTrimDirectiveWhitespaces() {
		if (parentParsedPage != null) {
			return parentParsedPage.isTrimDirectiveWhitespaces();
		}
		if (isTrimDirectiveWhitespacesSet) {
			return isTrimDirectiveWhitespaces;
		} else if (trimDirectiveWhitespacesSet) {
			return trimDirectiveWhitespaces;
		}
		return isTrimDirectiveWhitespaces;
	}

	public void setJspVersion(String version) {
		jspVersion = version;
	}

	public String getJspVersion() {
		return jspVersion;
	}

	/**
	 * Rejects negative sizes with a message and leaves the default unchanged; zero is accepted.
	 * Example: -5 prints both lines, the second showing the current default (8 unless changed),
	 * and returns.
	 */
	protected static void setDefaultBufferSize(int pageBufferSize) {
		if (pageBufferSize < 0) {
			System.out.println("com.seldabex.servletexec.JspParsedPage.setDefaultBufferSize(" + pageBufferSize
					+ "), invalid value specified for buffer size. Must be >= 0");
			System.out.println("Using DEFAULT_BUFFER_SIZE=" + DEFAULT_BUFFER_SIZE);
			return;
		}
		DEFAULT_BUFFER_SIZE = pageBufferSize;
	}
}
