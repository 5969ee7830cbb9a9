/*
 * Checks that CheckRequestReferer reads the Referer header of the web request stored in the head
 * item _WEB_REQUEST. Only the host part is written to the body field that REF_URL names.
 */
package com.brinofen.ips.component;

import static org.junit.Assert.assertEquals;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CheckRequestRefererTest {
    /**
     * Builds a fresh request on each call but keeps the caller's context, so each call overwrites
     * the REF value of the one before.
     */
    int check(String referer, HiMessageContext ctx) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (referer != null)
            request.addHeader("Referer", referer);
        ctx.getCurrentMsg().setHeadItem("_WEB_REQUEST", request);
        HiATLParam args = new HiATLParam();
        args.put("REF_URL", "REF");
        return new CheckRequestReferer().execute(args, ctx);
    }

    @Test
    public void storesTheDomainOfTheReferer() throws Exception {
        HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
        // Scheme, port and path are dropped, leaving shop.example.com.
        assertEquals(0, check("https://shop.example.com:8443/cart", ctx));
        assertEquals("shop.example.com", ctx.getCurrentMsg().getETFBody().getChildValue("REF"));
        assertEquals(0, check("http://www.example.org/a/b", ctx));
        assertEquals("www.example.org", ctx.getCurrentMsg().getETFBody().getChildValue("REF"));
        // A request without a Referer header makes execute return 1.
        assertEquals(1, check(null, ctx));
    }
}
