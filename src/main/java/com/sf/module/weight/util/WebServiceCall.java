/*
 * Builds XML request messages for order and customer services, Base64-encodes them, adds a check
 * string derived from MD5, and sends both through a CXF JAX-WS proxy for OrderWebService. The
 * endpoint, customer code, validation code and optional timeouts come once from a classpath
 * properties file in the static initializer. The shared instance from getNewInstance reuses a
 * single proxy factory. Also holds helpers to pretty-print dom4j documents, read a text resource,
 * and make a dynamic WSDL-based call.
 */
package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.module.weight.base64.Base64Codec;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.webserviceInterface.OrderWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 
 * webservice 调用类</br>
 */
public class WebServiceCall {

    private static final Logger logger = LoggerFactory.getLogger(WebServiceCall.class);

    /**
     * Shared by every call on the single instance; callWebService resets its service class and
     * address before each create.
     */
    private JaxWsProxyFactoryBean svr = new JaxWsProxyFactoryBean();

    private static String ibs_Url = "";
    private static String ibs_Customer = "";
    private static String ibs_ValidCode = "";
    private static Properties ibs_prop = new Properties();

    /**
     * Built eagerly; its constructor touches no static state, so it does not matter that this runs
     * before the static block.
     */
    private static WebServiceCall webServiceCall = new WebServiceCall();

	/**
	 * Default of 5000 ms. These initializers run before the static block, so initTimeOut compares
	 * against these defaults, and the properties can only raise them.
	 */
	public static int CXF_CLIENT_CONNECT_TIMEOUT = 5000;

	public static int CXF_CLIENT_RECEIVE_TIMEOUT = 5000;

    static {
        try {
            // The resource path is absolute on the classpath. The three keys are read as strings
            // and are used by every later call.
            ibs_prop.load(SystemToolkit.class
                    .getResourceAsStream("/com/sf/module/weight/META-INF/ibs/webservice.properties"));
            ibs_Url = ibs_prop.get("ibs_Url").toString();
            ibs_Customer = ibs_prop.get("ibs_Customer").toString();
            ibs_ValidCode = ibs_prop.get("ibs_ValidCode").toString();
			// Runs only after the three keys load successfully.
			initTimeOut();
        } catch (IOException e) {
            logger.error(e, "WebServiceCall static error");
        }
    }

	private static void initTimeOut() {
		Object connect_timeout = ibs_prop.get("cxf_client_connect_timeout");
		Object receive_timeout = ibs_prop.get("cxf_client_receive_timeout");
		if (connect_timeout != null) {
			int time = Integer.parseInt(connect_timeout.toString());
			// Keeps the larger of the configured value and the default: 3000 stays 5000, 8000
			// becomes 8000. A non-numeric value throws NumberFormatException.
			CXF_CLIENT_CONNECT_TIMEOUT = time < CXF_CLIENT_CONNECT_TIMEOUT ? CXF_CLIENT_CONNECT_TIMEOUT : time;
		}
		if (receive_timeout != null) {
			int time = Integer.parseInt(receive_timeout.toString());
			CXF_CLIENT_RECEIVE_TIMEOUT = time < CXF_CLIENT_RECEIVE_TIMEOUT ? CXF_CLIENT_RECEIVE_TIMEOUT : time;
		}
	}

    private WebServiceCall() {
    }

    /**
     * Returns the same eagerly built instance on every call, despite the name.
     */
    public static WebServiceCall getNewInstance() {
        return webServiceCall;
    }

	/**
	 * 设置cxf 超时时间
	 * @param service
	 */
	public static void configTimeout(Object service) {
		// service must be a CXF client proxy. Its HTTP conduit gets a new client policy that
		// carries only the two timeouts.
		Client proxy = ClientProxy.getClient(service);
		HTTPConduit conduit = (HTTPConduit) proxy.getConduit();
		HTTPClientPolicy policy = new HTTPClientPolicy();
		// 连接超时时间
		policy.setConnectionTimeout(CXF_CLIENT_CONNECT_TIMEOUT);
		// 获取响应的超时时间
		policy.setReceiveTimeout(CXF_CLIENT_RECEIVE_TIMEOUT);
		conduit.setClient(policy);
	}

    /**
     * Steps: point the factory at ibs_Url, create a proxy and apply the timeouts, stamp the local
     * IP, build the XML, encode it and compute the check string, then call expressService. An
     * empty string is returned when the call fails.
     */
    public String callWebService(IBSOrderInterfaceParm request) {
        svr.setServiceClass(OrderWebService.class);
        svr.setAddress(ibs_Url);
        OrderWebService orderWebService = svr.create(OrderWebService.class);
		configTimeout(orderWebService);

        try {
            // Must run before xmlAppend so the ip attributes carry the address; if the lookup
            // fails, the request keeps whatever ip it had.
            request.setIp(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            logger.error(e);
        }
        String xml = xmlAppend(request);
        String data = encodeRequestData(xml);

        // The check string is Base64(md5Hex(xml + validCode)) over the plain XML, not over the
        // encoded data.
        String validateStr = base64AndMd5(ibs_ValidCode, xml);

        String resResult = "";
        try {
            resResult = orderWebService.expressService(data, validateStr);
        } catch (Exception e) {
            logger.error(e, "Call IBS Webservice Fail");
        }

        return resResult;
    }

    /**
     * Produces <Request service lang="zh_CN"> with a Head holding the customer code and a Body
     * that depends on the service name. An unrecognised name gives an empty Body, and a build
     * failure returns null.
     */
    public String xmlAppend(IBSOrderInterfaceParm iifp) {
        String msg = null;
        try {
            Document document = DocumentHelper.createDocument();
            Element request = document.addElement("Request");
            document.setXMLEncoding("UTF-8");
            request.addAttribute("service", iifp.getServiceName());
            request.addAttribute("lang", "zh_CN");
            Element head = request.addElement("Head");
            head.setText(ibs_Customer);
            Element body = request.addElement("Body");
            if ("OrderQueryService".equals(iifp.getServiceName())) {
                Element orderQuery = body.addElement("OrderQuery");
                orderQuery.addAttribute("username", iifp.getUsername());
                orderQuery.addAttribute("trackingno", iifp.getTrackingno());
                orderQuery.addAttribute("ip", iifp.getIp());
                orderQuery.addAttribute("custid", iifp.getCustid());
                orderQuery.addAttribute("starttime", iifp.getStarttime());
                orderQuery.addAttribute("endtime", iifp.getEndtime());
            }
            if ("CustomerQueryService".equals(iifp.getServiceName())) {
                Element customerConfQuery = body.addElement("CustomerQuery");
                customerConfQuery.addAttribute("username", iifp.getUsername());
                customerConfQuery.addAttribute("ip", iifp.getIp());
            }
            if ("OrderConfirmService".equals(iifp.getServiceName())) {
                // The order list is inserted as text; formatXml runs with escaping off, so any
                // markup in this string is written as-is.
                body.setText(iifp.getOrderListString());
            }
            // Pretty-printed, UTF-8, with escaping off.
            msg = formatXml(document, "UTF-8", false);
        } catch (Exception e) {
            logger.error("error build  the lscm push mssage");
        }

        return msg;

    }

    /**
     * Calls the private constructor directly, which is allowed inside the class, so it gets a
     * separate instance with its own factory.
     */
    public static void main(String[] args) {
        WebServiceCall ws = new WebServiceCall();
        IBSOrderInterfaceParm ibs = new IBSOrderInterfaceParm();
        ibs.setServiceName("CustomerQueryService");
        String result = ws.callWebService(ibs);
        XMLConvertUtil.convertXML2UserConf(result);
    }

    /**
     * 对请求数据进行编码
     * 
     * @return
     */
    private static String encodeRequestData(String orderData) {
        Base64Codec base64Codec = new Base64Codec();
        String encodingStr = base64Codec.encryptToStringFromString(orderData);
        return encodingStr;
    }

    /**
     * 报文校验（将XML报文原文和校验码进行校验，比较用MD5加密后的字符串） 
     */
    public static String base64AndMd5(String validCode, String xml) {
        Base64Codec base64Codec = new Base64Codec();
        // md5Hex yields 32 lowercase hex characters, and those characters are what gets
        // Base64-encoded.
        String integrityStr = base64Codec.encryptToStringFromString(DigestUtils.md5Hex(xml + validCode));
        return integrityStr;
    }

    /**
     * 读取txt文件内容
     * 
     * @param filePath
     * @return
     */
    public static String readTxtFile(String filePath) {
        // Lines are joined with no separators. filePath is resolved relative to this class's
        // package unless it starts with "/". On any error, whatever was read so far is returned,
        // possibly an empty string.
        StringBuilder builder = new StringBuilder();
        try {
            String encoding = "UTF-8";
            InputStreamReader read =
                    new InputStreamReader(WebServiceCall.class.getResourceAsStream(filePath), encoding);// 考虑到编码格式
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt = null;
            while ((lineTxt = bufferedReader.readLine()) != null) {
                builder.append(lineTxt);
            }
            read.close();
        } catch (Exception e) {
            logger.error(e);
        }
        return builder.toString();
    }

    /**
     * 动态调用webService
     * 
     * @return
     */
    public String soap() {
        // Builds a client at runtime from the WSDL, invokes qqCheckOnline with a single argument
        // and returns the first result, or an empty string on failure.
        JaxWsDynamicClientFactory clientFactory = JaxWsDynamicClientFactory.newInstance();
        String url = "http://www.webxml.com.cn/webservices/qqOnlineWebService.asmx?wsdl";
        Client client = clientFactory.createClient(url);
        String result = "";
        try {
            Object[] results = client.invoke("qqCheckOnline", new Object[] {"12345678"});           
                result = (String) results[0];          
        } catch (Exception e) {
            logger.error(e);
        }
        return result;
    }

    /**
     * 格式化XML文档
     * 
     * @param document 要格式化的XML文档对象
     * @param charset 指定XML的编码格式
     * @param istrans 是否要进行转码（转换为实体） 转义就是在字符串中出现的特殊字符加上转义字符，如将”转义为\”，\转义\\
     */
    public static String formatXml(Document document, String charset, boolean istrans) {
        // 格式化输出格式
        OutputFormat format = OutputFormat.createPrettyPrint();
        // 指定XML编码
        format.setEncoding(charset);
        // Output goes to this in-memory writer; if writing fails, the partial text collected so
        // far is returned.
        StringWriter sw = new StringWriter();
        // XMLWriter 指定输出文件以及格式
        XMLWriter xw = new XMLWriter(sw, format);
        // 是否转义，默认true ,转义就是在字符串中出现的特殊字符 加上转义字符，如：将”转义为\”，\转义\\
        xw.setEscapeText(istrans);
        try {
            xw.write(document);
            xw.flush();
            xw.close();
        } catch (IOException e) {
            System.out.println(("格式化XML文档发生异常，请检查！"));
            logger.error(e);
        }
        return sw.toString();
    }

}
