// Stand-in for the platform's com.brinofen.stat.util.IStat: a counter of calls and their elapsed time.
package com.brinofen.stat.util;

public interface IStat {
    void once(long elapsedMillis);
}
