// Stand-in for symantec.itools.awt.WizardInterface, from the IDE that hosts the servlet wizard:
// what a wizard controller asks of its wizard.
package symantec.itools.awt;

public interface WizardInterface {
    int getSelectedIndex();

    void setCancelEnabled(boolean enabled);
}
