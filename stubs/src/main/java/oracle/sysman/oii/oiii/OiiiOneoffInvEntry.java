/*
 * Stand-in for the installer's inventory library: the patch entry the inventory creates, with
 * the base components the patch was applied to.
 */
package oracle.sysman.oii.oiii;

import java.io.File;
import java.util.Vector;

public class OiiiOneoffInvEntry implements OiiiInstallOneoffInvEntry {
    private OiiiOneoffID id;
    private Vector bugs;
    private int homeIndex;
    private Vector files = new Vector();      // OiiiFileMapFileEntry
    private Vector baseComps = new Vector();  // OiiiCompIdOhPair

    OiiiOneoffInvEntry(String id, Vector bugs, int homeIndex) {
        this.id = new OiiiOneoffID(id);
        this.bugs = bugs;
        this.homeIndex = homeIndex;
    }

    public OiiiOneoffID getID() {
        return id;
    }

    public Vector getBugs() {
        return bugs;
    }

    public Vector getFilesPatched() {
        return files;
    }

    public int getHomeIndex() {
        return homeIndex;
    }

    public void registerFiles(Vector paths) throws OiiiOneoffException {
        for (int i = 0; i < paths.size(); i++) {
            String path = (String) paths.elementAt(i);
            files.addElement(new OiiiFileMapFileEntry(path, null, new File(path).getParent()));
        }
    }

    public void registerFiles(String parent, Vector children) throws OiiiOneoffException {
        for (int i = 0; i < children.size(); i++) {
            files.addElement(new OiiiFileMapFileEntry((String) children.elementAt(i), parent, null));
        }
    }

    public Vector getBaseComps() {
        return baseComps;
    }

    public void setBaseComps(Vector comps) {
        baseComps = comps;
    }

    public void addBaseComp(OiiiCompIdOhPair comp) {
        baseComps.addElement(comp);
    }
}
