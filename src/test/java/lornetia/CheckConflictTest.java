/*
 * Runs CheckConflict on a home with recorded patches and a new actions file. It checks the bug and
 * file conflicts it reports, and how it treats required and optional components that are not
 * installed at the patch's version.
 */
package lornetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckConflictTest extends ProgramTestSupport {
    @Test
    public void reportsSubsetBugAndFileConflicts() throws Exception {
        writeHome("", "oracle.rdbms|10.1.0.3.0\n");
        write("home/inventory/patches.txt", "patch|1|100\nfile|1|lib/x.so\n"
              + "patch|2|200 201\nfile|2|lib/y.so\n"
              + "patch|3|300\nfile|3|lib/a.so\n");
        // Patch 1's bug 100 is in the list, so it is a subset. Patch 2 fixes 200 and 201, and 201
        // is missing, so it is a bug conflict. Patch 3 touches lib/a.so, the file copied here, so
        // it is a file conflict.
        String out = check("9", "100 101 200", actions("a", comp("oracle.rdbms", "R", copy("lib", "a.so"))));
        assertTrue(out, out.contains("\nBUG_SUBSET_PATCH=1\nBUG_CONFLICT\nPATCH_ID=2\nFILE_CONFLICT\nPATCH_ID=3\n"));
    }

    @Test
    public void missingRequiredAndSkippedOptionalComponents() throws Exception {
        writeHome("", "oracle.rdbms|10.1.0.3.0\noracle.jdbc|10.1.0.5.0\n");
        write("home/inventory/patches.txt", "patch|1|100\nfile|1|lib/olap.so\npatch|2|200\nfile|2|lib/x.so\n");

        // the optional component is skipped, and its files take no part in the conflict check
        String optional = check("9", "900", actions("a", comp("oracle.rdbms", "R", copy("lib", "x.so")),
                                                    comp("oracle.olap", "O", copy("lib", "olap.so"))));
        // "O" makes oracle.olap optional. Because it is not installed, it is skipped rather than
        // reported missing.
        assertTrue(optional, optional.startsWith("SKIPPING_COMPONENT=oracle.olap,10.1.0.3.0\n"));
        assertTrue(optional, optional.contains("FILE_CONFLICT\nPATCH_ID=2\n"));
        // Patch 1 touches only lib/olap.so, which only the skipped component copies, so patch 1
        // must not appear.
        assertFalse(optional, optional.contains("PATCH_ID=1") || optional.contains("MISSING_COMPONENT"));

        String required = check("9", "900", actions("b", comp("oracle.olap", "R"), comp("oracle.jdbc", "R")));
        assertTrue(required, required.contains("MISSING_COMPONENT : oracle.olap, 10.1.0.3.0\n"));
        // oracle.jdbc is installed at 10.1.0.5.0 while the patch wants 10.1.0.3.0, so it is
        // missing with the later-version note.
        assertTrue(required, required.contains(
            "MISSING_COMPONENT : oracle.jdbc, 10.1.0.3.0 (found a component with higher version)\n"));
        // When required components are missing, no conflicting patch is reported.
        assertFalse(required, required.contains("PATCH_ID"));
    }
}
