// Stand-in for the platform's com.brinofen.util.HiStringManager: message texts from the
// LocalStrings.properties resource on the class path (read as UTF-8).
package com.brinofen.util;

import java.util.ResourceBundle;

public class HiStringManager {
    private static final HiStringManager MANAGER = new HiStringManager();
    private final ResourceBundle bundle = ResourceBundle.getBundle("LocalStrings");

    public static HiStringManager getManager() {
        return MANAGER;
    }

    /** The text of the key, or the key itself when there is none. */
    public String getString(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
