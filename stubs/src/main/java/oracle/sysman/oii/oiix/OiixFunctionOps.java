/*
 * Stand-in for the installer's inventory library: list helpers.
 */
package oracle.sysman.oii.oiix;

public class OiixFunctionOps {
    /* joins the items with the separator between them */
    public static String implodeList(String[] items, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
