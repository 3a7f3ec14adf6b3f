/*
 * Stand-in for the installer's inventory library: a component of a given home, as a base
 * component of a patch. The home is the patch entry's own, so its index is not kept.
 */
package oracle.sysman.oii.oiii;

public class OiiiCompIdOhPair {
    private OiiiCompInstallID id;

    public OiiiCompIdOhPair(OiiiCompInstallID id, int homeIndex) {
        this.id = id;
    }

    public OiiiCompInstallID getCompID() {
        return id;
    }
}
