// Stand-in for symantec.itools.awt.Wizard, from the IDE that hosts the servlet wizard: a panel
// that shows the pages added to it one at a time, in the order added, above a row of Back, Next,
// Finish, Cancel and Help buttons. Back and Next move between pages; the controller is told of
// each page shown and of Cancel and Finish.
package symantec.itools.awt;

import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

public class Wizard extends Panel implements WizardInterface, ActionListener {
    private static final int BUTTON_ROW_HEIGHT = 36;

    private Vector pages = new Vector();
    private int selectedIndex = -1;
    private SimpleWizardController controller;
    private Panel buttonRow = new Panel(new FlowLayout(FlowLayout.RIGHT));
    private Button backButton = new Button("< Back");
    private Button nextButton = new Button("Next >");
    private Button finishButton = new Button("Finish");
    private Button cancelButton = new Button("Cancel");
    private Button helpButton = new Button("Help");

    public Wizard() {
        setLayout(null);
        buttonRow.add(backButton);
        buttonRow.add(nextButton);
        buttonRow.add(finishButton);
        buttonRow.add(cancelButton);
        buttonRow.add(helpButton);
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        finishButton.addActionListener(this);
        cancelButton.addActionListener(this);
        add(buttonRow);
    }

    // Every component added other than the button row is a page.
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (comp != buttonRow)
            pages.addElement(comp);
    }

    public void addNotify() {
        super.addNotify();
        if (selectedIndex == -1 && pages.size() > 0)
            showPage(0);
    }

    public void doLayout() {
        buttonRow.setBounds(0, getSize().height - BUTTON_ROW_HEIGHT, getSize().width, BUTTON_ROW_HEIGHT);
    }

    private void showPage(int index) {
        if (selectedIndex != -1)
            ((Component)pages.elementAt(selectedIndex)).setVisible(false);
        selectedIndex = index;
        Component page = (Component)pages.elementAt(index);
        page.setVisible(true);
        backButton.setEnabled(index > 0);
        nextButton.setEnabled(index < pages.size() - 1);
        finishButton.setEnabled(index == pages.size() - 1);
        if (controller != null)
            controller.pageShown(page);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == backButton)
            showPage(selectedIndex - 1);
        else if (e.getSource() == nextButton)
            showPage(selectedIndex + 1);
        else if (controller != null && e.getSource() == finishButton)
            controller.doFinish();
        else if (controller != null && e.getSource() == cancelButton)
            controller.doCancel();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setWizardController(SimpleWizardController controller) {
        this.controller = controller;
    }

    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    public void setHelpButtonVisible(boolean visible) throws PropertyVetoException {
        helpButton.setVisible(visible);
        buttonRow.validate();
    }
}
