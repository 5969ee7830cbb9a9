/*
 * String-valued functions that take a context object and an argument array, and each first checks
 * its argument count, throwing HiException with its own name when the count is wrong. ISMOBIL only
 * tests its argument. The XML functions cast the context to HiMessageContext, take the HiETF tree
 * stored under the current message's "PlainText" head item, find the node named by args[0] and
 * render that node or its children. An optional second argument of "1" makes XML2FORM and XML2URL
 * detach that node after rendering, so a repeated call finds no node and returns an empty string.
 */
package com.brinofen.ips.expr;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiIPSFunction {

    /**
     * 校验是否手机号码
     */
    public static String ISMOBIL(Object ctx, String[] args) throws HiException {
        if (args.length != 1) {
            throw new HiException("215110", "ISMOBIL");
        }
        String regExp = "[0-9]{11}";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(args[0]);
        // matches() takes the whole argument, which must be 11 digits.
        if (matcher.matches()) {
            // The result is a string flag: "1" for exactly eleven digits such as 12345678901, and
            // "0" otherwise.
            return "1";
        }
        else {
            return "0";
        }
    }

    /**
     * 将xml部分节点转换为表单字符串
     */
    public static String XML2FORM(Object ctx, String[] args)
            throws HiException {
        if (args.length != 1 && args.length != 2) {
            throw new HiException("215110", "XML2FORM");
        }
        HiMessage msg = ((HiMessageContext) ctx).getCurrentMsg();
        HiETF root = (HiETF) msg.getObjectHeadItem("PlainText");
        HiETF node = root.getChildNodeBase(args[0]);
        if (node == null) {
            return "";
        }
        List list = node.getChildNodes();
        StringBuffer buf = new StringBuffer();
        // Each child becomes name=value with "&&" between them, so children a=1 and b=2 give
        // "a=1&&b=2"; a missing or empty child list yields "".
        for (int i = 0; list != null && i < list.size(); i++) {
            HiETF etf = (HiETF) list.get(i);
            buf.append(etf.getName() + "=" + etf.getValue());
            if (i != list.size() - 1) {
                buf.append("&&");
            }
        }
        if (args.length == 2 && "1".equals(args[1])) {
            root.removeChildNode(node);
        }
        return buf.toString();
    }

    /**
     * xml部分节点转换为URL
     */
    public static String XML2URL(Object ctx, String[] args) throws HiException {
        if (args.length != 1 && args.length != 2) {
            throw new HiException("215110", "XML2URL");
        }
        HiMessage msg = ((HiMessageContext) ctx).getCurrentMsg();
        HiETF root = (HiETF) msg.getObjectHeadItem("PlainText");
        HiETF node = root.getChildNodeBase(args[0]);
        if (node == null) {
            return "";
        }
        List list = node.getChildNodes();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; list != null && i < list.size(); i++) {
            HiETF etf = (HiETF) list.get(i);
            // The first child adds only its value as the base, followed by '?' if more children
            // follow; later children become name=value pairs joined by '&', so children with
            // values base, x=1 and y=2 give "base?x=1&y=2".
            if (i == 0) {
                buf.append(etf.getValue());
                if (i != list.size() - 1) {
                    buf.append('?');
                }
            }
            else {
                buf.append(etf.getName() + "=" + etf.getValue());
                if (i != list.size() - 1) {
                    buf.append("&");
                }
            }
        }
        if (args.length == 2 && "1".equals(args[1])) {
            root.removeChildNode(node);
        }
        return buf.toString();
    }

    /**
     * 输出xml内容
     */
    public static String toXML(Object ctx, String[] args) throws HiException {
        if (args.length != 1) {
            throw new HiException("215110", "toXML");
        }
        HiMessage msg = ((HiMessageContext) ctx).getCurrentMsg();
        HiETF root = (HiETF) msg.getObjectHeadItem("PlainText");
        HiETF node = root.getChildNodeBase(args[0]);
        if (node == null) {
            return "";
        }
        return node.toString();
    }

}
