/*
 * Declares the client-side JAX-WS view of a remote SOAP service with five operations, each taking
 * plain string parameters and returning one string. Each operation uses the wrapped document
 * style: the parameters travel inside a request wrapper element and the result inside a response
 * wrapper element. The bean classes for these wrappers are named in this same package. A JAX-WS
 * runtime builds a proxy from this interface, so the annotation values, not the Java names, decide
 * the XML that is sent and expected.
 */
package com.sf.module.weight.webserviceInterface;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and targetNamespace together form the WSDL portType QName, so they must match the
 * remote WSDL exactly. The namespace is unrelated to this Java package, and every wrapper element
 * below reuses it.
 */
@WebService(targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", name = "OrderWebService")
public interface OrderWebService {

    /**
     * Every operation follows this pattern. The wrapper localName values must equal the WSDL
     * element names, and each className must load at runtime or proxy creation fails. The empty
     * targetNamespace on the result and parameters makes those child elements unqualified.
     * Parameter order here gives the element order inside the request wrapper.
     */
    @WebResult(name = "Return", targetNamespace = "")
    @RequestWrapper(localName = "expressService", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.ExpressService")
    @WebMethod
    @ResponseWrapper(localName = "expressServiceResponse", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.ExpressServiceResponse")
    public java.lang.String expressService(@WebParam(name = "data", targetNamespace = "") java.lang.String data,
                                           @WebParam(name = "verifyCode", targetNamespace = "") java.lang.String verifyCode
    );

    @WebResult(name = "Return", targetNamespace = "")
    @RequestWrapper(localName = "sfexpressService", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.SfexpressService")
    @WebMethod
    @ResponseWrapper(localName = "sfexpressServiceResponse", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.SfexpressServiceResponse")
    public String sfexpressService(
            @WebParam(name = "data", targetNamespace = "")
                    String data,
            @WebParam(name = "validateStr", targetNamespace = "")
                    String validateStr,
            @WebParam(name = "customerCode", targetNamespace = "")
                    String customerCode
    );

    /**
     * 运单打印接口
     */
    @WebResult(name = "Return", targetNamespace = "")
    @RequestWrapper(localName = "printOrderService", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.PrintOrderService")
    @WebMethod
    @ResponseWrapper(localName = "printOrderServiceResponse", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.PrintOrderServiceResponse")
    public java.lang.String printOrderService(
            @WebParam(name = "data", targetNamespace = "")
                    java.lang.String data,
            @WebParam(name = "verifyCode", targetNamespace = "")
                    java.lang.String verifyCode
    );


    /**
     * This operation has the same three-string shape (data, validateStr, customerCode) as
     * sfexpressService, while the other operations here pass verifyCode instead of validateStr.
     */
    @WebResult(name = "Return", targetNamespace = "")
    @RequestWrapper(localName = "queryRouteService", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.QueryRouteService")
    @WebMethod
    @ResponseWrapper(localName = "queryRouteServiceResponse", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.QueryRouteServiceResponse")
    public java.lang.String queryRouteService(
            @WebParam(name = "data", targetNamespace = "")
                    java.lang.String data,
            @WebParam(name = "validateStr", targetNamespace = "")
                    java.lang.String validateStr,
            @WebParam(name = "customerCode", targetNamespace = "")
                    java.lang.String customerCode
    );


    /**
     * 获取子客户打印面单配置接口
     */
    @WebResult(name = "Return", targetNamespace = "")
    @RequestWrapper(localName = "queryCustomerPrintConf", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.QueryCustomerPrintConf")
    @WebMethod
    @ResponseWrapper(localName = "queryCustomerPrintConfResponse", targetNamespace = "http://impl.server.order.services.wbs.osms.sf.com/", className = "com.sf.module.weight.webserviceInterface.QueryCustomerPrintConfResponse")
    public java.lang.String queryCustomerPrintConf(
            @WebParam(name = "data", targetNamespace = "")
                    java.lang.String data,
            @WebParam(name = "verifyCode", targetNamespace = "")
                    java.lang.String verifyCode,
            @WebParam(name = "customerCode", targetNamespace = "")
                    java.lang.String customerCode
    );
}
