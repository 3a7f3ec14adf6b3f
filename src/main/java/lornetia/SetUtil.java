package lornetia;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class SetUtil {
  public static void debug(boolean verbose, String message) {
    if (verbose) {
      System.out.println(message);
    }
  }

  /**
   * Returns true as soon as one String appears in both vectors. Null or empty input, or any
   * element that is not a String, gives false.
   */
  public static boolean doSetsIntersect(Vector a, Vector b, boolean verbose) {

    // the two Vector's must NOT be null, AND
    // the two Vector's must NOT be empty
    try {
    
      if ((a != null) && (b != null)) {
          
        // An empty vector shares nothing, so this answers before any arrays are built or anything
        // is logged.
        if (a.isEmpty() || b.isEmpty()) { 
          return false;
        }

        debug(verbose, "SetUtil::doSetsIntersect() on " + a.toString() + " and " + b.toString());

        // example of a non-trivial case:
        // a = (String "a", String "bb", String "ddddd")
        // b = (String "ddddd", String "aa", String "bb") then
        // return TRUE

        Iterator itr_a = a.iterator();
        Iterator itr_b = b.iterator();
        int a_len = a.size();
        // The arrays are sized from size() before iterating. If a vector grows in the meantime,
        // the store overruns the array and the catch below turns that into false.
        String list_a[] = new String[a_len];
        debug(verbose, "  set A has " + a_len + " elements");

        int b_len = b.size();
        String list_b[] = new String[b_len];
        debug(verbose, "  set B has " + b_len + " elements");

        int index = 0;
        debug(verbose, "  build a String list of set A");
        while (itr_a.hasNext()) {
          Object obj = itr_a.next();
          // A null element also fails instanceof, so the equals calls further down never see null.
          if (obj instanceof String) {
            String str = (String) obj;
            list_a[index] = str;
            index++;
          } else {
            debug(verbose, "isIdentical(): element in Vector a is not type String");
            return false;
          }
        }

        index = 0;
        debug(verbose, "  build a String list of set B");
        while (itr_b.hasNext()) {
          Object obj = itr_b.next();
          if (obj instanceof String) {
            String str = (String) obj;
            list_b[index] = str;
            index++;
          } else {
            debug(verbose, "isIdentical(): element in Vector b is not type String");
            return false;
          }
        }

        debug(verbose, "  now sort listA");
        Arrays.sort(list_a);
        debug(verbose, "  then sort listB");
        Arrays.sort(list_b);

        // Every pair is compared, so the result does not depend on the sort order. With sizes n
        // and m this takes up to n*m comparisons.
        for (int ia = 0; ia < list_a.length; ia++) {
          String a_str = list_a[ia];
          for (int ib = 0; ib < list_b.length; ib++) {
            String b_str = list_b[ib];
            debug(verbose, "  compare " + a_str + " and " + b_str);
            if (a_str.equals(b_str)) {
              return true;
            }
          }
        } // outer-most-for

      } // if on non-null
    
    } catch (Exception e) {
      debug(verbose, "  Got an exception");
      return false;
    } finally {
      // This runs on every exit, including the early returns and the exception path.
      debug(verbose, "SetUtil::doSetsIntersect returns");
    }
    // no common element was found, or an argument was null
    return false;
  }

  /**
   * Compares the vectors as multisets of Strings. Both null gives true and one null gives false.
   * Two empty vectors give true, since the compare loop never runs.
   */
  public static boolean isIdenticalSet(Vector a, Vector b, boolean verbose) {

    try {
      // if both Vector a and Vector b are null then return true
      // this case we don't care actual contents of the Vector's
      if (a == null && b == null) {
        return true;
      }

      if (a == null || b == null) {
        return false;
      }
   
      debug(verbose, "SetUtil::isIdenticalSet() on " + a.toString() + " and " + b.toString());

      Iterator itr_a = a.iterator();
      Iterator itr_b = b.iterator();
      int a_len = a.size();
      String list_a[] = new String[a_len];
      debug(verbose, "  set A has " + a_len + " elements");

      int b_len = b.size();
      String list_b[] = new String[b_len];
      debug(verbose, "  set B has " + b_len + " elements");

      // if a_len != b_len then return false
      if (a_len != b_len) {
        debug(verbose, "  size of Set A != size of Set B: A can't be identical to B");
        return false;
      }

      // now length of a and length of b are the same

      int index = 0;
      debug(verbose, "  build a String list of set A");
      while (itr_a.hasNext()) {
        Object obj = itr_a.next();
        if (obj instanceof String) {
          String str = (String) obj;
          list_a[index] = str;
          index++;
        } else {
          debug(verbose, "isIdentical(): element in Vector a is not type String");
          return false;
        }
      }
      // end of creating a list of Strings

      index = 0;
      debug(verbose, "  build a String list of set B");
      while (itr_b.hasNext()) {
        Object obj = itr_b.next();
        if (obj instanceof String) {
          String str = (String) obj;
          list_b[index] = str;
          index++;
        } else {
          debug(verbose, "isIdentical(): element in Vector b is not type String");
          return false;
        }
      }

      debug(verbose, "  now sort listA");
      Arrays.sort(list_a);
      debug(verbose, "  then sort listB");
      Arrays.sort(list_b);

      // After sorting, equal multisets line up position by position. Duplicates count:
      // ("a","a","b") against ("a","b","b") fails at index 1.
      for (int i = 0; i < list_a.length; i++) {
        String s_a = list_a[i];
        String s_b = list_b[i];
        debug(verbose, "  compare " + s_a + " with " + s_b);
        if (s_b.equals(s_a) != true) {
          return false;
        }
      }

      debug(verbose, "  every string has matched");
      return true;
    
    } catch (Exception e) {
      debug(verbose, "  Got an exception");
      return false;
    } finally {
      debug(verbose, "SetUtil:: returns");
    }
  }

  // The method return true (isSuperset) when and only when
  // b is subset of a, or a is super-set of b
  public static boolean isSuperset(Vector setA, Vector setB, boolean verbose) {
    try {
      if (setA == null && setB == null) {
        return true;
      }

      if (setA == null || setB == null) {
        return false;
      }

      // Below is an example of the difference between identical and super-set:
      // setA={"01", "02", "03", "04"} setB={"01", "02", "03", "04"}
      //   this returns TRUE to both question of 'superset' AND 'identical'
      // setA={"01", "02", "03", "04"} setB={"01", "02", "03"}
      //   this returns TRUE to 'superset' question, but FALSE to 'identical'

      debug(verbose, "SetUtil::isSuperset() on " + setA.toString() + " and " + setB.toString());

      Iterator itr_a = setA.iterator();
      Iterator itr_b = setB.iterator();
      int sizeA = setA.size();
      String list_a[] = new String[sizeA];
      debug(verbose, "  set A has " + sizeA + " elements");

      int sizeB = setB.size();
      String list_b[] = new String[sizeB];
      debug(verbose, "  set B has " + sizeB + " elements");

      // if A holds fewer distinct strings than B then return false
      if (new java.util.HashSet(setA).size() < new java.util.HashSet(setB).size()) {
        debug(verbose, "  size of Set A < size of Set B: A can't be super-set of B");
        return false;
      }

      // now n(A) is greater than or equal to n(B)

      int index = 0;
      debug(verbose, "  build a String list of set A");
      while (itr_a.hasNext()) {
        Object obj = itr_a.next();
        if (obj instanceof String) {
          String str = (String) obj;
          list_a[index] = str;
          index++;
        } else {
          debug(verbose, "isIdentical(): element in Vector a is not type String");
          return false;
        }
      }
      // end of creating a list of Strings

      index = 0;
      debug(verbose, "  build a String list of set B");
      while (itr_b.hasNext()) {
        Object obj = itr_b.next();
        if (obj instanceof String) {
          String str = (String) obj;
          list_b[index] = str;
          index++;
        } else {
          debug(verbose, "isIdentical(): element in Vector b is not type String");
          return false;
        }
      }

      debug(verbose, "  now sort listA");
      Arrays.sort(list_a);
      debug(verbose, "  then sort listB");
      Arrays.sort(list_b);

      // every element of B must be contained in A
      Iterator iter = setB.iterator();
      while (iter.hasNext()) {
        if (setA.contains(iter.next()) != true) {
          return false;
        }
      }

      debug(verbose, "  every string has matched");
      // Both branches return true and differ only in the message printed.
      if (sizeA == sizeB) {
        debug(verbose, "  every string in A & B have matched, and their sizes are the same,");
        debug(verbose, "    so A is identical to B, return true then");
        return true;
      } else {
        debug(verbose, "  every string in A & B have matched, and A.size() > B.size(),");
        debug(verbose, "    so A is super-set of B, return true then");
        return true;
      }

    } catch (Exception e) {
      debug(verbose, "  Got an exception");
      return false;
    } finally {
      debug(verbose, "SetUtil:: returns");
    }
  }
}
