/*
 * Dispatcher that turns a web service call into a call on a registered service. serviceInvoke
 * first checks the inherited authority against the caller data in otherMap. It then builds
 * arguments from the string parameters, optionally appends an organization ID, and uses the first
 * overload of the method whose parameter count matches. When the local flag is set, the call goes
 * to the caller's own host; otherwise it goes to the procedure if one was set, or to
 * Client.rpcInvoke. The result is returned as JSON, and any failure as an "invoke failure:"
 * message.
 */
package com.dallavan.esb.ws;

import com.dallavan.esb.AbstractEsbDispatcher;
import com.dallavan.esb.ws.exception.WSException;
import com.dallavan.esb.ws.soapui.proxy.DynamicObjectManager;
import com.dallavan.esb.ws.soapui.proxy.IProxy4WS;

import ctd.net.rpc.Client;
import ctd.net.rpc.config.MethodConfig;
import ctd.net.rpc.config.ServiceConfig;
import ctd.net.rpc.util.ServiceAdapter;
import ctd.spring.AppDomainContext;
import ctd.util.JSONUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebServiceSpecialDispatcher extends AbstractEsbDispatcher {

    /**
     * Null by default, which sends non-local calls through Client.rpcInvoke.
     */
    private IProcedure procedure = null;

    public IProcedure getProcedure() {
        return procedure;
    }

    public void setProcedure(IProcedure procedure) {
        this.procedure = procedure;
    }

    public String wsInvoke(String wsdl, String methodName, Object[] arguments) throws Exception {
        Object object = DynamicObjectManager.getDynamicObject(wsdl);
        Class clz = object.getClass();
        Class[] parameters = new Class[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            parameters[i] = String.class;
        }
        Method method = clz.getMethod(methodName, parameters);
        return method.invoke(object, arguments).toString();
    }

    public Object createDynamicObject(String wsdl) {
        IProxy4WS object = null;
        try {
            object = (IProxy4WS) DynamicObjectManager.getDynamicObject(wsdl);
        } catch (WSException e) {
            logger.info(e.getMessage());
        }
        return object;
    }

    @Override
    public String serviceInvoke(String appId, String pwd, String service, String method, String[] param, Map<String, Object> otherMap) {
        if (authority != null) {
            if (!authority.allowAccess(otherMap)) {
                // Denied access is returned as the response text rather than thrown.
                return "您没有接入权限，请和管理员联系";
            }
        }

        try {

            ServiceConfig sc = AppDomainContext.getRegistry().find(service);
            // Stays empty when no parameters are given or no overload has a matching parameter
            // count, so the call then goes out with no arguments.
            Object[] parameters = new Object[0];
            if (param != null && !param.equals("") && param.length > 0) {
                List<Object> list = new ArrayList<Object>();
                for (String s : param) {
                    list.add(s);
                }
                // An organization ID that is not an empty string counts toward the argument total:
                // two params plus an ID match only a three-parameter overload.
                if (authority != null) {
                    String organizationID = authority.getOrganizationID(otherMap);
                    if (!"".equals(organizationID)) {
                        list.add(organizationID);
                    }
                }

                List<MethodConfig> methods = sc.getMethodByName(method);
                for (int i = 0; i < methods.size(); i++) {
                    MethodConfig methodConfig = methods.get(i);
                    Class<?>[] types = methodConfig.getParameterTypes();
                    if (list.size() == types.length) {
                        parameters = convertToParameters(types, list);
                        break;
                    }
                }
            }

            Object o = null;
            if (isLocalFlag()) {
                // Assumes otherMap holds an ip entry; a null ip throws here and ends in the
                // failure message.
                String host = otherMap.get("ip").toString();
                o = ServiceAdapter.invokeSpecialHostService(host, service, method, parameters);
            } else {
                if (this.procedure == null) {
                    o = Client.rpcInvoke(service, method, parameters);
                } else {
                    o = this.procedure.invoke(service, method, parameters);
                }
            }
            logger.info("Invoke zooKeeper bean:" + service + ",result" + o);
            return JSONUtils.toString(o);
        } catch (Exception e) {
            e.printStackTrace();
            return "invoke failure:" + e.getMessage();
        }

    }
}
