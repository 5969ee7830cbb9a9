// Stand-in for the platform's com.brinofen.pubinterface.IHandler: a handler the transaction server calls.
package com.brinofen.pubinterface;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

public interface IHandler {
    void process(HiMessageContext ctx) throws HiException;
}
