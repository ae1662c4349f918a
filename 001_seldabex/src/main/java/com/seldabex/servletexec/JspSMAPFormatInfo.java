package com.seldabex.servletexec;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Collects the file and line sections of a source map, then writes them out with print. Parallel
 * vectors: entry n of fileEntries owns entry n of fileLineEntries.
 */
public final class JspSMAPFormatInfo {

	public Vector fileEntries = new Vector();

	// one line entry vector for every file entry
	public Vector fileLineEntries = new Vector();

	/**
	 * Returns the 1-based file id for sourcePath and registers the path on first sight. A repeated
	 * path keeps its first id, so ids stay stable.
	 */
	public int getFileEntry(String sourcePath) {
	
		if (!fileEntries.contains(sourcePath)) {
		
		    fileEntries.addElement(sourcePath);
			// if new file entry, need to create a Vector for its corresponding line entries
			fileLineEntries.addElement(new Vector());
		}
		
		// Ids start at 1, so the first file is 1, not 0. addLineEntry subtracts the 1 again.
		return fileEntries.indexOf(sourcePath)+1;
	}
	
	/**
	 * lineFileId must already come from getFileEntry, or elementAt throws. Line entries are
	 * indexed by input line, 1-based.
	 */
	public void addLineEntry(JspSMAPLineInfo lineInfo) {

		Vector lineEntries = (Vector)fileLineEntries
						.elementAt(lineInfo.lineFileId - 1);
		// Pads with empty vectors up to inputStartLine, so entry inputStartLine-1 exists. For
		// example, a first entry for line 5 creates five slots.
		if (lineInfo.inputStartLine > lineEntries.size()) {
		    while (lineEntries.size() < lineInfo.inputStartLine) {
		        lineEntries.addElement(new Vector());
		    }
		}

		mergeLineInfo(lineInfo, lineEntries);
	}

	// When two Strings in the input correspond to nearly the same string in
	// the output except for some small difference caused for example by
	// different EL expressions, the difference in the output may cause an
	// additional JspSMAPLineInfo to be created during the parse phase when
	// the same input line number is parsed more than once. The output lines
	// covered by these two JspSMAPLineInfo objects may overlap.
	//
	// To handle this, we check if the JspSMAPLineInfo object being added
	// already exists or if its output lines completely overlap the output
	// lines covered by an existing JspSMAPLineInfo object. If the latter
	// is the case, we only replace the existing JspSMAPLineInfo object if
	// it does not correspond to a start tag. That way, when we print out
	// the SMAP info linking an output line to the most deeply nested input
	// line, we will choose the input line belonging to the start of that
	// tag, rather than the end, which may come lower in the input file.
	public void mergeLineInfo(JspSMAPLineInfo lineInfo, Vector lineEntries) {
	
	    // Only entries with the same input line are compared. Entries for other input lines never
	    // merge.
	    Vector infos = (Vector)lineEntries.elementAt(lineInfo.inputStartLine-1);
	
	    for (int i=0; i<infos.size(); i++) {
	    
	        JspSMAPLineInfo currentli = (JspSMAPLineInfo)infos.elementAt(i);
	
	        if ((currentli.outputStartLine == lineInfo.outputStartLine) &&
	            (currentli.outputLineIncrement == lineInfo.outputLineIncrement)) {
	    
	            // don't add - already exists
	            return;
	        }
	
	        // The new range must lie wholly inside the existing one. For example, 12,2 (lines
	        // 12-13) lies inside 10,5 (lines 10-14).
	        if ((lineInfo.outputStartLine >= currentli.outputStartLine) &&
	                (lineInfo.outputStartLine < currentli.outputStartLine +
	                                            currentli.outputLineIncrement) &&
	            (lineInfo.outputStartLine + lineInfo.outputLineIncrement <= 
	                    currentli.outputStartLine + currentli.outputLineIncrement)) {
	    
	            if (!currentli.startTag) {
	                // replace existing one
	                infos.removeElementAt(i);
	                // The replacement goes to the end of the vector, not to the old slot, so print
	                // order can change.
	                infos.addElement(lineInfo);
	            }
	    
	            // A contained range is dropped when the existing entry is a start tag.
	            return;
	        }
	    }
	
	    infos.addElement(lineInfo);
	}

	/**
	 * Writes the stratum header, then the *F file section, then the *L line section, ending with
	 * *E. The generated file name is servletname plus ".java".
	 */
	public void print(PrintStream out, String servletname) {

	out.println("SMAP");
	out.println(servletname + ".java");
	out.println("JSP");
	out.println("*S JSP");

	// FileSection
	out.println("*F");
	// i runs from 1 so that the printed file ids match the ids handed out by getFileEntry.
	for (int i=1; i-1<fileEntries.size(); i++) {
	    String sourcePath = (String)fileEntries.elementAt(i-1);
	    int pos = sourcePath.lastIndexOf('/');
	    String sourceName;
	    if (pos == -1) {
	        sourceName = sourcePath;
	    } else {
	        sourceName = sourcePath.substring(pos+1);
	    }
	        
	    // The short name is the part after the last '/'. The next line prints the full path.
	    out.println("+ " + i + " " + sourceName);
	    out.println(sourcePath);
	}

	// LineSection
	out.println("*L");
	// Line entries are printed in file order, then input line order, then insertion order. The
	// empty padding vectors print nothing.
	for (int i=0; i<fileLineEntries.size(); i++) {
	    Vector lineEntries = (Vector)fileLineEntries.elementAt(i);
	    for (int j=0; j<lineEntries.size(); j++) {
	        Vector infos = (Vector)lineEntries.elementAt(j);
	        for (int k=0; k<infos.size(); k++) {
	            JspSMAPLineInfo lineInfo = (JspSMAPLineInfo)infos.elementAt(k);
	            out.println(lineInfo);
	        }
	    }
	}

	out.println("*E");
	}

}
