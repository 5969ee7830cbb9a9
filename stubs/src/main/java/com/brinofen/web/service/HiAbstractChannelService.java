// Stand-in for the platform's channel service base com.brinofen.web.service.HiAbstractChannelService:
// holds the message type (init parameter msgType), the data converter and the transaction server.
package com.brinofen.web.service;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public abstract class HiAbstractChannelService {
    protected Object _dataConvert;
    protected String _msgType;
    protected HiServiceBean _serviceBean;

    public void init(ServletConfig config) throws ServletException {
        _msgType = config.getInitParameter("msgType");
        _serviceBean = new HiServiceBean();
    }
}
