/*
 * Stand-in for the installer's inventory library: a dotted version number. Versions compare
 * part by part as numbers, a missing part counting as 0: "10.1.0.3" is later than "10.1" and
 * earlier than "10.2".
 */
package oracle.sysman.oii.oiii;

import java.util.StringTokenizer;

public class OiiiVersion {
    private String verString;
    private int[] parts;

    public OiiiVersion(String verString) {
        this.verString = verString;
        StringTokenizer st = new StringTokenizer(verString, ".");
        parts = new int[st.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Integer.parseInt(st.nextToken().trim());
        }
    }

    public String getVerString() {
        return verString;
    }

    /* below 0, 0 or above 0 as this version is earlier, the same or later */
    private int compare(OiiiVersion other) {
        int len = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < len; i++) {
            int a = (i < parts.length) ? parts[i] : 0;
            int b = (i < other.parts.length) ? other.parts[i] : 0;
            if (a != b) {
                return a - b;
            }
        }
        return 0;
    }

    public boolean laterThan(OiiiVersion other) {
        return compare(other) > 0;
    }

    public boolean equals(Object o) {
        return (o instanceof OiiiVersion) && compare((OiiiVersion) o) == 0;
    }

    public int hashCode() {
        int h = 0;
        int last = parts.length;
        while (last > 0 && parts[last - 1] == 0) {
            last--;
        }
        for (int i = 0; i < last; i++) {
            h = 31 * h + parts[i];
        }
        return h;
    }

    public String toString() {
        return verString;
    }
}
