/*
 * Checks the steps of HiConvStrategyHandler on a fresh message. process moves an ETF body into the
 * PlainText head item and sets ECT and plain_type. do1 and doSetECT2ETF then overwrite plain_type
 * and ECT.
 */
package com.brinofen.ips.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class HiConvStrategyHandlerTest {
    HiConvStrategyHandler handler = new HiConvStrategyHandler();

    @Test
    public void processMovesAnEtfBodyToPlainText() throws Exception {
        HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
        HiETF body = ctx.getCurrentMsg().getETFBody();
        handler.process(ctx);
        assertEquals("text/xml", ctx.getCurrentMsg().getHeadItem("ECT"));
        assertEquals("PLAIN_TYPE_ETF", ctx.getCurrentMsg().getHeadItem("plain_type"));
        // The original body object is moved, not copied, and the message is left with an empty ETF
        // body.
        assertSame(body, ctx.getCurrentMsg().getObjectHeadItem("PlainText"));
        assertTrue(ctx.getCurrentMsg().getETFBody().getChildNodes().isEmpty());
        // do1 changes plain_type from PLAIN_TYPE_ETF to byte.
        handler.do1(ctx);
        assertEquals("byte", ctx.getCurrentMsg().getHeadItem("plain_type"));
        handler.doSetECT2ETF(ctx);
        assertEquals("text/etf", ctx.getCurrentMsg().getHeadItem("ECT"));
    }

    @Test
    public void aBodyThatIsNoEtfLeavesTheHeadItems() throws Exception {
        HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
        ctx.getCurrentMsg().setBody("text");
        handler.process(ctx);
        handler.do1(ctx);
        assertTrue(ctx.getCurrentMsg().getHeadItems().isEmpty());
        assertEquals("text", ctx.getCurrentMsg().getBody());
    }
}
