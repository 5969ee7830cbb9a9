// Stand-in for the platform's com.brinofen.stat.util.HiStats: named counters of calls and elapsed time.
package com.brinofen.stat.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HiStats implements IStat {
    private static final Map<String, HiStats> STATS = new ConcurrentHashMap<String, HiStats>();
    private final AtomicLong calls = new AtomicLong();
    private final AtomicLong elapsed = new AtomicLong();

    public static IStat getState(String module, String server, String name, String txn) {
        return STATS.computeIfAbsent(module + "/" + server + "/" + name + "/" + txn, k -> new HiStats());
    }

    public void once(long elapsedMillis) {
        calls.incrementAndGet();
        elapsed.addAndGet(elapsedMillis);
    }
}
