package com.seldabex.utilities;

import java.io.File;

/**
 * Runs the .NET gacutil.exe to put an assembly into the Global Assembly Cache or take it out.
 */
public class GacUtil extends NativeProgramInvoker {

    /**
     * Installs the assembly file (gacutil /i) or uninstalls the assembly of that file's name
     * (gacutil /u, the name being the file name without ".dll"). Returns "" when gacutil reports
     * success, otherwise its output.
     */
    public static String transferAssembly(String gacutilExe, String assemblyPath, boolean install) {
        // The quotes keep an executable path or assembly path that contains spaces as one
        // argument.
        String cmd;
        if (install) {
            cmd = enclose(gacutilExe, '"') + " /nologo /i " + enclose(assemblyPath, '"');
        } else {
            String assemblyName = new File(assemblyPath).getName();
            // Compared in lower case so "Foo.DLL" loses its extension too; 4 is the length of
            // ".dll". For example, "C:\lib\Foo.DLL" gives the name "Foo".
            if (assemblyName.toLowerCase().endsWith(".dll"))
                assemblyName = assemblyName.substring(0, assemblyName.length() - 4);
            cmd = enclose(gacutilExe, '"') + " /nologo /u " + enclose(assemblyName, '"');
        }

        String output = runCmd(cmd);

        boolean success;
        if (install)
            success = (output.indexOf("successfully added") != -1);
        else
            success = (output.indexOf("Number of failures = 0") != -1);

        if (success)
            return "";
        // A failure with no output still returns non-empty text, so callers never mistake it for
        // success.
        return (output.length() > 0) ? output : ("no output from: " + cmd);
    }
}
