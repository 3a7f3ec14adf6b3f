/*
 * Stand-in for the installer's inventory library: identifies an installed component by name
 * and version. The platforms, the minimum version and the three match settings are taken as
 * the caller gives them but not kept: this stand-in knows one platform and matches components
 * by name and version.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiCompInstallID {
    private String name;
    private OiiiVersion version;

    public OiiiCompInstallID(String name, OiiiVersion version, Vector platforms,
                             OiiiVersion minVersion, int a, int b, int c) {
        this.name = name;
        this.version = version;
    }

    OiiiCompInstallID(String name, OiiiVersion version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public OiiiVersion getVersion() {
        return version;
    }

    public boolean equals(Object o) {
        if (!(o instanceof OiiiCompInstallID)) {
            return false;
        }
        OiiiCompInstallID other = (OiiiCompInstallID) o;
        return name.equalsIgnoreCase(other.name) && version.equals(other.version);
    }

    public int hashCode() {
        return name.toLowerCase().hashCode() + version.hashCode();
    }
}
