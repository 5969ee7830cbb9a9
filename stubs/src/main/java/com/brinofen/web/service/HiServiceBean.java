// Stand-in for the platform's transaction server, which is a host and is not rebuilt. It answers with
// the request message itself and sets on it the head items that HWORKDIR/etc/server.properties lists
// for the message's service code (head item STC), as lines "STC.HEAD_ITEM=value".
package com.brinofen.web.service;

import com.brinofen.message.HiMessage;
import com.brinofen.util.HiICSProperty;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class HiServiceBean {
    public HiMessage invoke(HiMessage msg) throws IOException {
        Path file = Paths.get(HiICSProperty.getWorkDir(), "etc", "server.properties");
        Properties settings = new Properties();
        if (Files.exists(file))
            try (InputStream in = Files.newInputStream(file)) {
                settings.load(in);
            }
        String prefix = msg.getHeadItem("STC") + ".";
        for (String key : settings.stringPropertyNames())
            if (key.startsWith(prefix))
                msg.setHeadItem(key.substring(prefix.length()), settings.getProperty(key));
        return msg;
    }
}
