package jsptest;

/** The bean of the test page (jsp:useBean, setProperty, getProperty). */
public class NameBean {
    private String name;
    /**
     * Stays 0 until setProperty sets it.
     */
    private int count;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
