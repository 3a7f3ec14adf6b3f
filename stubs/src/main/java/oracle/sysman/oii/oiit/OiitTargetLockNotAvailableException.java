/*
 * Stand-in for the installer's inventory library: the inventory's writer lock is held by
 * another session, or the session cannot write.
 */
package oracle.sysman.oii.oiit;

public class OiitTargetLockNotAvailableException extends Exception {
    public OiitTargetLockNotAvailableException(String msg) {
        super(msg);
    }
}
