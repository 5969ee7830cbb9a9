// Stand-in for the platform's com.brinofen.message.HiMessage: a request with head items and a body.
package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class HiMessage {
    private final String serverName;
    private final String type;
    private final String requestId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Object> head = new LinkedHashMap<String, Object>();
    private Object body = HiETFFactory.createETF();

    public HiMessage(String serverName, String type) {
        this.serverName = serverName;
        this.type = type;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRequestId() {
        return requestId;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public HiETF getETFBody() {
        return (HiETF) body;
    }

    public void setHeadItem(String name, Object value) {
        head.put(name, value);
    }

    public Object getObjectHeadItem(String name) {
        return head.get(name);
    }

    public String getHeadItem(String name) {
        Object value = head.get(name);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getHeadItems() {
        return head;
    }

    public String toString() {
        return "[" + serverName + "][" + type + "][" + requestId + "]" + head + body;
    }
}
