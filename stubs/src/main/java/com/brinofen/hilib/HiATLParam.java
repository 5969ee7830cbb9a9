// Stand-in for the platform's com.brinofen.hilib.HiATLParam: the named arguments of an ATL component.
package com.brinofen.hilib;

import java.util.HashMap;

public class HiATLParam extends HashMap<String, String> {
    /** The argument as a number, 0 when absent or blank. */
    public int getInt(String name) {
        String value = get(name);
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }
}
