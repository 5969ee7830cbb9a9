/*
 * Uses every inherited behaviour unchanged: signed form replies, with page forwards for DirectPay
 * types.
 */
package com.brinofen.ips.web;

import com.brinofen.ips.HiIPSMessageCode;
import com.brinofen.web.service.IChannelService;

public class HiIPSServiceImpl extends HiAbstractIPSService
        implements
            IChannelService,
            HiIPSMessageCode {

    public HiIPSServiceImpl() {
        super();
    }
}
