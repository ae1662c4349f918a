/*
 * Builds a three-page AWT wizard panel that asks for a servlet class name, an optional package and
 * description, and which lifecycle and request methods to generate. The constructor places every
 * component at fixed bounds, adds the three page panels to a Wizard in order, and then registers a
 * controller and the input listeners. Each time a page is shown, the controller refreshes the Next
 * or Finish state. On cancel or finish it records the outcome in userCancelled and hides the
 * enclosing Frame. The text and item listeners keep the buttons and the checkbox enablement in
 * step with user input, but only while the matching page is selected.
 */
package com.seldabex.servletwizard;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyVetoException;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.ImagePanel;
import symantec.itools.awt.SimpleWizardController;
import symantec.itools.awt.Wizard;
import symantec.itools.awt.WizardInterface;
import symantec.itools.awt.WrappingLabel;

public class ServletWizardPanel extends Panel {

    /**
     * WIDTH and HEIGHT equal the size passed to setSize in the constructor; execute later sets
     * larger bounds of 540 by 350.
     */
    public static final int WIDTH = 505;
    public static final int HEIGHT = 335;

    /**
     * Starts true, so a caller reading it sees a cancel unless doFinish has run; doCancel and
     * doFinish are the only shown methods that write it.
     */
    public boolean userCancelled = true;

//--< WizardController >-------------------------------------------------------------

    static class ServletExecWizardController extends SimpleWizardController {

        /**
         * The panel whose fields and helper methods this controller drives; it is set once in the
         * constructor.
         */
        private final ServletWizardPanel owner;

    public ServletExecWizardController(ServletWizardPanel owner, WizardInterface wizard) {
        super(wizard);
        this.owner = owner;
    }

    /**
     * Runs when a page becomes visible, and the selected index picks the page. On the servlet
     * page, Next is recomputed from the current name text, so returning there with an empty field
     * keeps Next disabled, and focus moves to the name field. On the methods page, Finish is
     * recomputed from the request checkboxes. Cancel is enabled on all three pages.
     */
    public void pageShown(Component comp) {
        switch (super.wizard.getSelectedIndex()) {
        case OPENING_PAGE:
            setCancelEnabled(true);
            break;
        case SERVLET_PAGE:
            owner.setServletPageNextButtonEnabled();
            setCancelEnabled(true);
            owner.servletNameTextField.requestFocus();
            break;
        case METHODS_PAGE:
            owner.setMethodsPageFinishButtonEnabled();
            setCancelEnabled(true);
            break;
        }
    }

    /**
     * The cast requires the panel's parent to be a Frame; any other parent makes it throw
     * ClassCastException. The flag is set first, so it already holds the outcome when the frame is
     * hidden.
     */
    public void doCancel() {
        owner.userCancelled = true;
        ((Frame)owner.getParent()).hide();
    }

    /**
     * Has the same Frame-parent requirement as doCancel; this is the only place that clears
     * userCancelled.
     */
    public void doFinish() {
        owner.userCancelled = false;
        ((Frame)owner.getParent()).hide();
    }
}

//--< Event Handlers >---------------------------------------------------------------

    class ServletNameTextListener implements TextListener {
    /**
     * Runs on every edit of the name field. Next is updated only while the servlet page is
     * selected, because the Wizard's buttons belong to the current page. After that, characters
     * not allowed in a Java identifier are stripped from the name.
     */
    public void textValueChanged(TextEvent e) {
        if (theWizard.getSelectedIndex() == SERVLET_PAGE) {
            setServletPageNextButtonEnabled();
        }
        if (e.getSource() == servletNameTextField) {
            cleanServletName();
        }
    }
}

    class ServiceMethodsItemListener implements ItemListener {
    /**
     * Events are ignored unless the methods page is selected. Otherwise Finish is updated first,
     * and then the exclusion between service() and doGet()/doPost() is applied.
     */
    public void itemStateChanged(ItemEvent e) {
        if (theWizard.getSelectedIndex() == METHODS_PAGE) {
            setMethodsPageFinishButtonEnabled();
            setServiceMethodsEnabled(e);
        }
    }
}

//--< Components >-------------------------------------------------------------------

    ImagePanel            logoImagePanel = new ImagePanel();
    Label                 copyrightLabel1 = new Label();
    Label                 copyrightLabel2 = new Label();
    /**
     * Holds the three pages; the order in which they are added sets the indices OPENING_PAGE,
     * SERVLET_PAGE and METHODS_PAGE.
     */
    Wizard                theWizard = new Wizard();
    Panel                 panel1 = new Panel();
    Label                 titleLabel = new Label();
    WrappingLabel         wrappingLabel1 = new WrappingLabel();
    WrappingLabel         wrappingLabel2 = new WrappingLabel();
    WrappingLabel         wrappingLabel3 = new WrappingLabel();
    WrappingLabel         urlWrappingLabel = new WrappingLabel();
    Panel                 panel2 = new Panel();
    Label                 servletDescLabel = new Label();
    Label                 servletNameLabel = new Label();
    Label                 requiredLabel = new Label();
    Label                 servletPackageLabel = new Label();
    Label                 optionalLabel1 = new Label();
    Label                 optionalLabel2 = new Label();
    TextField             servletNameTextField = new TextField();
    TextField             servletPackageTextField = new TextField();
    TextField             servletDescTextField = new TextField();
    BorderPanel           servletNameBorderPanel = new BorderPanel();
    BorderPanel           instructsBorderPanel2 = new BorderPanel();
    WrappingLabel         wrappingLabel4 = new WrappingLabel();
    WrappingLabel         wrappingLabel5 = new WrappingLabel();
    Panel                 panel3 = new Panel();
    Label                 lifecycleLabel = new Label();
    Label                 requestLabel = new Label();
    BorderPanel           lifecycleBorderPanel = new BorderPanel();
    Checkbox              initCheckbox = new Checkbox();
    Checkbox              destroyCheckbox = new Checkbox();
    BorderPanel           requestBorderPanel = new BorderPanel();
    Checkbox              serviceCheckbox = new Checkbox();
    Checkbox              doGetCheckbox = new Checkbox();
    Checkbox              doPostCheckbox = new Checkbox();
    BorderPanel           instructsBorderPanel3 = new BorderPanel();
    WrappingLabel         wrappingLabel6 = new WrappingLabel();
    WrappingLabel         wrappingLabel7 = new WrappingLabel();

    /**
     * These values must match the order in which panel1, panel2 and panel3 are added to theWizard
     * in the constructor. Reordering the adds without changing these values would make pageShown
     * and the listeners act on the wrong page.
     */
    static final int OPENING_PAGE       = 0;
    static final int SERVLET_PAGE       = 1;
    static final int METHODS_PAGE       = 2;

//--< ServletWizardPanel Methods >---------------------------------------------------

public ServletWizardPanel() {
    //{{INIT_CONTROLS
    setLayout(null);
    // With the null layout set just above, each child keeps the exact rectangle given to setBounds
    // below, and resizing the panel does not reflow them.
    setBackground(java.awt.Color.lightGray);
    setSize(505,335);
    setVisible(false);
    try {
        // The logo is looked up through the system class loader. A vetoed property change is
        // ignored here and in every other bean setter below, leaving that property at its default.
        logoImagePanel.setImageURL(ClassLoader.getSystemResource("ServletExec.gif"));
    } catch (PropertyVetoException e) {}
    logoImagePanel.setLayout(null);
    add(logoImagePanel);
    logoImagePanel.setBounds(12,12,98,280);
    copyrightLabel1.setText("Copyright (c) 1997-2001 Sample Software, LLC");
    add(copyrightLabel1);
    copyrightLabel1.setFont(new Font("SansSerif", Font.PLAIN, 9));
    copyrightLabel1.setBounds(12,300,252,12);
    copyrightLabel2.setText("All rights reserved.   http://www.vendor.example/");
    copyrightLabel2.setAlignment(Label.CENTER);
    add(copyrightLabel2);
    copyrightLabel2.setFont(new Font("SansSerif", Font.PLAIN, 9));
    copyrightLabel2.setBounds(12,312,213,15);
    try {
        theWizard.setHelpButtonVisible(false);
    } catch (PropertyVetoException e) {}
    add(theWizard);
    // The Wizard fills the right side of the panel, beside the logo that spans x 12 to 110.
    theWizard.setBounds(128,18,372,311);
    panel1.setLayout(null);
    // Each page panel takes the Wizard's full page area, 372 by 272, so pages overlap and the
    // Wizard controls which one is visible.
    theWizard.add(panel1);
    panel1.setBounds(0,0,372,272);
    panel1.setVisible(false);
    titleLabel.setText("ServletExec Project Wizard");
    panel1.add(titleLabel);
    titleLabel.setForeground(java.awt.Color.black);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
    titleLabel.setBounds(9,0,327,36);
    try {
        wrappingLabel1.setText("This wizard generates a source code skeleton for your servlet and adds it to the project. It also configures your project to use the ServletExec Debugger for debugging within Visual Cafe.");
    } catch (PropertyVetoException e) {}
    panel1.add(wrappingLabel1);
    wrappingLabel1.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel1.setBounds(9,39,353,67);
    try {
        wrappingLabel2.setText("When you're ready for deployment, ServletExec allows you to run servlets on every major web server and operating system including Microsoft IIS, Netscape Enterprise, iPlanet, and the Apache web servers.");
    } catch (PropertyVetoException e) {}
    panel1.add(wrappingLabel2);
    wrappingLabel2.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel2.setBounds(9,111,353,68);
    try {
        wrappingLabel3.setText("To learn more about deploying servlets using ServletExec visit our web site:");
    } catch (PropertyVetoException e) {}
    panel1.add(wrappingLabel3);
    wrappingLabel3.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel3.setBounds(9,184,355,34);
    try {
        urlWrappingLabel.setText("http://www.vendor.example/");
    } catch (PropertyVetoException e) {}
    panel1.add(urlWrappingLabel);
    urlWrappingLabel.setForeground(new Color(0,0,160));
    urlWrappingLabel.setFont(new Font("MonoSpaced", Font.BOLD, 16));
    urlWrappingLabel.setBounds(39,227,266,25);
    panel2.setLayout(null);
    theWizard.add(panel2);
    panel2.setBounds(0,0,372,272);
    panel2.setVisible(false);
    servletDescLabel.setText("Description");
    servletDescLabel.setAlignment(Label.RIGHT);
    panel2.add(servletDescLabel);
    servletDescLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    servletDescLabel.setBounds(9,224,115,16);
    servletNameLabel.setText("Servlet Name");
    servletNameLabel.setAlignment(Label.RIGHT);
    panel2.add(servletNameLabel);
    servletNameLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    servletNameLabel.setBounds(24,150,100,12);
    requiredLabel.setText("(required)");
    requiredLabel.setAlignment(Label.RIGHT);
    panel2.add(requiredLabel);
    requiredLabel.setBounds(60,162,64,12);
    servletPackageLabel.setText("Package");
    servletPackageLabel.setAlignment(Label.RIGHT);
    panel2.add(servletPackageLabel);
    servletPackageLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    servletPackageLabel.setBounds(12,185,112,17);
    optionalLabel1.setText("(optional)");
    optionalLabel1.setAlignment(Label.RIGHT);
    panel2.add(optionalLabel1);
    optionalLabel1.setBounds(60,197,64,20);
    optionalLabel2.setText("(optional)");
    optionalLabel2.setAlignment(Label.RIGHT);
    panel2.add(optionalLabel2);
    optionalLabel2.setBounds(62,236,64,17);
    panel2.add(servletNameTextField);
    servletNameTextField.setBounds(132,150,216,24);
    panel2.add(servletPackageTextField);
    servletPackageTextField.setBounds(132,188,216,24);
    panel2.add(servletDescTextField);
    servletDescTextField.setBounds(132,226,216,24);
    try {
        servletNameBorderPanel.setBorderColor(java.awt.Color.gray);
    } catch (PropertyVetoException e) {}
    servletNameBorderPanel.setLayout(null);
    panel2.add(servletNameBorderPanel);
    servletNameBorderPanel.setBounds(0,128,368,140);
    try {
        instructsBorderPanel2.setBorderColor(java.awt.Color.gray);
    } catch (PropertyVetoException e) {}
    instructsBorderPanel2.setLayout(null);
    panel2.add(instructsBorderPanel2);
    // The negative y places the border's top edge 9 pixels above the page, where it is clipped, so
    // only its sides and bottom show; the methods page's instruction border does the same.
    instructsBorderPanel2.setBounds(0,-9,368,143);
    try {
        wrappingLabel4.setText("The servlet name specifies the name of the servlet class. You must enter a value and it must follow the rules for Java class name identifiers.");
    } catch (PropertyVetoException e) {}
    instructsBorderPanel2.add(wrappingLabel4);
    wrappingLabel4.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel4.setBounds(7,7,336,57);
    try {
        wrappingLabel5.setText("The servlet package defines the package in which the servlet class belongs. Specifying a package is optional, but is recommended.");
    } catch (PropertyVetoException e) {}
    instructsBorderPanel2.add(wrappingLabel5);
    wrappingLabel5.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel5.setBounds(8,65,333,53);
    panel3.setLayout(null);
    theWizard.add(panel3);
    panel3.setBounds(0,0,372,272);
    lifecycleLabel.setText("Lifecycle Methods");
    lifecycleLabel.setAlignment(Label.CENTER);
    panel3.add(lifecycleLabel);
    lifecycleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    lifecycleLabel.setBounds(15,157,133,23);
    requestLabel.setText("Request Methods");
    requestLabel.setAlignment(Label.CENTER);
    panel3.add(requestLabel);
    requestLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    requestLabel.setBounds(202,157,134,23);
    try {
        lifecycleBorderPanel.setBorderColor(java.awt.Color.gray);
    } catch (PropertyVetoException e) {}
    lifecycleBorderPanel.setLayout(null);
    panel3.add(lifecycleBorderPanel);
    lifecycleBorderPanel.setBounds(0,157,182,108);
    initCheckbox.setLabel("init()");
    lifecycleBorderPanel.add(initCheckbox);
    initCheckbox.setFont(new Font("Dialog", Font.PLAIN, 14));
    initCheckbox.setBounds(14,11,100,24);
    destroyCheckbox.setLabel("destroy()");
    lifecycleBorderPanel.add(destroyCheckbox);
    destroyCheckbox.setFont(new Font("Dialog", Font.PLAIN, 14));
    destroyCheckbox.setBounds(14,35,100,24);
    try {
        requestBorderPanel.setBorderColor(java.awt.Color.gray);
    } catch (PropertyVetoException e) {}
    requestBorderPanel.setLayout(null);
    panel3.add(requestBorderPanel);
    requestBorderPanel.setBounds(186,157,182,108);
    serviceCheckbox.setLabel("service()");
    requestBorderPanel.add(serviceCheckbox);
    serviceCheckbox.setFont(new Font("Dialog", Font.PLAIN, 14));
    serviceCheckbox.setBounds(14,11,100,24);
    doGetCheckbox.setLabel("doGet()");
    requestBorderPanel.add(doGetCheckbox);
    doGetCheckbox.setFont(new Font("Dialog", Font.PLAIN, 14));
    doGetCheckbox.setBounds(14,35,100,24);
    doPostCheckbox.setLabel("doPost()");
    requestBorderPanel.add(doPostCheckbox);
    doPostCheckbox.setFont(new Font("Dialog", Font.PLAIN, 14));
    doPostCheckbox.setBounds(14,59,100,24);
    try {
        instructsBorderPanel3.setBorderColor(java.awt.Color.gray);
    } catch (PropertyVetoException e) {}
    instructsBorderPanel3.setLayout(null);
    panel3.add(instructsBorderPanel3);
    instructsBorderPanel3.setBounds(0,-9,368,159);
    try {
        wrappingLabel6.setText("Lifecycle methods are optional. The init() method is invoked exactly once when your servlet is loaded. The destroy() method is invoked exactly once when the web server stops.");
    } catch (PropertyVetoException e) {}
    instructsBorderPanel3.add(wrappingLabel6);
    wrappingLabel6.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel6.setBounds(11,7,336,66);
    try {
        wrappingLabel7.setText("You must implement at least one request method. Request methods are invoked each time your servlet processes an incoming HTTP request.");
    } catch (PropertyVetoException e) {}
    instructsBorderPanel3.add(wrappingLabel7);
    wrappingLabel7.setFont(new Font("Dialog", Font.PLAIN, 14));
    wrappingLabel7.setBounds(11,80,336,53);
    //}}

    //{{REGISTER_LISTENERS
    theWizard.setWizardController(new ServletExecWizardController(this, theWizard));
    // Listeners are attached only after all components are built and filled, so the setup above
    // fires no handlers.
    servletNameTextField.addTextListener(new ServletNameTextListener());
    // One listener instance is shared by the three request checkboxes, and
    // setServiceMethodsEnabled tells them apart by event source. The init and destroy checkboxes
    // get no listener, so they never affect Finish.
    ServiceMethodsItemListener smiListener = new ServiceMethodsItemListener();
    serviceCheckbox.addItemListener(smiListener);
    doGetCheckbox.addItemListener(smiListener);
    doPostCheckbox.addItemListener(smiListener);
    //}}
}

/**
 * Shows the panel, lays it out and repaints it, then sets bounds of 540 by 350 at the origin of
 * its parent, larger than the 505 by 335 set in the constructor.
 */
public void execute() {
    setVisible(true);
    validate();
    repaint();
    setBounds(0,0,540,350);
}

/**
 * Removes characters that cannot appear in a Java identifier and writes the text back only if
 * something changed. Empty text returns at once. For example, "1a-b" loses the '1' as an invalid
 * start, giving "a-b" with length 3. At i = 1 the '-' is dropped, giving "ab" with length 2, and
 * the loop ends. The field then becomes "ab" with the caret at 2.
 */
void cleanServletName() {
    String servletName = servletNameTextField.getText();
    int length = servletName.length();
    boolean clean = true;
    
    if (length == 0)
        return;
    // A first character that cannot start an identifier is dropped, and length shrinks to match.
    if (!Character.isJavaIdentifierStart(servletName.charAt(0))) {
        servletName = new String(servletName.toString().substring(1));
        length--;
        clean = false;
    }
    // The loop starts at 1 because the start rule differs from the part rule. Length drops with
    // each removal, so the loop bound and the later caret position follow the shortened string.
    for (int i = 1; i < length; i++) {
        if (!Character.isJavaIdentifierPart(servletName.charAt(i))) {
            servletName = new String(servletName.toString().substring(0, i) +
                                     servletName.toString().substring(i+1));
            length--;
            clean = false;
        }
    }
    // Writing back only on change leaves the text and caret untouched while the user types valid
    // characters; after a change, the caret goes to the end of the cleaned name.
    if (!clean) {
        servletNameTextField.setText(servletName);
        servletNameTextField.setCaretPosition(length);
    }
}

/**
 * Next is enabled for any non-empty name; the characters themselves are policed by
 * cleanServletName, not here.
 */
void setServletPageNextButtonEnabled() {
    String servletName = servletNameTextField.getText();
    theWizard.setNextEnabled(servletName != null &&
                             servletName.length() > 0);
}

/**
 * Finish needs at least one request method checked; init() and destroy() do not count.
 */
void setMethodsPageFinishButtonEnabled() {
    theWizard.setFinishEnabled(serviceCheckbox.getState() ||
                               doGetCheckbox.getState() ||
                               doPostCheckbox.getState());
}

/**
 * Checking service() disables doGet() and doPost(), and unchecking it enables them again. A change
 * to doGet() or doPost() disables service() while either one is checked. For example, with doGet
 * on and doPost off, service stays disabled until doGet is also cleared.
 */
void setServiceMethodsEnabled(ItemEvent e) {
    if (e.getSource() == serviceCheckbox) {
        doGetCheckbox.setEnabled(!serviceCheckbox.getState());
        doPostCheckbox.setEnabled(!serviceCheckbox.getState());
    }
    else {
        serviceCheckbox.setEnabled(!doGetCheckbox.getState() &&
                                   !doPostCheckbox.getState());
    }
}

}
