// Stand-in for one cache of the platform's data cache: values by key.
package com.brinofen.data.cache;

import java.util.Properties;

public class HiDataCache {
    private final Properties values;

    HiDataCache(Properties values) {
        this.values = values;
    }

    public String getValue(String key) {
        return values.getProperty(key);
    }
}
