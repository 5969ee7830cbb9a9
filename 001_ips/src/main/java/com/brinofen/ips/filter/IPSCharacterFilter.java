/*
 * Servlet filter that rejects requests whose parameter values contain any of the characters &, <,
 * >, ' or ". doFilter walks every parameter and each of its values, logging them at info level. On
 * the first value that isScript flags, it redirects to the context path plus errorURL and returns
 * without calling the rest of the chain; otherwise the request passes on unchanged. errorURL is
 * set in init, so the container's init call must come before any filtering.
 */
package com.brinofen.ips.filter;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IPSCharacterFilter implements Filter {

    private Logger           log         = HiLog.getLogger("IPOS.trc");

    /**
     * The filter configuration object we are associated with. If this value is
     * null, this filter instance is not currently configured.
     */
    protected FilterConfig   filterConfig = null;
    /**
     * Path read from the "errorURL" init parameter and appended to the context path, so context
     * "/app" with "/error.jsp" redirects to "/app/error.jsp".
     */
    private String           errorURL;

    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest,
            ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        Enumeration paramNames = request.getParameterNames();
        String[] values;
        while (paramNames.hasMoreElements()) {
            String key = (String) paramNames.nextElement();
            values = request.getParameterValues(key);
            for (int i = 0; i < values.length; i++) {
                if (log.isInfoEnabled()) {
                    log.info("[" + key + "]:[" + values[i] + "]");
                }
                if (isScript(values[i])) {
                    if (log.isInfoEnabled()) {
                        log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b7\ufffd:[" + key + "]:[" + values[i] + "]");
                    }
                    response
                            .sendRedirect(request.getContextPath() + errorURL);
                    // Returning here keeps the chain from running after the redirect response has
                    // been sent.
                    return;
                }
            }
        }
        filterChain.doFilter(servletRequest, servletResponse);

    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        errorURL = filterConfig.getInitParameter("errorURL");
    }

    public boolean isScript(String p_input) {
        // Null or empty input is not flagged; otherwise one occurrence of a listed character is
        // enough, so "a<b" gives true and "ab" gives false.
        if (p_input == null || p_input.length() <= 0)
            return false;
        if (p_input.indexOf("&") >= 0 || p_input.indexOf("<") >= 0
                || p_input.indexOf(">") >= 0 || p_input.indexOf("'") >= 0
                || p_input.indexOf("\"") >= 0)
            return true;
        return false;
    }

}
