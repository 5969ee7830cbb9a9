/*
 * Servlet entry for the signed gateway: GET is handled as POST, the char_set parameter picks the
 * request encoding, and the request is handed to a HiIPSServiceImpl built with the servlet. init
 * passes the servlet config to that service, which must succeed before any request is served.
 */
package com.brinofen.ips.web;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.web.service.IChannelService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HiIPSDispatcherServlet extends HttpServlet {

    private Logger _log = HiLog.getLogger("IPOS.trc");

    IChannelService channelService = new HiIPSServiceImpl();

    public HiIPSDispatcherServlet() {
        super();
    }

    public void destroy() {
        super.destroy();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        this.doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            _log.info("doPost:[" + request.getRequestURL() + "]");
            // Codes 00, 01 and 02 map to GBK, GB2312 and UTF-8; any other non-empty code falls
            // back to GBK, and an absent code leaves the encoding unchanged with only a log line.
            String char_set = request.getParameter("char_set");
            if (char_set != null && !"".equals(char_set)) {
                if ("00".equals(char_set)) {
                    request.setCharacterEncoding("GBK");
                } else if ("01".equals(char_set)) {
                    request.setCharacterEncoding("GB2312");
                } else if ("02".equals(char_set)) {
                    request.setCharacterEncoding("UTF-8");
                } else {
                    request.setCharacterEncoding("GBK");
                }
            } else {
                _log.info("商户未上送编码格式，使用默认编码GBK");
            }
            channelService.execute(request, response);
        } catch (Throwable t) {
            Logger log = HiLog.getErrorLogger("IPOS.log");
            log.error(t, t);
            if (t instanceof ServletException)
                throw (ServletException) t;
            throw new ServletException(t);
        }
    }

    public void init() throws ServletException {
        System.out.println("IPS init");
        channelService.init(this.getServletConfig());
    }

}
