/*
 * Checks two message-code translators on one shared context. The module part IPS of MsgCd is
 * looked up as a context parameter, and the translated code is written into the body field named
 * by DstCd.
 */
package com.brinofen.ips.atc;

import static org.junit.Assert.assertEquals;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class TransMsgCdTest {
    HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
    HiATLParam args = new HiATLParam();

    {
        args.put("MsgCd", "IPS12345678");
        args.put("DstCd", "DST");
    }

    String dst() {
        return ctx.getCurrentMsg().getETFBody().getChildValueBase("DST");
    }

    @Test
    public void translatesTheModuleOfTheMessageCode() throws Exception {
        // With no parameter set for IPS yet, execute returns 2.
        assertEquals(2, TransMsgCd.execute(args, ctx));
        ctx.setPara("IPS", "PAY");
        assertEquals(0, TransMsgCd.execute(args, ctx));
        // For IPS12345678 the module IPS becomes PAY and the next five characters 12345 follow,
        // giving PAY12345.
        assertEquals("PAY12345", dst());
    }

    @Test
    public void pvpTakesTheParameterOfTheTranslatedCodeOverIt() throws Exception {
        assertEquals(2, PvpTransMsgCd.execute(args, ctx));
        ctx.setPara("IPS", "PAY");
        assertEquals(0, PvpTransMsgCd.execute(args, ctx));
        assertEquals("PAY12345", dst());
        // PvpTransMsgCd also looks up the translated code itself, and that parameter replaces the
        // result.
        ctx.setPara("PAY12345", "OVR00001");
        assertEquals(0, PvpTransMsgCd.execute(args, ctx));
        assertEquals("OVR00001", dst());
    }
}
