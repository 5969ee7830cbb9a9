// Stand-in for the platform's com.brinofen.message.HiETFUtils: turns an ETF's children into a form.
package com.brinofen.message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HiETFUtils {
    /** name=value pairs of the children joined by "&", values URL-encoded in GBK. */
    public static String etf2form(HiETF etf) throws UnsupportedEncodingException {
        StringBuilder buf = new StringBuilder();
        List children = etf.getChildNodes();
        for (Object o : children) {
            HiETF child = (HiETF) o;
            String value = child.getValue() == null ? "" : child.getValue();
            if (buf.length() > 0)
                buf.append('&');
            buf.append(child.getName()).append('=').append(URLEncoder.encode(value, "GBK"));
        }
        return buf.toString();
    }
}
