package lornetia;

import java.util.Vector;

import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiAreaInventory;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * Looks up the components installed in a home.
 */
public class LsInventory {
    /**
     * 0 when the home has the component at the same name and version (ignoring case, as
     * UpdateInventory.OwningComponent.compareTo matches them), 1 when that name is installed
     * only at a later version, -1 otherwise. A lookup that fails throws LorneTiaException.
     */
    public static int inventoryHasThisComponent(int homeIndex,
                                                OiiiInstallInventory inv,
                                                OiicStandardInventorySession session,
                                                PatchInv.PatchComponent comp)
        throws LorneTiaException {
        int status = -1;
        try {
            // The cast assumes an OiiiAreaInventory; a ClassCastException is caught below and
            // rethrown as LorneTiaException.
            Vector comps = ((OiiiAreaInventory) inv).getAllCompsVect(homeIndex);
            for (int i = 0; i < comps.size(); i++) {
                OiiiCompInstallID id = ((OiiiCompInvEntry) comps.elementAt(i)).getCompInstallID();
                if (!id.getName().equalsIgnoreCase(comp.getName())) {
                    continue;
                }
                // An exact match returns at once, but a later version only sets 1, so an exact
                // entry further on still gives 0.
                if (id.getVersion().getVerString().equalsIgnoreCase(comp.getVersion())) {
                    return 0;
                }
                if (id.getVersion().laterThan(new OiiiVersion(comp.getVersion()))) {
                    status = 1;
                }
            }
        } catch (Exception e) {
            LorneTiaException le = new LorneTiaException();
            le.setMessage("Cannot look up component " + comp.getName() + " in home " + homeIndex);
            // The cause's text follows the lookup message on its own line.
            le.setMessage(e);
            throw le;
        }
        return status;
    }

    /**
     * Adds to comps the name of each installed component (OiiiCompInvEntry) in invList.
     */
    public static void getComponentList(Vector invList, Vector comps) {
        for (int i = 0; i < invList.size(); i++) {
            // Names are appended in inventory order after what comps already holds, and duplicates
            // are kept.
            comps.addElement(((OiiiCompInvEntry) invList.elementAt(i)).getCompInstallID().getName());
        }
    }
}
