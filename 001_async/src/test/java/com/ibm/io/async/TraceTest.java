/*
 * Checks Trace output by running one asynchronous file write in a child JVM at a chosen trace
 * level. That JVM's user.home points at a fresh folder, so the default log file is the only thing
 * that can appear there. The data file goes in a separate temporary folder.
 */
package com.ibm.io.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trace's level is fixed when it loads, so each level runs in a JVM of its own.
 */
public class TraceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The request the other JVM runs: one write to a new file.
     */
    public static void main(String[] args) throws Exception {
        AsyncFileChannel channel = AsyncFileChannel.open(new File(args[0]), "rw");
        // getByteCount blocks until the write finishes; System.exit then ends the JVM even if
        // handler threads are still running.
        channel.write(ByteBuffer.allocate(1), 0).getByteCount();
        channel.close();
        System.exit(0);
    }

    private File runAtLevel(int level, File home) throws Exception {
        // The child reuses this JVM's classpath and exports java.base's sun.security.action
        // package to classpath code; inheritIO sends its output to this test's console.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + home, "-Dcom.ibm.io.async.Trace.level=" + level,
                TraceTest.class.getName(), new File(folder.newFolder(), "data").getPath())
                .inheritIO().start();
        assertEquals(0, process.waitFor());
        return home;
    }

    @Test
    public void levelTwoWritesTheLayoutToTheDefaultFile() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(new File(
                runAtLevel(2, folder.newFolder()), "java0.log")));
        List<String> lines = new ArrayList<String>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        reader.close();
        // Each line needs milliseconds, a thread id, a 48-character location column and a message;
        // "com.ibm.io.async.Trace#configure" is 32 characters, so 16 spaces pad it to 48.
        String layout = ".+\\.\\d{3} \\| TID:\\d+ \\| .{48} \\| .+";
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(lines.get(i), lines.get(i).matches(layout));
        }
        assertTrue(lines.get(0).endsWith(
                "| com.ibm.io.async.Trace#configure                 | Starting up logging"));
        // The first request's FINEST entry, logged before any handler runs.
        assertTrue(lines.get(1).endsWith(
                "| HandlerPool#eventPending                         | Event pending notified"));
    }

    @Test
    public void levelZeroWritesNoFile() throws Exception {
        // list() on the home folder must be empty, since the data file was written elsewhere.
        assertArrayEquals(new String[0], runAtLevel(0, folder.newFolder()).list());
    }

    /**
     * The home folder is never created, yet runAtLevel still requires exit code 0.
     */
    @Test
    public void levelTwoWithoutItsLogFolderStillRuns() throws Exception {
        // The default log file can't be opened; the child still exits 0 after its write.
        runAtLevel(2, new File(folder.getRoot(), "missing"));
    }
}
