/*
 * Web service contract for the array form of invoke that WebServiceEntry implements;
 * invokeWithSingleParam is declared only on the implementing class.
 */
package com.dallavan.esb.ws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface WebServiceEntryInterface {
    @WebMethod
    String invoke(@WebParam(name = "appId") String appId,
                  @WebParam(name = "pwd") String pwd,
                  @WebParam(name = "service") String service,
                  @WebParam(name = "method") String method,
                  @WebParam(name = "param") String[] param);
}
