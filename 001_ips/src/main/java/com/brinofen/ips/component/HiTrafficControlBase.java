/*
 * Limits how many doExecute calls run at once on one instance. execute waits up to the timeout for
 * a semaphore permit, runs the subclass work, and releases the permit in finally. Without a permit
 * in time it logs and returns 10 without calling doExecute.
 */
package com.brinofen.ips.component;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

abstract public class HiTrafficControlBase {
    private Semaphore _semaphore = null;

    public int execute(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        int maxFlow = args.getInt("MaxFlow");
        if (maxFlow == 0) {
            maxFlow = 30;
        }
        int flowTmOut = args.getInt("FlowTmOut");
        if (flowTmOut == 0) {
            flowTmOut = 100;
//      单位：毫秒
        } else {
            // FlowTmOut is given in seconds, so 3 becomes 3000 ms. A value of 0 or an absent value
            // falls back to 100 ms.
            flowTmOut *= 1000;
        }
        synchronized (this) {
            // The semaphore is created once under the lock, so MaxFlow from the first call fixes
            // the permit count for the life of the instance.
            if (_semaphore == null) {
                _semaphore = new Semaphore(maxFlow);
            }
        }

        try {
            if (!_semaphore.tryAcquire(flowTmOut, TimeUnit.MILLISECONDS)) {
                log.warn("reach max flow:[" + maxFlow + "]");
                return 10;
            }
        } catch (InterruptedException e1) {
            throw new HiException(e1);
        }
        try {
            return doExecute(args, ctx);
        } finally {
            _semaphore.release();
        }
    }

    abstract protected int doExecute(HiATLParam args, HiMessageContext ctx)
            throws HiException;
}
