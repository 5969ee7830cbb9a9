// Stand-in for the platform's com.brinofen.common.HiForm2Etf: turns a request's parameters into ETF children.
package com.brinofen.common;

import com.brinofen.message.HiETF;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class HiForm2Etf {
    private boolean ignoreCase = true;

    /** dataConvert is the platform's value converter; this stand-in keeps values as sent. */
    public HiForm2Etf(Object dataConvert) {
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /** Each parameter becomes a child; its name is upper-cased only while ignoreCase is true. */
    public void process(HttpServletRequest request, HiETF etf) {
        for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
            String name = e.nextElement();
            etf.setChildValueBase(ignoreCase ? name.toUpperCase() : name, request.getParameter(name));
        }
    }
}
