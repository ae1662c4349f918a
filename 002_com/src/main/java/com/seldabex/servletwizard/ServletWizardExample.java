// Example of the IDE's part for the servlet wizard (the IDE is stood in for by
// stubs/src/main/java/symantec): shows the wizard's customizer panel in a window and, on Finish,
// writes the files that getProjectFiles() returns into the folder given. Closing the window or
// Cancel writes nothing.
//     java com.seldabex.servletwizard.ServletWizardExample FOLDER
package com.seldabex.servletwizard;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import symantec.itools.projecttemplates.ProjectTemplateInterface;
import symantec.itools.projecttemplates.TemplateFile;

public class ServletWizardExample {
    public static void main(String[] args) throws Exception {
        ProjectTemplateInterface template = new ServletWizard();
        final Frame frame = new Frame(template.getTitle());
        frame.add(template.getCustomizerPanel());   // Finish and Cancel hide the panel's Frame
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.setVisible(false);
            }
        });
        template.execute();
        // Creating the native peer first makes getInsets report the real border sizes, so the
        // panel's preferred size is not cut by the frame's borders.
        frame.addNotify();
        Insets in = frame.getInsets();
        Dimension size = template.getPreferredSize();
        frame.setSize(size.width + in.left + in.right, size.height + in.top + in.bottom);
        frame.setVisible(true);
        // The main thread waits here until Finish, Cancel or closing the window hides the frame.
        while (frame.isVisible())
            Thread.sleep(200);
        frame.dispose();
        // A project type of -1 ends without writing anything, as on Cancel or closing the window.
        if (template.getProjectType() == -1)
            return;
        // args[0] must be given. mkdirs also creates missing parent folders.
        new File(args[0]).mkdirs();
        TemplateFile[] files = template.getProjectFiles();
        for (int i = 0; i < files.length; i++) {
            File f = new File(args[0], files[i].fileName);
            // getBytes encodes with the platform's default charset.
            Files.write(f.toPath(), files[i].fileContents.getBytes());
            System.out.println("Wrote " + f.getPath());
        }
    }
}
