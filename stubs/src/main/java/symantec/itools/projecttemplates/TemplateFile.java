// Stand-in for symantec.itools.projecttemplates.TemplateFile, a class of the IDE that hosts the
// servlet wizard: one file a project template asks the IDE to create, by name and contents.
package symantec.itools.projecttemplates;

public class TemplateFile {
    public final String fileName;
    public final String fileContents;

    public TemplateFile(String fileName, String fileContents) {
        this.fileName = fileName;
        this.fileContents = fileContents;
    }
}
