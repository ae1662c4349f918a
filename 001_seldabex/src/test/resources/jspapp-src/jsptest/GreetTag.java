package jsptest;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** The tag of the test page's tag library: writes "Hello NAME!" TIMES times. */
public class GreetTag extends TagSupport {
    private String name;
    /**
     * One greeting when the attribute is absent. Zero or a negative count prints nothing.
     */
    private int times = 1;

    public void setName(String name) { this.name = name; }
    public void setTimes(int times) { this.times = times; }

    public int doStartTag() throws JspException {
        try {
            for (int i = 0; i < times; i++)
                pageContext.getOut().print("Hello " + name + "!");
        } catch (IOException e) {
            throw new JspException(e);
        }
        // Any body of the tag is never evaluated.
        return SKIP_BODY;
    }
}
