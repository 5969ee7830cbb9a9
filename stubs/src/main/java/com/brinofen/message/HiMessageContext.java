// Stand-in for the platform's com.brinofen.message.HiMessageContext: the current message and named parameters.
package com.brinofen.message;

import java.util.HashMap;
import java.util.Map;

public class HiMessageContext {
    private final HiMessage currentMsg;
    private final Map<String, Object> paras = new HashMap<String, Object>();

    public HiMessageContext(HiMessage currentMsg) {
        this.currentMsg = currentMsg;
    }

    public HiMessage getCurrentMsg() {
        return currentMsg;
    }

    public Object getPara(String name) {
        return paras.get(name);
    }

    public void setPara(String name, Object value) {
        paras.put(name, value);
    }
}
