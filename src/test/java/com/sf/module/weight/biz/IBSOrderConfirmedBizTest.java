/*
 * Checks the number search of a store: an order with no reference number but two comma-separated
 * sub mail numbers is found by the second of them.
 */
package com.sf.module.weight.biz;

import static com.sf.module.weight.FxTestSupport.tempDataDir;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sf.framework.dbcache.CacheManager;
import com.sf.module.weight.beans.IBSOrderConfirmed;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The number search of the weighed IBS order lists (local and prepare-commit screens). */
class IBSOrderConfirmedBizTest {

	@Test
	void findsAnOrderWithoutReferenceNumberByItsSubMailNumber() throws Exception {
		tempDataDir("ibs-confirmed-biz");
		CacheManager store = new CacheManager("ibs_confirmed_search");
		IBSOrderConfirmed order = new IBSOrderConfirmed();
		order.setMailNo("889600000015");
		order.setSubMailNo("889610000011,889610000020");
		order.setCreateTm(new Date());
		store.save(order);

		// Only the third criterion is set, holding the second sub number, and the result must be a
		// list of just the saved order.
		assertEquals(List.of(order), IBSOrderConfirmedBiz.queryByParams(store, null, null, "889610000020", null));
	}
}
