/*
 * Stand-in for the installer's inventory library: the id of a patch (one-off).
 */
package oracle.sysman.oii.oiii;

public class OiiiOneoffID {
    private String id;

    OiiiOneoffID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
