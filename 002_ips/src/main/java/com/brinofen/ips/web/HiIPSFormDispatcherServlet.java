/*
 * Servlet entry for the page-based gateway: GET and POST both go to a HiIPSFormServiceImpl, whose
 * replies forward, redirect or print the body. Unlike the signed entry point it sets no request
 * encoding from char_set. init hands the servlet config to the service.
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

public class HiIPSFormDispatcherServlet extends HttpServlet {

    private Logger _log = HiLog.getLogger("IPOS.trc");

    IChannelService channelService = new HiIPSFormServiceImpl();

    public HiIPSFormDispatcherServlet() {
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
            channelService.execute(request, response);
        } catch (Throwable t) {
            // Failures are logged to the error log, then surfaced as a ServletException, wrapping
            // any other kind.
            Logger log = HiLog.getErrorLogger("IPOS.log");
            log.error(t, t);
            if (t instanceof ServletException)
                throw (ServletException) t;
            throw new ServletException(t);
        }
    }

    public void init() throws ServletException {
        channelService.init(this.getServletConfig());
    }

}
