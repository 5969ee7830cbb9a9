/*
 * Variant of the gateway service whose normal replies go to pages. It keeps the inherited request
 * handling, version check and signature check, and replaces doResponse so that no mac is added.
 * The reply body is handed to a page or redirect target named by the service's headers, or
 * otherwise printed as text.
 */
package com.brinofen.ips.web;

import com.brinofen.common.HiETF2HashMapList;
import com.brinofen.ips.HiAPIVersion;
import com.brinofen.ips.HiIPSMessageCode;
import com.brinofen.ips.exception.HiIPSException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.web.service.IChannelService;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class HiIPSFormServiceImpl extends HiAbstractIPSService
        implements
            IChannelService,
            HiIPSMessageCode {

    public HiIPSFormServiceImpl() {
        super();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * A forward via SEND_OUTPUT wins over SEND_REDIRECT, and each returns at once so nothing more
     * is written to the response. With neither header the ETF text is printed in GBK.
     */
    public void doResponse(HiAPIVersion version, HiMessage msg,
            HttpServletRequest request, HttpServletResponse response)
            throws HiIPSException, IOException, ServletException {
        HiETF root = msg.getETFBody();

        if (_log.isInfoEnabled()) {
            _log.info(" MsgId:[" + msg.getRequestId() + "] RSP ETF: [" + root
                    + "]");
        }

        // Pages read the body as a map from the ETF request attribute.
        request.setAttribute("ETF", new HiETF2HashMapList(root).map());

        String output = msg.getHeadItem("SEND_OUTPUT");
        if (StringUtils.isNotBlank(output)) {
            if (_log.isInfoEnabled()) {
                _log.info(" MsgId:[" + msg.getRequestId()
                        + "] RSP: forward PAGE:  [" + output + "]");
            }
            request.getRequestDispatcher(output).forward(request, response);
            return;
        } else {
            output = msg.getHeadItem("SEND_REDIRECT");
            if (StringUtils.isNotBlank(output)) {
                if (_log.isInfoEnabled()) {
                    _log.info(" MsgId:[" + msg.getRequestId()
                            + "] RSP: sendRedirect PAGE: :  [" + output + "]");
                }
                response.sendRedirect(output);
                return;
            }
        }
        response.setCharacterEncoding("GBK");
        response.getWriter().print(root.toString());
    }

}
