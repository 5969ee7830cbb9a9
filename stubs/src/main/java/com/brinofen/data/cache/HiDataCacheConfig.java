// Stand-in for the platform's data cache com.brinofen.data.cache.HiDataCacheConfig: the cache NAME is
// read from HWORKDIR/etc/cache/NAME.properties.
package com.brinofen.data.cache;

import com.brinofen.util.HiICSProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class HiDataCacheConfig {
    private static final HiDataCacheConfig INSTANCE = new HiDataCacheConfig();
    private final Map<String, HiDataCache> caches = new ConcurrentHashMap<String, HiDataCache>();

    public static HiDataCacheConfig getInstance() {
        return INSTANCE;
    }

    public HiDataCache getDataCache(String name) {
        return caches.computeIfAbsent(name, n -> {
            Properties values = new Properties();
            try (InputStream in = Files.newInputStream(Paths.get(HiICSProperty.getWorkDir(), "etc", "cache", n + ".properties"))) {
                values.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new HiDataCache(values);
        });
    }
}
