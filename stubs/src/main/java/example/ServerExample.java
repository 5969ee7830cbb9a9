// An example, not a stand-in: it does the transaction server's part and no more. It builds a message
// whose ETF body comes from body:NAME=VALUE arguments, a context with para:NAME=VALUE parameters and
// component arguments from arg:NAME=VALUE (for an expression function, arg:VALUE, in order), calls
// METHOD of CLASS (found on the class path) and prints what it returned, the body and the head items.
// plain:PATH=VALUE sets a node of the ETF in head item PlainText, which the expression functions read;
// referer:URL hands a component a web request (head item _WEB_REQUEST) carrying that Referer.
//   ServerExample CLASS METHOD [body:N=V] [para:N=V] [arg:N=V | arg:V] [plain:PATH=V] [referer:URL]
package example;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ServerExample {
    public static void main(String[] argv) throws Exception {
        HiMessage msg = new HiMessage("EXAMPLE", "IPS");
        HiMessageContext ctx = new HiMessageContext(msg);
        HiATLParam atlArgs = new HiATLParam();
        List<String> funcArgs = new ArrayList<String>();
        for (int i = 2; i < argv.length; i++) {
            String kind = argv[i].substring(0, argv[i].indexOf(':'));
            String text = argv[i].substring(kind.length() + 1);
            String name = text.contains("=") ? text.substring(0, text.indexOf('=')) : text;
            String value = text.substring(name.length() + (text.contains("=") ? 1 : 0));
            if (kind.equals("body"))
                msg.getETFBody().setChildValueBase(name, value);
            else if (kind.equals("para"))
                ctx.setPara(name, value);
            else if (kind.equals("plain")) {
                if (msg.getObjectHeadItem("PlainText") == null)
                    msg.setHeadItem("PlainText", HiETFFactory.createETF());
                ((HiETF) msg.getObjectHeadItem("PlainText")).setGrandChildNode(name, value);
            } else if (kind.equals("referer"))
                msg.setHeadItem("_WEB_REQUEST", request(text));
            else {
                atlArgs.put(name, value);
                funcArgs.add(text);
            }
        }
        Object result = null;
        Class<?> cls = Class.forName(argv[0]);
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(argv[1]))
                continue;
            Object target = Modifier.isStatic(m.getModifiers()) ? null
                    : cls.getDeclaredConstructor().newInstance();
            Class<?>[] types = m.getParameterTypes();
            if (types.length == 2 && types[0] == HiATLParam.class)
                result = m.invoke(target, atlArgs, ctx);
            else if (types.length == 2)
                result = m.invoke(target, ctx, funcArgs.toArray(new String[0]));
            else
                result = m.invoke(target, ctx);
            break;
        }
        System.out.println("returned: " + result);
        System.out.println("body: " + msg.getBody());
        System.out.println("head: " + msg.getHeadItems());
    }

    /** A web request as the web container hands it on, carrying only a Referer header. */
    private static HttpServletRequest request(String referer) {
        return (HttpServletRequest) Proxy.newProxyInstance(ServerExample.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getHeaders"))
                        return Collections.enumeration(
                                "Referer".equalsIgnoreCase((String) args[0]) ? Collections.singletonList(referer)
                                        : Collections.<String>emptyList());
                    return method.getName().equals("toString") ? "request with Referer " + referer : null;
                });
    }
}
