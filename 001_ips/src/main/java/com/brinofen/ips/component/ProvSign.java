/*
 * Signs the body fields listed in sgnFlds for the province code prov_cd, using the signature type
 * signTyp. It stores the signature node in dstFld and copies serverCert into the field named by
 * svrCert.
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

public class ProvSign  {

    private HiSignService signService = null;
    private Logger log = HiLog.getLogger("IPOS.trc");

    public ProvSign() throws HiException {

        signService = new HiSignService(log);
    }

    public int execute(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        signService.setLogger(HiLog.getLogger(ctx.getCurrentMsg()));
        HiETF root = msg.getETFBody();
        // 获取省份代码
        String mercId = HiArgUtils.getStringNotNull(args, "prov_cd");
        // 获取签名类型
        String signTyp = HiArgUtils.getStringNotNull(args, "signTyp");
        // 获取需要操作的字段名
        String tmp = HiArgUtils.getStringNotNull(args, "sgnFlds");
        // sgnFlds is split on '|', so "A|B" yields fields A and B.
        String[] sgnFlds = tmp.split("\\|");
        // 存放结果
        String dstFld = HiArgUtils.getStringNotNull(args, "dstFld");
        // 平台证书
        String svrCert = HiArgUtils.getStringNotNull(args, "svrCert");
        String merchantId = root.getChildValue("partner_id");
        // partner_id holds the province code only for the duration of doProvSign; its old value is
        // saved just above.
        root.setChildValueBase("partner_id", mercId);
        try {

            root.setGrandChildNode(dstFld, signService.doProvSign(signTyp,
                    sgnFlds, root));
            // 取出平台证书存入指定字段
            String serverCert = root.getChildValueBase("serverCert");
            // svrCert names the destination field, not a certificate value.
            root.setChildValue(svrCert, serverCert);
        } catch (HiIPSException e) {
            throw new HiException(e);
        } finally {
            // A partner_id that was absent before the call is removed again; otherwise its saved
            // value is written back, whether signing succeeded or threw.
            if (merchantId == null) {
                root.removeChildNode(root.getChildNodeBase("partner_id"));
            } else {
                root.setChildValue("partner_id", merchantId);
            }
        }

        return 0;
    }
}
