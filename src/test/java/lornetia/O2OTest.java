/*
 * Runs O2O on a home listed at index 3 and checks what it prints: the nodes, the local node, the
 * shared-home flag and RAC_CODE. It also checks that a 10.2 installer version is refused. The last
 * test calls O2O in this JVM to read its ordered node list directly.
 */
package lornetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class O2OTest extends ProgramTestSupport {
    /**
     * Passes the home, the temporary folder, "opatch" and "1.0", along with any extra -D settings.
     */
    private String o2o(String... props) throws Exception {
        return run(settings(props), "O2O", home, dir.getPath(), "opatch", "1.0");
    }

    @Test
    public void twoNodeHomeReportsItsNodes() throws Exception {
        writeHome("n1 n2", "");
        // The local node comes from lornetia.local_node_name, not from the host name.
        String out = o2o("-Dlornetia.local_node_name=n1");
        assertTrue(out, out.contains("\nNODE_COUNT=2\nNODE_NAME=n1\nNODE_NAME=n2\nLOCAL_NODE=n1\nIS_CFS=0\nRAC_CODE=1\n"));
        // 3 is the index writeHome gives the home in homes.txt. It is not the home's position in
        // that file, which is second.
        assertTrue(out, out.contains("\nHOME_INDEX=3\n"));
    }

    @Test
    public void singleNodeAndUnlistedHomes() throws Exception {
        writeHome("", "");
        String single = o2o();
        assertTrue(single, single.contains("\nNODE_LIST=NULL\nNODE_COUNT=0\nLOCAL_NODE=NULL\nIS_CFS=0\nRAC_CODE=0\n"));
        // The path is not in homes.txt, so the home index is -1 and no node lines follow.
        home = dir + "/unlisted";
        String unlisted = o2o();
        assertTrue(unlisted, unlisted.contains("\nHOME_INDEX=-1\n"));
        assertFalse(unlisted, unlisted.contains("NODE_COUNT"));
    }

    @Test
    public void sharedHomeGivenOrDetected() throws Exception {
        writeHome("n1 n2", "");
        // lornetia.is_shared=true sets IS_CFS=1 without any check.
        assertTrue(o2o("-Dlornetia.local_node_name=n1", "-Dlornetia.is_shared=true").contains("\nIS_CFS=1\n"));
        File onN2 = new File(dir, "nodes/n2" + home);
        onN2.getParentFile().mkdirs();
        // Through the link, nodes/n2/<home> resolves to the local home, so the canonical-path
        // comparison in Cluster.isShared holds for n2. n1 is the local node and is skipped.
        Files.createSymbolicLink(onN2.toPath(), new File(home).toPath());
        String detected = o2o("-Dlornetia.local_node_name=n1", "-Dlornetia.is_shared=detect");
        assertTrue(detected, detected.contains("\nIS_CFS=1\n"));
    }

    @Test
    public void refusesInstaller10_2() throws Exception {
        writeHome("", "");
        write("ver/OUIVersion.properties", "INSTALLER_VERSION=10.2.0.1\n");
        String out = runWithClassPath(dir + "/ver" + File.pathSeparator + System.getProperty("java.class.path"),
                                      settings(), "O2O", home, dir.getPath(), "opatch", "1.0");
        assertTrue(out, out.startsWith("LORNETIA_JAVA_ERROR=OUI Version: 10.2.0.1\n"));
        assertFalse(out, out.contains("HOME_INDEX"));
    }

    @Test
    public void orderedNodeListStartsWithTheLocalNode() throws Exception {
        writeHome("n1 n2 n3", "");
        System.setProperty("oracle.installer.inventory_loc", dir + "/inv");
        // These properties are set on this JVM because O2O runs in process. The finally block
        // clears them so later tests are unaffected.
        System.setProperty("lornetia.local_node_name", "n2");
        try {
            O2O.setupInventoryThenRAC(new String[] { home, dir.getPath(), "opatch", "1.0" });
            // The local node n2 moves to the front, and n1 and n3 keep their listed order.
            assertArrayEquals(new String[] { "n2", "n1", "n3" }, O2O.getOrderNodeList());
        } finally {
            // Ends O2O's session even when an assertion fails.
            O2O.getSession().endSession();
            System.clearProperty("oracle.installer.inventory_loc");
            System.clearProperty("lornetia.local_node_name");
        }
    }
}
