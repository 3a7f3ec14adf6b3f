/*
 * Stand-in for the installer's cluster detection: there is a cluster when the system property
 * cluster.root names an existing directory (see oracle.ops.mgmt.cluster.Cluster).
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;

public class OiipgDetectCluster {
    private OiipgDetectCluster() {
    }

    public static OiipgDetectCluster getDetectCluster() {
        return new OiipgDetectCluster();
    }

    public boolean isCluster() {
        String root = System.getProperty("cluster.root");
        return root != null && new File(root).isDirectory();
    }
}
