package lornetia;

import java.lang.reflect.Method;

import oracle.ops.mgmt.cluster.Cluster;

/**
 * The calls O2O makes into the installer's cluster layer.
 */
public class OuiDep {
    public static void turnOffRACPropagation() {
        System.setProperty("oracle.installer.clusterEnabled", "false");
    }

    public static void turnOnRACPropagation() {
        System.setProperty("oracle.installer.clusterEnabled", "true");
    }

    public static String getLocalNode() throws Exception {
        return Cluster.getLocalNode();
    }

    // asks the installer's cluster detection, found by LorneTiaReflect
    public static boolean isCluster() throws Exception {
        Object detectCluster = LorneTiaReflect.createClusterObject();
        Method isClusterMethod = LorneTiaReflect.getIsClusterMethod();
        // Without this check the invoke below would fail with a NullPointerException that does not
        // say which lookup failed.
        if (isClusterMethod == null) {
            throw new Exception("OiipgDetectCluster has no isCluster method");
        }
        // The reflected method's result is unboxed, so it must return a Boolean.
        return ((Boolean) isClusterMethod.invoke(detectCluster, new Object[0])).booleanValue();
    }

    // true when the cluster layer says the local node is up
    public static boolean checkCluster() throws Exception {
        return Cluster.isLocalNodeUp();
    }
}
