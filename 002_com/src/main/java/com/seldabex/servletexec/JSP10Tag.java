package com.seldabex.servletexec;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JSP10Tag
{
    protected String        filedata;
    protected int           bodyBegin, bodyEnd;
    
    protected Vector        attrNames = new Vector();
    protected Vector        attrValues = new Vector();
    protected Vector        attrIsRTAttr = new Vector();
    
    protected Vector        paramNames = new Vector();
    protected Vector        paramValues = new Vector();
    protected Vector        paramIsRTAttr = new Vector();

    public int parse(JSP10ParseInfo parseInfo)
    {
        // Subclasses override this to do their own parsing.
        // The base version only stores the file data and
        // returns -1 to signal an error.

        filedata = parseInfo.filedata;
        return -1;
    }

    public boolean parseXml(JSP10ParseXmlInfo parseXmlInfo)
    {
        return false;
    }

    protected boolean parseXmlNodeForParamTags(Node currentNodeParent, String prefix)
    {
        Node currentNode = currentNodeParent.getFirstChild();

        if (currentNode == null)
            return true;

        do
        {
            String nodename = currentNode.getNodeName();
			
            if (nodename.equals(prefix + "param"))
            {
                NamedNodeMap nnm = currentNode.getAttributes();

                Node name = nnm.getNamedItem("name");
                Node value = nnm.getNamedItem("value");

                if (name == null)
                {
                    Object[] args = { prefix + "param"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_NAME"), args));
                    return false;
                }

                if (value == null)
                {
                    Object[] args = { prefix + "param"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_VALUE"), args));                        
                    return false;
                }
                
                paramNames.addElement(name.getNodeValue());
                String v = value.getNodeValue();
                if (v.startsWith("%="))
                {
                    paramValues.addElement(v.substring("%=".length(), v.length() - "%".length()));
                    paramIsRTAttr.addElement(Boolean.TRUE);
                }
                else
                {
                    paramValues.addElement(v);
                    paramIsRTAttr.addElement(Boolean.FALSE);
                }
            }
            else
            if ( nodename.equals("#text") || nodename.equals("#comment"))
            {
                // ignore
            }                
			else
			{
				Object[] args = { nodename};
    			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));                        
			}
        }
        while ((currentNode = currentNode.getNextSibling()) != null);

        return true;
    }

    public boolean parseBodyForParamTags(String fd)
    {
        int nextpos = 0;
        int pos, posend;
        for (pos = 0; pos < fd.length();
             pos = nextpos)
        {
            nextpos = fd.indexOf("<jsp:param", nextpos);
            if (nextpos  == -1)
                break;
            nextpos = pos = nextpos + "<jsp:param".length();

            posend = fd.indexOf("/>", pos);

            if (posend == -1)
            {
                Object[] args = { "param"};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args));
                return false;
            }
            
            String param = fd.substring(pos, posend);

            if (parseParam(param) == false)
                return false;
            
            nextpos = posend + "/>".length();
        }

        return true;
    }


    // Parses a param of the form:
    // name = "name" value = "value"

    public boolean parseParam(String param)
    {
        String temp;
        int nposend;
        int npos = param.indexOf('=');
        if (npos == -1)
        {
            Object[] args = { param};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_NAME"), args));
            return false;
        }        
        
        temp = param.substring(0, npos).trim();
        
        if (!temp.equals("name"))
        {
            Object[] args = { param};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_NAME"),args));
            return false;

        }
        
        int vpos = param.indexOf('=', npos + 1);
        if (vpos == -1)
        {
            Object[] args = { param};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_VALUE"), args));
            return false;
        }

        temp = param.substring(npos + 1, vpos).trim();
        
        int start = 0;
        if (temp.charAt(0) == '"')
        {
            start = 1;
            nposend = temp.indexOf('\"', 1);
        }
        else
        if (temp.charAt(0) == '\'')
        {
            start = 1;
            nposend = temp.indexOf('\'', 1);
        }
        else
            nposend = temp.indexOf(' ');

        if (nposend == -1)
        {
            Object[] args = { param };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_NAME_VALUE"),args));
            return false;
        }
        
        paramNames.addElement(temp.substring(start, nposend));

        if (!(temp.substring(nposend + 1).trim().equals("value")))
        {
            Object[] args = { param };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_VALUE"), args));
			return false;
        }

        temp = param.substring(vpos+1).trim();
        
        int vposend = temp.length() - 1;
        start = 0;
        
        if (temp.charAt(0) == '"')
        {
            start = 1;
            vposend = temp.indexOf('\"', 1);
        }
        else
        if (temp.charAt(0) == '\'')
        {
            start = 1;
            vposend = temp.indexOf('\'', 1);
        }

        if (vposend == -1)
        {
            Object[] args = { param };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PARAM_VALUE_VALUE"), args));
            return false;
        }

        String v;
        if (start == 0)
            v = temp;
        else
            v = temp.substring(start, vposend);

        if (v.startsWith("<%="))
        {
            paramValues.addElement(v.substring("<%=".length(), v.length() - "%>".length()));
            paramIsRTAttr.addElement(Boolean.TRUE);
        }
        else
        {
            paramValues.addElement(v);
            paramIsRTAttr.addElement(Boolean.FALSE);
        }
        
        return true;
    }

    public void formatXml(StringBuffer buf, String indent)
    {
        return;
    }
    
    
    public void formatAttributesXml(StringBuffer buf)
    {
        for (int i = 0; i < attrNames.size(); i++)
        {
            boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();

            buf.append(attrNames.elementAt(i));
            buf.append("=\"");
            if (isRTAttr)
            {
                buf.append("%= ");
                buf.append(escapeXmlAttributeValue((String)attrValues.elementAt(i)));
                buf.append(" %");
            }
            else
            {
            	buf.append(escapeXmlAttributeValue((String)attrValues.elementAt(i)));
            }
            
            buf.append("\" ");
        }
    }

    
    public void formatParamsXml(StringBuffer buf, String indent)
    {
        buf.append(ServletExec.NL);
        for (int i = 0; i < paramNames.size(); i++)
        {
            boolean isRTAttr = ((Boolean)paramIsRTAttr.elementAt(i)).booleanValue();

            buf.append("<" + indent + "param name=\"");
            buf.append(paramNames.elementAt(i));
            buf.append("\" value");
            if (((String)paramValues.elementAt(i)).indexOf('"') == -1)
            {
                buf.append("=\"");
                if (isRTAttr)
                {
                    buf.append("%= ");
                    buf.append(paramValues.elementAt(i));
                    buf.append(" %");
                }
                else
                {
                    buf.append(paramValues.elementAt(i));
                }
                
                buf.append("\" ");
            }
            else
            {
                buf.append("=\'");
                if (isRTAttr)
                {
                    buf.append("%= ");
                    buf.append(paramValues.elementAt(i));
                    buf.append(" %");
                }
                else
                {
                    buf.append(paramValues.elementAt(i));
                }
                buf.append("\' ");
            }
            
            buf.append("/>");
            buf.append(ServletExec.NL);
        }
        
    }

    public boolean validate()
    {
       	return true;
    }

    public void format(JSP10FormatInfo formatInfo)
    {
        Object[] args = { "JSP10Tag.format()" };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),args));
    }
    
    public int findClosingTag(int beginning)
    {
        int end = beginning;
        while (end < filedata.length())
        {
            if (filedata.charAt(end) == '>')
                break;
            
            if (filedata.charAt(end) == '\"')
            {
                end++;
                while (end < filedata.length() &&
                       filedata.charAt(end) != '\"')
                    end++;
            }
            else
            if (filedata.charAt(end) == '\'')
            {
                end++;
                while (end < filedata.length() &&
                       filedata.charAt(end) != '\'')
                    end++;
            }
            
            end++;
        }

        // no closing tag
        if (end >= filedata.length())
            return -1;

        return end;
    }

    public int findClosingTag(int end, StringBuffer hasBody)
    { 
        char c;
        while (true)
        {
            while (end < filedata.length() &&
                   filedata.charAt(end) != '>')
            {
                if (filedata.charAt(end) == '\"')
                {
                    end++;
                    while (end < filedata.length() &&
                           filedata.charAt(end) != '\"')
                        end++;                        
                }
                else
                if (filedata.charAt(end) == '\'')
                {
                    end++;
                    while (end < filedata.length() &&
                           filedata.charAt(end) != '\'')
                        end++;                        
                }
                
                end++;
            }

            // no closing tag
            if (end >= filedata.length())
                return -1;
            
            // check for escaped closing tag
            c = filedata.charAt(end - 1);
            if (c != '\\' && c != '%')
                break;

            end++;
        }
        
        if (c != '/')
        { 
            // not self-closing, so this has a body
            hasBody.append("true");
        }

        return end;        
    }
    
    protected void extractXmlAttributes(Node currentNode)
    {
        NamedNodeMap attrs = currentNode.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Node attr = attrs.item(i);
            attrNames.addElement(attr.getNodeName());
            
            String v = attr.getNodeValue();
            if (v.startsWith("%="))
            {
                attrValues.addElement(v.substring("%=".length(), v.length() - "%".length()));
                attrIsRTAttr.addElement(Boolean.TRUE);
            }
            else
            {
                attrValues.addElement(v);
                attrIsRTAttr.addElement(Boolean.FALSE);
            }
        }
    }
    
    protected boolean extractAttributes(String attributes)
    {
        if (attributes == null || attributes.length() <= 0)
        {
            System.out.println(ErrorMsg.getMessage("ERR_JSP_NO_PARAMS"));
            return false;
        }
        
        int newpos, oldpos = 0;
        while (oldpos < attributes.length())
        {
            newpos = attributes.indexOf('=', oldpos);

            if (newpos == -1)
                break;
            
            String attrName = attributes.substring(oldpos, newpos).trim();

            oldpos = newpos + 1;

            while (oldpos < attributes.length() &&
                   (attributes.charAt(oldpos) == ' ' ||
                    attributes.charAt(oldpos) == '\t' ||
                    attributes.charAt(oldpos) == '\n' ||
                    attributes.charAt(oldpos) == '\r'))
                oldpos++;

            if (oldpos == attributes.length())
                break;

            char endChar = ' ';
            
            if (attributes.charAt(oldpos) == '\"')
            {
                // skip opening quote
                oldpos++;
                endChar = '\"';
            }
            else
            if (attributes.charAt(oldpos) == '\'')
            {
                // skip opening quote
                oldpos++;
                endChar = '\'';
            }
            else
            {
                System.out.println(ErrorMsg.getMessage("ERR_JSP_PARAMS_NOT_QUOTED"));
                return false;
            }

            newpos = oldpos - 1; // setup loop
            do
            {
                newpos++;
                // check for escaped quote
                if (newpos < attributes.length() &&
                    attributes.charAt(newpos) == '\\')
                    // skip quote
                    newpos += 2;
            }
            while (newpos < attributes.length() &&
                   attributes.charAt(newpos) != endChar);
            
            String v;
            if (newpos >= attributes.length())
            {
                // no closing quote: take the rest of the string
                v = attributes.substring(oldpos);
                oldpos = attributes.length();
            }
            else
            {
                v = attributes.substring(oldpos, newpos);
                // move past closing quote
                oldpos = newpos + 1;
            }

            attrNames.addElement(attrName);
            v = escapeAttribute(v);
                
            if (v.startsWith("<%="))
            {
                attrValues.addElement(v.substring("<%=".length(), v.length() - "%>".length()));
                attrIsRTAttr.addElement(Boolean.TRUE);
            }
            else
            {
                attrValues.addElement(v);
                attrIsRTAttr.addElement(Boolean.FALSE);
            }
        }

        return true;
    } 

    
    private static  String escapeXmlAttributeValue(String data)
    {
        char c;
        StringBuffer esc = new StringBuffer(data.length() * 2);
        for (int i = 0; i < data.length(); i++)
        {
            switch ((c = data.charAt(i)))
            {
                case '<':
                    esc.append("&lt;");
                    break;
                    
                case '>':
                    esc.append("&gt;");
                    break;
                
                case '&':
                    esc.append("&amp;");
                    break;
                
                case '"':
                esc.append("&quot;");
                break;
                
                case '\'':
                esc.append("&apos;");
                break;
                
                default:
                    esc.append(c);
            }
        }
        
        return esc.toString();
    }    

    // unescapes attribute values read by extractAttributes
    private static  String escapeAttribute(String data)
    {
        char c;
        StringBuffer esc = new StringBuffer(data.length() * 2);
        for (int i = 0; i < data.length(); i++)
        {
            switch ((c = data.charAt(i)))
            {
                case '<':
                // escape <\%
                if (i + 2 < data.length() &&
                    data.charAt(i + 1) == '\\' &&
                    data.charAt(i + 2) == '%')
                {
                    esc.append("<%");
                    i += 2;
                }
                else
                    esc.append(c);
                break;
                
                case '%':
                // escape %\>
                if (i + 2 < data.length() &&
                    data.charAt(i + 1) == '\\' &&
                    data.charAt(i + 2) == '>')
                {
                    esc.append("%>");
                    i += 2;
                }
                else
                    esc.append(c);
                break;
                
                case '\\':
                if (i + 1 < data.length() &&
                    data.charAt(i + 1) == '\'')
                {
                    esc.append('\'');
                    i++;
                }
                else
                if (i + 1 < data.length() &&
                    data.charAt(i + 1) == '\"')
                {
                    esc.append('\"');
                    i++;
                }
                else
                if (i + 1 < data.length() &&
                    data.charAt(i + 1) == '\\')
                {
                    esc.append('\\');
                    i++;
                }
                // otherwise output as is (e.g. c:\java as opposed to c:\\java)
                else
                    esc.append('\\');
                break;

                case '&':
                 {
                     String s = data.substring(i);
                     if (s.startsWith("&apos;"))
                     {
                        esc.append('\'');
                        i += "&apos;".length() - 1;
                     }
                     else
                     if (s.startsWith("&quot;"))
                     {
                        esc.append('\"');
                        i += "&quot;".length() - 1;
                     }
                     else
                        esc.append('&');

                 }
                 break;

                default:
                    esc.append(c);
            }
        }
        
        return esc.toString();
    }

    protected static String escapeTemplateData(String data)
    {
        char c;
        StringBuffer esc = new StringBuffer(data.length() * 2);
        for (int i = 0; i < data.length(); i++)
        {
            switch ((c = data.charAt(i)))
            {
            case '\\':
                esc.append("\\\\");
                break;

            case '"':
                esc.append("\\\"");
                break;

            case '\n':
                esc.append("\\n");
                break;
                
            case '\r':
                esc.append("\\r");
                break;

            case '\t':
                esc.append("\\t");
                break;
                
            case '<':
                // escape <\%
                if (i + 2 < data.length() &&
                    data.charAt(i + 1) == '\\' &&
                    data.charAt(i + 2) == '%')
                {
                    esc.append("<%");
                    i += 2;
                }
                else
                    esc.append(c);
                break;
                
            default:
                if (c > 31 && c < 127)
                    esc.append(c);
                else
                {
                    String uni = Integer.toHexString(c);
                    if (uni.length() == 1)
                        esc.append("\\u000" + uni);
                    else
                    if (uni.length() == 2)
                        esc.append("\\u00" + uni);
                    else
                    if (uni.length() == 3)
                        esc.append("\\u0" + uni);
                    else
                        esc.append("\\u" + uni);
                }
            }
        }
        
        return esc.toString();
    }

    protected static String escapeXmlFragment(String data)
    {
        char c;
        StringBuffer esc = new StringBuffer(data.length() * 2);
        for (int i = 0; i < data.length(); i++)
        {
            switch ((c = data.charAt(i)))
            {
            case '\\':
                esc.append("\\\\");
                break;

            case '"':
                esc.append("\\\"");
                break;

            case '\n':
                esc.append("\\n");
                break;
                
            case '\r':
                esc.append("\\r");
                break;

            case '\t':
                esc.append("\\t");
                break;
                
            default:
                if (c > 31 && c < 127)
                    esc.append(c);
                else
                {
                    String uni = Integer.toHexString(c);
                    if (uni.length() == 1)
                        esc.append("\\u000" + uni);
                    else
                    if (uni.length() == 2)
                        esc.append("\\u00" + uni);
                    else
                    if (uni.length() == 3)
                        esc.append("\\u0" + uni);
                    else
                        esc.append("\\u" + uni);
                }
            }
        }
        
        return esc.toString();
    }

    protected static String escapeAttributeValue(String data)
    {
        char c;
        StringBuffer esc = new StringBuffer(data.length() * 2);
        for (int i = 0; i < data.length(); i++)
        {
            switch ((c = data.charAt(i)))
            {
            case '\\':
                esc.append("\\\\");
                break;

            case '"':
                esc.append("\\\"");
                break;

            case '\n':
                esc.append("\\n");
                break;
                
            case '\r':
                esc.append("\\r");
                break;

            case '\t':
                esc.append("\\t");
                break;
                
            default:
                if (c > 31 && c < 127)
                    esc.append(c);
                else
                {
                    String uni = Integer.toHexString(c);
                    if (uni.length() == 1)
                        esc.append("\\u000" + uni);
                    else
                    if (uni.length() == 2)
                        esc.append("\\u00" + uni);
                    else
                    if (uni.length() == 3)
                        esc.append("\\u0" + uni);
                    else
                        esc.append("\\u" + uni);
                }
            }
        }
        
        return esc.toString();
    }

    protected static String escapeScriptingElement(String data)
    {
        char c;
        StringBuffer esc = new StringBuffer(data.length() * 2);
        for (int i = 0; i < data.length(); i++)
        {
            switch ((c = data.charAt(i)))
            {
                case '%':
                // escape %\>
                if (i + 2 < data.length() &&
                    data.charAt(i + 1) == '\\' &&
                    data.charAt(i + 2) == '>')
                {
                    esc.append("%>");
                    i += 2;
                }
                else
                    esc.append(c);
                break;
                
            default:
                if (c < 256)
                    esc.append(c);
                else
                {
                    String uni = Integer.toHexString(c);
                    if (uni.length() == 1)
                        esc.append("\\u000" + uni);
                    else
                    if (uni.length() == 2)
                        esc.append("\\u00" + uni);
                    else
                    if (uni.length() == 3)
                        esc.append("\\u0" + uni);
                    else
                        esc.append("\\u" + uni);
                }
            }
        }

        return esc.toString();
    }
    
    protected String getParamQueryString()
    {
        StringBuffer queryString = new StringBuffer();
        
        if (paramNames.size() > 0)
        {
            queryString.append("\"?");
            
            for (int i = 0; i < paramNames.size(); i++)
            {
                String name = (String)paramNames.elementAt(i);
                String value = (String)paramValues.elementAt(i);
                Boolean isRTAttr = (Boolean)paramIsRTAttr.elementAt(i);

                queryString.append(URLEncoder.encode(name));
                queryString.append("=");
                
                if (isRTAttr.booleanValue())
                {
                    // In case this is an object and not a string.
                    // Object's may require us to call their toString()
                    // method to coerce their value into a string.
                    queryString.append("\" + java.net.URLEncoder.encode( String.valueOf( ");
                    queryString.append(value);
                    queryString.append(" ) ) + \"");
                }
                else
                {
                    queryString.append(URLEncoder.encode(value));
                }
                
                if ((i + 1) < paramNames.size())
                    queryString.append("&");
            }
            
            queryString.append("\"");
        }

        return queryString.toString();
    }

    protected boolean containsOnlyPCData(Node currentNode)
    {
        if (currentNode == null)
            return false;
        
        String nodename = currentNode.getNodeName ();
        String parentname = currentNode.getParentNode ().getNodeName ();
        
        if (currentNode.getNodeType() == Node.TEXT_NODE)
        {
            if (currentNode.getNodeValue() == null || 
            	currentNode.getNodeValue ().trim ().equals (""))
            {
                Object[] args = { nodename, parentname};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_VALUE"),args));
                return false;
            }
        }
        else
        {
            Object[] args = { nodename, currentNode.getNodeValue(), parentname, parentname};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"),args));
            return false;
        }
        
        return true;
    }
    

    
    protected boolean parseXmlNodeForFiledata(Node currentNode)
    {
        Node currentChild = currentNode.getFirstChild();

        if (currentChild == null)
		{
			Object[] args = { currentNode.getNodeName()};
		
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args));
            return false;
		}
			
        do
        {
			short nodetype = currentChild.getNodeType();

            if ( nodetype == Node.TEXT_NODE || nodetype == Node.CDATA_SECTION_NODE)
			{
				String s = currentChild.getNodeValue();
				if ( s != null)
					filedata += s;
			}
			else
            {
    			Object[] args = { currentChild.getNodeName(), 
                                  currentChild.getNodeValue(),
                                  currentNode.getNodeName(),
                                  currentNode.getNodeName() };

                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"),args));
                return false;
            }
        }
        while ((currentChild = currentChild.getNextSibling()) != null);

        return true;
    }
}
