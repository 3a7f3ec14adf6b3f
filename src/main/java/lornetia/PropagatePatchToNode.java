package lornetia;

import java.io.BufferedReader;
import java.io.File;
import java.util.Properties;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixPlatform;

/*****************************************************************************
* Description: PropagatePatchToNode creates the listed directories and copies
* the listed files and the patch directory contents from the local node to a
* single remote node via ClusterCmd.
*
*/

public class PropagatePatchToNode 
{
	//
	// FIELDS and CONSTANTS
	//
	private static  boolean isDebug  = false;
	/**
	 * Prefix on every error line printed to stdout, so whoever runs this class can pick error
	 * lines out of the debug output.
	 */
	private static  String LORNETIA_TAG_ERROR = "LORNETIA_JAVA_ERROR=";

	// Total number of arguments expected
	static final int ARG_COUNT = 6;

	// Index for passed arguments 
	static final int ORACLE_HOME_INDEX  = 0;
	/**
	 * The positions match ARG_COUNT. Index 1 holds a single node name, which is used as given, without
	 * trimming or splitting.
	 */
	static final int NODE_NAME_INDEX    = 1;
	static final int PATCH_DIR_INDEX    = 2;
	static final int FILE_LIST_INDEX    = 3;
	static final int DIR_LIST_INDEX     = 4;
	static final int OUI_LOC_INDEX      = 5;

	//
	// MethodName: debug
	// description: display message if debugging is on.
	// Input Param: message string
	private static void debug (String str)
	{
		// if debug flag not set, check system flag
		if (!isDebug)
		{
			// Once lornetia.debug reads "true", isDebug stays set and the property is not read
			// again. Until then it is read on every call.
			Properties props = System.getProperties();
			if (props != null)
			{
				String sysFlag = props.getProperty("lornetia.debug");
				if (sysFlag != null)
				{
					if (sysFlag.equalsIgnoreCase("true")) 
						isDebug = true;
					else 
						isDebug = false;
				}
			}
		}

		// Debug text goes to stdout, the same stream as the LORNETIA_JAVA_ERROR lines.
		if (isDebug) System.out.println(str);
	}

	public static void main(String[] arguments) throws Exception
	{
		String arg = null;  // Generic argument holder

		debug("PropagatePatchToNode()");

		// Check number of arguments.
		if (arguments != null && arguments.length == ARG_COUNT)
		{

						/////////////////////////
			// ORACLE_HOME argument
			/////////////////////////
			arg              = arguments[ORACLE_HOME_INDEX];
			String ORACLE_HOME    = arg;
			debug("Oracle_Home=\"" + ORACLE_HOME+ "\"");


			/////////////////////////
			// Node name argument
			/////////////////////////
			arg = arguments[NODE_NAME_INDEX];
			// The node name is not checked for being empty here. The ClusterCmd calls receive it
			// exactly as passed.
			String nodeName = arg;
			
			debug("nodeName=\"" + nodeName+ "\"");


			/////////////////////////
			// PATCH_DIR argument
			/////////////////////////
			String patchDir = arguments[PATCH_DIR_INDEX];

			debug("patchDir=\"" + patchDir+ "\"");


			/////////////////////////
			// File List Name argument
			/////////////////////////
			String filePath = arguments[FILE_LIST_INDEX];

			debug("filePath=\"" + filePath+ "\"");


			/////////////////////////
			// Dir List Name argument
			/////////////////////////
			String dirFilePath = arguments[DIR_LIST_INDEX];

			debug("dirFilePath=\"" + dirFilePath+ "\"");


			/////////////////////////
			// OUI_LOC argument
			/////////////////////////
			String ouiLoc = arguments[OUI_LOC_INDEX];

			debug("ouiLoc=\"" + ouiLoc+ "\"");



			// Search for JAVA installer property oracle.installer.startup_location
			String startupLoc = System.getProperty("oracle.installer.startup_location");
			// Values the caller already set are kept. ouiLoc is only a fallback for this property
			// and for oracle.installer.oui_loc.
			if (startupLoc == null)
			{
				debug("oracle.installer.startup_location will be set to " + ouiLoc);
				// Set it
				System.setProperty("oracle.installer.startup_location", ouiLoc);
			}
			else
			{
				// It's already set
				debug("oracle.installer.startup_location was set by caller to " + startupLoc);
			}



			// Search for JAVA installer property oracle.installer.oui_loc
			String ouiLocCheck = System.getProperty("oracle.installer.oui_loc");
			if (ouiLocCheck == null)
			{
				debug("oracle.installer.oui_loc will be set to " + ouiLoc);
				// Set it
				System.setProperty("oracle.installer.oui_loc", ouiLoc);
			}
			else
			{
				// It's already set
				debug("oracle.installer.oui_loc was set by caller to " + ouiLocCheck);
			}
			
			
			// library_loc is always overwritten. For example, ouiLoc "/u01/oui" gives
			// "/u01/oui/lib/<platform dir>" in native separator form.
			String ouiLibLoc = OiixPathOps.concatPath(ouiLoc, "lib"); 
		    ouiLibLoc = OiixPathOps.concatPath(ouiLibLoc,
						OiixPlatform.getCurrentPlatformDirectoryName());
			ouiLibLoc = OiixPathOps.getNativeForm(ouiLibLoc);
			System.setProperty("oracle.installer.library_loc", ouiLibLoc);
			debug("oracle.installer.library_loc set to \""+ouiLibLoc+"\"");


			// Open file and dir name lists for reading.
			BufferedReader fileBuf = null;
			BufferedReader dirBuf = null;
			
			try
			{
				// The directory list is optional. If it cannot be opened, nothing is printed and
				// directory creation is skipped.
				dirBuf = PatchInv.openFile(dirFilePath);
			}
			catch(LorneTiaException oe)
			{
			}

			try
			{
				// If the file list cannot be opened, an error is printed but the run goes on. The
				// loop below then copies nothing.
				fileBuf = PatchInv.openFile(filePath);

			}
			catch(LorneTiaException oe)
			{
				System.out.println(LORNETIA_TAG_ERROR +
					"Cannot open file containing list of " +
					"files to propagate: \"" + filePath + "\""+
					oe.getMessage());
			}

			
			// Instantiate a ClusterCmd
			ClusterCmd			clusterCmd = new ClusterCmd();
			// The flag is reset to true before each call. After an exception it stays true, so
			// only a plain false return produces the "returned false" line.
			boolean 			result = true;

			///////////////////////
			// First create all the dirs
			///////////////////////
			if (dirBuf != null)
			{
				int recnum  = 0;
				String rec = null;
				// Directories are created before any file is copied, so a listed file can land in
				// a directory that did not exist on the node. A failure on one line does not stop
				// the next.
				for (rec = dirBuf.readLine(); rec != null; rec = dirBuf.readLine())
				{
					recnum++;            // Count all records
				
					String dirStr = null;   // Dir name in process

					// Save it.
					dirStr = rec.trim();    // trim surrounding white space

					// Skip empty lines.
					if (dirStr.equals("")) continue;

					debug("   Dir. to be mkdir'ed is: \""+dirStr+"\"");

					// Create the needed dir on the remote node
					try
					{
						// Assume success
						result = true;

						debug("  ClusterCmd.createDirInNode (" +  recnum
							+ ") \"" + dirStr + "\" on \"" + nodeName + "\"");
						
						result = clusterCmd.createDirInNode(nodeName, dirStr);

					}
					catch(ClusterException ce)
					{
						System.out.println(LORNETIA_TAG_ERROR +
							"Interim patch node update "
							+ "directory creation error:\n" +
							"Directory = \"" + dirStr + "\"\n" +
							ce.getMessage());
					}
					catch(Exception e)
					{
						// Capture other reasons for failure
						System.out.println(LORNETIA_TAG_ERROR +
							"Unknown node directory creation error: "
							+ "directory creation error:\n" +
							"Directory = \"" + dirStr + "\"\n" +
							e.getMessage());
					}
					finally
					{
						// If ClusterCmd operation failed using true Java return code
						if (!result)
						{
							System.out.println(LORNETIA_TAG_ERROR 
								+ "ClusterCmd::createDirInNode() returned false on \"" + dirStr + "\"");
						}
					}
				}
			}
			
			String patchStr = null;   // File name in process

			debug(" Begin to propagate files...");

			// Read file names and copy them to the remote node
			int recnum  = 0;
			String rec = null;
			// When fileBuf is null, the first read gives null and the loop body never runs.
			for (rec = (fileBuf != null) ? fileBuf.readLine() : null; rec != null; rec = fileBuf.readLine())
			{
				recnum++;			// Count all records

				// Save it.
				patchStr = rec.trim();    // trim surrounding white space

				// Skip empty lines.
				if (patchStr.equals("")) continue;

				// remove trailing stuff
				if (patchStr.indexOf(" +>") != -1 && patchStr.indexOf("NEW") != -1) {
					// found.
					debug("   removing trailing garbage");
					// An entry such as "lib/x.so +> NEW" becomes "lib/x.so". The cut happens only
					// when both " +>" and "NEW" appear on the line.
					patchStr = patchStr.substring(0, patchStr.indexOf(" +>"));
					patchStr = patchStr.trim();
				}

				debug("   File to be propagated is: \""+patchStr+"\"");

				// Propagate it to other node
				try
				{
					// Assume success
					result = true;

					// Only copy files that exist locally
					File theFile = new File(patchStr);
					// A file missing on the local node is skipped with a debug message only. It is
					// not counted as a failure.
					if(theFile != null && theFile.exists())
					{
						debug("  ClusterCmd.copyFileToNode (" +  recnum
							+ ")\"" + patchStr + "\" to \"" + nodeName + "\"");
							
						// Destination is the same absolute file name on the remote node
						result = clusterCmd.copyFileToNode(patchStr, nodeName, patchStr);
					
					}
					else // if the FILE doesnot exist, skip copying it 
					{
                                        debug("PropagatePatchToNode::copyFileToNode (" +  recnum
                                               + ")\"" + patchStr + "\" doesnot exist.  Skip copying to "
						+ "\""+ nodeName + ".\"");
					}
				}
				catch(ClusterException ce)
				{
					System.out.println(LORNETIA_TAG_ERROR
						+ "Interim patch node update "
						+ "file replication error:\n" +
						"file = \"" + patchStr + "\"\n" + ce.getMessage());
				}
				catch(Exception e)
				{
					// Capture other reasons for failure
					System.out.println(LORNETIA_TAG_ERROR
						+ "Unknown node file update error: "
						+ "file = \"" + patchStr + "\"\n" + e.getMessage());
				}
				finally
				{
					// If ClusterCmd operation failed using true Java return code
					if (!result)
					{
						System.out.println(LORNETIA_TAG_ERROR 
							+ "ClusterCmd::copyFileToNode() returned false on file \"" + patchStr + "\"");
					}
				}
			}

			// Close file name list file handle
			if (fileBuf != null) fileBuf.close();
			// Both lists are closed only here. An exception before this point leaves them open.
			if (dirBuf != null) dirBuf.close();

			// Create the patch directory on the remote node.
			try
			{
				// Assume success
				result = true;

				debug("  ClusterCmd.createDirInNode \"" + patchDir + "\" on \"" + nodeName + "\"");
				// The patch directory is created after the listed files are handled and before its
				// contents are copied.
				result = clusterCmd.createDirInNode(nodeName, patchDir);

			}
			catch(ClusterException ce)
			{
				System.out.println(LORNETIA_TAG_ERROR
					+ "Interim patch node update "
					+ "directory creation error:\n" +
					"directory = \"" + patchDir + "\"" + ce.getMessage());
			}
			catch(Exception e)
			{
				// Capture other reasons for failure
				System.out.println(LORNETIA_TAG_ERROR
					+ "Unknown node directory creation error: "
					+ "directory = \"" + patchDir + "\"" + e.getMessage());
			}
			finally
			{
				// If ClusterCmd operation failed using true Java return code
				if (!result)
				{
					System.out.println(LORNETIA_TAG_ERROR 
						+ "ClusterCmd::createDirInNode() returned false on dir \"" + patchDir + "\"");
				}
			}
			
			// Single element node array for copyDirContentsToNodes
			String [] nodeArray = new String[1];
			// copyDirContentsToNodes takes an array, so the one node is wrapped in an array of
			// length one.
			nodeArray[0] = nodeName;         // Array element
			try
			{
				// Assume success
				result = true;

				debug("  ClusterCmd.copyDirContentsToNodes \"" + patchDir + "\" on \"" + nodeName + "\"");
				result = clusterCmd.copyDirContentsToNodes(nodeArray, patchDir);

			}
			catch(ClusterException ce)
			{
				System.out.println(LORNETIA_TAG_ERROR
					+ "Interim patch node update "
					+ "directory replication error:\n" + ce.getMessage());
				// A thrown error returns at once, while a false return only prints a message.
				// Either way main returns normally, so the caller sees failures only through the
				// printed lines.
				return;
			}
			catch(Exception e)
			{
				// Capture other reasons for failure
				System.out.println(LORNETIA_TAG_ERROR
					+ "Unknown node directory update error: " + e.getMessage());
				return;
			}
			finally
			{
				// If ClusterCmd operation failed using true Java return code
				if (!result)
				{
					System.out.println(LORNETIA_TAG_ERROR 
						+ "ClusterCmd::copyDirContentsToNodes() returned false");
				}
			}		
		}
		else // Unexpected number of arguments
		{
			// A wrong argument count prints the error and then throws it, so the caller gets both
			// the tagged line and an exception.
			String errStr = LORNETIA_TAG_ERROR + "PropagatePatchToNode() expects " + ARG_COUNT + " arguments";
			System.out.println(errStr);
			if (arguments == null) 
				debug("arguments is NULL");
			else
			{
				// The array may be shorter than six, and indexing past its end is caught and
				// ignored. Any arguments before that point have already been logged.
				try
				{
						debug("arguments len = " + arguments.length);
						if (arguments[ORACLE_HOME_INDEX] != null) 
							debug("arg[0]=\"" + arguments[ORACLE_HOME_INDEX] + "\"");
						else
							debug("arg[0] is null");
						if (arguments[NODE_NAME_INDEX] != null) 
							debug("arg[1]=\"" + arguments[NODE_NAME_INDEX] + "\"");
						else
							debug("arg[1] is null");
						if (arguments[PATCH_DIR_INDEX] != null) 
							debug("arg[2]=\"" + arguments[PATCH_DIR_INDEX] + "\"");
						else
							debug("arg[2] is null");
						if (arguments[FILE_LIST_INDEX] != null) 
							debug("arg[3]=\"" + arguments[FILE_LIST_INDEX] + "\"");
						else
							debug("arg[3] is null");
						if (arguments[DIR_LIST_INDEX] != null) 
							debug("arg[4]=\"" + arguments[DIR_LIST_INDEX] + "\"");
						else
							debug("arg[4] is null");
						if (arguments[OUI_LOC_INDEX] != null) 
							debug("arg[5]=\"" + arguments[OUI_LOC_INDEX] + "\"");
						else
							debug("arg[5] is null");
				}
				catch (Exception e) { } // ignore 
			}

			throw new Exception(errStr);
		}
	}

}
