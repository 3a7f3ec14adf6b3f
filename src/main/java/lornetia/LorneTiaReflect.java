/*
 * Lazily builds and caches one OiipgDetectCluster instance through reflection, using a no-argument
 * static factory method if the class declares one and a public no-argument constructor otherwise.
 * createClusterObject does all lookup and instantiation, storing the instance and the reflective
 * handles it finds in static fields. Each getter first calls it if no instance is cached yet, then
 * returns the stored handle, which can still be null when that member was not found. The oui2dot2
 * flag records which path was taken, and OiiiInstallAreaControl.saveInstallInventory is looked up
 * only on the factory-method path.
 */
package lornetia;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

import oracle.sysman.oii.oiip.oiipg.OiipgDetectCluster;

public class LorneTiaReflect {
    /**
     * Cached instance; null means creation has not yet succeeded, and that is the test every
     * getter and createClusterObject use to decide whether to run the lookup.
     */
    private static OiipgDetectCluster ouiCluster = null;
    /**
     * Set only when a declared method whose name ends with getDetectCluster and takes no
     * parameters is found.
     */
    private static Method oiipgDetectClusterMethod = null;
    /**
     * Set only when no such factory method exists and a public no-argument constructor is found
     * instead.
     */
    private static Constructor oiipgDetectClusterConstructor = null;
    /**
     * One-parameter saveInstallInventory of OiiiInstallAreaControl; looked up only after the
     * factory method was used, so it stays null on the constructor path.
     */
    private static Method saveInstallInvWithNodeList = null;
    /**
     * Any declared method whose name ends with isCluster, whatever its parameters; null if the
     * class declares none.
     */
    private static Method isClusterMethod = null;
    /**
     * Label appended to the debug message once an instance exists, set by whichever creation path
     * succeeded.
     */
    private static String ouitag;

    /**
     * Becomes true once debug sees lornetia.debug set to true, and is never reset.
     */
    private static boolean isDebug = false;
    /**
     * True when the instance came from the constructor, false when the factory method was found;
     * reset to true at the start of each creation attempt.
     */
    private static boolean oui2dot2 = true;

    /**
     * Triggers creation if needed, so the flag reflects the path actually found; lookup or
     * instantiation failures propagate to the caller.
     */
    public static boolean isOui2dot2() throws Exception {
        if (ouiCluster == null) {
            try {
                createClusterObject();
            } catch (Exception e) {
                throw e;
            }
        }
        return(oui2dot2);
    }

    /**
     * Can return null after a successful creation if the constructor path was used or no
     * one-argument saveInstallInventory was found.
     */
    public static Method getSaveInstallInvWithNodeList() throws Exception {
        try {
           if (ouiCluster == null) {
                createClusterObject();
           }
           return(saveInstallInvWithNodeList);
        } catch (Exception e) {
           throw e;
        }
    }

    private static Method getOiipgDetectClusterMethod() throws Exception {
        try {
           if (ouiCluster == null) {
                createClusterObject();
           }
           return(oiipgDetectClusterMethod);
        } catch (Exception e) {
           throw e;
        }
    }

    private static Constructor getOiipgDetectClusterConstructor() throws Exception {
        try {
            if (ouiCluster == null) {
                 createClusterObject();
            }
            return(oiipgDetectClusterConstructor);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns null if the class declares no method ending with isCluster; creation failures
     * propagate.
     */
    public static Method getIsClusterMethod() throws Exception {
        try {
            if (ouiCluster == null) {
                 createClusterObject();
            }
            return(isClusterMethod);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs the full lookup only while no instance is cached; later calls just log and return the
     * cached object. Failures from Class.forName, invoke or newInstance propagate unchanged and
     * leave ouiCluster null, so the next call retries, while handles found in an earlier attempt
     * stay in their fields.
     */
    public static OiipgDetectCluster createClusterObject() throws Exception {
    /*
        OiipgDetectCluster.isCluster()
        OiiiInstallAreaControl.saveInstallInventory(String[] nodeList)
     */
        debug("LorneTiaRelect::getOuiCluster()");

        if (ouiCluster == null) {
            oui2dot2 = true;
            String className = "oracle.sysman.oii.oiip.oiipg.OiipgDetectCluster";
            String simpleClassName = "OiipgDetectCluster";
            String factoryMethodName = "getDetectCluster";
            String isClusterMethodName = "isCluster";


            Constructor[] constructors;
            Method methods[];
            String name = null;
            Method method = null;
            Constructor constructor = null;
            Class aClass = null;
            Class params[] = null;
            int i = -1;
            int x = 0;

            debug("  Class.forName(\"OiipgDetectCluster\")");
            try {
                aClass = Class.forName(className);
            } catch (Exception e) {
                debug("forName() fails: error msg is " + e.getMessage());
                throw e;
            }

            /*
             * use reflection for API independence
             */
            constructors = aClass.getConstructors();
            // getDeclaredMethods includes non-public methods but not inherited ones, so the
            // factory method must be declared on this class itself.
            methods = aClass.getDeclaredMethods();
            boolean found = false;
            debug(" Search for OiipgDetectCluster.getDetectCluster() and OiipgDetectCluster.isCluster()");

            for (i = 0; i < methods.length; i++) {
                method = methods[i];
                name = method.getName();
                debug("  checking on " + name);
                // Matching is by name suffix, and the loop does not stop, so among several
                // no-argument matches the last one scanned is kept.
                if (name.endsWith(factoryMethodName)) {
                    debug("    name matches " + factoryMethodName + ", check for param. list");
                    params = method.getParameterTypes();
                    if ( params == null    ||
                         params.length == 0  ) {
                        debug("      found getDetectCluster()");
                        oiipgDetectClusterMethod = method;
                        found = true;
                        oui2dot2 = false;

                    }
                }
                else if (name.endsWith(isClusterMethodName)) {
                    debug("    name matches " + isClusterMethodName );
                    debug("        found isCluster()");
                    isClusterMethod = method;
                }
            }

            // Public constructors are searched only when no suitable factory method was found.
            if (found == false) {
                /*
                 * Not 10.1 OUI, perhaps 2.2 OUI
                 */
                debug(" getDetectCluster() not found, search for constructor then");
                for (i = 0; i < constructors.length; i++) {
                    constructor = constructors[i];
                    name = constructors[i].getName();
                    debug("  checking on " + name);
                    // Constructor.getName returns the fully qualified class name, so the suffix
                    // test is made against the simple name.
                    if (name.endsWith(simpleClassName)) {
                        debug("    name matches, check for param. list");
                        params = constructors[i].getParameterTypes();
                        if ( params == null    ||
                             params.length == 0  ) {
                             debug("      found constructor");
                             found = true;
                             oiipgDetectClusterConstructor = constructor;
                        }
                    }
                }
            }

           // Neither a no-argument factory method nor a no-argument public constructor exists, so
           // no instance can be made.
           if (found == false) {
                String err="Can not find a way to instantiate OiipgDetectCluster object";
                debug(err);
                throw new Exception(err);
           } else {
                /*
                 * oee, found one way
                 */
               debug("  Instantiate OiipgDetectCluster object");
               Object target = null;
               Object[] initArgs = null;

               // The factory path takes precedence. invoke with a null target works only for a
               // static method, and the empty argument array matches the no-parameter signature.
               if (oiipgDetectClusterMethod != null) {
                   debug("  Using OUI 2.3 OiipgDetectCluster::getDetectCluster()");
                   initArgs = new Object[0];
                   try {
                       ouiCluster = (OiipgDetectCluster)oiipgDetectClusterMethod.invoke(target, initArgs);
                   } catch (Exception e) {
                       throw e;
                   }
                   debug("  OiipgDetectCluster object created OK");
                   ouitag = " (OUI 10.x object) ";
                   oui2dot2 = false;
               } else if (oiipgDetectClusterConstructor != null) {
                   debug("  Using OUI 2.2 OiipgDetectCluster::OiipgDetectCluster()");
                   initArgs = new Object[0];
                   try {
                       ouiCluster = (OiipgDetectCluster)oiipgDetectClusterConstructor.newInstance(initArgs);
                   } catch (Exception e) {
                       throw e;
                   }
                   debug("  OiipgDetectCluster object created OK");
                   ouitag = " (OUI 2.2.x object) ";
               }

               // oui2dot2 is false here exactly when the factory method was used, so this lookup
               // is skipped on the constructor path.
               if (oiipgDetectClusterMethod != null && oui2dot2 == false) {
                   /*
                    * 10g OUI: look up OiiiInstallAreaControl.saveInstallInventory(String[])
                    */
                   debug(" Search for OiiiInstallAreaControl::saveInstallInventory(String[] nodeList");
                    String cname = "oracle.sysman.oii.oiii.OiiiInstallAreaControl";
                    String mname = "saveInstallInventory";
                    found = false;
                    target = null;


                   debug("  Class.forName(\"OiiiInstallAreaControl\")");
                   try {
                        aClass = Class.forName(cname);
                   } catch (Exception e) {
                        debug("forName() fails: error msg is " + e.getMessage());
                        throw e;
                   }
                   methods = aClass.getDeclaredMethods();
                   // Stops at the first method whose name ends with saveInstallInventory and takes
                   // exactly one parameter. Its parameter type is only logged, not checked, and if
                   // nothing matches the field stays null without an error.
                   for (i = 0; i < methods.length; i++) {
                        method = methods[i];
                        name = method.getName();
                        debug("  checking on " + name);
                        if (name.endsWith(mname)) {
                            debug("    name matches " + mname + ", check for param. list");
                            params = method.getParameterTypes();
                            if ( params != null) {
                                if (params.length == 1) {
                                    found = true;
                                    debug("     found saveInstallInventory(1 argument)");
                                    params = method.getParameterTypes();
                                    debug("   Parameter Types:");
                                    for (x=0; x< params.length; x++) {
                                        name = params[x].getName();
                                        debug("      param. type " + name);
                                    }
                                    saveInstallInvWithNodeList = method;
                                    break;
                                }
                            }
                        }
                   }
               }
          }
       } // ouiCluster == null
       // Logged on every call that ends with an instance, including the call that just created it.
       if (ouiCluster != null) {
            debug("LorneTiaReflect::getOuiCluster(): returns cached OiipgDetectCluster object"+ouitag);
       }
       debug("OuiDep::getOuiCluster() ends");
       return(ouiCluster);
    }

    public static void main(String[] args) {
        LorneTiaReflect op = new LorneTiaReflect();
    }
    /**
     * Re-reads the lornetia.debug property on each call until it equals true, ignoring case. After
     * that, output goes to standard out with no further lookups, and clearing the property later
     * has no effect.
     */
    private static void debug(String msg) {
        if (isDebug == false) {
            Properties p = System.getProperties();
            if (p != null) {
                String v = p.getProperty("lornetia.debug");
                if (v != null && (v.equalsIgnoreCase("true"))) {
                    isDebug = true;
                }
            } // p
        }
        if (isDebug)
            System.out.println (msg);
    }

}
