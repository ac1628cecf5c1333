/*
 * JAX-WS RPC-style SOAP endpoint that ProtocolBean publishes when no ref is given. Both operations
 * store the caller's IP address in a map under "ip" and pass appId, pwd, service, method and the
 * parameters to a dispatcher's serviceInvoke, returning its string. invoke takes an array of
 * parameters and uses WebServiceSpecialDispatcher. invokeWithSingleParam wraps one string in a
 * one-element array and uses WebServiceDispatcher, relying on that class's inherited
 * serviceInvoke.
 */
package com.dallavan.esb.ws;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

//-------------------------------
//WebService应用的入口
//-------------------------------
@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class WebServiceEntry implements WebServiceEntryInterface {
    /**
     * Injected by the JAX-WS runtime and read only in getClientIpAddress.
     */
    @Resource
    private WebServiceContext wsContext;

    /**
     * 取客户端的IP地址.
     *
     * @return the client ip address
     */
    private String getClientIpAddress() {
        try {
            MessageContext msgx = wsContext.getMessageContext();
            HttpExchange exchange = (HttpExchange) msgx.get("com.sun.xml.ws.http.exchange");
            // InetAddress.toString gives "hostname/address" with an empty hostname when the name
            // is unresolved, so element 1 after splitting on "/" is the numeric address; any
            // failure, including a missing exchange, yields null.
            String[] strs = exchange.getRemoteAddress().getAddress().toString().split("/");
            return strs[1];
        } catch (Exception e) {
            return null;
        }
    }

    @WebMethod
    @Override
    public String invoke(@WebParam(name = "appId") String appId,
                         @WebParam(name = "pwd") String pwd,
                         @WebParam(name = "service") String service,
                         @WebParam(name = "method") String method,
                         @WebParam(name = "param") String[] param) {
        Map<String, Object> otherMap = new HashMap<String, Object>();
        otherMap.put("ip", getClientIpAddress());

        WebServiceSpecialDispatcher wsDispatcher = new WebServiceSpecialDispatcher();
        return wsDispatcher.serviceInvoke(appId, pwd, service, method, param, otherMap);
    }

    @WebMethod
    public String invokeWithSingleParam(@WebParam(name = "appId") String appId,
                                        @WebParam(name = "pwd") String pwd,
                                        @WebParam(name = "service") String service,
                                        @WebParam(name = "method") String method,
                                        @WebParam(name = "param") String param) {
        Map<String, Object> otherMap = new HashMap<String, Object>();
        otherMap.put("ip", getClientIpAddress());

        WebServiceDispatcher wsDispatcher = new WebServiceDispatcher();
        return wsDispatcher.serviceInvoke(appId, pwd, service, method, new String[]{param}, otherMap);
    }
}
