/*
 * Stand-in for the cluster command layer: a cluster operation failed.
 */
package oracle.ops.mgmt.cluster;

public class ClusterException extends Exception {
    public ClusterException(String msg) {
        super(msg);
    }
}
