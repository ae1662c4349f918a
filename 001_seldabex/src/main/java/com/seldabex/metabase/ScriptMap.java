package com.seldabex.metabase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds either a metabase handle and the table of script maps read through it, or one parsed
 * script map entry, depending on which constructor built it.
 */
public class ScriptMap {
	
	private String extension = null;
	private String executable = null;
	private String flags = null;
	private String verbs = null;
	private int key = 0;					//key for MetaBase at module level (virtual level)
	private int virtual = 0;
	private Hashtable virtualHosts = new Hashtable();
	private MetaDataRecord mdr = null;
	private MetaDataRecord mdr2 = null;
	private IMSAdminBase admin = null;
	private String[] entries = null;
	private Hashtable scriptMaps = new Hashtable();
	private boolean didFinal = false;
	private int allow = 1;
	private int prohibit = 0;
	private String[] webSvcExt = null;
	
	/**
	 * Constructor for ScriptMap (default)
	 */
	public ScriptMap() throws MetaBaseException {
		// Host id 0 takes the branch that loads the native library and opens the server-level key.
		this(0, "");
		didFinal = false;
	}
	
	
	/**
	 * Constructor for ScriptMap
	 * @param virtHost - virtual host id
	 * @param baseDir - Base directory for ServletExec
	 */
	public ScriptMap(int virtHost, String baseDir) throws MetaBaseException, UnsatisfiedLinkError {
		
		// Entry fields get a placeholder so format() and toString1() never print null for a
		// metabase-backed instance.
		didFinal = false;
		extension = "empty";
		executable = "empty";
		flags = "empty";
		verbs = "empty";
		
		try {
			if(virtHost == 0) {
				try {
					// The library is looked for under the working directory first and only then
					// under baseDir; if both loads fail the second error is rethrown.
					System.load(System.getProperty("user.dir") + "\\lib\\MetaBase.dll");
				} catch (UnsatisfiedLinkError e) {
					try {
						System.load(baseDir + "\\lib\\MetaBase.dll");
					} catch (UnsatisfiedLinkError ee) {
						ee.printStackTrace();
						throw ee;
					}
				}
				Com.init();
				admin = new IMSAdminBase();
				key = admin.openKey(0, "\\LM\\W3SVC", 3, 200);
			} else {
				// On a nonzero host id the native library is expected to be loaded already by a
				// host-0 instance.
				Com.init();
				admin = new IMSAdminBase();
				key = admin.openKey(0, "/LM/W3SVC/" + virtHost + "/ROOT", 3, 200);
				virtual = virtHost;
			}
			// The same record descriptor is reused by init(), virtualhosts() and write(), so all
			// three read and write the same property.
			mdr = new MetaDataRecord(6014, 1, 2, 5);
		} catch(MetaBaseException t) {
				System.out.println("metabase init failed");
				t.printStackTrace();
				throw t;
		}
		
	}
	
	/**
	 * Hack to run through web sites and HV's to find our scriptmaps
	 */
	public void initall() throws MetaBaseException {
		
		int key2 = 0;
		int key3 = 0;
		String smMaster = null;
		
		try {
			// The key opened by the constructor is closed while the sites' keys are opened, and
			// opened again after them for write, init and the web service extension methods.
			admin.closeKey(key);
			// Only site ids 1 through 10 are visited; a failure on one site is printed and the
			// loop goes on to the next.
			for(int i = 1; i < 11; i++) {
				try {
					key2 = admin.openKey(0, "\\LM\\W3SVC\\" + i + "\\ROOT", 3, 200);
					entries = (String[])admin.getData(key2, null, mdr);
					if(entries.length == 0) throw new MetaBaseException("no scriptmap");
						//get our scriptmaps...
					StringTokenizer st = null;
					for(int j = 0; j < entries.length; j++) {
						st = new StringTokenizer(entries[j], ",");
						//move to file extension, place in hash
						scriptMaps.put(st.nextToken(), entries[j]);
					}
					// smMaster is set from site 1 only; if site 1 has no ".cfm" entry, the
					// comparison below throws and that site is skipped.
					if(i == 1) smMaster = (String)scriptMaps.get(".cfm");
					if(!smMaster.equalsIgnoreCase((String)scriptMaps.get(".cfm"))) {					
						admin.closeKey(key2);
						key2 = 0;
						key3 = admin.openKey(0, "\\LM\\W3SVC\\" + i, 3, 200);
						mdr2 = new MetaDataRecord(1023, 0, 1, 5);
						entries = (String[])admin.getData(key3, null, mdr2);
					} else {
						admin.closeKey(key2);
						key2 = 0;
						key3 = admin.openKey(0, "\\LM\\W3SVC\\" + i, 3, 200);
						mdr2 = new MetaDataRecord(1023, 0, 1, 5);
						entries = (String[])admin.getData(key3, null, mdr2);
					}
				} catch(Throwable t) {
					System.out.println(" failed" + key2 + ".");
					t.printStackTrace();
				}
				// Both keys are reset to 0 after closing so the next pass does not close the same
				// handle twice.
				if(key2 != 0) {
					System.out.println(" OK?" + key2 + ".");
					admin.closeKey(key2);
					key2 = 0;
				}
				if(key3 != 0) {
					System.out.println(" OK?" + key3 + ".");
					admin.closeKey(key3);
					key3 = 0;
				}
			}
			key = admin.openKey(0, virtual == 0 ? "\\LM\\W3SVC" : "/LM/W3SVC/" + virtual + "/ROOT", 3, 200);
		
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}
	
	/**
	 * Method to get the web/vhost ScriptMap(s)
	 * @returns boolean
	 */
	public boolean init() throws MetaBaseException {
		try {
			//go grab 'em
			entries = (String[])admin.getData(key, null, mdr);
			//get our scriptmaps...
			StringTokenizer st = null;
			Object tok = null;
			for(int i = 0; i < entries.length; i++) {
				st = new StringTokenizer(entries[i], ",");
				if(st.hasMoreTokens() && ((tok = st.nextToken()) != null)) {
					//move to file extension, place in hash
					scriptMaps.put(tok, entries[i]);
				}
			}
		} catch (MetaBaseException e) { 
			e.printStackTrace(); 
			throw e; 
		}
		return true;
	}
	
	/**
	 * Method to list any virtual hosts in the server
	 *
	 */
	public boolean virtualhosts() {
		
		String keyName;
		String descr;
		String[] smaps = null;
		int tempkey = 0;
		int i = 0;
		
		try {
			// Enumeration stops when enumKeys returns null; any metabase error ends the whole walk
			// early.
			while((keyName = admin.enumKeys(0,"/LM/W3SVC", i)) != null) {
				smaps = null;
				try {
					System.out.println("Next keyName: " + keyName);
					//only numeric keys are sites
					Integer.parseInt(keyName);
					System.out.println("Open key: " + keyName);
					tempkey = admin.openKey(0, "/LM/W3SVC/" + keyName, 1, 200);
					MetaDataRecord virtDesc = new MetaDataRecord(1015, 0, 1, 2);
					descr = (String)admin.getData(tempkey, null, virtDesc);
					System.out.println("::" + descr + ":");
					
					admin.closeKey(tempkey);
					tempkey = 0;
					//get scriptmaps for this site if they exist
					tempkey = admin.openKey(0, "/LM/W3SVC/" + keyName + "/ROOT", 1, 200);
					smaps = (String[])admin.getData(tempkey, null, mdr);
					if(smaps.length > 0) {
						// A site is recorded only when its ROOT key has at least one script map,
						// under its key name with its description as the value.
						virtualHosts.put(keyName, descr);
						System.out.println("ScriptMaps found in [" + descr + "]");
					}
					admin.closeKey(tempkey);
					tempkey = 0;
				} catch(NumberFormatException nfe) {
					
				} finally {
					// tempkey is reset to 0 after each close, so this close only runs for a
					// handle left open by an error.
					if(tempkey != 0) {
						admin.closeKey(tempkey);
						tempkey = 0;
					}
				}
				i++;
			}
		} catch(MetaBaseException mbe) {
			mbe.printStackTrace();
		}
		
		if(virtualHosts.isEmpty()) {
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * Method to test if any of the passed file extensions exist in the ScriptMaps
	 * @returns true if any of the strings (file extensions) are 
	 * found in the current ScriptMaps
	 */
	public boolean containsAnyExtensions(String[] extensions) {
		for(int i = 0; i < extensions.length; i++) {
			if(scriptMaps.containsKey(extensions[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Method to remove all file extensions which are passed in strings
	 * @returns false (default)
	 */
	public boolean remove(String[] _extensions) {
		
		for(int i = 0; i < _extensions.length; i++) {
			// The != test compares references, not contents, so only the interned "" literal is
			// skipped.
			if(_extensions[i] != "") scriptMaps.remove(_extensions[i]);
		}
		
		return false;
		
	}
	
	/**
	 * Method to add a ScriptMap
	 * @returns true (default)
	 * Adds the extension, executable and flags of a ScriptMap -- no verbs
	 */
	public boolean add(String _ext, String _executable, int _flags) {
		// No verbs field is written, so the stored string has just three comma-separated parts,
		// e.g. ".cfm,C:\x.dll,5".
		scriptMaps.put(_ext, _ext + "," + _executable + "," + _flags);
		return true;
	}
	
	/**
	 * Method to print the current ScriptMaps to stdout.
	 */
	public void display() {
		System.out.println("Status of ScriptMaps (" + scriptMaps.size() + "):");
		// Hashtable enumeration order is unspecified, so entries print in no fixed order.
		Enumeration enumr = scriptMaps.elements();
		while(enumr.hasMoreElements()) {
			System.out.println(enumr.nextElement());
		}
		System.out.println("");
	}
	
	/**
	 * Finalize method for cleaning up OLE
	 */
	public void finalize() throws MetaBaseException {
	    // didFinal makes cleanup run once even if finalize() is called again explicitly.
	    if(!didFinal) {
		if(admin != null)
			admin.release();
		Com.uninit();
		didFinal = true;
	    }
	}
	
	/**
	 * Method to write out the scriptmaps to metabase
	 * @returns true (default)
	 */
	public boolean write() throws MetaBaseException {
		
		try {
			String[] newSM = new String[scriptMaps.size()];
			Enumeration enumr = scriptMaps.elements();
			int i = 0;
			while(enumr.hasMoreElements()) {
				// The array is sized from size() before enumerating, so the table must not change
				// during this loop.
				newSM[i++] = (String)(enumr.nextElement());
			}
			mdr.setData(newSM);
			// This replaces the whole property value at key with the current table contents, in
			// hash order.
			admin.setData(key, null, mdr);
		} catch(MetaBaseException e) {
			throw e;
		}
		
		return true;
		
	}
	
	public ScriptMap(String mapString) {
		//takes a string of delimited scriptmapping
		//separate it into its original parts...

	
		StringTokenizer tok = new StringTokenizer(mapString, "[,");
		// A mapString with fewer than three tokens throws NoSuchElementException here.
		extension  = (String)tok.nextElement();
		executable = (String)tok.nextElement();
				flags  = (String)tok.nextElement();
		while(tok.hasMoreTokens() ) {
			// nextToken("") returns the rest of the string; its leading delimiter is dropped, and
			// this loop runs at most once.
			verbs	   =  tok.nextToken("").substring(1);
		}
	}

	public ScriptMap(String _extension, String _executable, String _flags, String _verbs) {
		extension  = _extension;
		executable = _executable;
				flags  = _flags;
				verbs  = _verbs;
	}

	public String toString1() {
		String result = new String("ScriptMap: ");
				result += "ext=" + extension + "= ";
				result += "exe=" + executable + "= ";
				result += "flg=" + flags + "= ";
				result += "vrb=" + verbs + "= ";
				
		return result;
	}

	/**
	 * The fields are joined in metabase order, extension, executable, flags, verbs, with
	 * placeholder or null values included as text.
	 */
	public String format() {
		//returns a comma delimited string to be used in setting the metabase key
				String result = extension + "," + 
						  executable + "," + 
						  flags + "," +  
						  verbs;
				
		return result;			   
	}
	
	/**
	* Method to add a Web Service Extension
	* @returns true (default)
	* Adds the 5 parameters of a Web Service Extension -- Must be of 
	* the format allow/prohibit,/path/to/extension,permitted(1)/prohibited(0),abbrev,desc
	*/
	public boolean permitWebSrvc(String _executable, String _abbrev, String _description) throws MetaBaseException {
		try {
			mdr2 = new MetaDataRecord(2168,0,1,5);
			webSvcExt = (String[])admin.getData(key, null, mdr2);
			String[] newSM = new String[webSvcExt.length+1];
			int i = 0;
			for(i = 0; i < webSvcExt.length; i++) {
				newSM[i] = webSvcExt[i];
			}
		
			// allow is 1 and prohibit is 0, so each new entry starts with "1,<path>,0,".
			newSM[i] = allow + "," + _executable + "," + prohibit + "," + _abbrev + "," + _description ;
			mdr2.setData(newSM);
			admin.setData(key, null, mdr2);	
		} catch(MetaBaseException t) {
			System.out.println("metabase permit prep failed");
			t.printStackTrace();
			throw t;
		}
		return true;
	}
	
	/**
	* Method to remove a Web Service Extension
	* @returns true (default)
	* Removes a Web Service Extension from the list of allowed or
	* disabled Web Service Extensions.  The string passed in should
	* be the abbrev of the WSE the user wishes to remove.
	*/
	public boolean removeWebSrvc(String _abbrev) throws MetaBaseException {
		try {
			mdr2 = new MetaDataRecord(2168,0,1,5);
			webSvcExt = (String[])admin.getData(key, null, mdr2);
			// The new array assumes at least one match; with no match, newSM[j] overflows and is
			// only printed by the generic catch. With several matches it is cut to the kept entries.
			String[] newSM = new String[webSvcExt.length-1];
			int i = 0;
			int j = 0;
			for(i = 0; i < webSvcExt.length; i++) {
				// This is a substring test, so an abbrev that also occurs in another entry's path
				// or description removes that entry too.
				if (webSvcExt[i].indexOf(_abbrev) == -1){
					newSM[j] = webSvcExt[i];
					j++;
				}
			}
			if (j < newSM.length) {
				String[] kept = new String[j];
				System.arraycopy(newSM, 0, kept, 0, j);
				newSM = kept;
			}
			mdr2.setData(newSM);
			admin.setData(key, null, mdr2);			
		} catch(MetaBaseException t) {
			System.out.println("metabase permit prep failed");
			t.printStackTrace();
			throw t;
		} catch(Exception e){
			e.printStackTrace();
		}
			
			return true;
		}

}
