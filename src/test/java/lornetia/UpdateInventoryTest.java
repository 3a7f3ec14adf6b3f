/*
 * Records patch 7 in a home with UpdateInventory, then reads the result back. It reads the file
 * map and runs CheckConflict against the recorded patch, and checks that a second recording and a
 * recording under a held writer lock are both refused.
 */
package lornetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateInventoryTest extends ProgramTestSupport {
    @Test
    public void recordedPatchIsFoundAgainAndCannotBeRecordedTwice() throws Exception {
        writeHome("", "oracle.rdbms|10.1.0.3.0\noracle.jdbc|10.1.0.3.0\n");
        write("home/jlib/x.jar", "jar");
        // lib/gone.so does not exist in the home, and the run must drop its line from the map.
        write("home/inventory/filemap/files.map", "lib/gone.so:oracle.rdbms:10.1.0.3.0\n");
        String patch = actions("a", comp("oracle.rdbms", "R", copy("lib", "b.so")),
                               comp("oracle.jdbc", "R", jar("jlib", "x.jar", "oracle/A.class")));
        // The temporary folder, the home, "opatch", "1.0", patch id 7, the actions file and the
        // fixed bugs.
        String[] args = { dir.getPath(), home, "opatch", "1.0", "7", patch, "500 501" };
        String out = run(settings(), "UpdateInventory", args);
        assertEquals(out, 0, exitCode);
        // the jar was not registered: it is, under the installed component; the gone file is dropped
        String map = new String(Files.readAllBytes(new File(dir, "home/inventory/filemap/files.map").toPath()));
        // The copied lib/b.so gets no map line, and the map keeps only the jar under oracle.jdbc
        // at its installed version.
        assertEquals("jlib/x.jar:oracle.jdbc:10.1.0.3.0\n", map);

        // The same two bugs in another order make patch 7 a subset, so set order is ignored.
        assertTrue(check("8", "501 500", patch).contains("\nBUG_SUBSET_PATCH=7\n"));
        String member = check("9", "600", actions("b", comp("oracle.jdbc", "R", jar("jlib", "x.jar", "oracle/A.class"))));
        // Putting a member into the same jar conflicts with patch 7.
        assertTrue(member, member.contains("FILE_CONFLICT\nPATCH_ID=7\n"));
        String copied = check("9", "600", actions("c", comp("oracle.rdbms", "R", copy("lib", "b.so"))));
        // Copying the same file conflicts with patch 7.
        assertTrue(copied, copied.contains("FILE_CONFLICT\nPATCH_ID=7\n"));

        String again = run(settings(), "UpdateInventory", args);
        assertTrue(again, again.contains("Interim patch <7> , is already present in home H"));
        // Recording the same id again fails with a nonzero exit.
        assertTrue(exitCode != 0);
    }

    @Test
    public void refusesWhileTheWriterLockIsHeld() throws Exception {
        writeHome("", "oracle.rdbms|10.1.0.3.0\n");
        String patch = actions("a", comp("oracle.rdbms", "R", copy("lib", "b.so")));
        RandomAccessFile f = new RandomAccessFile(new File(dir, "inv/writer.lock"), "rw");
        // This JVM holds the operating-system lock on writer.lock, so the child's attempt to take
        // it fails.
        FileLock lock = f.getChannel().lock();
        try {
            String out = run(settings(), "UpdateInventory", dir.getPath(), home, "opatch", "1.0", "7", patch, "500");
            assertTrue(out, out.contains(LorneTiaErrorMsg.READWRITE_LOCK_ERROR_MESSAGE));
            // No patches.txt is written, so nothing is recorded when the lock cannot be taken.
            assertFalse(new File(dir, "home/inventory/patches.txt").exists());
        } finally {
            lock.release();
            f.close();
        }
    }
}
