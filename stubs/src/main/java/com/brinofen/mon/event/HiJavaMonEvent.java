// Stand-in for the platform's monitor client com.brinofen.mon.event.HiJavaMonEvent: appends events to a file.
package com.brinofen.mon.event;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HiJavaMonEvent {
    /** Appends one "|"-separated line with the time and the event's fields, making the folder when missing. */
    public synchronized void EventSaveToFil(String file, EventInfo e) throws IOException {
        Path path = Paths.get(file);
        if (path.getParent() != null)
            Files.createDirectories(path.getParent());
        String line = String.join("|", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                e.msgid, e.buscnl, e.syscnl, e.modnm, e.insid, e.svrnm, e.txncd, e.evttyp, e.evtlvl, e.evtctt);
        Files.write(path, (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
