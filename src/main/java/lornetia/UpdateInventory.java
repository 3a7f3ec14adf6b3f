/*
 * Records a patch as a one-off entry in the installer inventory of one home. main requires exactly
 * seven command-line arguments, has O2O set up inventory access, splits the bug list and calls
 * update, and ends the O2O session in a finally block. update prunes stale lines from the home's
 * files.map, reads the patch metadata, and has buildActionVector sort the patch actions into
 * copied files, composite parent/child pairs and components owning new files. It then creates the
 * entry, registers those files, sets its base components through pruneOEntry, adds the entry and
 * saves the inventory when commit holds. The field invList caches the home's component entries
 * across these steps.
 */
package lornetia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;
import oracle.sysman.oii.oiii.OiiiAreaInventory;
import oracle.sysman.oii.oiii.OiiiCompIDPool;
import oracle.sysman.oii.oiii.OiiiCompIdOhPair;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;
import oracle.sysman.oii.oiii.OiiiOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;
import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * Each run of main builds one fresh instance, so invList starts null. update loads it on first
 * need from getAllCompsVect for the home index, then reuses it for the owning-component search and
 * for pruneOEntry.
 */
public class UpdateInventory
{
    /**
     * Prefix of the error lines main prints to standard output, for a wrong argument count or a
     * failure in setup or update.
     */
    static String ERROR_TAG = "LORNETIA_JAVA_ERROR ";

    // oracle home
    private static String Oracle_Home;

    /*
     * cached list of all components of the home
     */
       Vector invList = null;


    /**
     * One composite-file action taken from a patch jar or archive action. parent is the
     * destination file that contains the entry, child is the class or object entry inside it, and
     * component and version name the patch component the action came from. update registers parent
     * under that component if the file map lacks it, then records the parent/child pair on the
     * one-off entry.
     */
    public class UpdateAction
    {
        OiiiInstallInventory inventory = null;

        private String parent;
        private String child;
        private String component;
        private String version;

        public UpdateAction(String component, String version, String parent, String child)
        {
            this.component = component;
            this.version   = version;
            this.parent    = parent;
            this.child     = child;
        }
        String getComponentName()
        {
            return component;
        }
        String getComponentVersion()
        {
            return version;
        }
        String getParent()
        {
            return parent;
        }
        String getChild()
        {
            return child;
        }
    }

    // Inner class OwningComponent
    public class OwningComponent
    {
        private String component;   // internal name
        private String version;

        public OwningComponent (String component, String version)
        {
            this.component = component;
            this.version = version;
        }
        String getComponentName()
        {
            return component;
        }
        String getVersion()
        {
            return version;
        }
        /**
         * Not Comparable; this serves as an equality test against an inventory entry. It returns 0
         * only when the argument is an OiiiCompInvEntry whose install ID has a name equal to
         * component and a version string equal to version, both ignoring case. Every other case
         * returns -1, never a positive value. For example, component "comp.x" with version "1.2"
         * matches an entry named "COMP.X" with version "1.2" and gives 0, while an entry version
         * of "1.2.0" gives -1.
         */
        public int compareTo (Object oi)
        {
            if (!(oi instanceof OiiiCompInvEntry)) {
                return -1;
            }

            OiiiCompInstallID oId = ((OiiiCompInvEntry)oi).getCompInstallID();
            if (oId != null) {
                String nm = oId.getName();
                if (nm != null && nm.equalsIgnoreCase(component)) {
                  OiiiVersion ver = oId.getVersion();
                  if (ver != null) {
                    String v = ver.getVerString();
                   // equalsIgnoreCase returns false for a null v, so an entry whose version has no
                   // string also yields -1.
                   if (this.version.equalsIgnoreCase(v)) {
                        return 0;
                    }
                  }
                }
            }
            return -1;
        }

        /**
         * Used in the debug dump of owningComponentVector and in the error message printed when an
         * owning component is not found in invList.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer("[component internal name = ");

            buf.append(component);
            buf.append(", component version = ");
            buf.append(version);
            buf.append("]");

            return buf.toString();
        }

    }


    // these correspond to arguments passed in via commandline.  Order is important
    static final int OUI_PATH_INDEX = 0;
    static final int OH_PATH_INDEX = 1;
    static final int CALLER_NAME_INDEX = 2;
    static final int CALLER_VERSION_INDEX = 3;
    static final int PATCH_ID_INDEX = 4;
    static final int ACTION_FILE_INDEX = 5;
    /**
     * The last argument holds all bug numbers in one string separated by spaces; main splits it
     * only after the inventory setup has succeeded.
     */
    static final int BUG_NUMBERS_INDEX = 6;


    /**
     * Returns quietly when the argument count is wrong. Any failure from setup or from update is
     * printed with ERROR_TAG and rethrown, so the process ends with the original exception.
     */
    public static void main (String args[]) throws java.lang.Throwable {
        String oui_loc = null;      // Location of OUI.jar
        String patchid = null;      // Patch ID to add or remove
        String fileName = null;     // File name containing patch actions
        String caller_name = null;      // Caller Name
        String caller_version = null;   // Caller version
        Vector bug_tokens = new Vector();   // This is the list of bugs as strings

        // there should be 7 arguments
        if (args != null && args.length == 7) {
            oui_loc   = args[OUI_PATH_INDEX];   /* args[0] always contains OUI location (staging) */
            Oracle_Home  = args[OH_PATH_INDEX];      /* args[1] always contains the correct Oracle Home ( == -oh value) */
            caller_name = args[CALLER_NAME_INDEX];
            caller_version = args[CALLER_VERSION_INDEX];
            patchid   = args[PATCH_ID_INDEX];
            fileName  = args[ACTION_FILE_INDEX];
        } else {
            // Any count other than seven ends main here with a normal return, before O2O is
            // touched, so no session is opened and none needs ending.
            System.out.println(ERROR_TAG + " : Wrong number of arguments");
            if (args != null) {
                System.out.println("There are " + args.length + " arguments");
            }
            return;
        }

        try{
        // The order here differs from the command line: the home comes first and the installer
        // location second, followed by caller name and version.
        String[] args2 = {Oracle_Home, oui_loc, caller_name, caller_version};    // all other methods expect this array
        // A LorneTiaException from setup is printed and rethrown, so the bug list is never parsed
        // and update never runs.
        O2O.setupInventoryThenRAC(args2);
        } catch (LorneTiaException e) {
          System.out.println (ERROR_TAG + " : UpdateInventory got LorneTia Exception while accessing O2O" + e.toString());
          throw e;
        }

        O2O.debug(" --- back to UpdateInventory --- ");
        O2O.debug( "oui_loc = " + oui_loc );
        O2O.debug( "Oracle_Home = " + Oracle_Home );
        O2O.debug( "Patch id = " + patchid );
        O2O.debug( "fileName = " + fileName );
        O2O.debug( "Caller name/version = " + caller_name + " / " + caller_version );


        // StringTokenizer skips runs of spaces and yields no empty tokens: " 123  456 " gives the
        // two bugs "123" and "456", and a blank string gives an empty vector.
        StringTokenizer st = new StringTokenizer( args[BUG_NUMBERS_INDEX], " ");
        O2O.debug("bug_tokens = ");
        while (st.hasMoreTokens()) {
            String bug = st.nextToken();
            bug_tokens.addElement( bug );
            O2O.debug(" add token " + bug);
        }

        // The session is fetched before update so the finally block below can end it whether
        // update returns or throws; a null session is simply skipped.
        OiicStandardInventorySession session = O2O.getSession();
        try {

            // commit is always true from the command line, so the inventory is saved unless update
            // finds the patch has no actions.
            new UpdateInventory().update( Oracle_Home , fileName, patchid, bug_tokens, true );
        } catch (Exception e) {
            System.out.println (ERROR_TAG + " : UpdateInventory got errors calling update inventory, " + e.toString());
            throw e;
        } finally {
                O2O.debug( "session.endSession()" );
                if ( session != null )
                {
                    session.endSession();
                }
            O2O.debug( "session.endSession() OK" );
        }

    }




    /**
     * Needs O2O to have been set up first, since every inventory handle comes from it. The steps
     * run in a fixed order: files.map cleanup, action sorting, one-off entry creation,
     * registration of copied and composite files, base components, pruning, adding the entry and
     * saving. Each failure is printed and rethrown, so nothing after the failing step runs, and
     * the inventory is not saved by this call.
     */
    public void update(String oracle_home,
                       String actionFileName,
                       String patchId,
                       Vector bug_numbers,
                       boolean commit)
    throws Exception
    {
        // The same session is handed to buildActionVector and pruneOEntry for their component
        // lookups.
        OiicStandardInventorySession session = O2O.getSession();
          Vector owningComponentVector = new Vector();    // created in buildActionVector(), used in registerFiles()
            Vector copyVector = new Vector();               // created in buildActionVector(), used in registerFiles()
            Vector updateVector = new Vector();             // created in buildActionVector(), used in registerFiles()
          PatchInv patchInventory = null;                 // parsed each patch metadata file
          // Stays an empty array when the home has no components, so the later calls always
          // receive a non-null array.
          Object[] sorted = new Object[0];            // create in buildActionVector below
          OiiiInstallInventory iInv = null;

          // drop the files.map entries whose files no longer exist in the home
          StringBuffer fmapBuff = new StringBuffer(oracle_home);
          // Builds the path <home>/inventory/filemap/files.map using the platform separator.
          fmapBuff.append(File.separator);
          fmapBuff.append("inventory");
          fmapBuff.append(File.separator);
          fmapBuff.append("filemap");
          fmapBuff.append(File.separator);
          fmapBuff.append("files.map");
          InputStreamReader mapFile;
          // Any IOException here, such as files.map being absent, is caught by the empty handler
          // below, so the cleanup is skipped and update carries on with the patch.
          try {

              mapFile = new FileReader(fmapBuff.toString());
              BufferedReader fmapFile = new BufferedReader(mapFile);
              String fileNameLine;
              Vector fileNameVector = new Vector();
              while((fileNameLine = fmapFile.readLine()) != null) {
                StringBuffer tmpMapFileEntry = new StringBuffer(oracle_home);
                tmpMapFileEntry.append(File.separator);
                // Each line holds a path relative to the home before its first colon; a line
                // "bin/tool:rest" leads to checking <home>/bin/tool.
                tmpMapFileEntry.append(fileNameLine.substring(0,fileNameLine.indexOf(":")));
                File mapFileEntry = new File(tmpMapFileEntry.toString());
                // Lines whose path no longer exists, or now names a directory, are left out of the
                // rewritten file. All others are kept with their text and order unchanged.
                if(!mapFileEntry.exists() || mapFileEntry.isDirectory()) {
                    continue;
                }
                fileNameVector.add(fileNameLine);
              }

              // The reader is closed before the FileWriter below opens the same path, because that
              // writer truncates the file on opening.
              mapFile.close();

              // Rewrites files.map from scratch with only the kept lines, each ended by the
              // platform line separator through newLine.
              FileWriter mapFileWriter = new FileWriter(fmapBuff.toString());
              BufferedWriter mapBuffer = new BufferedWriter(mapFileWriter);
              for(int idx = 0; idx < fileNameVector.size(); idx++) {
                fileNameLine = (String)fileNameVector.get(idx);
                mapBuffer.write(fileNameLine,0,fileNameLine.length());
                mapBuffer.newLine();
              }
              mapBuffer.close();
          }catch(IOException ioe) {

          }

          try {
                String[] args = { oracle_home, actionFileName };
                // Parses the patch action file named on the command line, with the home as first
                // argument, into the component and action model used below.
                patchInventory = PatchInv.getPatchInventory( args );
                patchInventory.dump();
                    OiiiInstallAreaControl oiac = O2O.getInstallAreaControl();
                    iInv = O2O.getInventory();
                    // This index, from getHomeDetail, is the one used for component lookups; the
                    // one-off entry later uses O2O.getHomeID instead.
                    int oraHomeIndex = O2O.getHomeDetail().getIndex();
                    // Loads the component entries of the home only once per instance; the
                    // registration steps later reuse this vector.
                    if (invList == null) {
                        invList = ((OiiiAreaInventory)iInv).getAllCompsVect(oraHomeIndex);
                    }
                    Vector comps = new Vector();
                     // comps is passed to LsInventory.getComponentList together with the cached
                     // entries; only a non-empty result is copied into sorted.
                     LsInventory.getComponentList(invList,comps);

                     if (comps.size() > 0) {
                        sorted = comps.toArray();
                        // Case-insensitive order, so {"b", "A", "c"} becomes {"A", "b", "c"};
                        // buildActionVector and pruneOEntry receive this array.
                        Arrays.sort(sorted, (java.util.Comparator) String.CASE_INSENSITIVE_ORDER);
                    }



                // Fills copyVector, owningComponentVector and updateVector in place. These three
                // vectors decide every later registration and whether anything is committed.
                buildActionVector(oraHomeIndex,iInv,session,copyVector, owningComponentVector, updateVector,patchId,sorted,oiac,patchInventory);

          }  catch (LorneTiaException e)  {
                // Each handler prints a message and rethrows the same exception object, so the
                // caller sees the original type and no one-off entry has been created yet.
                System.out.println ("ERROR: (LorneTiaException) can not get a list of actions");
                System.out.println( e.toString());  // only carries LorneTia execption message
                throw e;
          }  catch (IOException e) {
                System.out.println ("ERROR: (IOException) error opening file " + actionFileName);
                System.out.println( e.getMessage());
                throw e;
          } catch (Exception e)
          {
              System.out.println ("ERROR: (Exception) error opening file " + actionFileName);
              System.out.println( e.getMessage());
              throw e;
          }


          //
          // If we get this far, we can assume we have good lists for copyVector,
          // owningComponentVector, and updateVector
          //

          if (O2O.isDebug()) // dump copyVector, owningComponents, and updateVector
          {
                // The three lists are dumped only in debug mode. copyVector holds destination
                // paths, updateVector holds UpdateAction objects, and owningComponentVector holds
                // OwningComponent objects.
                Iterator copyIt = copyVector.iterator();
                O2O.debug("\n-----------\n");
                O2O.debug("copyVector:");
                while (copyIt.hasNext())
                {
                    String s = (String) copyIt.next();
                    O2O.debug("  " + s);
                }

                O2O.debug("\nupdateVector:");
                for (Iterator it = updateVector.iterator(); it.hasNext();) {
                    UpdateAction upAct = (UpdateAction)it.next();
                    O2O.debug("  comp., ver. = " + upAct.getComponentName() + ", " + upAct.getComponentVersion());
                    O2O.debug("    parent, child = " + upAct.getParent() + ", " + upAct.getChild());
                }

                Iterator owningIt = owningComponentVector.iterator();
                O2O.debug("\nnewFileVector:");
                while (owningIt.hasNext())
                {
                   OwningComponent oc = (OwningComponent)owningIt.next();
                   O2O.debug("  " + oc.toString());
                }

                O2O.debug("\n-----------\n");
          }



        try
        {
          // Passed to createOneoffInvEntry as its register flag and to pruneOEntry as
          // commitInventory.
          boolean bNeedRegister = true;
          O2O.debug( "session.getInstallAreaControl()" );
          OiiiInstallAreaControl oiac = O2O.getInstallAreaControl();
          O2O.debug( "iac.getInstallInventory()" );

          OiiiInstallInventory iInventory = O2O.getInventory();


          // getHomeID supplies the index for the one-off entry and for every OiiiCompIdOhPair,
          // while oHomeIdx below, from getHomeDetail, drives the component lookups.
          int oraHomeIndex = O2O.getHomeID();

          // Guards every registration step below; it is set false only on the already-present
          // path, which then rethrows.
          boolean commitInventory = true;

                OiiiInstallOneoffInvEntry oEntry = null;
                try {
                    // Creates the one-off entry for patchId and the bug list in this home. All
                    // later file and component registrations are made on this object before it is
                    // added to the inventory.
                    oEntry = iInventory.createOneoffInvEntry( patchId, bug_numbers, bNeedRegister , oraHomeIndex);

              // The home index is read back from the new entry so its home location can be
              // compared with the home O2O holds.
              int oeHomeIndex = oEntry.getHomeIndex();
                    String invHome = iInventory.getHomeLocation( oeHomeIndex );

                    O2O.debug ("OiiiInstallOneoffInvEntry object oEntry is:");
                    O2O.debug("   home name  = " + invHome );
                    O2O.debug("   home index = " + oeHomeIndex );


                    // sanity check
                    if ( !O2O.getOracleHome().equalsIgnoreCase( invHome ) )
                    {
                        // A mismatch, compared ignoring case, is only logged in debug mode; the
                        // update continues with the entry as created.
                        O2O.debug( "WARNING: this Oracle Home ("
                                + oracle_home
                                + ") does not match with the value of "
                                + " Oracle Home cached inside OUI above" );
                    }
                }catch (OiiiOneoffException e) {
                    String msg = e.getMessage();
                    // For an already-present patch no error line is printed. In every case the
                    // exception is rethrown, so update stops before any file is registered.
                    if (msg.indexOf("> , is already present in home ") > 0)  {
                        // the patch is already in the inventory; rethrown without a message
                       commitInventory = false;
                    } else {
                        System.out.println("ERROR: Interim inventory exception: " + msg);
                    }

                    throw e;
                }catch (Exception e)
                {
                    System.out.println("ERROR: Unknown error retrieving inventory: " +
                                       e.getMessage());
                    throw e;
                }


          OiiiOracleHomeInfo home = O2O.getHomeDetail();
          int oHomeIdx = home.getIndex();
          // invList is normally filled by the first try block already; this loads it with the
          // getHomeDetail index if not.
          if (invList == null) {
              invList = ((OiiiAreaInventory)iInventory).getAllCompsVect(oHomeIdx);
          }
          if (commitInventory) {
          // 1. Register all copied Vector files

          O2O.debug( "Register copyVector" );
                try {
            // An empty copyVector skips registerFiles entirely. This happens when the patch has
            // only jar, archive or make actions, or when all its components are missing.
            if (!copyVector.isEmpty())
                    {
                  O2O.debug(" register " + copyVector.toString() +  " with oEntry");
                  // All copied destinations, new and existing, are registered on the entry in one
                  // call.
                  oEntry.registerFiles(copyVector);
                  O2O.debug(" after calling oEntry.registerFiles(copyVector), here are list of");
                  O2O.debug("    referecing components:");
                  if (O2O.isDebug())
                    dumpOEntry(oEntry);
                } else {
                  O2O.debug(" copyVector is empty. Skip registering with oEntry.");
                    }
                  }catch (OiiiOneoffException e) {
                  System.out.println("ERROR: Interim inventory exception: "
                                     + e.getMessage());
                  throw e;
            }catch (Exception e)
            {
                  System.out.println("ERROR: Unknown simple file error: " +
                                     e.getMessage());
                  throw e;
            }

          // Register updateVectors
          O2O.debug( "Register updateVector" );
          for (Enumeration e = updateVector.elements(); e.hasMoreElements(); )
          {
              // registerFiles(parent, children) takes a vector of children, so each child is
              // wrapped in a fresh one-element vector per action.
              Vector tempChild = new Vector();
              UpdateAction act = (UpdateAction) e.nextElement();
              String compName = act.getComponentName();
              String compVers = act.getComponentVersion();
              String parent  = act.getParent();
              String child   = act.getChild();
              tempChild.addElement( child );

              try
              {
                  // A parent not yet in the file map is first registered under its owning
                  // component. If the parent file has vanished since buildActionVector ran, an
                  // error is printed and only this action is skipped.
                  if ( ! isRegistered(oiac, oracle_home, parent) )  {
                    if (!fileExists(parent)) {
                        System.out.println("ERROR: File " + parent + " does not exist.  Ignored.");
                        continue;
                    }
                    // Finds the installed component matching the action's name and version in this
                    // home, to own the parent file in the file map.
                    OiiiCompInstallID oId = getInstalledCompID(iInventory, compName, compVers, oHomeIdx);
                      oiac.registerFile( oracle_home, parent, oId );
                  }

                  O2O.debug("  modifying oEntry object...");
                  // Records that this patch changes child inside parent, whether or not parent was
                  // just registered.
                  oEntry.registerFiles( parent, tempChild );
                  O2O.debug("  register " + parent + " with oEntry");
                  O2O.debug("   with child " + tempChild.toString());
              }catch (OiiiOneoffException e1)
              {
                  System.out.println("ERROR: Interim inventory update exception(composite file): " +
                                     e1.getMessage());
                  throw e1;
              }catch (Exception e1)
              {
                  System.out.println("ERROR: Unknown composite file update error: " +
                                     e1.getMessage());
                  throw e1;
              }

          } // for loop

          O2O.debug("\nAfter calling oEntry.registerFiles(updateVector), here are a list of ref. components inside oEntry:");
          O2O.debug("  (list of other components which touch the parent file)");
          if (O2O.isDebug())
              dumpOEntry( oEntry );
          O2O.debug("\n-------------");




          // 2. add the components owning new files to oEntry as base comps.
          O2O.debug("Register owningComponentVector (components owning new files)");

          // using resident class member invList to avoid reloading all comp objects.
          Enumeration owners = owningComponentVector.elements();
          // Each component that owns a new copied file must match an entry in invList. Its install
          // ID is then added to the entry as a base component, with the getHomeID index.
          while ( owners.hasMoreElements())
          {
              OiiiCompInstallID oId = null;
              OwningComponent ow = (OwningComponent) owners.nextElement();
              O2O.debug(" adding owning Component " + ow.toString() );

              // The scan has no break, so when several entries match, the install ID of the last
              // one in invList is used.
              for (Iterator it = invList.iterator(); it.hasNext();) {
                  OiiiCompInvEntry iEntry = (OiiiCompInvEntry)it.next();
                  int ret = ow.compareTo(iEntry);
                  if (ret == 0) {
                      oId = iEntry.getCompInstallID();
                  }
              }
              // A component missing from invList aborts the update with a LorneTiaException before
              // the entry is added or the inventory saved.
              if (oId == null) {
                   System.out.println("ERROR: " + ow + " isn't in the inventory listing.");
                   LorneTiaException oe = new LorneTiaException();
                   oe.setMessage("OiiiCompInstallID oId is NULL");
                   throw oe;
              }
              ((OiiiOneoffInvEntry)oEntry).addBaseComp(new OiiiCompIdOhPair(oId, oraHomeIndex));
          } // while loop

          // dump the list of ref components inside oEntry.
          O2O.debug("  after calling oEntry.registerFiles(newFileVector), here are a list of ref. components inside oEntry:");
          O2O.debug("  (list of other components which touch the parent file)");
          if (O2O.isDebug())
              dumpOEntry( oEntry );
          O2O.debug("\n----------------");


          // 3. Rebuild the ref. comp. list of oEntry from the patch components
          //    that are present in the home.
          O2O.debug("Because OUI could mis-calculate and give wrong component lists, or leave the list empty, ");
          O2O.debug("LorneTia will loop thru the ref. comp. list to:\n" );
          O2O.debug("   - detect & warn if any comp in the list is not present in OH\n" );
          O2O.debug("   - add a component if the list is empty\n" );

          // pruneOEntry replaces the entry's base components with a list built from the patch
          // components present in the home, so this list takes the place of the ones added in step
          // 2. It returns the same entry object.
          OiiiInstallOneoffInvEntry prunedOEntry = pruneOEntry(oHomeIdx,iInventory,session,patchId,invList,sorted,patchInventory, oEntry, bug_numbers,bNeedRegister,oraHomeIndex);

          O2O.debug("After pruning, here's the list of ref. comp. in oEntry:");
          if (O2O.isDebug())
              dumpOEntry( prunedOEntry );
          O2O.debug("\n---------------");



          O2O.debug( "inventory.addOneoffInvEntry()" );
          try {
                // With all three lists empty, the entry is not added and commit is forced false.
                // saveInstallInventory is then skipped too, so a patch with no actions leaves the
                // inventory unchanged.
                if (copyVector.isEmpty() &&
                    updateVector.isEmpty() &&
                    owningComponentVector.isEmpty()) {
                    O2O.debug("  Patch has no action.  Skip inventory.addOneoffInvEntry(), commit=false");
                    commit = false;
                } else {
                    // The entry is added under the home name from O2O; the save happens only in
                    // the next block.
                    iInventory.addOneoffInvEntry( prunedOEntry, O2O.getHomeName() );
                }
          }catch (OiiiOneoffException e)
          {
                    System.out.println("ERROR: Interim inventory update exception, detail=" + e.getMessage());
                    throw e;
          }catch (Exception e)
          {
              System.out.println("ERROR: Unknown inventory update error: " +
                                 e.getMessage());
              throw e;
          }

          try  {
                if (commit) {
                 O2O.debug( "about to saveInstallInventory()" );
                  // The only save in update; with commit false nothing is saved here.
                  oiac.saveInstallInventory();
                  O2O.debug( "saveInstallInventory() OK" );
                } else {
                    O2O.debug( "commit=false, skip saveInstallInventory()" );
                }
           }catch (OiifbCancelException e)  {
                System.out.println("ERROR: Interim inventory exception: " + e.getMessage());
                throw e;
           }catch (Exception e)  {
                if (e != null) {
                    System.out.println("ERROR: Unknown inventory save error: " + e.getMessage());
                } else {
                    System.out.println ("ERROR: Unknown inventory save error: Null Ptr Exception thrown from OUI");
                }
                throw e;
           }
          }  // endif commit

        } catch (IOException e1)  {
            // The outer handlers print the stack trace to standard output and rethrow; the inner
            // handlers have already printed their own message for the same exception.
            e1.printStackTrace(System.out);
            throw e1;
        } catch (OiiiOneoffException e1)  {
            e1.printStackTrace(System.out);
            throw e1;
        } catch ( OiitTargetLockNotAvailableException e )  {
            // A lock failure from the inventory calls above gets its own message before the stack
            // trace.
            System.out.println( "ERROR: Can not obtain Read/Write lock: " +
                                 e.getMessage() );
            e.printStackTrace(System.out);
            throw e;
        } catch (Exception e1)  {
            e1.printStackTrace(System.out);
          throw e1;
        }

    }


    // sorts the patch file actions into copyVector, owningComponentVector and updateVector
    private void buildActionVector(int oraHomeIndex,
                       OiiiInstallInventory invent,
                           OiicStandardInventorySession invSession,
                       Vector copyVector,
                       Vector owningComponentVector,
                       Vector updateVector,
                       String patchId,
                       Object[] sorted,
                       OiiiInstallAreaControl oiac,
                       PatchInv patchInventory)
      throws LorneTiaException, IOException, Exception
    {
        // Walks every patch component in metadata order. A component whose
        // inventoryHasThisComponent status is not 0 is marked missing, and all its actions are
        // skipped. For a present component, jar and archive actions become UpdateActions when
        // their parent file exists. Every copy action adds its destination to copyVector, and a
        // copy that isNew reports as new also adds the component to owningComponentVector once.
        // Make actions add nothing.
        int invStatus = -1;

        O2O.debug("buildActionVector(): ");

        try {
            PatchInv.PatchComponent components[] = patchInventory.getComponents();

            for (int cIndex = 0; cIndex < components.length; ++cIndex)
            {

                // mark the component as missing if it is not installed in the oracle home
                PatchInv.PatchComponent component = components[cIndex];
                String compName = component.getName();
                String compVersion = component.getVersion();
                // Created once per component, so the contains check below finds it again for that
                // component's later new files. OwningComponent does not override equals, so
                // Vector.contains compares by identity. A component with three new files is added
                // once, but two components with the same name and version would each be added.
                OwningComponent ownedComp = new OwningComponent(compName, compVersion);

                try
                {
                    // A LorneTiaException from the lookup is rethrown and aborts the whole build,
                    // unlike pruneOEntry, which logs it and moves on.
                    invStatus = LsInventory.inventoryHasThisComponent(oraHomeIndex, invent, invSession, component);

                }  catch (LorneTiaException e)
                    {
                    throw e;
              }

                // Only status 0 counts as present. Any other value marks the component missing on
                // the PatchComponent object itself.
                if (invStatus != 0) {
                    component.setMissing(true);
                }

                if ( !component.isMissing() ) {

            for ( Iterator fileActionIter = component.getActions().iterator(); fileActionIter.hasNext(); )
            {
              Object action = fileActionIter.next();
              if ( action instanceof PatchInv.JarAction )
              {
                PatchInv.JarAction jarAction = (PatchInv.JarAction) action;
                String parent = jarAction.getParentDestination();
                String child  = jarAction.getJavaClassEntry();
                // fileExists tests the parent path as stored in the action, and is also true for a
                // directory. A missing parent drops the action with only a debug line.
                if (fileExists(parent)) {
                              updateVector.add(new UpdateAction(compName, compVersion, parent, child));
                } else {
                    O2O.debug(" Parent Jar File " + parent + " does not exist.  Skip.");
                }

              }
              else if ( action instanceof PatchInv.ArchiveAction )
              {
                PatchInv.ArchiveAction archiveAction = (PatchInv.ArchiveAction) action;
                String parent = archiveAction.getParentDestination();
                String child  = archiveAction.getObjectFileEntry();
                if (fileExists(parent)) {
                              updateVector.add(new UpdateAction(compName, compVersion, parent, child));
                } else {
                    O2O.debug(" Parent Archive File " + parent + " does not exist.  Skip.");
                }

              }
              else if ( action instanceof PatchInv.CopyAction )
              {
                PatchInv.CopyAction copyAction = (PatchInv.CopyAction) action;
                String fileCopy = copyAction.getCopyDestination();
                // isNew, given the install area control, decides the branch. Both branches add the
                // path to copyVector, but only the new branch can add the owning component.
                if ( copyAction.isNew( oiac ) )  {

                          // if it is new, add it to owningComponentVector if it is not included yet
                          O2O.debug(" This is a new file " + fileCopy);

                          if (! (owningComponentVector.contains(ownedComp)) ) {
                            O2O.debug("   Add " + ownedComp.toString() + " to owningComponentVector");
                            owningComponentVector.addElement( ownedComp );
                          } else {
                              O2O.debug("   Skip duplicate " + ownedComp.toString() + " in owningComponentVector");
                          }
                          copyVector.addElement( fileCopy );
                      } else {

                          O2O.debug(" This is an existing file " + fileCopy);
                          // In this branch the component is never added; the two outcomes differ
                          // only in the debug text.
                          if (! (owningComponentVector.contains(ownedComp)) ) {
                              O2O.debug(" do not add " + ownedComp.toString() + " to owningComponentVector");
                          } else {
                              O2O.debug(" skip duplicate "+ ownedComp.toString() + " in owningComponentVector");
                          }
                    copyVector.addElement( fileCopy );
                      }
                    }
                    else if ( action instanceof PatchInv.MakeAction )
                    {

                    }
              }
          }
            } // loop of all components from patchInv
        }  catch (LorneTiaException oe) {
             throw oe;

        } catch (Exception e) {
            throw e;
        }

        return;
    }



    //  Return false if file is not registered in Inventory
    private static boolean isRegistered(OiiiInstallAreaControl oiac, String oHome, String filePath) {
        // True when getFileMapFileEntry returns a non-null entry for filePath in oHome.
        return ((oiac.getFileMapFileEntry(oHome,filePath) != null));
    }

    // tries each match quality in turn until a compatible installed component is found
    private static OiiiCompInstallID getInstalledCompID(OiiiInstallInventory invent,
                                             String compName,
                                             String compVersion,
                                             int oHomeIndex) {

        OiiiCompInstallID oId = null;
        OiiiCompInstallID ambId = null;


        // Each value is passed as the sixth argument of OiiiCompInstallID, tried in the order 2,
        // 1, 0. The first attempt for which getCompatCompEntry finds an entry in this home returns
        // that entry's install ID.
        int[] alterVer = { 2, 1, 0 };
        for (int i = 0; i < alterVer.length; i++) {
            ambId = new OiiiCompInstallID(compName,
                                          new OiiiVersion(compVersion),
                                          OiixPlatform.getCurrentPlatformVector(),
                                          new OiiiVersion("0.0.0.0.0"),
                                          1,
                                          alterVer[i],
                                          0);
            // The ID obtained from the pool for ambId, not ambId itself, is the one looked up and
            // possibly returned.
            oId = OiiiCompIDPool.getInstance().get(ambId);
            OiiiCompInvEntry oiInv = ((OiiiAreaInventory)invent).getCompatCompEntry(oId, oHomeIndex,OiixPlatform.getCurrentPlatform());
            if (oiInv != null) {
                return oiInv.getCompInstallID();
            }
        }

        // When no attempt finds an entry, the ID from the last attempt is returned instead of
        // null.
        return oId;
    }


    // return true if the given path points to a file that exists.
    private static boolean fileExists(String filePath) {
        // File.exists is true for directories too, so a directory path counts as existing here.
        File f = new File(filePath);
        return (f.exists());
    }

    // dump the base comps of oEntry
    private static void dumpOEntry(OiiiInstallOneoffInvEntry oEntry) {
        // Only writes debug lines; callers also check O2O.isDebug first. Null pairs and pairs
        // without an install ID are skipped, and a missing version prints as null.
        if (oEntry == null) {
            O2O.debug("dumpOEntry(): oEntry object is null");
            return;
        }
        Vector bcVector = ((OiiiOneoffInvEntry)oEntry).getBaseComps();
        int sz = bcVector.size();
        for (int i = 0; i < sz; i++) {
            OiiiCompIdOhPair cop = (OiiiCompIdOhPair)bcVector.elementAt(i);
            if (cop != null) {
                OiiiCompInstallID cid = cop.getCompID();
                if (cid != null) {
                    String nm = cid.getName();
                    OiiiVersion ver = cid.getVersion();
                    String vStr = null;
                    if (ver != null) {
                         vStr = ver.getVerString();
                    }
                    O2O.debug("dumpOEntry: name = " + nm + ", ver = " + vStr);
                }
            }
        }
    }

    // remove duplicate components in the metadata file of a patch.
    PatchInv.PatchComponent [] removeDuplicateComponent(PatchInv.PatchComponent [] comps) {
            // Keeps the first occurrence of each component in the original order, using the equals
            // that PatchInv.PatchComponent provides. For [A, B, A], where the two A entries
            // compare equal, the result is [A, B]. An empty array gives an empty array.
            Vector uniqueComps = new Vector();
            for (int i = 0; i < comps.length; i++) {
                PatchInv.PatchComponent subComp = comps[i];
                if (!uniqueComps.contains(subComp) ) {
                    uniqueComps.add(subComp);
                }
            }
            // Copies into an array sized to the unique count, so callers keep working with a
            // PatchComponent array.
            PatchInv.PatchComponent [] copyComps = new PatchInv.PatchComponent[uniqueComps.size()];
            for (int t = 0; t < uniqueComps.size(); t++) {
                copyComps[t] = (PatchInv.PatchComponent)uniqueComps.get(t);
            }
        return copyComps;
    }

  /*
   * This method goes through each of the components of the patch.
   * If a component is not present in the Oracle home, we will not add that component
   * to OiiiInstallOneoffInvEntry.
   * The base comps of oEntry are replaced with the components found.
   */
  private OiiiInstallOneoffInvEntry pruneOEntry(int oHomeIdx,
                                                OiiiInstallInventory iInventory,
                                                OiicStandardInventorySession invSession,
                                                String patchId,
                                                Vector invList,
                                                Object[] sorted,
                                                PatchInv patchInventory,
                                                OiiiInstallOneoffInvEntry oEntry,
                                                Vector bug_numbers,
                                                boolean commitInventory,
                                                int oraHomeIndex) {
      // Builds the base-component list from scratch. One OiiiCompIdOhPair with oraHomeIndex is
      // added for each distinct, non-null patch component that the inventory reports present
      // (status 0) and that has a matching entry in invList. The entry's existing base components
      // are then replaced, so the entry ends with none if no patch component is found.
      O2O.debug("pruneOEntry():");

      // Counts the pairs added, for the closing debug line only.
      int added = 0;
      int invStatus = -1;
      Vector newList = new Vector();
      //--------
      //step 1: loop thru the patch components and keep only the ones present in the inventory
      //
          O2O.debug("Removing the base comps from the list and replace with valid ones from the patch");
          PatchInv.PatchComponent[] components = patchInventory.getComponents();
          // remove duplicate
          components = removeDuplicateComponent(components);

      for (int cIndex = 0; cIndex < components.length; ++cIndex) {

                PatchInv.PatchComponent component = components[cIndex];
                // Null slots in the component array are skipped.
                if (component == null) {
                    continue;
                }
                String compName = component.getName();
                String compVersion = component.getVersion();
                // Reset per component. When the lookup throws, the status stays -1 and this
                // component is skipped instead of reusing the previous component's result.
                invStatus = -1;
                try
                {
                    O2O.debug(" Looking for component "+  compName + ", " + compVersion + " to add to oEntry");
                    // LorneTiaException is logged and the component skipped, so one bad lookup does
                    // not stop the rest.
                    invStatus = LsInventory.inventoryHasThisComponent(oHomeIdx, iInventory, invSession, component);

                }  catch (LorneTiaException e)
                 {
                    O2O.debug("Following LorneTia Exception detected: " + e.toString());
                 }
                if (invStatus == 0) {
                    O2O.debug(" Looking for component "+  compName + ", " + compVersion + " to get inventory entry");
                    OwningComponent oc = new OwningComponent(compName, compVersion);
                    OiiiCompInstallID oId = null;
                    // Unlike the owning-component scan in update, this stops at the first entry
                    // that compares equal.
                    for (Iterator it = invList.iterator(); it.hasNext();) {
                        OiiiCompInvEntry iEntry = (OiiiCompInvEntry)it.next();
                        int ret = oc.compareTo(iEntry);
                        if (ret == 0) {
                            oId = iEntry.getCompInstallID();
                            break;
                        }
                    }
                    if (oId != null) {
                        O2O.debug(" Found the comp, add it to oEntry.");
                        newList.add(new OiiiCompIdOhPair(oId,oraHomeIndex));
                        added++;
                    } else {
                        // A component reported present but absent from invList only gets a debug
                        // warning and is left out of the list.
                        O2O.debug("-------------------");
                        O2O.debug("  WARNING: this bogus comp is not present in the home: " + "\"" + compName + "\", \"" + compVersion + "\"");
                        O2O.debug("-------------------");
                    }
                }
            }

      ((OiiiOneoffInvEntry)oEntry).setBaseComps(newList);

      O2O.debug("pruneOEntry() done with " + added + " components added to oEntry.");
      // Returns the same entry passed in, now holding newList as its base components.
      return oEntry;
      }
}
