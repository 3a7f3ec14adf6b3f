/*
 * Checks SetUtil's comparisons of Vectors of strings: identical sets, superset and intersection.
 * Each is called with false as the third argument.
 */
package lornetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class SetUtilTest {
    /**
     * Builds a Vector from the given items, in order.
     */
    private static Vector v(Object... items) {
        return new Vector(Arrays.asList(items));
    }

    @Test
    public void identicalSetsCompareAsMultisets() {
        assertTrue(SetUtil.isIdenticalSet(v("b", "a"), v("a", "b"), false));
        // The same distinct strings in different counts are not identical, so duplicates count.
        assertFalse(SetUtil.isIdenticalSet(v("a", "a", "b"), v("a", "b", "b"), false));
        // One element against two is never identical.
        assertFalse(SetUtil.isIdenticalSet(v("a"), v("a", "b"), false));
    }

    @Test
    public void supersetHoldsEveryElementOfTheOther() {
        // Order does not matter: {3, 1} lies within {1, 2, 3}.
        assertTrue(SetUtil.isSuperset(v("1", "2", "3"), v("3", "1"), false));
        assertFalse(SetUtil.isSuperset(v("1", "2"), v("1", "4"), false));
        // The smaller set cannot hold every element of the larger.
        assertFalse(SetUtil.isSuperset(v("1"), v("1", "2"), false));
    }

    @Test
    public void setsIntersectOnOneSharedString() {
        assertTrue(SetUtil.doSetsIntersect(v("1", "2"), v("9", "2"), false));
        assertFalse(SetUtil.doSetsIntersect(v("1"), v("2"), false));
        // An empty set intersects nothing.
        assertFalse(SetUtil.doSetsIntersect(v(), v("1"), false));
    }

    @Test
    public void nonStringElementGivesFalse() {
        // A non-String element gives false, even where the Integer 2 would match the string "2" by
        // value.
        assertFalse(SetUtil.isIdenticalSet(v("1", Integer.valueOf(2)), v("1", "2"), false));
        assertFalse(SetUtil.isSuperset(v("1", "2"), v(Integer.valueOf(2)), false));
        assertFalse(SetUtil.doSetsIntersect(v("1"), v(Integer.valueOf(1)), false));
    }
}
