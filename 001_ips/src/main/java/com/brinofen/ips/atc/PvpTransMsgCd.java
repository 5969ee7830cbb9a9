/*
 * Maps the first three characters of MsgCd through a context parameter and appends characters 3 to
 * 7. It writes the result to the body field named by DstCd, or writes instead the parameter value
 * that result names, if one exists.
 */
package com.brinofen.ips.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

public class PvpTransMsgCd {

    public static int execute(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        HiETF root = ctx.getCurrentMsg().getETFBody();

        String msgCd = HiArgUtils.getStringNotNull(args, "MsgCd");
        String retCd = HiArgUtils.getStringNotNull(args, "DstCd");
        String moduleCd = (String) ctx.getPara(msgCd.substring(0, 3));
        if (moduleCd == null) {
            return 2;
        }
        // For example, "ABC12345" with parameter ABC = "XY" gives "XY12345". A MsgCd shorter than
        // eight characters throws.
        String transedCode = moduleCd + msgCd.substring(3, 8);
        String transedCodePara = (String) ctx.getPara(transedCode);
        if(transedCodePara == null){
            root.setChildValueBase(retCd, transedCode);
        } else {
            root.setChildValueBase(retCd, transedCodePara);
        }
        return 0;
    }

}
