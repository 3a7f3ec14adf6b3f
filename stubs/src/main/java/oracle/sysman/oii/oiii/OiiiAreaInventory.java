/*
 * Stand-in for the installer's inventory library: the inventory of the homes listed in the
 * central inventory. Plain text files, one record a line, fields separated by "|":
 *
 *   <central inventory>/homes.txt     index|name|location|node node ...   (no nodes: empty)
 *   <home>/inventory/comps.txt        name|version                        (installed components)
 *   <home>/inventory/patches.txt      the recorded patches, each opened by its patch line:
 *                                       patch|<id>|<bug> <bug> ...
 *                                       file|<id>|<copied file>
 *                                       member|<id>|<jar or archive>|<member>
 *                                       base|<id>|<component name>|<component version>
 *
 * Paths of files in the home are kept relative to it. A home without comps.txt or
 * patches.txt has no components or no patches. files.map is read by OiiiInstallAreaControl.
 */
package oracle.sysman.oii.oiii;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * Reads homes.txt and the comps.txt and patches.txt of every home it lists into memory when
 * constructed, looks up and adds patches there, and on save rewrites only the patches.txt files
 * that changed; the installer's own inventory library keeps the central and home inventories as
 * XML files (inventory.xml and comps.xml under ContentsXML) rather than as these "|"-separated
 * text files.
 */
public class OiiiAreaInventory implements OiiiInstallInventory {
    private Vector homes = new Vector();

    /* reads the central inventory in the directory and the inventory of each home it lists */
    public OiiiAreaInventory(File dir) throws IOException {
        File homesFile = new File(dir, "homes.txt");
        if (!homesFile.isFile()) {
            throw new IOException("No home list in the central inventory: " + homesFile);
        }
        Vector lines = readLines(homesFile);
        for (int i = 0; i < lines.size(); i++) {
            String[] f = ((String) lines.elementAt(i)).split("\\|", -1);
            Vector nodes = new Vector();
            StringTokenizer st = new StringTokenizer((f.length > 3) ? f[3] : "", " ");
            while (st.hasMoreTokens()) {
                nodes.addElement(st.nextToken());
            }
            OiiiOracleHomeInfo home =
                new OiiiOracleHomeInfo(Integer.parseInt(f[0].trim()), f[1], f[2], nodes);
            loadHome(home);
            homes.addElement(home);
        }
    }

    private static File homeFile(OiiiOracleHomeInfo home, String name) {
        return new File(new File(home.getLocation(), "inventory"), name);
    }

    private void loadHome(OiiiOracleHomeInfo home) throws IOException {
        Vector lines = readLines(homeFile(home, "comps.txt"));
        for (int i = 0; i < lines.size(); i++) {
            String[] f = ((String) lines.elementAt(i)).split("\\|");
            home.comps.addElement(new OiiiCompInvEntry(new OiiiCompInstallID(f[0], new OiiiVersion(f[1]))));
        }
        Hashtable byId = new Hashtable();
        lines = readLines(homeFile(home, "patches.txt"));
        for (int i = 0; i < lines.size(); i++) {
            String[] f = ((String) lines.elementAt(i)).split("\\|", -1);
            if (f[0].equals("patch")) {
                Vector bugs = new Vector();
                StringTokenizer st = new StringTokenizer(f[2], " ");
                while (st.hasMoreTokens()) {
                    bugs.addElement(st.nextToken());
                }
                OiiiOneoffInvEntry entry = new OiiiOneoffInvEntry(f[1], bugs, home.getIndex());
                byId.put(f[1], entry);
                home.patches.addElement(entry);
                continue;
            }
            OiiiOneoffInvEntry entry = (OiiiOneoffInvEntry) byId.get(f[1]);
            if (entry == null) {
                throw new IOException("Record before its patch line in " + homeFile(home, "patches.txt"));
            }
            String loc = home.getLocation();
            if (f[0].equals("file")) {
                String path = absolute(loc, f[2]);
                entry.getFilesPatched().addElement(
                    new OiiiFileMapFileEntry(path, null, new File(path).getParent()));
            } else if (f[0].equals("member")) {
                entry.getFilesPatched().addElement(
                    new OiiiFileMapFileEntry(f[3], absolute(loc, f[2]), null));
            } else if (f[0].equals("base")) {
                entry.addBaseComp(new OiiiCompIdOhPair(
                    new OiiiCompInstallID(f[2], new OiiiVersion(f[3])), home.getIndex()));
            }
        }
    }

    /* writes patches.txt of each home whose patches changed */
    void save() throws IOException {
        for (int h = 0; h < homes.size(); h++) {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.elementAt(h);
            if (!home.patchesChanged) {
                continue;
            }
            String loc = home.getLocation();
            Vector lines = new Vector();
            for (int i = 0; i < home.patches.size(); i++) {
                OiiiOneoffInvEntry entry = (OiiiOneoffInvEntry) home.patches.elementAt(i);
                String id = entry.getID().getID();
                StringBuffer bugs = new StringBuffer();
                for (int j = 0; j < entry.getBugs().size(); j++) {
                    if (j > 0) {
                        bugs.append(" ");
                    }
                    bugs.append(entry.getBugs().elementAt(j));
                }
                lines.addElement("patch|" + id + "|" + bugs);
                Vector files = entry.getFilesPatched();
                for (int j = 0; j < files.size(); j++) {
                    OiiiFileMapFileEntry fe = (OiiiFileMapFileEntry) files.elementAt(j);
                    if (fe.getOwnerFilePath() != null) {
                        lines.addElement("member|" + id + "|" + relative(loc, fe.getOwnerFilePath())
                                         + "|" + fe.getFilePath());
                    } else {
                        lines.addElement("file|" + id + "|" + relative(loc, fe.getFilePath()));
                    }
                }
                Vector comps = entry.getBaseComps();
                for (int j = 0; j < comps.size(); j++) {
                    OiiiCompInstallID cid = ((OiiiCompIdOhPair) comps.elementAt(j)).getCompID();
                    lines.addElement("base|" + id + "|" + cid.getName() + "|"
                                     + cid.getVersion().getVerString());
                }
            }
            writeLines(homeFile(home, "patches.txt"), lines);
            home.patchesChanged = false;
        }
    }

    private OiiiOracleHomeInfo getHome(int homeIndex) {
        for (int i = 0; i < homes.size(); i++) {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.elementAt(i);
            if (home.getIndex() == homeIndex) {
                return home;
            }
        }
        return null;
    }

    private static OiiiOneoffInvEntry findPatch(OiiiOracleHomeInfo home, String id) {
        for (int i = 0; i < home.patches.size(); i++) {
            OiiiOneoffInvEntry entry = (OiiiOneoffInvEntry) home.patches.elementAt(i);
            if (entry.getID().getID().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private static OiiiOneoffException alreadyPresent(String id, OiiiOracleHomeInfo home) {
        return new OiiiOneoffException("Interim patch <" + id + "> , is already present in home "
                                       + home.getName());
    }

    public Vector getHomes() {
        return homes;
    }

    public String getHomeLocation(int homeIndex) {
        OiiiOracleHomeInfo home = getHome(homeIndex);
        return (home == null) ? null : home.getLocation();
    }

    public Vector getAllOneoffInvEntries(OiiiOracleHomeInfo home) {
        return home.patches;
    }

    /* a new entry for the home; needRegister is not used here */
    public OiiiInstallOneoffInvEntry createOneoffInvEntry(String id, Vector bugs,
                                                          boolean needRegister, int homeIndex)
        throws OiiiOneoffException {
        OiiiOracleHomeInfo home = getHome(homeIndex);
        if (home == null) {
            throw new OiiiOneoffException("No home with index " + homeIndex);
        }
        if (findPatch(home, id) != null) {
            throw alreadyPresent(id, home);
        }
        return new OiiiOneoffInvEntry(id, bugs, homeIndex);
    }

    public void addOneoffInvEntry(OiiiInstallOneoffInvEntry entry, String homeName)
        throws OiiiOneoffException {
        OiiiOracleHomeInfo home = null;
        for (int i = 0; i < homes.size(); i++) {
            if (((OiiiOracleHomeInfo) homes.elementAt(i)).getName().equals(homeName)) {
                home = (OiiiOracleHomeInfo) homes.elementAt(i);
                break;
            }
        }
        if (home == null) {
            throw new OiiiOneoffException("No home named " + homeName);
        }
        String id = entry.getID().getID();
        if (findPatch(home, id) != null) {
            throw alreadyPresent(id, home);
        }
        home.patches.addElement(entry);
        home.patchesChanged = true;
    }

    /* OiiiCompInvEntry for each component installed in the home; null for an unknown home */
    public Vector getAllCompsVect(int homeIndex) {
        OiiiOracleHomeInfo home = getHome(homeIndex);
        return (home == null) ? null : home.comps;
    }

    /* the installed component of that name whose version is the same or later, else null */
    public OiiiCompInvEntry getCompatCompEntry(OiiiCompInstallID id, int homeIndex,
                                               OiixPlatform platform) {
        Vector comps = getAllCompsVect(homeIndex);
        for (int i = 0; comps != null && i < comps.size(); i++) {
            OiiiCompInvEntry entry = (OiiiCompInvEntry) comps.elementAt(i);
            OiiiCompInstallID cid = entry.getCompInstallID();
            if (cid.getName().equalsIgnoreCase(id.getName())
                && (cid.getVersion().equals(id.getVersion())
                    || cid.getVersion().laterThan(id.getVersion()))) {
                return entry;
            }
        }
        return null;
    }

    /* the path relative to the home when it lies in the home, else the path as given */
    static String relative(String home, String path) {
        try {
            String h = new File(home).getCanonicalPath() + File.separator;
            String p = new File(path).getCanonicalPath();
            return p.startsWith(h) ? p.substring(h.length()) : path;
        } catch (IOException e) {
            return path;
        }
    }

    static String absolute(String home, String path) {
        return new File(path).isAbsolute() ? path : new File(home, path).getPath();
    }

    /* the non-empty lines of the file; none when it does not exist */
    static Vector readLines(File file) throws IOException {
        Vector lines = new Vector();
        if (!file.exists()) {
            return lines;
        }
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                if (line.trim().length() > 0) {
                    lines.addElement(line);
                }
            }
        } finally {
            br.close();
        }
        return lines;
    }

    static void writeLines(File file, Vector lines) throws IOException {
        file.getParentFile().mkdirs();
        PrintWriter pw = new PrintWriter(new FileWriter(file));
        for (int i = 0; i < lines.size(); i++) {
            pw.println((String) lines.elementAt(i));
        }
        pw.close();
        if (pw.checkError()) {
            throw new IOException("Could not write " + file);
        }
    }
}
