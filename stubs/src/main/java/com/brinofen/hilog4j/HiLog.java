// Stand-in for the platform's com.brinofen.hilog4j.HiLog: loggers named by trace file or by message.
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

public class HiLog {
    public static Logger getLogger(String traceFile) {
        return new Logger(traceFile);
    }

    public static Logger getLogger(HiMessage msg) {
        return new Logger("HiLog." + msg.getServerName());
    }

    public static Logger getErrorLogger(String logFile) {
        return new Logger("error." + logFile);
    }
}
