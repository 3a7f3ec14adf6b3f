/*
 * Stand-in for the installer's inventory library: the install area of a session, with the
 * file map of each home, <home>/inventory/filemap/files.map, one registered file a line:
 *
 *   relative/path:component:version
 *
 * A home's files.map is read when first needed, not when the session opens.
 */
package oracle.sysman.oii.oiii;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

public class OiiiInstallAreaControl {
    private OiiiAreaInventory inventory;
    private boolean readOnly;
    private Hashtable fileMaps = new Hashtable();   // files.map File -> Vector of its lines

    public OiiiInstallAreaControl(OiiiAreaInventory inventory, boolean readOnly) {
        this.inventory = inventory;
        this.readOnly = readOnly;
    }

    public OiiiInstallInventory getInstallInventory() {
        return inventory;
    }

    private Vector getFileMap(String home) {
        File mapFile = new File(home, "inventory" + File.separator + "filemap" + File.separator + "files.map");
        try {
            mapFile = mapFile.getCanonicalFile();
            Vector map = (Vector) fileMaps.get(mapFile);
            if (map == null) {
                map = OiiiAreaInventory.readLines(mapFile);
                fileMaps.put(mapFile, map);
            }
            return map;
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + mapFile + ": " + e.getMessage());
        }
    }

    /* the files.map entry of the file, given by its absolute path, or null */
    public OiiiFileMapFileEntry getFileMapFileEntry(String home, String path) {
        String rel = OiiiAreaInventory.relative(home, path);
        Vector map = getFileMap(home);
        for (int i = 0; i < map.size(); i++) {
            if (((String) map.elementAt(i)).startsWith(rel + ":")) {
                String abs = OiiiAreaInventory.absolute(home, rel);
                return new OiiiFileMapFileEntry(abs, null, new File(abs).getParent());
            }
        }
        return null;
    }

    /* adds the file, given by its absolute path, to files.map as owned by the component */
    public void registerFile(String home, String path, OiiiCompInstallID owner) {
        if (getFileMapFileEntry(home, path) == null) {
            getFileMap(home).addElement(OiiiAreaInventory.relative(home, path) + ":"
                                        + owner.getName() + ":" + owner.getVersion().getVerString());
        }
    }

    /* writes the recorded patches and the file maps read in this session */
    public void saveInstallInventory()
        throws OiitTargetLockNotAvailableException, OiifbCancelException, IOException {
        if (readOnly) {
            throw new OiitTargetLockNotAvailableException("The inventory session is read-only");
        }
        inventory.save();
        for (Enumeration e = fileMaps.keys(); e.hasMoreElements(); ) {
            File mapFile = (File) e.nextElement();
            OiiiAreaInventory.writeLines(mapFile, (Vector) fileMaps.get(mapFile));
        }
    }
}
