// Stand-in for the platform's com.brinofen.ics.datafmt.json.HiJSONObject: named values of a parameter,
// kept in the order they were read.
package com.brinofen.ics.datafmt.json;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class HiJSONObject extends LinkedHashMap<String, Object> {
    /** The records (values) this object holds. */
    public Enumeration<Object> elements() {
        return Collections.enumeration(values());
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
