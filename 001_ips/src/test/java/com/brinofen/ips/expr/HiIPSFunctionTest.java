/*
 * Calls the static expression functions of HiIPSFunction with a context whose PlainText head item
 * holds an ETF tree NODE with children URL, A and B. ISMOBIL answers 1 or 0. XML2FORM and XML2URL
 * render NODE's children as pairs, and toXML renders a node as XML. Each function throws code
 * 215110 on a wrong argument count.
 */
package com.brinofen.ips.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class HiIPSFunctionTest {
    HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
    HiETF plain = HiETFFactory.createETF();

    {
        plain.setGrandChildNode("NODE.URL", "http://x/pay");
        plain.setGrandChildNode("NODE.A", "1");
        plain.setGrandChildNode("NODE.B", "2");
        ctx.getCurrentMsg().setHeadItem("PlainText", plain);
    }

    @Test
    public void isMobil() throws Exception {
        assertEquals("1", HiIPSFunction.ISMOBIL(ctx, new String[] {"13800138000"}));
        // A seven-digit number gives 0.
        assertEquals("0", HiIPSFunction.ISMOBIL(ctx, new String[] {"1380013"}));
    }

    @Test
    public void xml2formAndXml2urlRemoveTheNodeOnlyFor1() throws Exception {
        // XML2FORM joins name=value pairs with && and keeps URL as an ordinary pair; the flag 0
        // leaves NODE in place.
        assertEquals("URL=http://x/pay&&A=1&&B=2", HiIPSFunction.XML2FORM(ctx, new String[] {"NODE", "0"}));
        assertNotNull(plain.getChildNodeBase("NODE"));
        // XML2URL takes URL as the base and the other children as its query; the flag 1 removes
        // NODE afterwards.
        assertEquals("http://x/pay?A=1&B=2", HiIPSFunction.XML2URL(ctx, new String[] {"NODE", "1"}));
        assertNull(plain.getChildNodeBase("NODE"));
        // Once NODE is gone, both functions give an empty string rather than failing.
        assertEquals("", HiIPSFunction.XML2FORM(ctx, new String[] {"NODE"}));
        assertEquals("", HiIPSFunction.XML2URL(ctx, new String[] {"NODE"}));
    }

    @Test
    public void toXml() throws Exception {
        assertEquals("<NODE><URL>http://x/pay</URL><A>1</A><B>2</B></NODE>", HiIPSFunction.toXML(ctx, new String[] {"NODE"}));
        // An absent node also gives an empty string.
        assertEquals("", HiIPSFunction.toXML(ctx, new String[] {"NONE"}));
    }

    @Test
    public void aWrongArgumentCountThrows215110() {
        String[][] calls = {{"ISMOBIL"}, {"XML2FORM", "a", "b", "c"}, {"XML2URL"}, {"toXML", "a", "b"}};
        for (String[] call : calls) {
            String[] args = java.util.Arrays.copyOfRange(call, 1, call.length);
            try {
                // getMethod needs the exact parameter types Object and String[]. invoke wraps the
                // thrown HiException, so its code is read from the cause.
                HiIPSFunction.class.getMethod(call[0], Object.class, String[].class).invoke(null, ctx, args);
                // Reached only if a call with a wrong argument count returns normally.
                fail(call[0]);
            } catch (java.lang.reflect.InvocationTargetException e) {
                assertEquals("215110", ((HiException) e.getCause()).getCode());
            } catch (ReflectiveOperationException e) {
                fail(e.toString());
            }
        }
    }
}
