/*
 * Runs four programs in their own JVMs with too few arguments and checks how each one refuses. The
 * wording differs between programs, so each expected prefix is matched exactly.
 */
package lornetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgumentCountTest extends ProgramTestSupport {
    @Test
    public void eachProgramRefusesAWrongArgumentCount() throws Exception {
        String[] none = new String[0];
        String out = run(none, "CheckConflict", "a", "b", "c");
        assertTrue(out, out.startsWith("LORNETIA_JAVA_ERROR=Wrong number of argument.  Only 3 are given\n"));
        assertEquals(1, exitCode);
        // Only the printed text of UpdateInventory is checked here. Its exit code is not.
        out = run(none, "UpdateInventory", "a", "b", "c");
        assertTrue(out, out.startsWith("LORNETIA_JAVA_ERROR  : Wrong number of arguments\nThere are 3 arguments\n"));
        out = run(none, "O2O", "a");
        assertTrue(out, out.startsWith("Wrong number of arguments passed to O2O\n"));
        // O2O still prints HOME_INDEX=-1 after the complaint, so a front end reading that key sees
        // that there is no home.
        assertTrue(out, out.contains("\nHOME_INDEX=-1\n"));
        out = run(none, "PropagatePatchToNode", "a", "b");
        assertTrue(out, out.startsWith("LORNETIA_JAVA_ERROR=PropagatePatchToNode() expects 6 arguments\n"));
        assertEquals(1, exitCode);
    }
}
