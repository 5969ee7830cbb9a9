/*
 * Handles one gateway request from servlet form to reply. The form is read into an ETF tree, the
 * API version row for biz_type, partner_id and version_no is looked up, and the signature is
 * checked. An HiMessage carrying the tree and the servlet objects then goes to the service bean.
 * The reply goes out as a signed form string, or for DirectPay and DirectPayment as a forward or
 * redirect. init must run before execute, because it creates the version cache and signing helper
 * that execute uses, and any failure ends in doErrorResponse, which logs a monitor event and
 * writes the prepared error form.
 */
package com.brinofen.ips.web;

import com.brinofen.common.HiETF2HashMapList;
import com.brinofen.common.HiForm2Etf;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ips.HiAPIVersion;
import com.brinofen.ips.HiAPIVersionWraper;
import com.brinofen.ips.HiAPIVersions;
import com.brinofen.ips.HiErrorMessage;
import com.brinofen.ips.HiIPSMessageCode;
import com.brinofen.ips.HiSignService;
import com.brinofen.ips.exception.HiIPSException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiETFUtils;
import com.brinofen.message.HiMessage;
import com.brinofen.mon.event.EventInfo;
import com.brinofen.mon.event.HiJavaMonEvent;
import com.brinofen.util.HiStringManager;
import com.brinofen.web.service.HiAbstractChannelService;
import com.brinofen.web.service.IChannelService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Subclasses can override doResponse to change how a normal reply is written, as the form variant
 * does, while keeping the shared request, version and signature handling.
 */
public abstract class HiAbstractIPSService extends HiAbstractChannelService
        implements
            IChannelService,
            HiIPSMessageCode {

    protected Logger _log = HiLog.getLogger("IPOS.trc");

    /**
     * Version cache read by apiVersionControl; it stays null until init runs.
     */
    protected HiAPIVersions _apiVersions = null;

    /**
     * Verifies request signatures and signs replies; created in init, where its HiException
     * becomes a ServletException.
     */
    protected HiSignService _sign = null;

    /**
     * Shared lookup that turns message codes such as ERR_SGN_NE into descriptive text for error
     * replies.
     */
    protected static HiStringManager sm = HiStringManager.getManager();
    
    /**
     * Steps are ordered so that the error message is filled before anything can fail, and the
     * request attributes are set before invoke so that doErrorResponse can tag its monitor event
     * with the message id, server and transaction code.
     */
    public void execute(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // The last character of the URI picks the channel; apiVersionControl may replace it with a
        // channelId field from the body.
        String channel = getChannel(request.getRequestURI());
        HiErrorMessage errorMessage = new HiErrorMessage();
        HiMessage msg =null;

        try {
            HiETF requestEtf = HiETFFactory.createETF();
            HiForm2Etf form2Etf = new HiForm2Etf(_dataConvert);
            // Field names keep their case, so lookups such as partner_id and biz_type must match
            // exactly.
            form2Etf.setIgnoreCase(false);
            form2Etf.process(request, requestEtf);

            if (_log.isInfoEnabled()) {
                _log.info("REQ ETF: [" + requestEtf + "]" + " channel:["
                        + channel + "]");
            }

            // Prefills the request's identifiers and a generic system error code, so a failure
            // that carries no code of its own still produces a complete error form.
            setInitErrorMessage(errorMessage, requestEtf);

            HiAPIVersion version = apiVersionControl(requestEtf, channel);
            _log.info("The select version is:" + version);
            String service = version.getTxnCd();
            String serverName = version.getSvrCd();

            // A failed check is answered directly rather than thrown, adding request_id to the
            // prefilled fields and reporting ERR_SGN_NE.
            if (!_sign.verifySign(version, requestEtf)) {
                errorMessage.setPartner_id(requestEtf
                        .getChildValueBase("partner_id"));
                errorMessage.setRequest_id(requestEtf
                        .getChildValueBase("request_id"));
                errorMessage.setBiz_type(requestEtf
                        .getChildValueBase("biz_type"));
                errorMessage.setMessage_code(ERR_SGN_NE);
                errorMessage.setMessage_desc(sm.getString(ERR_SGN_NE));
                doErrorResponse(errorMessage, request, response);
                return;
            }

            if (_log.isInfoEnabled()) {
                _log.debug("server:[" + serverName + "]; service: [" + service
                        + "]");
            }

            // Headers name the target server and transaction from the version row; SIP records the
            // caller address resolved by getRemoteIP.
            msg = buildMessage(serverName, service);
            msg.setBody(requestEtf);
            msg.setHeadItem("SIP",getRemoteIP(request));
            // The servlet objects travel in the header so the invoked service can forward,
            // redirect or use the session.
            bindRqData(msg, request, response);
            if (_log.isDebugEnabled()) {
                _log.debug("serverName: [" + serverName + "]");
                _log.debug("HiMessage: [" + msg + "]");
            }
            /********赋值给监控字段******/
            request.setAttribute("msgId", msg.getRequestId());
           	request.setAttribute("serverNm", serverName);
           	request.setAttribute("txnCd", service);
            
            // The reply replaces msg, and its body is what the response writers read.
            msg = _serviceBean.invoke(msg);
            _log.info("类型："+requestEtf.getChildValueBase("biz_type"));
            // Browser-facing payment types get a page forward or redirect; every other type gets a
            // signed form string.
            if("DirectPay".equals(requestEtf.getChildValueBase("biz_type"))){
                doRedirectResponse(version, msg, request, response);
            }else if("DirectPayment".equals(requestEtf.getChildValueBase("biz_type"))){
                doRedirectResponse(version, msg, request, response);
            }
			else{
                doResponse(version, msg, request, response);
            }
		} catch (HiIPSException e) {
            _log.debug(e);
            _log.info("MsgId:[" + (msg == null ? null : msg.getRequestId()) + "] " + e, e);
            
            // The exception's own code and text replace the prefilled system error.
            errorMessage.setMessage_code(e.getCode());
            errorMessage.setMessage_desc(e.getMessage());
            try {
                doErrorResponse(errorMessage, request, response);
            } catch (Exception e1) {
                throw new ServletException(e1);
			}
            
            
        } catch (Throwable t) {
            // Other throwables keep the prefilled system error code and text.
            _log.info(t, t);
            try {
                doErrorResponse(errorMessage, request, response);
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }

    /**
     * request.getSession() creates a session when none exists, so every request passing through
     * here leaves one behind.
     */
    public void bindRqData(HiMessage msg, HttpServletRequest request,
            HttpServletResponse response) {
        msg.setHeadItem("_WEB_REQUEST", request);
        msg.setHeadItem("_WEB_RESPONSE", response);
        msg.setHeadItem("_WEB_SESSION", request.getSession());
        msg.setHeadItem("_WEB_APPLICATION", request.getSession()
                .getServletContext());
    }

    /**
     * A signing setup failure aborts servlet start with a ServletException carrying the same
     * message.
     */
    public void init(ServletConfig config) throws ServletException {
        _apiVersions = new HiAPIVersions();
        _apiVersions.setLogger(_log);
        try {
            _sign = new HiSignService(_log);
        } catch (HiException e) {
            throw new ServletException(e.getMessage(), e);
        }
        super.init(config);
    }

    /**
     * Returns the configured version row for the request; a missing field, missing row, lookup
     * error or unusable status is thrown as an HiIPSException with its own code.
     */
    public HiAPIVersion apiVersionControl(HiETF root, String channel)
            throws HiIPSException {
        String type = root.getChildValueBase("biz_type");
        String mercId = root.getChildValueBase("partner_id");
        String version = root.getChildValueBase("version_no");
        // A non-blank channelId in the body overrides the channel taken from the URI.
        String tmp = root.getChildValueBase("channelId");
        if (StringUtils.isNotBlank(tmp))
            channel = tmp;

        _log.debug("channel:[" + channel + "]");
        HiAPIVersionWraper versionWraper;
        if (!StringUtils.isBlank(type) && !StringUtils.isBlank(mercId)
                && !StringUtils.isBlank(version)) {
            // The not-found throw inside this try is caught below and rethrown with the same code,
            // so lookup errors and absent rows look alike to the caller.
            try {
                versionWraper = _apiVersions.getFromCache(version, mercId,
                        type, channel);
                _log.debug("version FromCache :["
                        + (versionWraper == null ? null : versionWraper.getVersion()) + "]");
                if (versionWraper == null) {
                    _log.info("version not found!");
                    throw new HiIPSException(ERR_VERSION_NFND, type, mercId, version);
                }
            } catch (Exception e) {
                _log.info(e, e);
                throw new HiIPSException(ERR_VERSION_NFND, type, mercId, version);
            }

            if (versionWraper != null) {

                // Disabled and not-yet-enabled versions are rejected with separate codes; any
                // other status is accepted.
                switch (versionWraper.getStatus()) {
                    case HiAPIVersionWraper.DISABLE_VERSION :
                        throw new HiIPSException(ERR_VERSION_INVAL,
                                versionWraper.getVersion().getVerNo());
                    case HiAPIVersionWraper.UNENABLE_VERSION :
                        throw new HiIPSException(ERR_VERSION_NUSE,
                                versionWraper.getVersion().getVerNo());
                    default :
                        _log.debug("[" + version + "]["
                                + versionWraper.getLastVersion() + "]");
                        // Plain string comparison against the newest version; a request on an
                        // older version is only logged, not refused.
                        if (version.compareTo(versionWraper.getLastVersion()) < 0) {
                            _log.debug("merchantId:[" + mercId + "],type["
                                    + type + "],lastest version:["
                                    + versionWraper.getLastVersion() + "]");
                        }
                }
                return versionWraper.getVersion();
            } else {
                _log.info("version not found!");
                throw new HiIPSException(ERR_VERSION_NFND, type, mercId, version);
            }
        } else {
            // All three of biz_type, partner_id and version_no must be non-blank, else
            // ERR_DATA_INVALID names them.
            throw new HiIPSException(ERR_DATA_INVALID,
                    "biz_type|partner_id|version_no");
        }
    }

    /**
     * Sets ERR_SYS_MT as the default code and text, which callers replace when they know the
     * cause; returns the same object it was given.
     */
    public HiErrorMessage setInitErrorMessage(HiErrorMessage errorMessage,
            HiETF root) {
        errorMessage.setBiz_type(root.getChildValueBase("biz_type"));
        errorMessage.setPartner_id(root.getChildValueBase("partner_id"));
        errorMessage.setVersion_no(root.getChildValueBase("version_no"));
        errorMessage.setOrder_id(root.getChildValueBase("order_id"));
        errorMessage.setMessage_code(ERR_SYS_MT);
        errorMessage.setMessage_desc(sm.getString(ERR_SYS_MT));

        return errorMessage;
    }

    /**
     * Copies each readable bean property whose value is a String into a child of the same name;
     * null values and non-String values, such as the class property, are skipped.
     */
    public HiETF createETF(Object object) throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        HiETF etf = HiETFFactory.createETF();
        Map map = PropertyUtils.describe(object);
        String name;
        Object value;

        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            name = (String) iter.next();
            value = map.get(name);
            if (value instanceof String)
                etf.setChildValueBase(name, value.toString());
        }
        return etf;
    }

    /**
     * Signs the reply body and adds the result as the mac child before writing, so the mac is part
     * of the text sent back.
     */
    public void doResponse(HiAPIVersion version, HiMessage msg,
            HttpServletRequest request, HttpServletResponse response)
            throws HiIPSException, IOException, ServletException {
        HiETF root = msg.getETFBody();
        String signValue = _sign.sign(version, root);
        if (_log.isDebugEnabled())
            _log.debug("MAC:[" + signValue + "]");
        root.setChildValueBase("mac", signValue);
        if (_log.isInfoEnabled()) {
            _log.info(" MsgId:[" + msg.getRequestId() + "] RSP ETF: [" + root
                    + "]");
        }
        // The encoding is set before getWriter, since a writer obtained earlier keeps the old
        // encoding.
        response.setCharacterEncoding("GBK");
        String tx_type = root.getChildValueBase("biz_type");
        _log.info("tx_type : [" + tx_type + "]");
        // DirectPayNoPsw replies are built by hand from the child nodes in order, leaving out
        // partner_id, writing null values as empty and other values as they are; children a=1,
        // partner_id=P, b=null give a=1&b=.
        if ("DirectPayNoPsw".equals(tx_type)) {
            String rsp_str = "";
            ArrayList list = (ArrayList) root.getChildNodes();
            for (int i = 0; i < list.size(); i++) {
                HiETF tmp = (HiETF) list.get(i);
                if ("partner_id".equals(tmp.getName()))
                    continue;
                String tmp_value = tmp.getValue() == null ? "" : tmp.getValue();
                rsp_str += "&" + tmp.getName() + "=" + tmp_value;
            }
            // Drops the leading & added before the first pair.
            rsp_str = rsp_str.substring(1);

            response.getWriter().print(rsp_str);
            _log.info("返回form数据：[" + rsp_str + "]");
        } else {
            response.getWriter().print(HiETFUtils.etf2form(root));
            _log.info("返回form数据：[" + HiETFUtils.etf2form(root));
        }
    }

    /**
     * No signature is added on this path. The body is exposed to the page as the ETF request
     * attribute, a SEND_OUTPUT header forwards and takes precedence over SEND_REDIRECT, and when
     * both are blank nothing is written.
     */
    public void doRedirectResponse(HiAPIVersion version, HiMessage msg,
            HttpServletRequest request, HttpServletResponse response)
            throws HiIPSException, IOException, ServletException {
        HiETF root = msg.getETFBody();
        if (_log.isInfoEnabled()) {
            _log.info(" MsgId:[" + msg.getRequestId() + "] RSP ETF: [" + root
                    + "]");
        }
        
        request.setAttribute("ETF", new HiETF2HashMapList(root).map());

        String output = msg.getHeadItem("SEND_OUTPUT");
        _log.info("output : [" + output + "]");
        if (StringUtils.isNotBlank(output)) {
            if (_log.isInfoEnabled()) {
                _log.info(" MsgId:[" + msg.getRequestId()
                        + "] RSP: forward PAGE:  [" + output + "]");
            }
            request.getRequestDispatcher(output).forward(request, response);
        } else {
            output = msg.getHeadItem("SEND_REDIRECT");
            if (StringUtils.isNotBlank(output)) {
                if (_log.isInfoEnabled()) {
                    _log.info(" MsgId:[" + msg.getRequestId()
                            + "] RSP: sendRedirect PAGE: :  [" + output + "]");
                }
                response.sendRedirect(output);
            }
        }
    }

    /**
     * Builds the form from the error message's String properties, records an error event in the
     * monitor log, then writes the form.
     */
    public void doErrorResponse(HiErrorMessage errorMessage,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        HiETF root = createETF(errorMessage);
        String sysDate = DateFormatUtils.format(Calendar.getInstance().getTime(), "yyMMdd");
        // One event file per day: HWORKDIR/log/evt_ followed by the date as yyMMdd.
        String filPath = System.getProperty("HWORKDIR") + "/log/evt_"
                + sysDate + ".log";
        try {
        	EventInfo mcgErrorEvent = new EventInfo();
            // These attributes are set in execute just before invoke, so a failure earlier leaves
            // them null in the event.
            mcgErrorEvent.setMsgid((String) request.getAttribute("msgId"));
            mcgErrorEvent.setBuscnl("WWW");
            mcgErrorEvent.setSyscnl("IPS");
            mcgErrorEvent.setModnm("MCG");
            mcgErrorEvent.setInsid("IPS");
            mcgErrorEvent.setSvrnm((String) request.getAttribute("serverNm"));
            mcgErrorEvent.setTxncd((String) request.getAttribute("txnCd"));
            mcgErrorEvent.setEvttyp("E");
            mcgErrorEvent.setEvtlvl("1");
            // The event content is the message code only.
            mcgErrorEvent.setEvtctt(errorMessage.getMessage_code());
            HiJavaMonEvent mon = new HiJavaMonEvent();
            mon.EventSaveToFil(filPath, mcgErrorEvent);
        }
        catch (Exception e) {
            _log.info("Writing the motior log failed.");
            e.printStackTrace();
            // The finally block still runs after this return, so the client gets the error form
            // even when the event write fails.
            return ;
        }finally {
        if (_log.isInfoEnabled()) {
            _log.info("RSP ERROR ETF: [" + root + "]");
        }

        // Error replies are not signed and are always written in GBK.
        response.setCharacterEncoding("GBK");
        response.getWriter().print(HiETFUtils.etf2form(root));
        }

    }

    /**
     * Parses a name=value&name=value string: each field splits at its first '=', only values are
     * URL-decoded as GBK, and fields with no '=' are skipped; a=1&b&c=x%3Dy gives a=1 and c=x=y.
     */
    public static HiETF form2etf(String data) throws UnsupportedEncodingException {
        HiETF etf = HiETFFactory.createETF();

        String[] fields = data.split("&");
        for (int i = 0; i < fields.length; i++) {
            int idx = fields[i].indexOf('=');
            if (idx == -1)
                continue;
            etf.setChildValueBase(fields[i].substring(0, idx), URLDecoder
                    .decode(fields[i].substring(idx + 1),"GBK"));
        }
        return etf;
    }

    /**
     * Traces: /ips/gate3 gives 3, /ips/payTransaction gives 9, /ips/gate gives 0 because e is not
     * a number, and a URI ending in / or holding no / gives 0.
     */
    public static String getChannel(String url) {
        int idx = url.lastIndexOf('/');
        String channel = "0";
        if (idx != -1 && idx < url.length() - 1) {
            String tmp = url.substring(idx + 1);
            if ("payTransaction".equals(tmp)) {
                return "9";
            }
            // Only the final character counts, so a segment ending in 12 yields 2.
            char c = tmp.charAt(tmp.length() - 1);
            channel = String.valueOf(c);

            if (!NumberUtils.isNumber(channel))
                channel = "0";
        }
        return channel;
    }

    /**
     * Headers carry the content type, target server in SDT, transaction code in STC, SCH set to rq
     * and the creation time in milliseconds.
     */
    private HiMessage buildMessage(String serverName, String service) {
        HiMessage msg = new HiMessage(serverName, _msgType);
        msg.setHeadItem("ECT", "text/etf");
        msg.setHeadItem("SDT", serverName);
        msg.setHeadItem("STC", service);
        msg.setHeadItem("SCH", "rq");
        msg.setHeadItem("STM", System.currentTimeMillis());
        return msg;
    }

    /**
     * Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, moving on when a
     * header is missing, empty or unknown, and falls back to the socket address. A forwarded
     * header holding several addresses is returned unsplit.
     */
    public String getRemoteIP(HttpServletRequest request) {
        String  clientIp=request.getHeader("x-forwarded-for");

        if(clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if(clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");
        }
        if(clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();
        }
        return clientIp;
    }


    public static void main(String[] args) throws UnsupportedEncodingException {
    }


}
