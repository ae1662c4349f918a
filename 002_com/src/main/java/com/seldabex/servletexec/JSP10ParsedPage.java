/*
 * Collects what a parse learns about one page: page directive values with flags telling whether
 * each was given explicitly, imports, tag libraries, tag lists, bean IDs and the element prefix. A
 * page built with a parent acts as a child: its directive setters, addImport and the encoding
 * setters forward to the parent, so the root page holds those values, and getEncoding reads from
 * the root too. The other getters read only this object's fields, so on a child they return the
 * defaults. The child shares the parent's tagExtensions table, while tag lists, nonJSPTags,
 * beanIDs, tagHandlers, the file path and the element prefix stay per object.
 */
package com.seldabex.servletexec;

import java.util.Hashtable;
import java.util.Vector;

public final class JSP10ParsedPage
{
	public String getJspElementPrefix()
	{
		return jspElementPrefix;
	}
	
	/**
	 * Stores the value unchanged and only on this object, even for a child page; the default is
	 * "jsp:" including the colon.
	 */
	public void setJspElementPrefix(String xmlns)
	{
		jspElementPrefix = xmlns;
	}
	
	private String lang = null;
	
	public String getLang()
	{
		return lang;
	}

	private String extend = null;

	public String getExtend()
	{
		return extend;
	}

	private Vector imports = new Vector();

	public Vector getImports()
	{
		return imports;
	}

	/**
	 * Each value/flag pair lets callers tell a default from an explicit directive: the flag
	 * becomes true only when the matching setter runs on a root page, e.g. setSession(true) still
	 * sets sessionSet even though session was already true.
	 */
	private boolean session = true;
	private boolean sessionSet = false;

	public boolean getSession()
	{
		return session;
	}
	
	public boolean getSessionSet()
	{
		return sessionSet;
	}

	/**
	 * Default buffer value used until setBuffer stores another on the root page; the value is kept
	 * as given with no range check.
	 */
	private int buffer = 8;
	private boolean bufferSet = false;

	public int getBuffer()
	{
		return buffer;
	}
	
	public boolean getBufferSet()
	{
		return bufferSet;
	}

	private boolean autoFlush = true;
	private boolean autoFlushSet = false;

	public boolean getAutoFlush()
	{
		return autoFlush;
	}
	
	public boolean getAutoFlushSet()
	{
		return autoFlushSet;
	}

	private boolean isThreadSafe = true;
	private boolean isThreadSafeSet = false;

	public boolean getIsThreadSafe()
	{
		return isThreadSafe;
	}
	
	public boolean getIsThreadSafeSet()
	{
		return isThreadSafeSet;
	}
	
	private String info = null;

	public String getInfo()
	{
		return info;
	}

	private boolean isErrorPage = false;
	private boolean isErrorPageSet = false;
	
	public boolean getIsErrorPage()
	{
		return isErrorPage;
	}
	
	public boolean getIsErrorPageSet()
	{
		return isErrorPageSet;
	}
	
	private String errorPage = null;
	
	public String getErrorPage()
	{
		return errorPage;
	}
	
	private String contentType = null;
	
	public String getContentType()
	{
		return contentType;
	}
	
	private String pageEncoding = null;

	public String getPageEncoding()
	{
		return pageEncoding;
	}
	
	private String filePath = null;
	
	public String getAbsolutePath()
	{
		return filePath;
	}

	/**
	 * Like the other forwarding setters, this recurses up through parents until a page with no
	 * parent stores the value.
	 */
	public void setLang(String lang)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setLang(lang);
		}
		else
		{
			this.lang = lang;
		}
	}

	public void setExtend(String extend)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setExtend(extend);
		}
		else
		{
			this.extend = extend;
		}
	}

	public void addImport(String import_)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.addImport(import_);
		}
		else
		{
			imports.addElement(import_);
		}
	}

	/**
	 * Only the root's sessionSet changes; a child's own flag remains false.
	 */
	public void setSession(boolean session)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setSession(session);
		}
		else
		{
			this.session = session;
			sessionSet = true;
		}
	}

	public void setBuffer(int buffer)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setBuffer(buffer);
		}
		else
		{
			this.buffer = buffer;
			bufferSet = true;
		}
	}

	public void setAutoFlush(boolean autoFlush)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setAutoFlush(autoFlush);
		}
		else
		{
			this.autoFlush = autoFlush;
			autoFlushSet = true;
		}
	}

	public void setIsThreadSafe(boolean isThreadSafe)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setIsThreadSafe(isThreadSafe);
		}
		else
		{
			this.isThreadSafe = isThreadSafe;
			isThreadSafeSet = true;
		}
	}

	public void setInfo(String info)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setInfo(info);
		}
		else
		{
			this.info = info;
		}
	}

	public void setIsErrorPage(boolean isErrorPage)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setIsErrorPage(isErrorPage);
		}
		else
		{
			this.isErrorPage = isErrorPage;
			isErrorPageSet = true;
		}
	}
	
	public void setErrorPage(String errorPage)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setErrorPage(errorPage);
		}
		else
		{
			this.errorPage = errorPage;
		}
	}
	
	public void setContentType(String contentType)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setContentType(contentType);
		}
		else
		{
			this.contentType = contentType;
		}
	}
	
	public void setPageEncoding(String pageEncoding)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setPageEncoding(pageEncoding);
		}
		else
		{
			this.pageEncoding = pageEncoding;
		}
	}

	/**
	 * Not forwarded: each page, parent or child, keeps its own path.
	 */
	public void setAbsolutePath(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * tagExtensions may be the same table as a parent's (see the child constructor), so entries
	 * put through a child appear in the parent. tagHandlers starts as a fresh table per object.
	 */
	public Hashtable tagExtensions = new Hashtable();
	public Hashtable tagHandlers = new Hashtable();

	private Vector tagValidators = new Vector();

	public int getTagValidatorSize()
	{
		return tagValidators.size();
	}

	public JSP10TagLibraryValidator getTagValidator(int idx)
	{
		return (JSP10TagLibraryValidator) tagValidators.elementAt(idx);
	}

	public void addTagValidator(JSP10TagLibraryValidator tlv)
	{
		tagValidators.addElement(tlv);
	}

	private Vector classTags = new Vector();

	public int getClassTagSize()
	{
		return classTags.size();
	}

	public JSP10Tag getClassTag(int idx)
	{
		return (JSP10Tag) classTags.elementAt(idx);
	}

	public void addClassTag(JSP10Tag tag)
	{
		classTags.addElement(tag);
	}

	private Vector serviceTags = new Vector();

	public int getServiceTagSize()
	{
		return serviceTags.size();
	}

	public JSP10Tag getServiceTag(int idx)
	{
		return (JSP10Tag) serviceTags.elementAt(idx);
	}

	public void addServiceTag(JSP10Tag tag)
	{
		serviceTags.addElement(tag);
	}

	public Vector beanIDs = new Vector();

	private Vector validateRootTags = new Vector();

	public int getValidateRootTagSize()
	{
		return validateRootTags.size();
	}

	public JSP10Tag getValidateRootTag(int idx)
	{
		return (JSP10Tag) validateRootTags.elementAt(idx);
	}

	public void addValidateRootTag(JSP10Tag tag)
	{
		validateRootTags.addElement(tag);
	}

	private Vector validatePageTags = new Vector();

	public int getValidatePageTagSize()
	{
		return validatePageTags.size();
	}

	public JSP10Tag getValidatePageTag(int idx)
	{
		return (JSP10Tag) validatePageTags.elementAt(idx);
	}

	public void addValidatePageTag(JSP10Tag tag)
	{
		validatePageTags.addElement(tag);
	}
	
	private Vector nonJSPTags = new Vector();
			
	public void addNonJSPTag(String tag)
	{
		nonJSPTags.addElement(tag);
	}
	
	/**
	 * Matches by prefix of the stored tag text, so stored strings are expected to start with "<":
	 * tagname "c" matches "<c:out value=...>" but not "<cx:out>" or "c:out". Returns false when
	 * nothing was added.
	 */
	public boolean isNonJSPTag(String tagname)
	{
		for(int i = 0; i < nonJSPTags.size(); i++)
		{
			String tag = (String) nonJSPTags.elementAt(i);
			if(tag.startsWith("<" + tagname + ":"))
				return true;
		}
		
		return false;
	}

	private boolean encodingChanged = false;

	/**
	 * The only getter that follows the parent chain, so a child reports the encoding the root
	 * holds, "8859_1" unless setEncoding ran.
	 */
	public String getEncoding()
	{
		if(parentParsedPage != null)
		{
			return parentParsedPage.getEncoding();
		}
		else
		{
			return encoding;
		}
	}

	/**
	 * Reads this object's field, while setEncodingChanged stores on the root, so on a child page
	 * this stays false.
	 */
	public boolean getEncodingChanged()
	{
		return encodingChanged;
	}

	private String encoding = "8859_1";

	public void setEncoding(String encoding)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setEncoding(encoding);
		}
		else
		{
			this.encoding = encoding;
		}
	}

	public void setEncodingChanged(boolean encodingChanged)
	{
		if(parentParsedPage != null)
		{
			parentParsedPage.setEncodingChanged(encodingChanged);
		}
		else
		{
			this.encodingChanged = encodingChanged;
		}
	}

	/**
	 * Null for a root page; set once by the child constructor and never changed afterwards.
	 */
	private JSP10ParsedPage parentParsedPage = null;

	public JSP10ParsedPage()
	{
	}

	/**
	 * Dereferences the parent to share its tagExtensions, so a null parent throws
	 * NullPointerException; use the no-argument constructor for a root page.
	 */
	public JSP10ParsedPage(JSP10ParsedPage parentParsedPage)
	{
		this.parentParsedPage = parentParsedPage;
		this.tagExtensions = this.parentParsedPage.tagExtensions;
	}
	
	private String jspElementPrefix = "jsp:";
}
