package lornetia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts a program as the front end does, in its own JVM, on a home and an inventory written
 * into a temporary folder: dir/home, listed in dir/inv, with node directories under dir/nodes.
 */
public abstract class ProgramTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File dir;
    protected String home;
    protected int exitCode;

    @Before
    public void makeFolders() throws IOException {
        // Canonical, so paths built from dir already match canonical paths the programs compare
        // them with.
        dir = tmp.getRoot().getCanonicalFile();
        home = new File(dir, "home").getPath();
        new File(dir, "inv").mkdirs();
    }

    protected File write(String path, String text) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /* lists the home as index 3 with the given nodes, and installs the components */
    protected void writeHome(String nodes, String comps) throws IOException {
        // Each line is index|name|path|nodes, with the nodes separated by spaces; another home at
        // index 1 comes first, so the target is not the only or first entry.
        write("inv/homes.txt", "1|Other|" + dir + "/other|\n3|H|" + home + "|" + nodes + "\n");
        write("home/inventory/comps.txt", comps);
    }

    protected static String comp(String name, String req, String... actions) {
        // Every component is written at version 10.1.0.3.0; req, R or O, becomes opt_req.
        StringBuffer sb = new StringBuffer("<" + name + " version=\"10.1.0.3.0\" opt_req=\"" + req + "\">\n");
        for (int i = 0; i < actions.length; i++) {
            sb.append(actions[i]).append("\n");
        }
        return sb.append("</" + name + ">\n").toString();
    }

    protected static String copy(String path, String name) {
        // For example, copy("lib", "a.so") gives name a.so, path %ORACLE_HOME%/lib and file_name
        // lib/a.so.
        return "<copy name=\"" + name + "\" path=\"%ORACLE_HOME%/" + path + "\" file_name=\"" + path + "/" + name + "\"/>";
    }

    protected static String jar(String path, String jar, String member) {
        // file_name runs on into the member inside the jar, as in jlib/x.jar/oracle/A.class.
        return "<jar name=\"" + jar + "\" path=\"%ORACLE_HOME%/" + path + "\" file_name=\"" + path + "/" + jar + "/" + member + "\"/>";
    }

    /* writes an actions file of the components and gives its path */
    protected String actions(String name, String... comps) throws IOException {
        StringBuffer sb = new StringBuffer("<oneoff_actions>\n");
        for (int i = 0; i < comps.length; i++) {
            sb.append(comps[i]);
        }
        return write(name, sb.append("</oneoff_actions>\n").toString()).getPath();
    }

    /* the settings that point the stand-ins at the temporary folder */
    protected String[] settings(String... more) {
        Vector props = new Vector();
        props.add("-Doracle.installer.inventory_loc=" + dir + "/inv");
        props.add("-Dcluster.root=" + dir + "/nodes");
        props.addAll(Arrays.asList(more));
        return (String[]) props.toArray(new String[0]);
    }

    protected String check(String id, String bugs, String actionsFile) throws Exception {
        return run(settings(), "CheckConflict", dir.getPath(), home, "opatch", "1.0", id, bugs, actionsFile);
    }

    protected String run(String[] props, String program, String... args) throws Exception {
        return runWithClassPath(System.getProperty("java.class.path"), props, program, args);
    }

    /* runs lornetia.<program> and gives what it printed; exitCode holds its exit code */
    protected String runWithClassPath(String cp, String[] props, String program, String... args) throws Exception {
        Vector cmd = new Vector();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(cp);
        cmd.addAll(Arrays.asList(props));
        cmd.add("lornetia." + program);
        cmd.addAll(Arrays.asList(args));
        // Error output is merged in, so messages on either stream show up in the returned text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // read gives -1 at the end.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        // This holds the exit code of the latest run only.
        exitCode = p.waitFor();
        return out.toString();
    }
}
