/*
 * Compares FileResourceSet directly with a HashSet, which can only be equal to another Set. A
 * folder holding a file and a nested folder gives two entries, and a folder that does not exist
 * gives an empty set.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** ServletContext.getResourcePaths lists one level of a folder, sub-folders with a trailing "/". */
public class FileResourceSetTest {

    @Test
    public void listsOneLevelWithFoldersMarked() throws Exception {
        File dir = Files.createTempDirectory("res").toFile();
        new File(dir, "index.html").createNewFile();
        // Only WEB-INF is listed, with a trailing slash; classes lies one level deeper.
        new File(dir, "WEB-INF/classes").mkdirs();
        assertEquals(new HashSet(Arrays.asList("/index.html", "/WEB-INF/")),
                new FileResourceSet("/", dir.getPath()));
        assertEquals(new HashSet(), new FileResourceSet("/", new File(dir, "missing").getPath()));
    }
}
