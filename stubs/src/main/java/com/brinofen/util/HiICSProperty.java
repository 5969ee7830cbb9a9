// Stand-in for the platform's com.brinofen.util.HiICSProperty: the work directory and named properties.
package com.brinofen.util;

public class HiICSProperty {
    /** The HWORKDIR system property. */
    public static String getWorkDir() {
        return System.getProperty("HWORKDIR");
    }

    public static String getProperty(String name) {
        return System.getProperty(name);
    }
}
