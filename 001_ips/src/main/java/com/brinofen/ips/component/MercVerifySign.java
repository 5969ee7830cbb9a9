/*
 * Verifies a merchant signature over the body fields listed in sgnFlds, returning 0 when it
 * matches and -1 when not. The mercNo and hmac arguments are placed into partner_id and mac for
 * the call. Both fields are restored or removed in finally, after the result has been decided.
 */
package com.brinofen.ips.component;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.crypt.mac.CryptUtilImpl;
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
 * 功能:商户验签组件<br>
 */
public class MercVerifySign {

	protected CryptUtilImpl _impl = new CryptUtilImpl();
	private Logger	log	= HiLog.getLogger("IPOS.trc");
	

	private static final String MD5_LVL = "MD5";
	private static final String RSA_LVL = "RSA";

	private HiSignService signService = null;

    public MercVerifySign() throws HiException {

        signService = new HiSignService(log);
    }

    public int execute(HiATLParam args, HiMessageContext ctx)
					throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF root = msg.getETFBody();
		String mercId = HiArgUtils.getStringNotNull(args, "mercNo");
		// 获取签名的类型
		
		String encLvl = args.get("encLvl");
		// Signature type precedence is the encLvl argument, then the body field SIG_TYP, then RSA.
		if (StringUtils.isBlank(encLvl)) {
			encLvl = root.getChildValue("SIG_TYP");
		}

		if(StringUtils.isBlank(encLvl))
			encLvl = RSA_LVL;

		// 获取需要验签的字段名
		String tmp = HiArgUtils.getStringNotNull(args, "sgnFlds");
		String[] sgnFlds = tmp.split("\\|");

		// 获取URL中的mac值
		String hmac = HiArgUtils.getStringNotNull(args, "hmac");

        // The current partner_id and mac are saved first so the finally block can undo the
        // temporary values. A null saved value means the field did not exist.
        String merchantId = root.getChildValue("partner_id");
        String urlmac = root.getChildValue("mac");
        root.setChildValueBase("partner_id", mercId);
        root.setChildValueBase("mac", hmac);

		try {
		        // A HiIPSException from the service is rethrown as HiException, and the finally
		        // block still runs.
		        if(signService.verifySign(encLvl, sgnFlds, root))
		            return 0;
		        else
		            return -1;
		} catch (HiIPSException e) {
			throw new HiException(e);
		} finally {
            if (merchantId == null) {
                HiETF tmp_merc = root.getChildNodeBase("partner_id");
                if (tmp != null) {
                    root.removeChildNode(tmp_merc);
                }
            } else {
                root.setChildValue("partner_id", merchantId);
            }
            // mac is restored in the same way as partner_id.
            if (urlmac == null) {
                HiETF tmp_mac = root.getChildNodeBase("mac");
                if (tmp != null) {
                    root.removeChildNode(tmp_mac);
                }
            } else {
                root.setChildValue("mac", urlmac);
            }

        }
	}
	
}
