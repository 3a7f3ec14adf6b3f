/*
 * Stand-in for the installer's inventory library: a component installed in a home.
 */
package oracle.sysman.oii.oiii;

public class OiiiCompInvEntry {
    private OiiiCompInstallID id;

    OiiiCompInvEntry(OiiiCompInstallID id) {
        this.id = id;
    }

    public OiiiCompInstallID getCompInstallID() {
        return id;
    }
}
