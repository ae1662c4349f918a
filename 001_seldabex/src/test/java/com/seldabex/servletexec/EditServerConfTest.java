/*
 * Runs EditServerConf two ways and compares the edited configuration files with copies of the
 * originals. The first way starts it as a separate Java process, with the test's own class path,
 * in a temporary directory. The second way sets its static fields and calls its methods in this
 * VM. copySamples puts sample configuration resources into a fresh temporary directory, lines
 * reads a file back, and runMain launches the main class and returns once it has ended. The
 * in-process case sets type, name, addr, the folders and the alias maps itself, because these are
 * static and keep whatever an earlier run in the same VM left. The last case goes through
 * InstallAPI and needs write access to /etc.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.seldabex.bluedragon.InstallAPI;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * EditServerConf adds the adapter's directives to sample web server configuration files; the
 * installer's InstallAPI writes an instance's files through it.
 */
public class EditServerConfTest {

    /**
     * Copies each named classpath resource from /editserverconf into a new temporary directory
     * under the same name. With no names the directory stays empty, which the IIS case relies on.
     * A missing resource gives a null stream, and Files.copy then throws.
     */
    private static File copySamples(String... names) throws Exception {
        File dir = Files.createTempDirectory("serverconf").toFile();
        for (String name : names) {
            InputStream in = EditServerConfTest.class.getResourceAsStream("/editserverconf/" + name);
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            in.close();
        }
        return dir;
    }

    private static List<String> lines(File dir, String name) throws Exception {
        return Files.readAllLines(new File(dir, name).toPath());
    }

    private static Process runMain(File dir, String... args) throws Exception {
        // The class path is the code source location of EditServerConf itself, a classes folder or
        // a jar, and it is the child's only -cp entry.
        String classes = new File(EditServerConf.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Four slots come before the arguments: the java launcher, -cp, the class path and the
        // main class name. For example, seven arguments make an array of eleven.
        String[] cmd = new String[args.length + 4];
        // The launcher comes from the running VM's java.home, so the child runs on the same Java
        // installation.
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = classes;
        cmd[3] = EditServerConf.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // The child's working directory is dir, which lets a relative -c file name resolve there.
        // Standard error is merged into standard output.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // The merged output is read to its end before waiting, so the child cannot block on a full
        // pipe. The text itself is discarded.
        p.getInputStream().readAllBytes();
        p.waitFor();
        // The process is returned already finished, so exitValue can be read at once.
        return p;
    }

    @Test
    public void apacheCommandAddsModuleLocationsHandlerAndConfigFile() throws Exception {
        // Runs the Apache command with the aliases /servlet and *.jsp and the application path
        // /examples. It then checks the backup, the module line, the Location blocks and the two
        // lines appended at the end.
        File dir = copySamples("httpd.conf");
        List<String> original = lines(dir, "httpd.conf");
        String props = new File(dir, "bluedragon.properties").getPath();

        Process p = runMain(dir, "-n", "se1", "-t", "Apache", "-c", new File(dir, "httpd.conf").getPath(),
                "-a", props, "-al", "/servlet,*.jsp", "-ap", "/examples");
        assertEquals(0, p.exitValue());

        List<String> conf = lines(dir, "httpd.conf");
        // The unedited configuration is kept as httpd.conf.1, line for line.
        assertEquals(original, lines(dir, "httpd.conf.1"));
        // after the block of LoadModule lines, commented ones included
        assertEquals("LoadModule servletexec_module libexec/mod_servletexec.so",
                conf.get(original.indexOf("#LoadModule status_module libexec/mod_status.so") + 1));
        // /servlet is given once on the command line and must yield exactly one Location block.
        assertEquals(1, Collections.frequency(conf, "<Location /servlet>"));
        assertTrue(conf.contains("<Location /examples>"));
        // The last two lines map the jsp suffix to the handler and name the adapter properties
        // file with the full, quoted path given to -a.
        assertEquals(Arrays.asList("AddHandler servlet-exec jsp", "ServletExecAdapterConfigFile \"" + props + "\""),
                conf.subList(conf.size() - 2, conf.size()));
    }

    @Test
    public void apacheCommandTakesAConfFileNamedWithoutADirectory() throws Exception {
        File dir = copySamples("httpd.conf");
        List<String> original = lines(dir, "httpd.conf");

        // -c names the file without a folder. It resolves against dir because runMain starts the
        // child there.
        runMain(dir, "-n", "se1", "-t", "Apache", "-c", "httpd.conf",
                "-a", new File(dir, "bluedragon.properties").getPath(), "-al", "*.jsp");

        assertEquals(original, lines(dir, "httpd.conf.1"));
        assertTrue(lines(dir, "httpd.conf").contains("AddHandler servlet-exec jsp"));
    }

    @Test
    public void apacheCommandWithoutAdapterConfigFileIsRefused() throws Exception {
        File dir = copySamples("httpd.conf");
        // Without -a, the command must exit nonzero and write no backup.
        Process p = runMain(dir, "-n", "se1", "-t", "Apache", "-c", new File(dir, "httpd.conf").getPath());
        assertNotEquals(0, p.exitValue());
        assertFalse(new File(dir, "httpd.conf.1").exists());
    }

    @Test
    public void iisCommandWritesThePropertiesAndASecondRunModifiesThem() throws Exception {
        // No sample files are copied, because the IIS command creates bluedragon.properties on its
        // first run.
        File dir = copySamples();
        String props = new File(dir, "bluedragon.properties").getPath();
        assertEquals(0, runMain(dir, "-n", "se1", "-addr", "127.0.0.1:8888", "-t", "IIS", "-c", props).exitValue());
        List<String> first = lines(dir, "bluedragon.properties");
        // The colon in the stored address value is escaped with a backslash.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("servletexec.wstype=0",
                "servletexec.se1.instances=127.0.0.1\\:8888", "servletexec.se1.hosts=all", "servletexec.instances=default")));

        // The second run, for se2, backs up the first result as bluedragon.properties.1 and keeps
        // the se1 entries beside the new ones.
        assertEquals(0, runMain(dir, "-n", "se2", "-t", "IIS", "-c", props).exitValue());
        assertEquals(first, lines(dir, "bluedragon.properties.1"));
        assertTrue(lines(dir, "bluedragon.properties").containsAll(Arrays.asList(
                "servletexec.se1.instances=127.0.0.1\\:8888", "servletexec.se2.hosts=all")));
    }

    @Test
    public void iwsGetsNameTransInObjConfAndInitInMagnusConf() throws Exception {
        File dir = copySamples("obj.conf", "magnus.conf");
        List<String> magnus = lines(dir, "magnus.conf");
        // Init and the assignments below set the state that the command-line options would
        // otherwise set. The maps are cleared first because static contents survive between cases
        // in one VM.
        EditServerConf.Init("ServletExec");
        EditServerConf.type = EditServerConf.IWS;
        EditServerConf.name = "se1";
        EditServerConf.addr = "127.0.0.1:8888";
        EditServerConf.confDir = dir.getPath() + File.separator;
        EditServerConf.confFile = "obj.conf";
        EditServerConf.seDir = "/opt/se/";
        EditServerConf.seFile = "ServletExec_Adapter.so";
        EditServerConf.apps.clear();
        EditServerConf.prefixAliases.clear();
        EditServerConf.prefixAliases.put("/servlet", Boolean.FALSE);
        EditServerConf.suffixAliases.clear();
        EditServerConf.suffixAliases.put("jsp", Boolean.FALSE);

        // BackUpOriginal runs before WriteNewConfFiles, so that the .1 copies hold the unedited
        // files compared below.
        assertTrue(EditServerConf.BackUpOriginal());
        EditServerConf.WriteNewConfFiles();

        List<String> obj = lines(dir, "obj.conf");
        int first = obj.indexOf("NameTrans fn=\"ntrans-j2ee\" name=\"j2ee\"");
        assertEquals(Arrays.asList("NameTrans fn=\"assign-name\" from=\"/servlet/*\" name=\"se1\"",
                "NameTrans fn=\"assign-name\" from=\"*.jsp*\" name=\"se1\""), obj.subList(first - 2, first));
        // obj.conf ends with an object named after the instance, and its Service line uses the
        // same name as group.
        assertEquals(Arrays.asList("<Object name=\"se1\">", "Service fn=\"ServletExecService\" group=\"se1\"", "</Object>"),
                obj.subList(obj.size() - 3, obj.size()));
        assertEquals(magnus, lines(dir, "magnus.conf.1"));
        // The two Init lines go between the original second and third lines of magnus.conf, with
        // the rest kept in order. The module path is seDir followed by seFile.
        assertEquals(Arrays.asList(magnus.get(0), magnus.get(1),
                "Init fn=\"load-modules\" shlib=\"/opt/se/ServletExec_Adapter.so\" funcs=\"ServletExecInit,ServletExecService\"",
                "Init fn=\"ServletExecInit\" se1.instances=\"127.0.0.1:8888\"",
                magnus.get(2), magnus.get(3)), lines(dir, "magnus.conf"));
    }

    @Test
    public void installInstanceWritesTheInstanceWithItsClassPath() throws Exception {
        // The service script path comes from Instance, and the script is deleted after the run.
        File daemon = new File(Instance.getDaemonFilePath());   // the Linux service script
        // The case is skipped, not failed, where /etc cannot be written.
        assumeTrue("the service script goes to /etc", new File("/etc").canWrite());
        // Records whether /etc/rc.d existed beforehand, so the cleanup removes it only if it was
        // absent.
        boolean hadRcD = new File("/etc/rc.d").exists();
        File dir = Files.createTempDirectory("install").toFile();
        File lib = new File(dir, "lib-ext");
        lib.mkdir();
        // One class path entry is a folder and one is a jar, so each kind's rendering in the start
        // script can be checked.
        String classPath = lib + File.pathSeparator + dir + "/app.jar";
        try {
            // The later checks show that 9999 becomes port and 8081 becomes both srvrport and the
            // stop script's port.
            assertTrue(new InstallAPI().installInstance(dir.getPath(), "default", "9999", "/", classPath, "8081", true));
        } finally {
            daemon.delete();
            // delete returns false on a non-empty folder, so rc.d is removed only after init.d was
            // empty and is gone.
            if (!hadRcD && new File("/etc/rc.d/init.d").delete())
                new File("/etc/rc.d").delete();
        }
        List<String> start = lines(dir, "bin/StartBlueDragon.sh");
        // A folder entry turns into a loop over its jar and zip files, while a jar entry is
        // appended to NEW_CLASSPATH as it stands.
        assertTrue(start.toString(), start.contains("for file in " + lib + "/*.jar " + lib + "/*.zip"));
        assertTrue(start.contains("NEW_CLASSPATH=$NEW_CLASSPATH:" + dir + "/app.jar"));
        assertTrue(lines(dir, "bin/StopBlueDragon.sh").toString().contains("StopServletExec -port 8081"));
        assertTrue(lines(dir, "config/bluedragon-server.properties").containsAll(Arrays.asList("port=9999", "srvrport=8081")));
        // In the stored class path each colon is escaped with a backslash, so on Linux each path
        // separator appears as \:.
        assertTrue(lines(dir, "config/bluedragon.properties").contains(
                "servletexec.default.classpath=" + classPath.replace(":", "\\:")));
    }
}
