/*
 * Constant message texts, one for each step of opening or reading the inventory that can fail,
 * kept in one place so every program reports a step the same way.
 */
package lornetia;

/**
 * The messages O2O adds to its exception when a step of opening the inventory fails.
 */
public class LorneTiaErrorMsg {
    /**
     * UpdateInventoryTest looks for this text by the constant, not by a copy of the wording, so
     * the wording can change without breaking that test.
     */
    public static final String READWRITE_LOCK_ERROR_MESSAGE =
        "Could not open an inventory session: the inventory lock is not available.";
    public static final String IO_EXCEPTION_ERROR_MESSAGE =
        "An I/O error occurred while reading the inventory.";
    public static final String GENERAL_EXCEPTION_ERROR_MESSAGE =
        "An unexpected error occurred.";
    public static final String INSTALL_AREA_CONTROL_ERROR_MESSAGE =
        "Could not get the install area control of the inventory session.";
    public static final String INVENTORY_ERROR_MESSAGE =
        "Could not read the installed inventory.";
    public static final String HOME_DETAIL_ERROR_MESSAGE =
        "Could not get the details of the Oracle Home.";
    public static final String NO_HOME_DETAIL_ERROR_MESSAGE =
        "The inventory lists no Oracle Homes.";
    public static final String NO_HOME_FOUND_ERROR_MESSAGE =
        "The Oracle Home was not found in the inventory.";
    public static final String NODE_LIST_ERROR_MESSAGE =
        "Could not get the node list of the Oracle Home.";
}
