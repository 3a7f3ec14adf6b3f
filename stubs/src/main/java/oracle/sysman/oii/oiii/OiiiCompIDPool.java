/*
 * Stand-in for the installer's inventory library: one shared instance for each distinct
 * component id.
 */
package oracle.sysman.oii.oiii;

import java.util.Hashtable;

public class OiiiCompIDPool {
    private static OiiiCompIDPool instance = new OiiiCompIDPool();
    private Hashtable pool = new Hashtable();

    public static OiiiCompIDPool getInstance() {
        return instance;
    }

    /* the pooled id equal to the given one; the given one is pooled when none is */
    public synchronized OiiiCompInstallID get(OiiiCompInstallID id) {
        OiiiCompInstallID pooled = (OiiiCompInstallID) pool.get(id);
        if (pooled == null) {
            pool.put(id, id);
            pooled = id;
        }
        return pooled;
    }
}
