/*
 * Stand-in for the installer's inventory library: the inventory as the programs see it; the
 * object is an OiiiAreaInventory.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

public interface OiiiInstallInventory {
    /* OiiiOracleHomeInfo for each home of the central inventory */
    Vector getHomes();

    String getHomeLocation(int homeIndex);

    /* the patches recorded in the home */
    Vector getAllOneoffInvEntries(OiiiOracleHomeInfo home);

    OiiiInstallOneoffInvEntry createOneoffInvEntry(String id, Vector bugs, boolean needRegister,
                                                   int homeIndex) throws OiiiOneoffException;

    void addOneoffInvEntry(OiiiInstallOneoffInvEntry entry, String homeName)
        throws OiiiOneoffException;
}
