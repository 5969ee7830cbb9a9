/*
 * Checks that GenRequestURL pairs the |-terminated keys and values lists and writes them into the
 * dstFld body field, joined by SepStr.
 */
package com.brinofen.ips.component;

import static org.junit.Assert.assertEquals;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class GenRequestURLTest {
    HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));

    HiATLParam args(String keys, String values) {
        HiATLParam args = new HiATLParam();
        args.put("keys", keys);
        args.put("values", values);
        args.put("dstFld", "URL");
        args.put("SepStr", "&");
        return args;
    }

    @Test
    public void joinsThePairsWithSepStr() throws Exception {
        assertEquals(0, new GenRequestURL().execute(args("a|b|", "1|2|"), ctx));
        // Key and value are joined by the literal <hi:=> rather than =, and the trailing |
        // produces no empty pair.
        assertEquals("a<hi:=>1&b<hi:=>2", ctx.getCurrentMsg().getETFBody().getChildValue("URL"));
    }

    @Test(expected = HiException.class)
    public void unequalCountsThrow() throws Exception {
        // Two keys against one value throws HiException.
        new GenRequestURL().execute(args("a|b|", "1|"), ctx);
    }
}
