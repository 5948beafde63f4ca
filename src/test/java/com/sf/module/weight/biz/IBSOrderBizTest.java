package com.sf.module.weight.biz;

import static com.sf.module.weight.FxTestSupport.pressOk;
import static com.sf.module.weight.FxTestSupport.startFx;
import static com.sf.module.weight.FxTestSupport.tempDataDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.framework.util.system.SystemToolkit;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.webserviceInterface.OrderWebService;
import com.sf.server.ibs.IBSServer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IBS order download when the IBS server turns it away with error 110062: an endpoint that answers every
 * request so takes the replacement IBS server's place for the run.
 */
class IBSOrderBizTest {

	/** The reply of the IBS server that turns a download away. */
	private static final String REFUSED = "<Response service=\"OrderQueryService\"><Head>ERR</Head>"
			+ "<ERROR code=\"110062\">too many downloads</ERROR></Response>";

	@BeforeAll
	static void start() throws Exception {
		tempDataDir("ibs-order-biz");
		startFx();
	}

	@Test
	void aRefusedDownloadShowsB0100AndKeepsTheCachedOrders() throws Exception {
		IBSOrderConfirmed cached = new IBSOrderConfirmed();
		cached.setMailNo("889700000019");
		cached.setExpressType(1L);
		IBSOrderBiz.saveIBSOrderList(List.of(cached));
		IBSServer.stop();
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setServiceClass(OrderWebService.class);
		factory.setAddress("http://127.0.0.1:18090/ibs/OrderWebService");
		// every service of the endpoint answers REFUSED; Object's methods are those of the text
		factory.setServiceBean(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OrderWebService.class },
				(proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(REFUSED, args) : REFUSED));
		Server refusing = factory.create();
		try {
			IBSOrderInterfaceParm parm = new IBSOrderInterfaceParm();
			parm.setServiceName("OrderQueryService");
			parm.setCustid("7551234567");
			FutureTask<Boolean> download = new FutureTask<>(() -> new IBSOrderBiz().downloadOrdersFormIBS(parm));
			new Thread(download).start();

			assertEquals(SystemToolkit.getPluginMessage("B0100"), pressOk());
			assertFalse(download.get(20, TimeUnit.SECONDS));
			assertTrue(IBSOrderBiz.queryAll().contains(cached));
		} finally {
			refusing.destroy();
			IBSServer.start();
			IBSOrderBiz.deleteAllIBSOrder();
		}
	}
}
