/*
 * Writes a changed home file, a file list, a directory list and a patch directory. It then runs
 * PropagatePatchToCluster or PropagatePatchToNode with these and the node names. Each node is a
 * directory under nodes/, so a path P on node N is checked at nodes/N/P.
 */
package lornetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The patch's listed directory, listed file and patch directory, as they should stand on a node.
 */
public class PropagatePatchTest extends ProgramTestSupport {
    /**
     * An absolute path, so on a node it appears under the node's directory with its whole path.
     */
    private String patchDir;

    @Before
    public void writePatch() throws Exception {
        new File(dir, "nodes/n1").mkdirs();
        // Only n1 and n2 get directories. A node without one, such as n9, cannot be reached.
        new File(dir, "nodes/n2").mkdirs();
        write("home/lib/a.so", "new a");
        write("files.txt", home + "/lib/a.so +> NEW\n\n");
        write("dirs.txt", home + "/newdir\n");
        patchDir = dir + "/patch/77";
        write("patch/77/files/lib/a.so", "new a");
        write("patch/77/etc/config/actions", "<oneoff_actions>\n</oneoff_actions>\n");
    }

    private String propagate(String program, String nodes) throws Exception {
        return run(settings(), program, home, nodes, patchDir, dir + "/files.txt", dir + "/dirs.txt", dir.getPath());
    }

    private void assertPropagatedTo(String node) {
        File root = new File(dir, "nodes/" + node);
        assertTrue(new File(root, home + "/newdir").isDirectory());
        // 5 is the length of "new a", so the home's own file was copied to the node.
        assertEquals(5, new File(root, home + "/lib/a.so").length());
        assertTrue(new File(root, patchDir + "/files/lib/a.so").isFile());
        assertTrue(new File(root, patchDir + "/etc/config/actions").isFile());
    }

    @Test
    public void toClusterCopiesToEveryNode() throws Exception {
        String out = propagate("PropagatePatchToCluster", "n1 n2");
        assertFalse(out, out.contains("LORNETIA_JAVA_ERROR"));
        assertPropagatedTo("n1");
        assertPropagatedTo("n2");
    }

    @Test
    public void toNodeCopiesToThatNode() throws Exception {
        String out = propagate("PropagatePatchToNode", "n2");
        assertFalse(out, out.contains("LORNETIA_JAVA_ERROR"));
        assertPropagatedTo("n2");
        // n1 is not named, so nothing of the home may appear under it.
        assertFalse(new File(dir, "nodes/n1" + home).exists());
    }

    @Test
    public void nodeWithoutItsDirectoryReturnsFalse() throws Exception {
        String out = propagate("PropagatePatchToCluster", "n1 n9");
        // n9 has no directory, so each copy to it returns false and is reported, yet the run goes
        // on.
        assertTrue(out, out.contains("LORNETIA_JAVA_ERROR=ClusterCmd::copyFileToNode() returned false on file \"" + home + "/lib/a.so\""));
        assertTrue(out, out.contains("LORNETIA_JAVA_ERROR=ClusterCmd::copyDirContentsToNodes() returned false"));
        // The other node still receives everything, because the copy goes on past the node it
        // cannot reach.
        assertPropagatedTo("n1");
    }
}
