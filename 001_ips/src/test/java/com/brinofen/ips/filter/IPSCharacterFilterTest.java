/*
 * Runs IPSCharacterFilter on a POST whose order_id parameter holds the given value, with errorURL
 * set to /error.html and context path /app. It checks whether the filter redirects or passes the
 * request down the chain.
 */
package com.brinofen.ips.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class IPSCharacterFilterTest {
    MockFilterChain chain = new MockFilterChain();
    MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * Builds and initializes a fresh filter on each call, so init always runs before doFilter.
     */
    void filter(String value) throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("errorURL", "/error.html");
        IPSCharacterFilter filter = new IPSCharacterFilter();
        filter.init(config);
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ips/gateway");
        request.setContextPath("/app");
        request.addParameter("order_id", value);
        filter.doFilter(request, response, chain);
    }

    @Test
    public void aScriptValueRedirectsToTheErrorPage() throws Exception {
        filter("<script>");
        // The redirect target is the context path followed by errorURL, and the chain never
        // receives the request.
        assertEquals("/app/error.html", response.getRedirectedUrl());
        assertNull(chain.getRequest());
    }

    @Test
    public void cleanRequestsPassOn() throws Exception {
        filter("O1");
        assertNull(response.getRedirectedUrl());
        // MockFilterChain records the request only when the filter passes it on.
        assertNotNull(chain.getRequest());
    }
}
