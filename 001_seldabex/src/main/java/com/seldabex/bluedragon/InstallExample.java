// Example of the installer's part (the installer is stood in for by
// stubs/src/main/java/com/zerog): installs the default instance, with a class path, into the
// installation folder given, hooks the adapter into the Apache 2.2 server root given (its
// conf/httpd.conf must exist), and prints the files written there and the service script.
//     java com.seldabex.bluedragon.InstallExample INSTALL_DIR APACHE_ROOT CLASSPATH ADAPTER_PORT SERVER_PORT
package com.seldabex.bluedragon;

import com.seldabex.Environment;
import com.seldabex.servletexec.Instance;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class InstallExample {
    public static void main(String[] args) throws Exception {
        // Made absolute so the paths passed on and the printed file names do not depend on the
        // working directory.
        String installDir = new File(args[0]).getAbsolutePath();
        String apacheRoot = new File(args[1]).getAbsolutePath();
        Environment.BD_base = installDir;   // the installation's home, where its instances are listed
        InstallAPI api = new InstallAPI();
        // The adapter port (args[3]) goes to both calls, so the instance and the Apache hook use
        // the same port.
        api.installInstance(installDir, "default", args[3], "/", args[2], args[4]);
        boolean hooked = api.installAdapter("AP2", installDir, apacheRoot, args[3], apacheRoot + "/modules", false);
        System.out.println("Adapter installed: " + hooked);
        // Walks both trees in full, so every regular file under them is printed, not only new
        // ones. Files.walk throws if either root is missing.
        Stream<Path> written = Stream.concat(Stream.concat(Files.walk(Paths.get(installDir)), Files.walk(Paths.get(apacheRoot))),
                                             Stream.of(Paths.get(Instance.getDaemonFilePath())));
        // Cast to Iterable so the checked IOException from Files.size and readAllBytes can leave
        // main. The sort gives a stable order.
        for (Path f : (Iterable<Path>) written.filter(Files::isRegularFile).sorted()::iterator) {
            System.out.println("==== " + f + " (" + Files.size(f) + " bytes)");
            System.out.print(new String(Files.readAllBytes(f)));
        }
    }
}
