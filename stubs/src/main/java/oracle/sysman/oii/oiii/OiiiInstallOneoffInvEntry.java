/*
 * Stand-in for the installer's inventory library: a patch (one-off) recorded in a home.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

public interface OiiiInstallOneoffInvEntry {
    OiiiOneoffID getID();

    /* bug numbers, as Strings */
    Vector getBugs();

    /* OiiiFileMapFileEntry for each file the patch touches */
    Vector getFilesPatched();

    int getHomeIndex();

    /* records copied files, given by their absolute paths */
    void registerFiles(Vector paths) throws OiiiOneoffException;

    /* records members of the jar or archive given by its absolute path */
    void registerFiles(String parent, Vector children) throws OiiiOneoffException;
}
