/*
 * Runs HttpConnect against a local JDK HttpServer that echoes the request: the raw query for a
 * GET, the body otherwise. The path /missing answers 404. The path /slow signals entered and then
 * blocks until release opens, so one test can hold a call in flight while a second one runs. A new
 * server on a free port starts before each test and stops after it.
 */
package com.brinofen.ips.component;

import static org.junit.Assert.assertEquals;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpConnectTest {
    HttpServer server;
    CountDownLatch entered = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);

    @Before
    public void start() throws Exception {
        // Port 0 makes the system choose a free port, and args reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns an absent query into the text null instead of failing.
            byte[] body = exchange.getRequestMethod().equals("GET")
                    ? String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes() : exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                entered.countDown();
                try {
                    // The wait is capped at ten seconds so the handler thread cannot block forever
                    // if the test fails before releasing it.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool serves the blocked /slow exchange and a second request at the same time;
        // without an executor, handlers run on the server's own dispatch thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    HiATLParam args(String path, String maxFlow) {
        HiATLParam args = new HiATLParam();
        args.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        args.put("keys", "a|b|");
        args.put("values", "1|2|");
        args.put("dstFld", "RSP");
        args.put("MaxFlow", maxFlow);
        return args;
    }

    @Test
    public void postsOrGetsAndStoresTheReplyOrReturnsTheStatus() throws Exception {
        HiMessageContext ctx = new HiMessageContext(new HiMessage("T", null));
        // The POST body a=1&b=2 comes back and is stored in RSP, and execute returns 0.
        assertEquals(0, new HttpConnect().execute(args("/echo", null), ctx));
        assertEquals("a=1&b=2", ctx.getCurrentMsg().getETFBody().getChildValue("RSP"));
        // The 404 status comes back as execute's result.
        assertEquals(404, new HttpConnect().execute(args("/missing", null), ctx));
        HiATLParam get = args("/echo", null);
        get.put("method", "GET");
        assertEquals(0, new HttpConnect().execute(get, ctx));
        assertEquals("a=1&b=2", ctx.getCurrentMsg().getETFBody().getChildValue("RSP"));
    }

    @Test
    public void aCallOverMaxFlowReturns10() throws Exception {
        HttpConnect connect = new HttpConnect();
        // Runs on its own thread because the /slow call blocks until release is counted down.
        Thread first = new Thread(() -> {
            try {
                connect.execute(args("/slow", "1"), new HiMessageContext(new HiMessage("T", null)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        first.start();
        // Waits until the slow call is inside the handler, so its MaxFlow slot is surely taken.
        entered.await(10, TimeUnit.SECONDS);
        // Both calls share one HttpConnect with MaxFlow 1, so the second concurrent call is
        // refused with 10.
        assertEquals(10, connect.execute(args("/echo", "1"), new HiMessageContext(new HiMessage("T", null))));
        release.countDown();
        first.join();
    }
}
