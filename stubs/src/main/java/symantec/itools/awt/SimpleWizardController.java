// Stand-in for symantec.itools.awt.SimpleWizardController, from the IDE that hosts the servlet
// wizard: the controller a Wizard tells when a page is shown and when Cancel or Finish is
// pressed. These do nothing here; a subclass overrides the ones it needs.
package symantec.itools.awt;

import java.awt.Component;

public class SimpleWizardController {
    protected WizardInterface wizard;

    public SimpleWizardController(WizardInterface wizard) {
        this.wizard = wizard;
    }

    public void setCancelEnabled(boolean enabled) {
        wizard.setCancelEnabled(enabled);
    }

    public void pageShown(Component comp) {
    }

    public void doCancel() {
    }

    public void doFinish() {
    }
}
