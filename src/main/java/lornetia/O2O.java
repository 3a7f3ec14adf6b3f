/*
 * Opens an installer inventory session, finds the inventory entry for a given home directory, and
 * reports that home's node and cluster details as KEY=VALUE lines on standard output. main checks
 * the installer version, then setupInventoryThenRAC runs a fixed chain: parseArguments,
 * setupEnvironment, setupInventory, getOracleHomeInfo, detectRAC and setupRACEnvironment. All
 * state lives in static fields that each step fills in for the next, so the steps must run in that
 * order. getNodeList reads nodes from homeDetail and caches them, which is why getOracleHomeInfo
 * has to succeed first. Results collect in toLorneTia, and main prints them with HOME_INDEX after
 * ending the session.
 */
package lornetia;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.ops.mgmt.cluster.Cluster;
import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;
import oracle.sysman.oii.oiix.OiixFunctionOps;

/**
 * Only static members, so one run of the program shares a single set of session, home and node
 * state across every method.
 */
public class O2O {
    /**
     * Collects the KEY=VALUE report that detectRAC or queryRAC writes and main prints at the end;
     * nothing clears it, so lines from each call stay in order.
     */
    private static StringBuffer toLorneTia = new StringBuffer();
        
    /**
     * Assigned by setupInventory from setupSession; main ends it in its finally block when it is
     * non-null.
     */
    private static OiicStandardInventorySession session=null;
    private static OiiiInstallAreaControl iac=null;
    private static OiiiInstallInventory inventory=null;
    /**
     * Set only when getOracleHomeInfo finds a matching home; getNodeList refuses to run while this
     * is still null.
     */
    private static OiiiOracleHomeInfo homeDetail=null;
    private static String  homeName=null;
    private static String  OracleHome=null;
    /**
     * Stays -1 until a home matches, so HOME_INDEX=-1 in the printed report means no home entry
     * was matched.
     */
    private static int     homeIndex = -1;    

    /**
     * Both stay 0 unless lornetia.retry or lornetia.delay parse as integers; a retry count of 0
     * means one attempt only.
     */
    private static int INVENTORY_LOCK_RETRY=0;
    private static int INVENTORY_LOCK_DELAY=0;
        
    /**
     * Cache filled by getNodeList on its first successful call and returned unchanged afterwards.
     */
    private static String nodeList[] = null;
    /**
     * Either taken from lornetia.local_node_name in setupEnvironment or filled lazily by
     * getLocalNode from OuiDep.
     */
    private static String localNode = null;
    /**
     * Set by getNodeList before it checks for an empty list, so it reads 0 both when no lookup
     * happened and when the list was empty.
     */
    private static int nodeCount = 0;
    
    /**
     * isCluster and checkCluster keep false when their OuiDep calls fail, so a failed query reads
     * the same as a negative answer.
     */
    private static boolean isCluster = false;
    /**
     * isCFS is a fixed answer unless detectCFS is true, in which case checkCFS replaces it with
     * the detected value.
     */
    private static boolean isCFS = false;
    private static boolean checkCluster = false;
    private static boolean detectCFS = false;
    /**
     * Most failure paths in this class set messages on and throw this same static instance rather
     * than a new exception.
     */
    private static LorneTiaException lornetiaE = new LorneTiaException();    
    private static String ouiLocation;
    private static String callerName;
    private static String callerVersion;    
        
    /**
     * 0 by default; detectRAC sets 0, 1 or 2 and queryRAC can also set 3, and setupRACEnvironment
     * chooses the cluster list from it.
     */
    private static int RAC_CODE = 0;   
	public static int getRACCode() { return RAC_CODE; }
	
    /**
     * Boolean.getBoolean is true only when the property's value is "true" ignoring case;
     * setupEnvironment repeats the same test.
     */
    private static boolean debug = Boolean.getBoolean("lornetia.debug");
    private static boolean isLocalNodeOnly = false;
	private static boolean isLocalNodeNamePassedIn = false;
    
    // lornetia.retry / lornetia.delay - retry count and interval for getting an inventory lock
    private static final String RETRY_OPTION="lornetia.retry";
    private static final String DELAY_OPTION="lornetia.delay";    
    
    /**
     * Any non-zero count turns retry on, including a negative one; setupInventory then decrements
     * it below zero on the first failure and gives up without sleeping.
     */
    private static boolean isInventoryLockRetry() { return ( INVENTORY_LOCK_RETRY != 0);}    
    private static int getInventoryLockRetry() { return INVENTORY_LOCK_RETRY; }
    private static void setInventoryLockRetry(int count) { INVENTORY_LOCK_RETRY=count; }
    private static int getInventoryLockDelay() { return INVENTORY_LOCK_DELAY; }
    private static void setInventoryLockDelay(int sec) { INVENTORY_LOCK_DELAY=sec; }    

    /**
     * main sets this before setup, so its session is opened with initSession(0) instead of the
     * read-write mode.
     */
    private static boolean readOnlySession = false;
    /**
     * Positions of the four required arguments in the array that parseArguments reads.
     */
    public final static int OH_INDEX = 0;
    public final static int INV_LOC_INDEX = 1;	 
    public final static int CALLER_NAME_INDEX = 2;
    public final static int CALLER_VER_INDEX = 3;
    
    public static void setReadOnlySession() {
        readOnlySession = true;
    }
    public static OiiiInstallInventory getInventory() {return inventory;}    
    public static int getHomeID() { return homeIndex;}
    
	public static String getHomeName() { return homeName; } 
    public static String getOracleHome() { return OracleHome; }
    
    public static OiiiOracleHomeInfo getHomeDetail() { return homeDetail; }
    public static OiiiInstallAreaControl getInstallAreaControl() { return iac; }
    public static OiicStandardInventorySession getSession() { return session; }
    
    public static boolean isCluster() { return isCluster; }    
    public static boolean checkCluster() { return checkCluster; }    
    
    public static boolean isCFS() { return isCFS; }
        
    public static boolean isLocalNodeOnly() { return isLocalNodeOnly; }
	
	/* true if the local node name was given through lornetia.local_node_name
	   */
	public static boolean isLocalNodeNamePassedIn() {
		return isLocalNodeNamePassedIn;
	} 
	
    public static void debug(String debugMessage) { if (debug) { System.out.println(debugMessage);} }
        
    public static boolean isDebug() { return debug; }
    
    private static void setDebug() { debug = true;}
    public static void out(String msg) {        
        System.out.println(msg);
    }    
    /**
     * Prints only when debug is on, and tells null entries apart from empty strings because
     * setupRACEnvironment deliberately passes a one-element list holding "".
     */
    public static void printNodeList(String inNodeList[]) {
    	debug("printNodeList():");
    	if (inNodeList != null) {
    		int len = inNodeList.length;
    		for(int i=0; i<len; i++) {
    			String str = inNodeList[i];
    			if(str == null) {
    				debug("  node["+i+"] = "+"NULL");
    			} else if(str.equals("")) {
    				debug("  node["+i+"] = "+"<empty string>");
    			} else {
    				debug("  node["+i+"] = "+inNodeList[i]);
    			}
    		}
    	} else {
    		debug("  Empty node list");
    	}
    }
    
    /* Constructs an ordered node list:
           - entry [0] has the local node name
           - the other nodes come in the list as in the original nodeList   
           requirement: nodeList should not be null and local node should exist in nodeList   
     */
    public static String[] getOrderNodeList() throws LorneTiaException {
        // Requires an earlier successful getNodeList, because this checks the cache directly
        // instead of loading it.
        if (nodeList == null) {
            String errMsg = "Cannot get ordered node list: original node list is null";
            LorneTiaException e= new LorneTiaException();
            e.setMessage(errMsg);            
            throw e;            
        }
        String[] inNodeList = getNodeList(); // nodeList
        int count = inNodeList.length;
        // A one-node list is refused with an exception that carries no message text.
        if (count == 1) {
            String errMsg = "Cannot get ordered node list: there is only one node";
            LorneTiaException e= new LorneTiaException();
            throw e;            
        }
        String localName;
        String[] orderedList = new String[count];
        
        try {
           // This uses lornetia.local_node_name when it was set in setupEnvironment; otherwise the
           // name comes from OuiDep detection and is cached.
           localName = getLocalNode();
        } catch (Exception exp) {
            String errMsg = "Cannot get ordered node list: get local node failed";
            LorneTiaException e= new LorneTiaException();
            e.setMessage(errMsg+"\n"+exp.getMessage());            
            throw e;                     
        }
        // The local node always takes slot 0 whatever its position in the source list.
        orderedList[0] = localName;        
        // copy the other nodes after the local node
        int orderedIndex = 1;  
        // Each entry that differs from the local name goes to the next free slot, keeping source
        // order; with nodes a, b, c and local b the result is b, a, c and orderedIndex ends at 3.
        for (int i=0;i<count;i++) {
            String temp = inNodeList[i];
            if (!temp.equals(localName)) {
                orderedList[orderedIndex] = temp;
                orderedIndex++;
            }
        }
        // orderedIndex equals count only when exactly one entry matched the local name; with a, b,
        // b and local b it ends at 2 and the method throws.
        if (orderedIndex == count) {
            return orderedList;
        }
        String errMsg = "ordered nodeList was not constructed correctly";
        LorneTiaException e= new LorneTiaException();       
        throw e;        
    }
    
    private static void parseArguments(String[] args) throws LorneTiaException {
        debug("parseArguments()");
        
        // Exactly four arguments are required: home path, installer location, caller name and
        // caller version, in the order of the index constants.
        if (args == null || args.length != 4) {
            System.out.println("Wrong number of arguments passed to O2O");
            throw lornetiaE;
        }
        OracleHome = args[OH_INDEX];
        ouiLocation= args[INV_LOC_INDEX];
        callerName = args[CALLER_NAME_INDEX];
        callerVersion= args[CALLER_VER_INDEX];        
        
        // The array's length is already checked, but single entries can still be null, and any
        // null stops setup before properties are touched.
        if (OracleHome == null || ouiLocation == null
            || callerName == null || callerVersion == null) {
            throw lornetiaE;
        }
    }
        
    // Sets the system properties OUI needs, unless the caller already set them
    private static void setupEnvironment() throws LorneTiaException { 
        debug("setEnvironment()");
        try {
            String tempStr = null;
        
            // Re-reads the flag that the field initializer already read, and prints a banner when
            // it is set.
            tempStr = System.getProperty("lornetia.debug");
            if (tempStr != null) {
                if (tempStr.equalsIgnoreCase("true")) {
                    System.out.println("----- DEBUG is ON -------");
                    debug = true;    
                }        
            }            
        
            // Each installer property is set only when absent, so a value passed with -D on the
            // command line wins over the argument or default.
            tempStr = System.getProperty("oracle.installer.startup_location");
            if (tempStr == null) {
                debug("oracle.installer.startup_location will be set to "+ouiLocation);
                System.setProperty("oracle.installer.startup_location", ouiLocation); 
            } else {
                debug("oracle.installer.startup_location was set by caller to "+tempStr);
            }
            tempStr = System.getProperty("oracle.installer.oui_loc");
            if (tempStr == null) {
                debug("oracle.installer.oui_loc will be set to "+ouiLocation);
                System.setProperty("oracle.installer.oui_loc", ouiLocation);
            } else {
                debug("oracle.installer.oui_loc was set by caller to "+tempStr);    
            }
            // With no caller value the scratch path defaults to /tmp.
            tempStr = System.getProperty("oracle.installer.scratchPath");
            if (tempStr == null) {
                debug("oracle.installer.scratchPath will be set to /tmp");
                System.setProperty("oracle.installer.scratchPath","/tmp");        
            } else {
                debug("oracle.installer.scratchPath was set by caller to "+tempStr);
            }
            // The property's presence alone turns local-only mode on, whatever its value; RAC_CODE
            // becomes 0, so detectRAC skips node detection and setupRACEnvironment later empties
            // the cluster list.
            tempStr = System.getProperty("lornetia.local_node_only");
            if (tempStr != null) {
                debug("lornetia.local_node_only is ON");
                isLocalNodeOnly = true;
                RAC_CODE = 0;
                OuiDep.turnOffRACPropagation();    
            } else {
                debug("lornetia.local_node_only is OFF");    
            }
        
            tempStr = System.getProperty(RETRY_OPTION);
            if (tempStr != null) {
                debug("retryOption is ON: "+tempStr);
                try {            
                    // A value that is not an integer fails the whole setup, because the rethrown
                    // NumberFormatException becomes lornetiaE at the outer catch.
                    setInventoryLockRetry(Integer.parseInt(tempStr));
                } catch (NumberFormatException nfe) {
                    debug("  can not parse the retry option to integer value");
                    throw nfe;
                }
            } else {
                debug("retryOption was not set");    
            }
        
            // Parsed like the retry count; the result is a number of seconds that setupInventory
            // multiplies by 1000.
            tempStr = System.getProperty(DELAY_OPTION);
            if (tempStr != null) {
                debug("delayOption is ON: "+tempStr);
                try {            
                    setInventoryLockDelay(Integer.parseInt(tempStr));
                } catch (NumberFormatException nfe) {
                    debug("  can not parse the retry option to integer value");
                    throw nfe;
                }
            } else {
                debug("delayOption was not set");    
            }        
			// A name given here is kept in localNode, so getLocalNode never replaces it with a
			// detected value.
			tempStr = System.getProperty("lornetia.local_node_name");
			if (tempStr != null) {
				localNode = tempStr;
				debug(" local node from -local_node cmd. arg. is "+localNode);
				isLocalNodeNamePassedIn = true;
			} else {
				debug("-local_node not passed");	
			}			        
			// Compared in lower case, so TRUE, False or Detect also count; any other value leaves
			// both isCFS and detectCFS unchanged at false.
			tempStr = System.getProperty("lornetia.is_shared");
			if (tempStr != null) {
				tempStr = tempStr.toLowerCase();
				if (tempStr.equals("true") ) {
					// shared
					debug(" user requests no CFS detection, sets isCFS to true.");
					isCFS = true;
					detectCFS = false;
				} else if (tempStr.equals("false") ) {
					// local
					debug(" user requests no CFS detection, sets isCFS to false.");
					isCFS = false;
					detectCFS = false;
				} else if (tempStr.equals("detect") ) {
					debug(" user requests CFS detection, sets isCFS to detected value.");
					detectCFS = true;
				}
			} else {
				// default no detecting, sets isCFS to false
				debug(" user requests no CFS detection, sets isCFS to false.");
				isCFS = false;
				detectCFS = false;
			}			
            debug("------------------------");        
        } catch (Exception exp) {
            throw lornetiaE;
        }
    }
    // Sets oracle.installer.clusterlist and RAC propagation according to RAC_CODE
    private static void setupRACEnvironment() throws LorneTiaException {        
        try {
            debug("setupRACEnvironment()");
            // Codes 0 and 2 both set the cluster list from a one-element array holding an empty
            // string and turn propagation off through OuiDep.
            if (RAC_CODE == 0) {
                debug("  RAC_CODE == 0:");
                debug("  set System.property oracle.installer.clusterlist");
                debug("    to emptry string");
                debug("  set oracle.installer.clusterEnabled to false to turn off RAC propagation");    
                String nodeList[] = new String[1];
                nodeList[0]= "";
                printNodeList(nodeList);    
                String clusterList = OiixFunctionOps.implodeList(nodeList, "|");
                System.setProperty("oracle.installer.clusterlist", clusterList);  
                OuiDep.turnOffRACPropagation();    
            } else if (RAC_CODE == 1) {
                debug("  RAC_CODE == 1:");
                debug("  set System.property oracle.installer.clusterlist");
                debug("    to node list above, separated by |");
                debug("  set oracle.installer.clusterEnabled to true to turn off RAC propagation");        
                String nodeList[] = getNodeList();
                printNodeList(nodeList);
                String clusterList = OiixFunctionOps.implodeList(nodeList, "|");
                System.setProperty("oracle.installer.clusterlist", clusterList);
                OuiDep.turnOnRACPropagation();
            } else if (RAC_CODE == 2) {
                debug("  RAC_CODE == 2:");
                debug("  set System.property oracle.installer.clusterlist");
                debug("    to emptry string");
                debug("  set oracle.installer.clusterEnabled to false to turn off RAC propagation");                    
                String nodeList[] = new String[1];
                nodeList[0]= "";
                printNodeList(nodeList);
                String clusterList = OiixFunctionOps.implodeList(nodeList, "|");
                System.setProperty("oracle.installer.clusterlist", clusterList);
                OuiDep.turnOffRACPropagation();            
            } else {
                debug("  RAC_CODE = "+RAC_CODE+", oracle.installer.clusterlist not set");        
            }        
        } catch (Exception exp) {
            System.out.println("  Can not set oracle.installer.clusterlist");
            throw lornetiaE;
        }        
    }
    /**
     * Builds a new session from the caller name and version and initialises it; it returns the
     * session only on success, and each failure sets the lock message and a cause on lornetiaE,
     * prints the stack trace and throws it.
     */
    private static OiicStandardInventorySession setupSession() throws LorneTiaException {
        debug("O2O::setupSession()");        
        OiicStandardInventorySession tempSession = null;
        try {
            debug(" instantiate a OiicStandardInventorySession obj.");            
            OiicStandardInventorySession s = new OiicStandardInventorySession(callerName, callerVersion);        
            debug(" initSession()");
            // 0 = read-only, 1 = read-write
            if (readOnlySession) {
                debug(" set up READ-ONLY session");
                s.initSession(0);
            } else {
                debug(" set up READ-WRITE session");
                s.initSession(1);
            }                    
            tempSession = s;        
        } catch (OiitTargetLockNotAvailableException ote ) {
            debug(" setupSession(): OiitTargetLockNotAvailableException");
            lornetiaE.setMessage(LorneTiaErrorMsg.READWRITE_LOCK_ERROR_MESSAGE);
            lornetiaE.setMessage(ote);
            ote.printStackTrace(System.out);
            throw lornetiaE;
        } catch (IOException exp) {
            debug(" setupSession():IOException");
            lornetiaE.setMessage(LorneTiaErrorMsg.READWRITE_LOCK_ERROR_MESSAGE);
            lornetiaE.setMessage(LorneTiaErrorMsg.IO_EXCEPTION_ERROR_MESSAGE);
            lornetiaE.setMessage(exp);
            exp.printStackTrace(System.out);
            throw lornetiaE;
        } catch (Exception exp) {
            debug(" setupSession(): Exception");
            lornetiaE.setMessage(LorneTiaErrorMsg.READWRITE_LOCK_ERROR_MESSAGE);
            lornetiaE.setMessage(LorneTiaErrorMsg.GENERAL_EXCEPTION_ERROR_MESSAGE);        
            lornetiaE.setMessage(exp);
            exp.printStackTrace(System.out);            
            throw lornetiaE;
        } finally {
            debug("O2O::setupSession() done");
        }
        return tempSession;
    }        
    /**
     * Opens the session, retrying as lornetia.retry and lornetia.delay specify, then reads the
     * install area control and its inventory into the static fields.
     */
    private static OiiiInstallInventory setupInventory(String callerHome) throws LorneTiaException {
        debug("setupInventory()");
        int retryCount = getInventoryLockRetry();
        int retryWait = getInventoryLockDelay();        
        boolean isRetry = isInventoryLockRetry();
        if (isRetry) {
            debug("setupInventory(): will retry "+retryCount+" times with "+retryWait+"-second interval to get an Inventory lock.");
        } else {
            debug("seupInventory(): there will be no retry getting an Inventory lock.");    
        }
        // With lornetia.retry=2 the tries run as follows: the first fails and retryCount becomes
        // 1, the second fails and it becomes 0, the third fails and it becomes -1, which rethrows;
        // that gives at most three tries with two sleeps between them.
        int tryCount = 0;
        // Will retry only if requested with the lornetia.retry system property;
        //   setting up the session can run into an inventory lock
        do { 
            try {
                tryCount++;
                debug(" \nsetupInventory calling setupSession(), try round # "+tryCount);
                session = setupSession();
                // setupSession returns a session or throws, so this break ends the loop on the
                // first success even when retry is on.
                if (session != null) {
                    debug("setupInventory(): set up session OK");
                    break;
                }    
            } catch (LorneTiaException exp) {
                // Without retry the do-while body runs once and the first failure goes straight to
                // the caller.
                if (!isRetry)
                    throw exp;
                retryCount--;    
                if (retryCount < 0) {
                    int ii = 0;    // set a breakpoint
                    throw exp;    
                } else {
                    try {
                        debug("setupInventory(): failed to set up Session.  Gonna sleep for "+
                              retryWait+" seconds.");
                        // The delay is given in seconds and converted to milliseconds here, so
                        // lornetia.delay=5 sleeps for 5000 ms. An interrupted sleep is ignored and
                        // the next attempt starts at once.
                        Thread.sleep(retryWait*1000);                                   
                    } catch (InterruptedException ie) {
                        ;
                    }
                }            
            }
        } while (isRetry);
        try {          
            debug(" getInstallAreaControl()");
            // Reached only after a session was set up, because every failed try either throws or
            // loops back.
            iac = session.getInstallAreaControl();
        } catch (Exception exp) {            
            debug(" getInstallAreaControl(): Exception");
            lornetiaE.setMessage(LorneTiaErrorMsg.INSTALL_AREA_CONTROL_ERROR_MESSAGE);
            lornetiaE.setMessage(exp);
            throw lornetiaE;
        }    
        try {
            debug(" getInstallInventory()");
            inventory = iac.getInstallInventory();
            // A null inventory is returned without error; getOracleHomeInfo rejects it later.
            if (inventory != null) {
                debug(" inventory is good");
            } else {
                debug(" inventory is NULL");            
            }
        } catch (Exception exp) {
            debug(" getInstallInventory(): Exception");
            lornetiaE.setMessage(LorneTiaErrorMsg.INVENTORY_ERROR_MESSAGE);
            lornetiaE.setMessage(exp);
            throw lornetiaE;
        }
        return inventory;
    }        
    /**
     * Looks up the argument home in the inventory's home list and, on a match, sets homeDetail,
     * homeIndex and homeName for the later steps.
     */
    public static OiiiOracleHomeInfo getOracleHomeInfo() throws LorneTiaException {
        debug("getOracleHomeInfo()");
        // Both the inventory from setupInventory and the home path from parseArguments must
        // already be set.
        if (inventory == null || OracleHome == null) {
            if (inventory == null) {
                debug(" inventory is NULL");        
            } else {
                debug(" OracleHome is NULL");        
            }
            lornetiaE.setMessage(LorneTiaErrorMsg.HOME_DETAIL_ERROR_MESSAGE);
            throw lornetiaE;
        }            
        try {
            String callerOH = OracleHome;            
            // compare canonical paths, so a non-canonical location still matches
            File oracleHome = new File(callerOH);
            callerOH = oracleHome.getCanonicalPath();            
            Vector homeList = inventory.getHomes();
            OiiiOracleHomeInfo tempOHInfo = null;
            boolean foundOH = false;
            if (homeList != null) {
                // The first entry whose canonical location matches wins; entries with a null
                // location are skipped.
                for (Enumeration homes = homeList.elements(); 
                        homes.hasMoreElements(); ) {
                    tempOHInfo = (OiiiOracleHomeInfo) homes.nextElement();
                    String tempOHLoc = tempOHInfo.getLocation();
                    if (tempOHLoc == null) {
                        continue;    
                    }
                    oracleHome = new File(tempOHLoc);
                    tempOHLoc = oracleHome.getCanonicalPath();
                    debug(" comparing "+callerOH+" >< "+tempOHLoc+" from central inventory");
                    // need to be case insensitive
                    if (tempOHLoc.compareToIgnoreCase(callerOH) == 0) {
                        foundOH = true;                    
                        debug(" found OracleHome "+OracleHome);    
                        break;
                    }
                }
            } else {
                // This throw and the no-match throw below both pass through the catch at the end,
                // which adds the home-detail and general messages to lornetiaE before throwing it
                // again.
                debug(" homeList is NULL");
                lornetiaE.setMessage(LorneTiaErrorMsg.NO_HOME_DETAIL_ERROR_MESSAGE);            
                throw lornetiaE;
            }
            if (foundOH ==  false) {
                debug(" Did not find matched Oracle Home");
                lornetiaE.setMessage(LorneTiaErrorMsg.NO_HOME_FOUND_ERROR_MESSAGE);            
                throw lornetiaE;
            }             
            // The static fields change only after a match, so a failed lookup leaves homeIndex at
            // -1.
            homeDetail = tempOHInfo;
            homeIndex = tempOHInfo.getIndex();
            homeName = tempOHInfo.getName();
            return tempOHInfo;                        
        } catch (Exception exp) {
            debug("getOracleHomeInfo(): Exception");
            lornetiaE.setMessage(LorneTiaErrorMsg.HOME_DETAIL_ERROR_MESSAGE);
            lornetiaE.setMessage(LorneTiaErrorMsg.GENERAL_EXCEPTION_ERROR_MESSAGE);                        
            lornetiaE.setMessage(exp);                        
            throw lornetiaE;
        }
    }            
    /**
     * Reads the node list from homeDetail once and caches it; later calls return the cached array
     * even if homeDetail changes.
     */
    public static String[] getNodeList() throws LorneTiaException {
            debug("getNodeList()");
            if (nodeList == null) {            
                if (homeDetail == null) {
                    debug(" homeDetail is NULL");
                    lornetiaE.setMessage(LorneTiaErrorMsg.HOME_DETAIL_ERROR_MESSAGE);
                    throw lornetiaE;
                }
                Vector nodeListVec =  homeDetail.getNodeList();
                if (nodeListVec == null) {
                    debug(" nodeList is NULL");
                    lornetiaE.setMessage(LorneTiaErrorMsg.NODE_LIST_ERROR_MESSAGE);
                    throw lornetiaE;
                }
                // nodeCount is set before the size check, and detectRAC and queryRAC base RAC_CODE
                // on it.
                nodeCount = nodeListVec.size();
                if (nodeCount > 0) {
                    nodeList = new String[nodeCount];
                    for (int i=0; i<nodeCount; i++) {
                        // Each element is cast to String; the vector is assumed to hold only node
                        // name strings.
                        nodeList[i] = (String)nodeListVec.elementAt(i);
                        debug(" Node "+i+" is "+nodeList[i]);            
                    }
                } else {
                    lornetiaE.setMessage(LorneTiaErrorMsg.NODE_LIST_ERROR_MESSAGE);
                    throw lornetiaE;
                }        
            }        
            return nodeList;
    }                
    /**
     * Asks OuiDep only while localNode is still null and caches the result, so detection runs at
     * most once per successful call.
     */
    public static String getLocalNode() throws Exception {
        debug("getLocalNode()");
        try {
            // A value given through lornetia.local_node_name is never replaced by detection.
            if ( localNode == null) {                
                debug(" local node from srvm detection...");    
                localNode = OuiDep.getLocalNode();
            } 
        } catch(Exception exp) {
                debug(" getLocalNode() failed: Exception");
                if (exp != null) {
                    debug(exp.getMessage());
                }
                throw exp;
        }
        return localNode;
    }
    /**
     * Copies OuiDep.isCluster into the isCluster field; an Exception is logged and rethrown,
     * leaving the field at its previous value.
     */
    public static void setIsCluster()  throws Exception {
        debug("O2O.setIsCluster()");
        try {
            isCluster = OuiDep.isCluster();
        } catch (Exception exp) {
            debug("O2O.setIsCluster() failed");        
            if (exp != null) {
                debug(exp.getMessage());
            }
            throw exp;
        } catch (Throwable t) {
            debug("O2O.setCheckCluster() failed");        
            if (t != null) {
                debug(t.getMessage());
            }
            LorneTiaException lornetiaE = new LorneTiaException();
            lornetiaE.setMessage("O2O.setIsCluster() failed due to Throwable error");            
        }        
    }
    /**
     * Copies OuiDep.checkCluster into checkCluster; as with setIsCluster, a failing call leaves
     * the field at its previous value.
     */
    public static void setCheckCluster() throws Exception {
        debug("O2O.setCheckCluster()");
        try {
            checkCluster = OuiDep.checkCluster();
        } catch (Exception exp) {
            debug("O2O.setCheckCluster() failed");        
            if (exp != null) {
                debug(exp.getMessage());
            }
            throw exp;            
        } catch (Throwable t) {
            debug("O2O.setCheckCluster() failed");        
            if (t != null) {
                debug(t.getMessage());
            }
            LorneTiaException lornetiaE = new LorneTiaException();
            lornetiaE.setMessage("O2O.setCheckCluster() failed due to Throwable error");            
        }
    }            
    /**
     * When lornetia.is_shared was true, false or absent, isCFS keeps its value and no cluster call
     * is made. Detection runs only for detect.
     */
    public static void checkCFS() throws Exception {
        debug("O2O.checkCFS()");
        try {
            if (!detectCFS) {
                debug(" user has used env. var. to override isCFS as "+isCFS+".  Skip calling Cluster.isShared()");
                return;
            }    
            String localname = getLocalNode();
            // LorneTiaReflect.isOui2dot2 picks between the two Cluster.isShared overloads; only
            // the other one receives the local node name.
            if (LorneTiaReflect.isOui2dot2()) {
                debug("  OUI 2.2 -> calling Cluster.isShared(OH, nodeList) = "+isCFS);
                isCFS = Cluster.isShared(OracleHome, nodeList);
            } else {
                debug(" Cluster.isShared(OH, nodeList, localNode) = "+isCFS);
                isCFS = Cluster.isShared(OracleHome, nodeList, localname);
            }
            debug(" Cluster.isShared() returns "+isCFS);
        } catch (Exception exp) {
            // A failed detection resets isCFS to false before rethrowing, so callers that swallow
            // the exception report IS_CFS=0.
            debug("Cluster.isShared() failed, set O2O.isCFS=false.");
            isCFS = false;
            if (exp != null) {
                debug(exp.getMessage());
            }
            throw exp;
        }
    }              
    /**
     * This writes KEY=VALUE lines to toLorneTia for the caller to read. Each lookup failure is
     * swallowed, so the block is always written and NULL or 0 values stand in for what could not
     * be read.
     */
    private static void detectRAC()    {
        debug("detectRAC():");
        // In local-only mode only LOCAL_NODE is written, and it shows the text null when no name
        // was passed in because string concatenation turns a null reference into "null".
        if (isLocalNodeOnly()) {
            toLorneTia.append("\n");
            toLorneTia.append("LOCAL_NODE="+localNode);
            toLorneTia.append("\n");
            debug("detectRAC(): -local used, skip RAC detection");        
            return;        
        }
        int pnodeCount=0;
        boolean isClusterConfigured = false;
        String tempNodeList[] = null;
        try {
            tempNodeList = getNodeList();
        } catch (Exception nle) {
            ;
        }
        toLorneTia.append("\n");        
        if (tempNodeList != null) {            
            pnodeCount = tempNodeList.length;
            toLorneTia.append("NODE_COUNT="+pnodeCount);
            toLorneTia.append("\n");        
            for (int i=0;i<pnodeCount;i++) {
                String node=tempNodeList[i];
                toLorneTia.append("NODE_NAME="+node);
                toLorneTia.append("\n");            
            }
            // Only a list of more than one node counts as a cluster; a single node writes
            // LOCAL_NODE=NULL, IS_CFS=0 and RAC_CODE=2.
            if (pnodeCount > 1) {
                isClusterConfigured = true;
            }
        } else {            
            RAC_CODE = 0;                        
            toLorneTia.append("NODE_LIST=NULL");
            toLorneTia.append("\n");
            toLorneTia.append("NODE_COUNT="+pnodeCount);
            toLorneTia.append("\n");
        }
        if (isClusterConfigured) {
            String localNode = null;
            try {                
                localNode = getLocalNode();                                
            } catch (Exception exp) {
                ;
            }
            if (localNode != null) {
                toLorneTia.append("LOCAL_NODE="+localNode);
            } else {
                toLorneTia.append("LOCAL_NODE=NULL");
            }
        } else {
                toLorneTia.append("LOCAL_NODE=NULL");    
        }
        toLorneTia.append("\n");
        // checkCFS runs only for multi-node lists, and any failure in it is ignored here because
        // isCFS has already been reset to false.
        if (isClusterConfigured) {
            try {
                checkCFS();   
            } catch (Exception exp) {
                ; 
            } 
            if (isCFS()) {
                toLorneTia.append("IS_CFS=1");
            } else {
                toLorneTia.append("IS_CFS=0");
            }
        } else {
            toLorneTia.append("IS_CFS=0");
        }
        toLorneTia.append("\n");
        try {            
            // RAC_CODE follows nodeCount, the field set by getNodeList: more than one node gives
            // 1, exactly one gives 2, none or a failed lookup gives 0. The else branch above also
            // sets 0 when no list was read.
            if ((nodeCount > 1)) {
                // The RAC_CODE line ends without a newline; main appends one before HOME_INDEX.
                toLorneTia.append("RAC_CODE=1");
                RAC_CODE=1;
            } else if (nodeCount == 1) {
                toLorneTia.append("RAC_CODE=2");
                RAC_CODE=2;
            } else if (nodeCount == 0) {
                toLorneTia.append("RAC_CODE=0");
                RAC_CODE=0;
            }
        } catch (Exception exp) {
            debug("queryRAC() failed");
            if (exp != null) {
                debug(" "+exp.getMessage());
            }
        }          
    }    
    /**
     * Writes a report like detectRAC's, with IS_CLUSTER and CHECK_CLUSTER lines first, and bases
     * LOCAL_NODE and RAC_CODE on both cluster answers as well as the node count.
     */
    private static void queryRAC()    {
        //   *  if there is a local node name, then go ahead to return it
        //   *  each calls must be surrounded by try/catch
        String localNode = null;
        String tempNodeList[] = null;
        try {
            setIsCluster();   
        } catch (Exception exp) {
            ;
        }
        if (isCluster()) {
            toLorneTia.append("IS_CLUSTER=1");
        } else {
            toLorneTia.append("IS_CLUSTER=0");
        }        
        toLorneTia.append("\n");
        try {
            // Runs even when setIsCluster failed, because each query here is guarded separately
            // and a failure only leaves its flag false.
            setCheckCluster();
        } catch (Exception exp) {
            ;
        }
        if (checkCluster()) {
            toLorneTia.append("CHECK_CLUSTER=1");
        } else {
            toLorneTia.append("CHECK_CLUSTER=0");
        }         
        int listCount = 0;
        try {
            tempNodeList = getNodeList();
        } catch (Exception nle) {
            ;
        }
        toLorneTia.append("\n");        
        if (tempNodeList != null) {            
            listCount = tempNodeList.length;
            toLorneTia.append("NODE_COUNT="+listCount);
            toLorneTia.append("\n");
        
            for (int i=0;i<listCount;i++) {
                String node=tempNodeList[i];
                toLorneTia.append("NODE_NAME="+node);
                toLorneTia.append("\n");            
            }
        } else {        
            toLorneTia.append("NODE_LIST=NULL");
            toLorneTia.append("\n");
            toLorneTia.append("NODE_COUNT="+listCount);
            toLorneTia.append("\n");
        }
        try {            
            // The local node is looked up only when both cluster checks answered true; otherwise
            // LOCAL_NODE=NULL is written.
            if (isCluster() && checkCluster()) {
                localNode = getLocalNode();                
            } else {
                localNode = null;    
            }
        } catch (Exception exp) {
            ;
        }
        if (localNode != null) {
            toLorneTia.append("LOCAL_NODE="+localNode);
        } else {
            toLorneTia.append("LOCAL_NODE=NULL");
        }
        toLorneTia.append("\n");
        
        try {
          // Unlike detectRAC, this runs checkCFS whatever the node count; it still returns at once
          // unless lornetia.is_shared was detect.
          checkCFS();   
        } catch (Exception exp) {
            ; 
        } 
        if (isCFS()) {
            toLorneTia.append("IS_CFS=1");
        } else {
            toLorneTia.append("IS_CFS=0");
        }
        toLorneTia.append("\n");
        try {            
            // Both cluster checks must be true for codes 1 to 3, and code 3 marks a cluster with
            // no nodes read; any false answer gives 0.
            if ((isCluster() && 
                    checkCluster() && (nodeCount > 1))) {
                toLorneTia.append("RAC_CODE=1");
                RAC_CODE=1;
            } else if ((isCluster() && 
                    checkCluster() && (nodeCount == 1))) {
                toLorneTia.append("RAC_CODE=2");
                RAC_CODE=2;                        
            } else if ((isCluster() && 
                    checkCluster() && (nodeCount == 0))) {
                toLorneTia.append("RAC_CODE=3");
                RAC_CODE=3;                                        
            } else {
                toLorneTia.append("RAC_CODE=0");
                RAC_CODE=0;
            }
        } catch (Exception exp) {
            debug("queryRAC() failed");
            if (exp != null) {
                debug(" "+exp.getMessage());
            }
        }  
    }
    /**
     * Runs the setup chain in the order each step's static state needs: the arguments feed the
     * properties, the session gives the inventory, the matched home gives the nodes, and the nodes
     * give RAC_CODE for the cluster list.
     */
    public static void setupInventoryThenRAC(String[] args) throws LorneTiaException {
        try {            
            parseArguments(args);
            debug("setupInventoryThenRAC:: set up Inventory...");
            setupEnvironment();
            setupInventory(OracleHome);            
            // get OracleHomeInfo locates the OracleHome detail object 
            // requires inventory
            getOracleHomeInfo();
            // get detect rac
            detectRAC();

			setupRACEnvironment();
        } catch (LorneTiaException lornetiaE) {
            throw lornetiaE;
        }        
    }    
    /**
     * Entry point; it prints the collected report after a setup failure too, because setup errors
     * are caught here and the report is written afterwards.
     */
    public static void main(String[] args) {    
        final String minOUIDef = "10.1";
		final String maxOUIDef = "10.2";
        final String OUIVersionBundle = "OUIVersion";
        final String versionKey = "INSTALLER_VERSION";        
		final String LORNETIA_JAVA_ERROR = "LORNETIA_JAVA_ERROR=";        

		OiiiVersion minOUIVersion=new OiiiVersion(minOUIDef);
		OiiiVersion maxOUIVersion=new OiiiVersion(maxOUIDef);

        // The installer version comes from the OUIVersion resource bundle on the class path;
        // ResourceBundle.getBundle throws MissingResourceException when it is absent, and that
        // ends main before any output.
        ResourceBundle rb = ResourceBundle.getBundle(OUIVersionBundle);
        String OUIVerString = rb.getString(versionKey);
        OiiiVersion OUIVersion = new OiiiVersion(OUIVerString);
		if (OUIVersion != null) {
			// OUI versions from 10.1 up to but not including 10.2 pass. A version at or above 10.2
			// prints an LORNETIA_JAVA_ERROR line and stops before any inventory access. Versions
			// below 10.1 are not rejected here.
			boolean isLater = OUIVersion.laterThan(minOUIVersion) || OUIVersion.equals(minOUIVersion);
			if (isLater && (OUIVersion.laterThan(maxOUIVersion) || OUIVersion.equals(maxOUIVersion))) {
				StringBuffer sb = new StringBuffer("OUI Version: ");
				sb.append(OUIVersion.getVerString()).append("\n");
				sb.append("LorneTia requires OUI 10.1 or earlier.");
				System.out.println(LORNETIA_JAVA_ERROR+sb.toString());
				return;            
			}
		}        
        try {
            setReadOnlySession();

            setupInventoryThenRAC(args);
        } catch (LorneTiaException lornetiaE) {
            // Setup failures are only shown with lornetia.debug=true. The caller then sees the
            // partial toLorneTia block and HOME_INDEX.
            debug(lornetiaE.toString());
        } finally {
            // Ends whatever session setupInventory opened, whether setup finished or failed.
            if (session != null) {
                session.endSession();
            }
        }
        
        // Ends the last report line, which has no newline of its own, before HOME_INDEX is added.
        toLorneTia.append("\n");
        // add the home index
        toLorneTia.append("HOME_INDEX="+homeIndex);
        toLorneTia.append("\n");        
        out("output to LorneTia:\n");
        out(toLorneTia.toString());
    }        
}
