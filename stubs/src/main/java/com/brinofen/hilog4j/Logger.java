// Stand-in for the platform's com.brinofen.hilog4j.Logger: hands on to java.util.logging.
package com.brinofen.hilog4j;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger log;

    Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return log.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return log.isLoggable(Level.INFO);
    }

    public void debug(Object msg) {
        log.log(Level.FINE, String.valueOf(msg));
    }

    public void info(Object msg) {
        log.log(Level.INFO, String.valueOf(msg));
    }

    public void info(Object msg, Throwable t) {
        log.log(Level.INFO, String.valueOf(msg), t);
    }

    public void warn(Object msg) {
        log.log(Level.WARNING, String.valueOf(msg));
    }

    public void error(Object msg, Throwable t) {
        log.log(Level.SEVERE, String.valueOf(msg), t);
    }
}
