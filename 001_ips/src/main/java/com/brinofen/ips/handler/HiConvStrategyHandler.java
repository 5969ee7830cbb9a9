/*
 * Handler whose methods change head items of the current message. process moves an HiETF body into
 * the "PlainText" head item, the same item the expression functions read, tags it with ECT
 * text/xml and plain_type PLAIN_TYPE_ETF, and gives the message a fresh empty ETF body; bodies of
 * other types are left alone.
 */
package com.brinofen.ips.handler;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;

public class HiConvStrategyHandler implements IHandler {
    public HiConvStrategyHandler() {
    }

    /**
     * 保存PLAINTEXT，设置ECT为text/xml
     */
    public void process(HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Object body = msg.getBody();
        if (body instanceof HiETF) {
            msg.setHeadItem("ECT", "text/xml");
            msg.setHeadItem("plain_type", "PLAIN_TYPE_ETF");
            msg.setHeadItem("PlainText", body);
            // Replacing the body after storing it gives later steps an empty tree, while the
            // original stays reachable through "PlainText".
            msg.setBody(HiETFFactory.createETF());
        }
    }

    /**
     * 设置plain_type为byte
     */
    public void do1(HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Object body = msg.getBody();
        if (body instanceof HiETF) {
            msg.setHeadItem("plain_type", "byte");
        }
    }

    /**
     * 设置ECT为text/etf
     */
    public void doSetECT2ETF(HiMessageContext ctx) throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        // Unlike the other methods, this sets ECT whatever the body type is.
        msg.setHeadItem("ECT", "text/etf");
    }
}
