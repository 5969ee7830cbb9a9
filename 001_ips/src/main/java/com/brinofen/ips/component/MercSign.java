/*
 * Signs the body fields listed in sgnFlds for the merchant given by mercNo and stores the
 * signature node in dstFld. partner_id is overwritten with mercNo for the signing call and put
 * back afterwards. The serverCert value read with getChildValueBase is written back with
 * setChildValue.
 */
package com.brinofen.ips.component;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ips.HiSignService;
import com.brinofen.ips.exception.HiIPSException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.apache.commons.lang.StringUtils;

/**
 * 功能:商户加签组件<br>
 */
public class MercSign {

    private HiSignService signService = null;
    private Logger log = HiLog.getLogger("IPOS.trc");

    public MercSign() throws HiException {

        signService = new HiSignService(log);
    }

    public int execute(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        // The shared service is pointed at this message's logger before each call, so its output
        // goes with the current request.
        signService.setLogger(HiLog.getLogger(ctx.getCurrentMsg()));
        HiETF root = msg.getETFBody();
        String mercId = HiArgUtils.getStringNotNull(args, "mercNo");
        // 获取签名的类型
        String encLvl = args.get("encLvl");
        // The signature type comes from encLvl, then from the body field SIG_TYP, then defaults to
        // RSA.
        if (StringUtils.isBlank(encLvl)) {
            encLvl = root.getChildValue("SIG_TYP");
        }

        // 默认使用RSA
        if (StringUtils.isBlank(encLvl)) {
            encLvl = "RSA";
        }

        // 获取需要加签的字段名
        String tmp = HiArgUtils.getStringNotNull(args, "sgnFlds");
        String[] sgnFlds = tmp.split("\\|");
        // 获取存放签名结果的字段
        String dstFld = HiArgUtils.getStringNotNull(args, "dstFld");
        String merchantId = root.getChildValue("partner_id");
        root.setChildValueBase("partner_id", mercId);
        try {
            root.setGrandChildNode(dstFld, signService.sign(encLvl, sgnFlds,
                    root));
            // 取出平台证书
            String serverCert = root.getChildValueBase("serverCert");
            root.setChildValue("serverCert", serverCert);
        } catch (HiIPSException e) {
            throw new HiException(e);
        } finally {
            // Restores the body whether signing succeeded or threw. A partner_id that was absent
            // before is removed, and an existing one is set back to its old value.
            if (merchantId == null) {
                HiETF merchantNode = root.getChildNodeBase("partner_id");
                if (tmp != null) {
                    root.removeChildNode(merchantNode);
                }
            } else {
                root.setChildValue("partner_id", merchantId);
            }

        }

        return 0;
    }
}
