/*
 * Stand-in for the installer's inventory library: a session on the central inventory, the
 * directory named by the system property oracle.installer.inventory_loc. A read-write session
 * holds the writer lock, an operating-system lock on <central inventory>/writer.lock, until
 * endSession or the end of the process that holds it.
 */
package oracle.sysman.oii.oiic;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import oracle.sysman.oii.oiii.OiiiAreaInventory;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

public class OiicStandardInventorySession {
    private OiiiInstallAreaControl iac = null;
    private RandomAccessFile lockFile = null;
    private FileLock lock = null;

    /* the caller's name and version are not used by this stand-in */
    public OiicStandardInventorySession(String callerName, String callerVersion) {
    }

    /* mode 0: read-only; 1: read-write, which takes the writer lock */
    public void initSession(int mode) throws OiitTargetLockNotAvailableException, IOException {
        String loc = System.getProperty("oracle.installer.inventory_loc");
        if (loc == null || !new File(loc).isDirectory()) {
            throw new IOException("No central inventory at oracle.installer.inventory_loc=" + loc);
        }
        if (mode == 1) {
            lockFile = new RandomAccessFile(new File(loc, "writer.lock"), "rw");
            try {
                lock = lockFile.getChannel().tryLock();
            } catch (OverlappingFileLockException e) {
                lock = null;
            }
            if (lock == null) {
                endSession();
                throw new OiitTargetLockNotAvailableException(
                    "The inventory writer lock is held by another session: " + loc);
            }
        }
        try {
            iac = new OiiiInstallAreaControl(new OiiiAreaInventory(new File(loc)), mode == 0);
        } catch (IOException e) {
            endSession();
            throw e;
        }
    }

    public OiiiInstallAreaControl getInstallAreaControl() {
        return iac;
    }

    /* releases the writer lock */
    public void endSession() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (lockFile != null) {
                lockFile.close();
            }
        } catch (IOException e) {
        }
        lock = null;
        lockFile = null;
    }
}
