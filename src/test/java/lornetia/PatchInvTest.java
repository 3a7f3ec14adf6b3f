/*
 * Runs PatchInv with lornetia.debug=true on an actions file holding two components and their
 * actions. It checks the dump printed after the file is read.
 */
package lornetia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatchInvTest extends ProgramTestSupport {
    @Test
    public void debugDumpsEachComponentAndItsActions() throws Exception {
        // oracle.rdbms is required and has copy, archive and make actions. oracle.jdbc is optional
        // and has one jar action.
        String patch = actions("a", comp("oracle.rdbms", "R", copy("lib", "a.so"),
            "<archive name=\"libs.a\" path=\"%ORACLE_HOME%/lib\" file_name=\"lib/libs.a/k.o\"/>",
            "<make change_dir=\"%ORACLE_HOME%/rdbms/lib/\" make_file=\"ins.mk\" make_target=\"ioracle\"/>"),
            comp("oracle.jdbc", "O", jar("jlib", "x.jar", "oracle/A.class")));
        String out = run(new String[] { "-Dlornetia.debug=true" }, "PatchInv", home, patch);
        // The home placeholder is cut from each path, leaving /lib, and the trailing slash of the
        // make directory is dropped. "R" gives required=true and "O" gives required=false. The
        // version is the one the comp helper always writes.
        assertTrue(out, out.endsWith(" Done reading file\n"
            + "Component: [name=oracle.rdbms, version=10.1.0.3.0, required=true, missing=false]\n"
            + "[Copy Action: file=a.so, OH path=/lib, fileLocInPatch=/lib/a.so (N)]\n"
            + "Archive Action: [archive file=libs.a, OH path=/lib, fileLocInPatch=/lib/libs.a/k.o]\n"
            + "[Make Action: OH path=/rdbms/lib, make file=ins.mk, make target=ioracle]\n"
            + "Component: [name=oracle.jdbc, version=10.1.0.3.0, required=false, missing=false]\n"
            + "[Jar Action: jar file=x.jar, OH path=/jlib, class=/jlib/x.jar/oracle/A.class]\n"));
    }
}
