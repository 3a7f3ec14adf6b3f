/*
 * Stand-in for the installer's inventory library: path helpers.
 */
package oracle.sysman.oii.oiix;

import java.io.File;

public class OiixPathOps {
    /* joins two path parts with one separator */
    public static String concatPath(String a, String b) {
        return new File(a, b).getPath();
    }

    /* the path with this platform's separator */
    public static String getNativeForm(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
