package com.seldabex.utilities;

/**
 * Runs the Windows package manager (pkgmgr.exe) to turn on optional Windows components.
 */
public class PkgMgr extends NativeProgramInvoker {

    /**
     * Turns on the IIS .NET Extensibility feature, waiting until pkgmgr is done. Returns false if
     * the command could not be run to completion; callers check the feature afterwards.
     */
    public static boolean installDotNetExtensibility() {
        // "start /w" makes cmd wait until pkgmgr exits, so the call returns only after the install
        // has finished.
        return runCmd(new String[] { "cmd", "/c", "start", "/w", "pkgmgr", "/iu:IIS-NetFxExtensibility" });
    }
}
