/*
 * Stand-in for the cluster command layer: creates directories and copies files on the nodes.
 * Each node is a directory, <cluster.root>/<node name>, and a path P on node N is
 * <cluster.root>/<N>/P (see Cluster). A node whose directory does not exist cannot be reached:
 * the call goes on with the other nodes and returns false.
 */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClusterCmd {
    public ClusterCmd() {
    }

    public boolean createDirInNode(String node, String dir) throws ClusterException {
        return createDirInNodes(new String[] { node }, dir);
    }

    public boolean createDirInNodes(String[] nodes, String dir) throws ClusterException {
        boolean result = true;
        for (int i = 0; i < nodes.length; i++) {
            File nodeDir = Cluster.nodeDir(nodes[i]);
            if (!nodeDir.isDirectory()) {
                result = false;
                continue;
            }
            File target = new File(nodeDir, dir);
            if (!target.mkdirs() && !target.isDirectory()) {
                throw new ClusterException("Cannot create " + target);
            }
        }
        return result;
    }

    public boolean copyFileToNode(String src, String node, String dest) throws ClusterException {
        File nodeDir = Cluster.nodeDir(node);
        if (!nodeDir.isDirectory()) {
            return false;
        }
        copy(new File(src), new File(nodeDir, dest));
        return true;
    }

    /* copies the file to the same path on each node */
    public boolean copyFileToNodes(String src, String[] nodes) throws ClusterException {
        boolean result = true;
        for (int i = 0; i < nodes.length; i++) {
            result = copyFileToNode(src, nodes[i], src) && result;
        }
        return result;
    }

    /* copies the tree under the directory to the same path on each node */
    public boolean copyDirContentsToNodes(String[] nodes, String dir) throws ClusterException {
        boolean result = true;
        File[] children = new File(dir).listFiles();
        if (children == null) {
            throw new ClusterException("Cannot read the directory " + dir);
        }
        for (int i = 0; i < children.length; i++) {
            String path = children[i].getPath();
            if (children[i].isDirectory()) {
                result = createDirInNodes(nodes, path) && result;
                result = copyDirContentsToNodes(nodes, path) && result;
            } else {
                result = copyFileToNodes(path, nodes) && result;
            }
        }
        return result;
    }

    private static void copy(File src, File dest) throws ClusterException {
        try {
            dest.getParentFile().mkdirs();
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buf = new byte[8192];
                    for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ClusterException("Cannot copy " + src + " to " + dest + ": " + e.getMessage());
        }
    }
}
