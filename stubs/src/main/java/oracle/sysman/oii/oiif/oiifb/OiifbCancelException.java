/*
 * Stand-in for the installer's inventory library: saving the inventory was cancelled.
 */
package oracle.sysman.oii.oiif.oiifb;

public class OiifbCancelException extends Exception {
    public OiifbCancelException(String msg) {
        super(msg);
    }
}
