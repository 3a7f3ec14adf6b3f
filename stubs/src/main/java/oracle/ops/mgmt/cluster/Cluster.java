/*
 * Stand-in for the cluster command layer: facts about the cluster. There is no cluster of
 * machines here; each node is a directory, <cluster.root>/<node name>, cluster.root being a
 * system property, and a path P on node N is <cluster.root>/<N>/P.
 */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

public class Cluster {
    /* the directory of the node; ClusterException when cluster.root is not set */
    static File nodeDir(String node) throws ClusterException {
        String root = System.getProperty("cluster.root");
        if (root == null) {
            throw new ClusterException("The system property cluster.root is not set");
        }
        return new File(root, node);
    }

    /* this machine's host name, short form */
    public static String getLocalNode() throws ClusterException {
        try {
            String name = InetAddress.getLocalHost().getHostName();
            int dot = name.indexOf('.');
            return (dot > 0) ? name.substring(0, dot) : name;
        } catch (IOException e) {
            throw new ClusterException("Cannot get the local host name: " + e.getMessage());
        }
    }

    /* true when the local node's directory exists under cluster.root */
    public static boolean isLocalNodeUp() throws ClusterException {
        return nodeDir(getLocalNode()).isDirectory();
    }

    public static boolean isShared(String home, String[] nodes) throws ClusterException {
        return isShared(home, nodes, getLocalNode());
    }

    /* true when on every listed node but the local one the home resolves to the local home */
    public static boolean isShared(String home, String[] nodes, String localNode)
        throws ClusterException {
        try {
            String localHome = new File(home).getCanonicalPath();
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i].equals(localNode)) {
                    continue;
                }
                if (!new File(nodeDir(nodes[i]), home).getCanonicalPath().equals(localHome)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            throw new ClusterException("Cannot resolve " + home + ": " + e.getMessage());
        }
    }
}
