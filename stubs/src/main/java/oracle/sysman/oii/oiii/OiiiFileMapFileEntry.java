/*
 * Stand-in for the installer's inventory library: a file a patch touches. For a copied file
 * the file path is its absolute path and the parent dir path its directory; for a member of a
 * jar or archive the owner file path is the jar or archive's absolute path and the file path
 * the member.
 */
package oracle.sysman.oii.oiii;

public class OiiiFileMapFileEntry {
    private String filePath;
    private String ownerFilePath;
    private String parentDirPath;

    OiiiFileMapFileEntry(String filePath, String ownerFilePath, String parentDirPath) {
        this.filePath = filePath;
        this.ownerFilePath = ownerFilePath;
        this.parentDirPath = parentDirPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOwnerFilePath() {
        return ownerFilePath;
    }

    public String getParentDirPath() {
        return parentDirPath;
    }
}
