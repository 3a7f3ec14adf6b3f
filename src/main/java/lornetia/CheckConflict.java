package lornetia;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiFileMapFileEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;

/**********************************************************************
*
* Detect if the patch conflicts with the patches in the inventory.
*
*   Algorithm:
*      1. Get the bug list and the files list of the patch
*      2. Walk through the patches installed in the oracle home and
*         get their bugs and files
*      3. Compare them:
*         - bugs to fix identical to or a super set of the bugs fixed
*           by an installed patch: BUG_SUBSET_PATCH
*         - bugs intersect: BUG_CONFLICT
*         - otherwise, a file path is a prefix of the other: FILE_CONFLICT
*
***********************************************************************/
public class CheckConflict
{
    static final String LORNETIA_TAG_BUG_CONFLICT = "BUG_CONFLICT";
    static final String LORNETIA_TAG_FILE_CONFLICT = "FILE_CONFLICT";
    static final String LORNETIA_TAG_MISSING_COMPONENT = "MISSING_COMPONENT";
    static final String LORNETIA_TAG_SKIPPING_COMPONENT = "SKIPPING_COMPONENT=";

    static final String LORNETIA_TAG_PATCH_ID = "PATCH_ID=";
    static final String LORNETIA_TAG_BUG_SUBSET_PATCH_ID = "BUG_SUBSET_PATCH=";

    static final String LORNETIA_TAG_ERROR = "LORNETIA_JAVA_ERROR=";
    static final String LORNETIA_TAG_INVENTORY_ERROR = "INVENTORY_ERROR";


    private static PatchInv patchInventory       = null;
    private static String oracleHomePath         = null;
    private static String actionFile             = null;

    /*
    *  run-time arguments
    */
    static final int OUI_PATH_INDEX      = 0;
    static final int OH_PATH_INDEX       = 1;
    static final int CALLER_NAME_INDEX   = 2;
    static final int CALLER_VERSION_INDEX= 3;
    static final int PATCH_ID_INDEX      = 4;
    static final int BUG_NUMBERS_INDEX   = 5;
    static final int ACTION_FILE_INDEX   = 6;

    /*-----------------------------
    * debug function
    *-----------------------------*/
    private static boolean debugEnabled = false;
    private static void debug(String msg)
    {
        // The system property is read on every call until it reads "true"; after that, debug
        // output stays on for the life of the JVM.
        if (!debugEnabled)
        {
            Properties prop = System.getProperties();
            if (prop != null) {
                String value = prop.getProperty("lornetia.debug");
                if (value != null)
                    if (value.equalsIgnoreCase("true"))
                        debugEnabled = true;
            }
        }

        if (debugEnabled)
            System.out.println(msg);
     }

     /*---------------------------------------------------
     * main -- standalone driver for CheckConflict.  usage:
     *
     *   java lornetia.CheckConflict oui_loc oracleHomePath
     *                             caller_name caller_version
     *                             patch_id "bugs to fix"
     *                             actionFile
     *
     *---------------------------------------------------*/

    public static void main(String[] args) throws Exception
    {

        // A null array skips this check and fails later; fewer than seven arguments is printed with
        // the LORNETIA_JAVA_ERROR= prefix and also rethrown, so callers reading stdout and callers
        // catching exceptions both see it.
        if (args != null && args.length < 7)
        {
            String msg = "LORNETIA_JAVA_ERROR=Wrong number of argument.  Only "
                          + args.length + " are given";
            Exception e = new Exception(msg);
            System.out.println(msg);
            throw e;
        }

        String result = "";
        try
        {
            // checkConflict turns its own failures into a returned LORNETIA_JAVA_ERROR= string, so
            // this catch sees only what escapes before its inner try, such as a null argument
            // array or a failed session lookup.
            result = CheckConflict.checkConflict(args);
        }
        catch (Exception eobj)
        {
            result = "LORNETIA_JAVA_ERROR=" + eobj.getMessage();
            System.out.println(result);
            throw eobj;
        }
        System.out.println(result);
    }


   /***************************************************************************
    *
    * checkConflict -- method that may be invoked directly, but can
    *    also be invoked via main() using run-time arguments.
    *
    *    * Use O2O to get inventory session, inventory and home detail
    *    * get patch inventory and check for missing components
    *    * For each patch installed in the home:
    *      1. Get bug list for patch
    *      2. Get file list for patch
    *      3. If there is no bug list or no files, the patch is skipped
    *      4. Check for bug subset, bug conflict and file conflict
    *
    * Return:
    * -------
    *   the tagged result text; the inventory session is ended before
    *   returning
    *
    **************************************************************************/

    public static String checkConflict(String[] args) throws Exception
    {
        OiiiInstallInventory    invObj        = null;
        OiiiOracleHomeInfo      homeDetail    = null;
        OiicStandardInventorySession  sessionObj = null;

        String oui_loc            = args[OUI_PATH_INDEX];
        debug("oui_loc = " + oui_loc);
        oracleHomePath            = args[OH_PATH_INDEX];
        debug("oracleHomePath = " + oracleHomePath);
        String callerName         = args[CALLER_NAME_INDEX];
        String callerVersion      = args[CALLER_VERSION_INDEX];
        String patchId            = args[PATCH_ID_INDEX];
        actionFile                = args[ACTION_FILE_INDEX];


        try
        {
            // The inventory has to be set up before any O2O getter is called. A failure here
            // returns an error string, and because no session has been obtained yet, nothing needs
            // ending.
            O2O.setupInventoryThenRAC(new String[] { oracleHomePath, oui_loc,
                                      callerName, callerVersion });
        }
        catch (LorneTiaException ex)
        {
           return "LORNETIA_JAVA_ERROR=CheckConflict: LorneTia Exception while accessing O2O";
        }

        debug("---- back to CheckConflict ----");
        debug("Patch id = " + patchId);

        // The session taken here is ended in the finally block below, on both the normal path and
        // the error-string path. The early return above happens before it exists.
        sessionObj = O2O.getSession();
        invObj = O2O.getInventory();
        O2O.getHomeName();
        homeDetail = O2O.getHomeDetail();

        int ohIndex = homeDetail.getIndex();

        /*----------------------------------------
        * Compare this patch with oracle home
        *---------------------------------------*/

        // There can be only one *_CONFLICT tag in output, followed by
        // the ids of all the patches that conflict with current patch
        StringBuffer conflictStrBuf = new StringBuffer("");


        // first, test for missing components
        String emptyStrings[] = new String[0];
        String misComponentStr = null;
        String[] filesTouched = emptyStrings;

        // This is the Oui inventory
        Vector installedPatches = null;

        // patch IDs of all the conflict patches;
        // if there are no conflict, there is no record
        Vector patches_bug_subset = new Vector();
        Vector patches_bug_conflict = new Vector();
        Vector patches_file_conflict = new Vector();

        try
        {
            try{
                // The patch inventory is stored in a static field, and the same object is later
                // passed to getFilesToTouch, so flags set on its components by getMissingCompList
                // are still visible there.
                patchInventory = PatchInv.getPatchInventory(new String[] { oracleHomePath, actionFile });
                misComponentStr = getMissingCompList(ohIndex, invObj, sessionObj, homeDetail, patchInventory);

            } catch (LorneTiaException ex)
            {
                // An LorneTiaException from either call is treated as an empty home, and this plain
                // message is returned without any conflict tags.
                String msg = "This Oracle Home probably does not have any products installed!";
                conflictStrBuf.append(msg);
                return conflictStrBuf.toString();
            }

            // A required component that is missing stops the check and only the MISSING_COMPONENT
            // text is returned. SKIPPING_COMPONENT= records alone are kept and prefixed to the
            // final output.
            if (misComponentStr != null)
            {
                if (misComponentStr.indexOf(LORNETIA_TAG_MISSING_COMPONENT) != -1) {
                    return misComponentStr;
                } else
                    conflictStrBuf.append(misComponentStr);
            }

            installedPatches = invObj.getAllOneoffInvEntries(homeDetail);

            // A null vector and an empty vector both mean there is nothing to compare against.
            // Each gets its own message, and neither carries a conflict tag.
            if(installedPatches == null) {
                String msg = "\n"
                    +"Home has no installed patches (NULL one-off vector).  No conflict.\n";
                conflictStrBuf.append(msg);
                return conflictStrBuf.toString();
            } else if (installedPatches.isEmpty()) {
                String msg = "\n"
                    +"Home has no installed patches.  No conflict.\n";
                conflictStrBuf.append(msg);
                return conflictStrBuf.toString();
            }

            //----------------------------------------------------
            // bugsToFix is the bugs that will be fixed by
            // the patch we are checking for conflicts
            //----------------------------------------------------

            String[] bugsToFix = getBugsToFix( args );
            if( debugEnabled )
            {
                debug("This patch " + patchId + " fixes the following bugs:");
                for (int i = 0; i < bugsToFix.length; i++)
                {
                    debug("   " + bugsToFix[i]);
                }
            }
            Vector bugsToFixVector = new Vector();
            for (int i = 0; i < bugsToFix.length; i++)
                bugsToFixVector.add(bugsToFix[i]);

            //----------------------------------------------------
            // filesTouched is the files that will
            // be touched by the patch we are checking for conflicts
            //----------------------------------------------------

            try {
                // Only paths from components present in the home are collected, so actions of
                // missing components cannot produce a file conflict.
                filesTouched = getFilesToTouch(ohIndex, invObj,
                                   sessionObj, patchInventory, oracleHomePath, actionFile);
            } catch(NoSuchMethodException ex)
            {
                conflictStrBuf.append("\n");
                String msg = "MISSING_ARCHIVE_COMMAND";
                conflictStrBuf.append(msg);
                return conflictStrBuf.toString();

            } catch (Exception ex)
            {
                throw ex;
            }

            if( debugEnabled )
            {
                debug("This patch " + patchId + " touches the following files:");
                for (int i = 0; i < filesTouched.length; i++)
                {
                    debug(" " + filesTouched[i]);
                }
            }

            Vector filesTouchedVector = new Vector();
            for (int i = 0; i < filesTouched.length; i++)
                filesTouchedVector.add(filesTouched[i]);

            //----------------------------------------------------
            // Look for all patches installed into this oracle home
            // which have conflicts with the patch to be applied.
            //
            // Output format:
            //
            // BUG_SUBSET_PATCH
            // BUG_CONFLICT
            // PATCH_ID+
            // FILE_CONFLICT
            // PATCH_ID+
            //----------------------------------------------------


            for (int i = 0; i < installedPatches.size(); i++)
            {
                OiiiInstallOneoffInvEntry patchInv = (OiiiInstallOneoffInvEntry)installedPatches.get(i);
                String installedPatchId = patchInv.getID().getID();
                debug("Retrieving installed patch " + installedPatchId );

                Vector bugs  = patchInv.getBugs();

                // An installed patch with no recorded bugs, or with no recorded files, is skipped
                // completely. It can then never be reported, not even for a file conflict.
                if ( bugs  == null || bugs.isEmpty())
                {
                    debug(" this patch has no bugs fixed, skip.");
                    continue;
                }

                Vector files = patchInv.getFilesPatched();
                if ( files == null || files.isEmpty())
                {
                    debug(" this patch has no files touched, skip.");
                    continue;
                }

                String[] bugsFixed = new String[bugs.size()];
                String[] filesTouchedByOneoffs = new String[files.size()];


                for (int j = 0; j < bugs.size(); j++)
                    bugsFixed[j] = (String)bugs.get(j);

                for (int j = 0; j < files.size(); j++)
                {
                    OiiiFileMapFileEntry fileEntry = (OiiiFileMapFileEntry)files.get(j);
                    String fileName = fileEntry.getFilePath();
                    String ownerFilePath = fileEntry.getOwnerFilePath();
                    String parentDirPath = fileEntry.getParentDirPath();
                    // a file with an owner is located under its owner path
                    if (ownerFilePath != null)
                    {
                        StringBuffer sb = new StringBuffer(ownerFilePath);
                        sb.append(File.separator);
                        sb.append(fileName);
                        File ownerFile = new File(sb.toString());
                        // use canonical path
                        String ownerPath = ownerFile.getCanonicalPath();
                        debug("     adding \"" + ownerPath + "\"" + " to filesTouched[]");
                        filesTouchedByOneoffs[j] = ownerPath;
                    }
                    else if ( parentDirPath != null)
                    {
                        StringBuffer sb = new StringBuffer(fileName);
                        File ownerFile = new File(sb.toString());
                        // use canonical path
                        String ownerFileCanonPath = ownerFile.getCanonicalPath();
                        debug("     adding \"" + ownerFileCanonPath+ "\"" + " to filesTouched[]");
                        filesTouchedByOneoffs[j] =  ownerFileCanonPath;
                    }

                }

                if( debugEnabled )
                {
                    debug("This installed patch " + installedPatchId + " fixed the following bugs:");
                    for (int j = 0; j < bugsFixed.length; j++)
                    {
                        debug("   " + bugsFixed[j]);
                    }
                    debug("This installed patch " + installedPatchId + " touched the following files:");
                    for (int j = 0; j < filesTouchedByOneoffs.length; j++)
                    {
                        String fileName = filesTouchedByOneoffs[j];
                        debug("   " + fileName);
                    }
                }

                Vector filesTouchedByOneoffsVector = new Vector();
                for (int j = 0; j < filesTouchedByOneoffs.length; j++)
                {
                    filesTouchedByOneoffsVector.add(filesTouchedByOneoffs[j]);
                }

                // 1. identical set test
                if( SetUtil.isIdenticalSet( bugsToFixVector, bugs, debugEnabled ))
                {
                    debug( " bugsToFix is identical to bugsFixed, bug-supset case for installed patch " + installedPatchId );
                    patches_bug_subset.add(installedPatchId);
                    continue;
                }

                // 2. super set test
                if(SetUtil.isSuperset(bugsToFixVector, bugs, debugEnabled))
                {
                    debug( " bugsToFix is a super-set (not identical) of bugsFixed, bug-supset case for installed patch " + installedPatchId );
                    patches_bug_subset.add(installedPatchId);
                    continue;
                }

                // 3. intersection check
                // This method is used to detect bug conflict.
                // Sample input for operand and target
                // operand = { 1, 2, 3, 4 }
                // target = { 1, 3, 5}
                java.util.List fileConflictList = new ArrayList();
                // Shared bugs without full coverage are a conflict. For example, {1,2,3,4} against
                // {1,3,5} shares 1 and 3 but leaves 5 uncovered. File overlap is not checked for
                // such a patch.
                if (SetUtil.doSetsIntersect(bugsToFixVector, bugs, debugEnabled ))
                {
                    debug( " bugsToFix inter-sects with bugsFixed, bug-conflict case for installed patch " + installedPatchId );
                    patches_bug_conflict.add(installedPatchId);
                    continue;
                }

                // 4. file overlap check
                // Walk through both file sets; if the path components of
                // one file are a leading part of the other file's path
                // components, this patch might "touch" that file and
                // there is a file conflict.
                debug( " no super-set, no bug-conflict, now check for file conflict..." );

                // variable which is used to store file-conflict case
                boolean detectedFileConflict = false;

                // Every pair of new path and installed path is compared, so the cost is the
                // product of the two file counts for each installed patch.
                for (int j=0; j<filesTouched.length; j++)
                {
                    String fileToTouch = filesTouched[j];
                    for (int k=0; k<filesTouchedByOneoffs.length; k++)
                    {
                        String fileTouched = filesTouchedByOneoffs[k];
                        // Splitting on the separator drops empty tokens, so a leading or doubled
                        // separator does not change the comparison. "/oh/lib" and "oh//lib" both
                        // yield [oh, lib].
                        StringTokenizer treeObj1 =
                                  new StringTokenizer(fileToTouch, File.separator);
                        StringTokenizer treeObj2 =
                                  new StringTokenizer(fileTouched, File.separator);

                        int len1 = treeObj1.countTokens();
                        int len2 = treeObj2.countTokens();
                        int minLen = (len1 < len2) ? len1: len2;
                        int level;
                        // Whole path components are compared, not characters. "/oh/li" is not a
                        // prefix of "/oh/lib/x.so", but "/oh/lib" is: its 2 tokens match the first
                        // 2 of the 3.
                        for (level = 0; level < minLen; level++)
                        {
                             String tk1 = treeObj1.nextToken();
                             String tk2 = treeObj2.nextToken();
                             // fileName comparison
                             int compareStringResult = tk1.compareTo(tk2);
                             if ( compareStringResult == 0)
                                 continue;
                             else
                                 // these two tokens are different, so this is the
                                 // failure case, go to next loop
                                 break;
                         }
                         // all tokens of the shorter path are identical
                         // to the leading tokens of the longer one
                        if(level == minLen)
                        {
                             if(minLen == len1)
                            {
                                // filesToTouch is a sub-string of filesTouched

                                StringBuffer sb = new StringBuffer("   filesToTouch ");
                                sb.append(fileToTouch);
                                sb.append(" is a sub-string of filesTouched ");
                                sb.append(fileTouched);
                                sb.append(", file conflict");
                                sb.append("\n");

                                fileConflictList.add(sb.toString());
                                detectedFileConflict = true;
                            }
                            else
                            {
                                // filesTouched is a sub-string of filesToTouch

                                StringBuffer sb =
                                 new StringBuffer("   filesTouched ");
                                sb.append(fileTouched);
                                sb.append(" is a sub-string of filesToTouch ");
                                sb.append(fileToTouch);
                                sb.append(", file conflict");
                                sb.append("\n");

                                fileConflictList.add(sb.toString());
                                detectedFileConflict = true;
                            }

                        }
                     }
                 }

                 // One installed patch is added once, however many file pairs overlap. The
                 // collected messages are only written to debug output.
                 if ( detectedFileConflict )
                 {
                     int sz = fileConflictList.size();
                     debug(" There are " +sz
                               + " files that cause file conflict for patch "
                               + installedPatchId);
                     patches_file_conflict.add(installedPatchId);
                     if (debugEnabled)
                     {
                         debug(" List of files which cause file conflict:");
                         for (int ii=0; ii < sz; ii++)
                         {
                             debug((String)fileConflictList.get(ii));
                         }
                         debug(" End of list of files which cause file conflict");
                     }
                 }
                 // reset files list
                 fileConflictList =null;
            }

            //----------------------------------
            // bug_subset marker
            //----------------------------------
            if(!patches_bug_subset.isEmpty())
            {
                // Each bug-subset patch gets its own BUG_SUBSET_PATCH=<id> line, unlike the
                // conflict groups below, which share one tag line.
                for (int i=0; i<patches_bug_subset.size(); i++)
                {
                    conflictStrBuf.append("\n");
                    conflictStrBuf.append(LORNETIA_TAG_BUG_SUBSET_PATCH_ID);
                    conflictStrBuf.append(patches_bug_subset.get(i));
                }
            }

            //----------------------------------
            // bug_conflict marker
            //----------------------------------
            if(!patches_bug_conflict.isEmpty())
            {
                // only one BUG_CONFLICT tag
                conflictStrBuf.append("\n");
                conflictStrBuf.append(LORNETIA_TAG_BUG_CONFLICT);
                for (int i=0; i<patches_bug_conflict.size(); i++)
                {
                    conflictStrBuf.append("\n");
                    conflictStrBuf.append(LORNETIA_TAG_PATCH_ID);
                    conflictStrBuf.append(patches_bug_conflict.get(i));
                }
            }

            //----------------------------------
            // file_conflict marker
            //----------------------------------
            if(!patches_file_conflict.isEmpty())
            {
                conflictStrBuf.append("\n");
                conflictStrBuf.append(LORNETIA_TAG_FILE_CONFLICT);
                for (int i=0; i<patches_file_conflict.size(); i++)
                {
                    conflictStrBuf.append("\n");
                    conflictStrBuf.append(LORNETIA_TAG_PATCH_ID);
                    conflictStrBuf.append(patches_file_conflict.get(i));
                }
            }

            // A trailing newline is added only when at least one tag was written, so a no-conflict
            // result is just the optional component text.
            if(!patches_bug_subset.isEmpty() ||
               !patches_bug_conflict.isEmpty() ||
               !patches_file_conflict.isEmpty() )
               conflictStrBuf.append("\n");

        } // end of try
        catch (Exception ex)
        {
            // Any exception inside the body is returned as an LORNETIA_JAVA_ERROR= string instead of
            // being thrown, so main prints it as a normal result.
            String msg = "LORNETIA_JAVA_ERROR=Exception in CheckConflict.  " +
                         ex.getMessage();
            return msg;
        }
        finally
        {
           // This runs after every return inside the try, including the early exits for no
           // products, missing components and MISSING_ARCHIVE_COMMAND.
           if(sessionObj != null)
              sessionObj.endSession();
        }  // end of finally

       return conflictStrBuf.toString();

    } // end of checkConflict


    /*-----------------------
     * Checks every component of the patch against the inventory.
     *
     * Return:
     *   a MISSING_COMPONENT record for each required component that
     *   is missing, a SKIPPING_COMPONENT record for each optional
     *   component that is missing (and marks it as missing), or an
     *   empty string.
     *   Throws LorneTiaException if there is no inventory.
     *----------------------*/
    public static String getMissingCompList(
    int ohIndex,
    OiiiInstallInventory invObj,
    OiicStandardInventorySession sessionObj,
    OiiiOracleHomeInfo homeDetail,
    PatchInv patchInventory
    ) throws LorneTiaException
    {
        debug("getMissingCompList() begins");
        StringBuffer misComponentStrBuf = new StringBuffer();

        // A null inventory is the only case that throws. A null patch inventory just yields an
        // empty string, so no components are checked.
        if (invObj != null )
        {


            if( patchInventory != null)
            {

                PatchInv.PatchComponent[] patchedComponent =  patchInventory.getComponents();

                for(int i = 0; i < patchedComponent.length; i++)
                  {
                    PatchInv.PatchComponent component = patchedComponent[i];
                    // 0 means the component is present in the inventory
                    int availStatus = 0;

                    try
                    {
                        // A status of 0 means the component is present; any other value counts as
                        // missing. A status of 1 adds the higher-version note for required
                        // components.
                        availStatus =
                             LsInventory.inventoryHasThisComponent(
                                               ohIndex,
                                               invObj,
                                               sessionObj,
                                               component );
                    } catch (LorneTiaException ex)
                    {
                        // An inventory lookup failure aborts the whole scan rather than marking
                        // this one component as missing.
                        throw ex;
                    }

                    if (component.isRequired())
                    {
                        debug("This patch requires "
                               + component.toString());

                        if (availStatus != 0)
                        {
                            // Each MISSING_COMPONENT record is surrounded by newlines. The caller
                            // only searches for the tag text, so one required miss is enough to
                            // stop the check.
                            misComponentStrBuf.append("\n");
                            misComponentStrBuf.append(
                                                LORNETIA_TAG_MISSING_COMPONENT);
                            misComponentStrBuf.append(" : " + component.getName() );
                            misComponentStrBuf.append(", " + component.getVersion() );
                            // 1 means only a higher version is installed
                            if (availStatus == 1)
                                misComponentStrBuf.append(" (found a component with higher version)");
                            misComponentStrBuf.append("\n");
                        }
                    } else
                    {
                        // This optional component is not in Oracle Home,
                        // so it is marked as missing and reported as a
                        // SKIPPING_COMPONENT
                        if (availStatus != 0)
                        {
                            // This flag stays on the shared PatchInv component, so later users of
                            // the same patch inventory see the optional component as missing.
                            component.setMissing(true);

                            // SKIPPING_COMPONENT= records use the form name,version and end with a
                            // newline, with no leading newline, unlike MISSING_COMPONENT.
                            misComponentStrBuf.append(
                                     LORNETIA_TAG_SKIPPING_COMPONENT);
                            misComponentStrBuf.append( component.getName() );
                            misComponentStrBuf.append(",");
                            misComponentStrBuf.append( component.getVersion() );
                            misComponentStrBuf.append("\n");
                         }
                         debug("This patch has optional comp "
                               + component.toString());
                    }
                } // end of loop for componentbuf
            }
            else    // patchInventory == null
            {
                debug("patchInventory is nulll, can't check products");
            }
        } else
        {
            debug(
               "LsInventory.getComponentList() returns 0 product");
            LorneTiaException e = new LorneTiaException();
            String msg = "This Oracle Home has no products installed";
            e.setMessage(msg);
            throw e;
        }


    return misComponentStrBuf.toString();
    }



    public static class FilesToTouch
    {
         String parentFile;
         String childFile;

         public FilesToTouch (String parent, String child)
         {
             parentFile = parent;
             childFile = child;
         }
    }


    /*-------------------------------------------------------
     * This function will return a list of files that this
     * new patch intends to touch.
     *
     * The canonical path of parent and child is taken from:
     *
     *      JarAction
     *      ArchiveAction
     *      CopyAction
     *
     * Components missing from the inventory are skipped.
     *----------------------------------------------------------*/

    public static String[] getFilesToTouch(
                                    int                       ohIndex,
                                    OiiiInstallInventory      invObj,
                                    OiicStandardInventorySession  sessionObj,
                                    PatchInv patchInventory,
                                    String oracleHome,
                                    String actionfile)
                                    throws Exception, NoSuchMethodException
    {
        int    isUPIPatch        = 0;
        String absChildPath      = "";

        Vector acts = new Vector();
        int availStatus           = 0;


        debug("getFilesToTouch()");

        /*-----------------------------
         * Step 1:  get component list
         *     from patchInventory
         *---------------------------*/

        patchInventory.dump();
        // Components are processed in the order the patch inventory returns them, and paths are
        // collected in action order. Duplicate paths are kept.
        PatchInv.PatchComponent[] patchedComponents =  patchInventory.getComponents();
        PatchInv.PatchComponent component = null;


        /*------------------------------
         * Step 2:  get components
         *------------------------------*/
        Iterator allActionIter = null;

        for(int i = 0; i < patchedComponents.length; i++)
        {

           component = patchedComponents[i];
           // If this is a missing component from lornetia view
           // we should NOT process any of its actions

           if (invObj != null)
           {
              availStatus = LsInventory.inventoryHasThisComponent(ohIndex,
                              invObj, sessionObj, component);

              if (availStatus != 0)
              {
                    debug(" skip this missing component, do not process its file list.");
                   continue;
              }
           } else {
              debug(" this component is present, process its file list.");
           }

            /*-------------------------------
             * Step 3: Get files
             *------------------------------*/
           allActionIter = component.getActions().iterator();

           Object action = null;

           while(allActionIter.hasNext()) {

              action = allActionIter.next();


              // Jar, archive and copy actions each contribute the canonical form of parent +
              // separator + child. Make actions add no path.
              if (action instanceof PatchInv.JarAction) {
                 // This is jarAction.
                 String parent = null;
                 String child  = null;
                 StringBuffer filesTouchedStrBuf = null;
                 PatchInv.JarAction jarAction = (PatchInv.JarAction)action;
                 parent = jarAction.getParentDestination();
                 child = jarAction.getJavaClassEntry();
                 debug("  Jar Action:  parent=" + parent +
                                 " and child=" + child);
                 filesTouchedStrBuf = new StringBuffer(parent);
                 filesTouchedStrBuf.append(File.separator);
                 filesTouchedStrBuf.append(child);
                 File canonicalFile =
                   new File(filesTouchedStrBuf.toString());
                 // Canonical paths let the token comparison match them against the installed
                 // patches' canonical paths, even when one side uses "..", "." or symbolic links.
                 absChildPath = canonicalFile.getCanonicalPath();
                 acts.add(absChildPath);
                 debug("     adding \"" + absChildPath + "\"" +
                   " to filesList[]");

              } else 
              if (action instanceof PatchInv.ArchiveAction) {
                 // This is ArchiveAction.
                 isUPIPatch = 1;

                 String parent = null;
                 String child  = null;
                 StringBuffer filesTouchedStrBuf = null;
                 PatchInv.ArchiveAction archiveAction =
                               (PatchInv.ArchiveAction)action;

                 parent = archiveAction.getParentDestination();
                 child = archiveAction.getObjectFileEntry();
                 debug("  Archive Action: parent=" + parent +
                                    " and child=" + child);
                 filesTouchedStrBuf = new StringBuffer(parent);
                 filesTouchedStrBuf.append(File.separator);
                 filesTouchedStrBuf.append(child);
                 File canonicalFile =
                   new File(filesTouchedStrBuf.toString());
                 absChildPath = canonicalFile.getCanonicalPath();
                 acts.add(absChildPath);
                 debug("     adding \"" + absChildPath + "\"" +
                   " to filesList[]");
              }
              else 
              if (action instanceof PatchInv.CopyAction) {
                 // This is a CopyAction.
                 String parent = null;
                 String child = null;

                 StringBuffer filesTouchedStrBuf = null;
                 PatchInv.CopyAction copyAction =
                                (PatchInv.CopyAction)action;

                 child = copyAction.getChild();
                 parent = copyAction.getParent();
                 debug("  Copy Action: parent = "  + parent + " and child=" + child);
                 filesTouchedStrBuf = new StringBuffer(parent);
                 filesTouchedStrBuf.append(File.separator);
                 filesTouchedStrBuf.append(child);
                 File canonicalFile =
                   new File(filesTouchedStrBuf.toString());
                 absChildPath = canonicalFile.getCanonicalPath();
                 acts.add(absChildPath);
                 debug("     adding \"" + absChildPath + "\"" +
                   " to filesList[]");
               }
               else if (action instanceof PatchInv.MakeAction) {
                 isUPIPatch = 1;
              }

        } // end of while()

          debug(" next action:");

       } // end of for()
       /*-------------------------------------------------------
       * convert the collected paths into the file list
       *------------------------------------------------------*/

        int fileCount = acts.size();

        // With no components or no file actions, the result is an empty array, and the
        // file-overlap loop then finds no conflict.
        String[] files = new String[fileCount];
        for (int j = 0; j < fileCount; j++)
        {
            files[j] = (String)acts.get(j);
        }

        return files;
    }


    /*-----------------------------
     * getBugsToFix()
     *
     * Return:
     *    This function turns the space separated bug string
     *    argument into an array
     *---------------------------*/

    public static String[] getBugsToFix(
                        String[] lornetiaArgs
                        ) throws Exception
    {
        Vector bugFixedVector = new Vector();
        StringBuffer bugFixedStrBuf = null;
        String bugNoStr = lornetiaArgs[BUG_NUMBERS_INDEX];

        // Only the space character separates bug numbers; tabs or commas stay inside a token.
        // Repeated spaces produce no empty entries, and an empty string gives an empty array. For
        // example, "101  202" yields [101, 202].
        StringTokenizer st = new StringTokenizer(bugNoStr, " ");
        debug("bugTokens = ");
        while (st.hasMoreTokens())
        {
            String bugNo = st.nextToken();
            bugFixedVector.addElement(bugNo);
            debug(" add bug " + bugNo);
            // bugFixedStrBuf builds a newline-joined copy of the bugs, but only the array built
            // below is returned.
            if (bugFixedStrBuf == null) {
                bugFixedStrBuf = new StringBuffer();
                bugFixedStrBuf.append(bugNo);
            } else  {
                bugFixedStrBuf.append("\n");
                bugFixedStrBuf.append(bugNo);
            }
        }

        String[] bugFixes = new String[bugFixedVector.size()];
        for (int i=0; i<bugFixedVector.size(); i++)
        {
            bugFixes[i] = (String)bugFixedVector.get(i);
        }
        return bugFixes;
    }


}  // end of class
