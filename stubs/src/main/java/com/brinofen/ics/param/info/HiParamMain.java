// Stand-in for the platform's parameter service com.brinofen.ics.param.info.HiParamMain: reads the
// parameter NAME from HWORKDIR/etc/param/NAME.json, a JSON object of records, once, and keeps it.
package com.brinofen.ics.param.info;

import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.util.HiICSProperty;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HiParamMain {
    private static final HiParamMain INSTANCE = new HiParamMain();
    private final Map<String, HiJSONObject> params = new ConcurrentHashMap<String, HiJSONObject>();

    public static HiParamMain getInstance() {
        return INSTANCE;
    }

    /** The whole parameter, or null when it has no file. */
    public HiJSONObject getParam(String name) {
        Path file = Paths.get(HiICSProperty.getWorkDir(), "etc", "param", name + ".json");
        return params.computeIfAbsent(file.toString(), n -> {
            if (!Files.exists(file))
                return null;
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return toObject(JsonParser.parseReader(in).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The record under key, or null. */
    public HiJSONObject getParamObject(String name, String key) {
        HiJSONObject param = getParam(name);
        return param == null ? null : (HiJSONObject) param.get(key);
    }

    private static HiJSONObject toObject(JsonObject json) {
        HiJSONObject object = new HiJSONObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject())
                object.put(e.getKey(), toObject(v.getAsJsonObject()));
            else if (!v.isJsonNull())
                object.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return object;
    }
}
