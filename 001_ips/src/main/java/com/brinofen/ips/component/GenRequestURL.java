/*
 * Pairs a key list with a value list and joins them into one string, written to the body field
 * named by dstFld. Each pair is key<hi:=>value, and pairs are joined by SepStr or <hi:$$>. Both
 * lists are split on spliter, default "|", and their counts must match or a HiException is thrown.
 */
package com.brinofen.ips.component;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class GenRequestURL {
    private final static String spliter_char = "<hi:=>";
    private final static String spliter_item = "<hi:$$>";

    public int execute(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        String tmp = HiArgUtils.getStringNotNull(args, "keys");
        String spliter = args.get("spliter");
        if (StringUtils.isBlank(spliter)) {
            spliter = "|";
        }
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        if (log.isDebugEnabled()) {
            log.debug("spliter:" + spliter);
        }
        // StringUtils.split treats every character of its second argument as a separator and drops
        // empty tokens. So keys also split on a backslash, and a trailing spliter adds no key.
        String[] keys = StringUtils.split(tmp, "\\" + spliter);
        tmp = HiArgUtils.getStringNotNull(args, "values");
        // Values go through hsplit instead, which keeps empty fields between separators so
        // positions still line up with the keys.
        ArrayList values = hsplit(tmp, spliter);
        if (log.isInfoEnabled()) {
            log.info("key length:" + keys.length + " values length: "
                    + values.size());
        }
        if (keys.length != values.size())
            throw new HiException("the length of keys not equals the length of value");
        String sepStr = args.get("SepStr");
        if (StringUtils.isBlank(sepStr)) {
            sepStr = spliter_item;
        }
        String dstFld = HiArgUtils.getStringNotNull(args, "dstFld");
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            buf.append(keys[i] + spliter_char + values.get(i));
            if (i != keys.length - 1) {
                buf.append(sepStr);
            }
        }
        HiETF root = ctx.getCurrentMsg().getETFBody();
        root.setChildValue(dstFld, buf.toString());
        return 0;
    }

    /**
     * Splits on the whole separator string; a trailing separator adds no empty last element. For
     * example, "a|b|" gives [a, b], "a||b" gives [a, , b], and null gives an empty list.
     */
    private static ArrayList hsplit(String tmp, String c) {
        ArrayList list = new ArrayList();
        if (tmp == null)
            return list;
        int idx1 = 0;

        int idx2 = tmp.indexOf(c, idx1);
        while (idx2 != -1) {
            list.add(tmp.substring(idx1, idx2));
            idx1 = idx2 + c.length();
            idx2 = tmp.indexOf(c, idx1);
        }
        if (idx1 < tmp.length())
            list.add(tmp.substring(idx1));

        return list;
    }

    /**
     * With these sample arguments both lists have six entries. dstFld becomes
     * "MerchantUrl<hi:=>...?aaa<hi:$$>CoNo<hi:=>002696..." ending in "Date<hi:=>20081223".
     */
    public static void main(String[] args) throws HiException {
        HiATLParam atlArgs = new HiATLParam();
        atlArgs.put(
                "values",
                "http://192.168.1.239:9001/ips/203200.dow?aaa|002696|571|0000000937|130.01|20081223|");
        atlArgs.put("keys",
                "MerchantUrl|CoNo|BranchID|BillNo|amount|Date|");
        atlArgs.put("dstFld", "dstFld");
        (new GenRequestURL()).execute(atlArgs, new HiMessageContext(new HiMessage("", null)));
    }
}
