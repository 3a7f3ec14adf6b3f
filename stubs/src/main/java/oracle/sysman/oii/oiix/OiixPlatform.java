/*
 * Stand-in for the installer's inventory library: the platform this JVM runs on, from the
 * os.name and os.arch properties.
 */
package oracle.sysman.oii.oiix;

import java.util.Vector;

public class OiixPlatform {
    private String name;

    private OiixPlatform(String name) {
        this.name = name;
    }

    public static OiixPlatform getCurrentPlatform() {
        return new OiixPlatform(getCurrentPlatformDirectoryName());
    }

    public static Vector getCurrentPlatformVector() {
        Vector v = new Vector();
        v.addElement(getCurrentPlatform());
        return v;
    }

    /* e.g. "linux_amd64" */
    public static String getCurrentPlatformDirectoryName() {
        String os = System.getProperty("os.name").toLowerCase().replaceAll(" ", "");
        return os + "_" + System.getProperty("os.arch").toLowerCase();
    }

    public String toString() {
        return name;
    }
}
