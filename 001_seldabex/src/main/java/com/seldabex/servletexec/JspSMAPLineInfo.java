/*
 * Holds one source-map line entry, which maps a run of input lines in one file to output lines,
 * and prints it in the compact line-section form. The startTag flag decides whether a later
 * overlapping entry may replace it.
 */
package com.seldabex.servletexec;

public final class JspSMAPLineInfo {

	public int inputStartLine = -1;
	public int lineFileId = -1;
	public int repeatCount = 1;

    public int outputStartLine = -1;
    public int outputLineIncrement = 1;

	public boolean startTag = false;

	private Class tagClass = null;

	public JspSMAPLineInfo(int inputStartLine, int lineFileId, int repeatCount, 
                   int outputStartLine, int outputLineIncrement, 
                   Class tagClass, boolean startTag) {

		this.inputStartLine = inputStartLine;
		this.lineFileId = lineFileId;
		this.repeatCount = repeatCount;

        this.outputStartLine = outputStartLine;
        this.outputLineIncrement = outputLineIncrement;

		this.startTag = startTag;
		this.tagClass = tagClass;
	}

	public String toString() {
	
	    StringBuffer sb = new StringBuffer();
	
	    sb.append(inputStartLine);
	    if (lineFileId != -1) {
	        sb.append("#");
	        sb.append(lineFileId);
	    }
	    if (repeatCount != 1) {
	        sb.append(",");
	        sb.append(repeatCount);
	    }
	    sb.append(":");
	    sb.append(outputStartLine);
	    if (outputLineIncrement != 1) {
	        sb.append(",");
	        sb.append(outputLineIncrement);
	    }
	
	    return sb.toString();
	}
}
