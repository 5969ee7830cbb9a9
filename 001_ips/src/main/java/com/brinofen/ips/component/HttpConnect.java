/*
 * Sends one HTTP request to the url argument, with parameters built from the '|'-separated keys
 * and values. It stores the response body in the body field named by dstFld, default httpRspMsg.
 * It runs as doExecute under the concurrency limit of HiTrafficControlBase. method selects POST,
 * the default, or GET for any other value. The result is 0 for status 200 and otherwise the HTTP
 * status code itself.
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

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.StringUtils;

public class HttpConnect extends HiTrafficControlBase {

    /**
     * Default timeout in seconds, used for both the connect and the socket read when TmOut is 0 or
     * absent.
     */
    private static final int TIME_OUT = 10;

    @Override
    public int doExecute(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        HiMessage msg = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(msg);
        Logger http_log = HiLog.getLogger("MCG_NOTIFY.trc");
        String url = HiArgUtils.getStringNotNull(args, "url");
        String keyStr = HiArgUtils.getStringNotNull(args, "keys");
        String valueStr = HiArgUtils.getStringNotNull(args, "values");
        String dstFld = args.get("dstFld");
        String encoding = args.get("encoding");
        if (StringUtils.isBlank(dstFld)) {
            dstFld = "httpRspMsg";
        }
        int tmOut = args.getInt("TmOut");

        if (tmOut == 0) {
            tmOut = TIME_OUT;
        }

        String method = args.get("method");
        // Both lists come from the local hsplit, so an empty field between two '|' still counts
        // and keys and values stay aligned by position.
        ArrayList keys = hsplit(keyStr, "|");
        ArrayList values = hsplit(valueStr, "|");
        if (keys.size() != values.size())
            throw new HiException("the length of keys ne the length of values");
        //如果不带method则默认为POST请求
        if (StringUtils.isBlank(method)) {
            method = "POST";
        }
        int status = 200;
        if ("POST".equalsIgnoreCase(method)) {
            status = httpPostConnect(url, keys, values, ctx, tmOut, msg
                .getETFBody(), dstFld, encoding);
        } else {
            status = httpGetConnect(url, keys, values, ctx, tmOut, msg
                .getETFBody(), dstFld, encoding);
        }
        // The status line goes to the MCG_NOTIFY.trc logger only when both the message logger and
        // that logger have info enabled.
        if (log.isInfoEnabled()) {
            String merNo = msg.getETFBody().getChildValue("MER_NO");
            if (http_log.isInfoEnabled())
                http_log.info("MsgId: [" + msg.getRequestId() + "]: MER_NO:[" + merNo + "];http status code:[" + status + "]");
        }
        // Any status other than 200, such as 404 or 302, is passed back unchanged as the result.
        if (status == 200) {
            return 0;
        } else {
            return status;
        }
    }
    private int httpGetConnect(String url,ArrayList keys,ArrayList values, HiMessageContext ctx, int tmOut, HiETF root, String fld, String encoding)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        HttpClient client = new HttpClient();
        GetMethod method = new GetMethod(url);
        // A retry handler with count 0 stops HttpClient from resending the request after an I/O
        // failure.
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
        // TmOut is in seconds; the default 10 gives 10000 ms for both the socket read and the
        // connect.
        client.getParams().setSoTimeout(tmOut * 1000);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(tmOut * 1000);
        try{
            NameValuePair[] params = new NameValuePair[values.size()];
            for (int i = 0; i < values.size(); i++) {
                params[i] = new NameValuePair((String)keys.get(i), (String)values.get(i));
            }
            // Parameters are URL-encoded into the query string, which replaces any query given in
            // url.
            method.setQueryString(params);
            client.executeMethod(method);
            if (log.isDebugEnabled()) {
                log.debug("http status code:[" + method.getResponseBodyAsString() + "]");
            }
            byte [] byteRsp = method.getResponseBody();
            String rsp;
            // Without an encoding argument, the bytes are decoded with the platform default
            // charset.
            if (StringUtils.isBlank(encoding)) {
                rsp = new String(byteRsp);
            } else {
                rsp = new String(byteRsp, encoding);
            }
            root.setChildValue(fld, rsp);
            return method.getStatusCode();
        }catch(Exception e){
            throw new HiException(e);
        }finally{
            method.releaseConnection();
        }
    }
    private int httpPostConnect(String url, ArrayList keys, ArrayList values, HiMessageContext ctx, int tmOut, HiETF root, String fld, String encoding) throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        HttpClient client = new HttpClient();
        PostMethod method = new PostMethod(url);
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
        client.getParams().setSoTimeout(tmOut * 1000);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(tmOut * 1000);
        // Null entries are sent as empty strings, and keys and values pair up by index.
        for (int i = 0; i < values.size(); i++) {
            log.info("value : " + values.get(i));
            String val = "";
            if (values.get(i) != null) {
                val = (String)values.get(i);
            }
            method.setParameter((String)keys.get(i), val);
        }
        try{
            client.executeMethod(method);
            if (log.isDebugEnabled()) {
                log.debug("http status code:[" + method.getResponseBodyAsString() + "]");
            }
            byte [] byteRsp = method.getResponseBody();
            String rsp;
            if (StringUtils.isBlank(encoding)) {
                rsp = new String(byteRsp);
            } else {
                rsp = new String(byteRsp, encoding);
            }
            root.setChildValue(fld, rsp);
        }catch(Exception e){
            throw new HiException(e);
        }finally{
            method.releaseConnection();
        }
        return method.getStatusCode();
    }
    /**
     * Splits on a single character, since idx1 moves one past each match, so c must be one
     * character long. Input with no separator, including the empty string, gives a one-element
     * list. A trailing separator adds nothing, so "$test|" gives [$test].
     */
    private static ArrayList hsplit(String tmp, String c) {
        ArrayList list = new ArrayList();
        if (tmp == null)
            return list;
        int idx1 = 0;

        int idx2 = tmp.indexOf(c, idx1);
        if (idx2 < 0) {
            list.add(tmp);
            return list;
        }
        while (idx2 != -1) {
            list.add(tmp.substring(idx1, idx2));
            idx1 = idx2 + 1;
            idx2 = tmp.indexOf(c, idx1);
        }
        if (idx1 < tmp.length())
            list.add(tmp.substring(idx1));

        return list;
    }
    public static void main(String[] args) {

        new HttpConnect();

        ArrayList values = hsplit("$test|", "|");
        for (int i = 0; i < values.size(); i++) {
            System.out.println("value : " + values.get(i));
            String val = "";
            if (values.get(i) != null) {
                val = (String)values.get(i);
            }
        }

    }
}
