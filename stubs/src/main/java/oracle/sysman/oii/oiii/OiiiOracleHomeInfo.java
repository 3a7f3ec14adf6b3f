/*
 * Stand-in for the installer's inventory library: a home listed in the central inventory,
 * with what its own inventory records (components and patches).
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiOracleHomeInfo {
    private int index;
    private String name;
    private String location;
    private Vector nodeList;
    Vector comps = new Vector();      // OiiiCompInvEntry
    Vector patches = new Vector();    // OiiiOneoffInvEntry
    boolean patchesChanged = false;

    OiiiOracleHomeInfo(int index, String name, String location, Vector nodeList) {
        this.index = index;
        this.name = name;
        this.location = location;
        this.nodeList = nodeList;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getIndex() {
        return index;
    }

    /* node names; empty for a single-node home */
    public Vector getNodeList() {
        return nodeList;
    }
}
