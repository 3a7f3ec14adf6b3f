/*
 * Stand-in for the installer's inventory library: a patch (one-off) entry cannot be created
 * or added.
 */
package oracle.sysman.oii.oiii;

public class OiiiOneoffException extends Exception {
    public OiiiOneoffException(String msg) {
        super(msg);
    }
}
