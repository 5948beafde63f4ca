/*
 * Manages two local caches of IBS orders, confirmed orders and double-check orders, through one
 * eagerly created singleton. Each save, update and delete commits after a single operation; on
 * failure it rolls back and rethrows. The exception is saveIBSOrderConfirmed, which reports
 * failure as false. getIBSOrderById and queryByParams run predicate queries on a cache that the
 * caller passes in. queryData pages the queryByParams results.
 */
package com.sf.module.weight.biz;

import com.db4o.query.Predicate;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.dbcache.CacheManager;
import com.sf.framework.dbcache.ICacheManager;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.module.weight.beans.IBSOrderConfirmed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class IBSOrderConfirmedBiz {
    private static final Logger logger = LoggerFactory.getLogger(WeightLocalBiz.class);
    /**
     * Created when the class loads. The private constructor makes getInstance the only way to get
     * an instance.
     */
    private static IBSOrderConfirmedBiz ibsOrderConfirmedBiz = new IBSOrderConfirmedBiz();
    private static final int pageSize = 100;
    static ICacheManager orderConfirmedCacheManager = DBUtil.getIBSOrderConfirmedCacheManager();
    static ICacheManager orderDoubleCheckManager = DBUtil.getIBSOrdeDoubleCheckCacheManager();

    private IBSOrderConfirmedBiz() {

    }

    public static IBSOrderConfirmedBiz getInstance() {
	return ibsOrderConfirmedBiz;
    }

    /**
     * Unlike the other writers, this one swallows the exception after logging it and signals
     * failure only through the false return value.
     */
    public boolean saveIBSOrderConfirmed(IBSOrderConfirmed ibsOrderConfirmed) throws Exception {
	boolean result = false;
	try {
	    
	    saveObject(orderConfirmedCacheManager, ibsOrderConfirmed);
	    result = true;
	} catch (Exception e) {
	    logger.error(e, "saveDate exception");
	}
	return result;
    }

    /**
     * Works with whichever cache is passed in. The rollback runs only on a non-null manager before
     * the original exception is rethrown.
     */
    public void saveObject(ICacheManager cacheManager, IBSOrderConfirmed ibsOrderConfirmed) throws Exception {
	try {
	    cacheManager.save(ibsOrderConfirmed);
	    cacheManager.commit();
	} catch (Exception e) {
	    if (cacheManager != null) {
		cacheManager.rollback();
	    }
	    throw e;
	}
    }

    public void saveIBSOrderDoubleCheck(IBSOrderConfirmed ibsOrderConfirmed) throws Exception {
	try {
	    orderDoubleCheckManager.save(ibsOrderConfirmed);
	    orderDoubleCheckManager.commit();
	} catch (Exception e) {
	    if (orderDoubleCheckManager != null) {
		orderDoubleCheckManager.rollback();
	    }
	    throw e;
	}
    }

    public static void updateIBSOrderDoubleCheck(IBSOrderConfirmed ibsOrderConfirmed) throws Exception {
	try {
	    // The update passes the field name mailNo, so records are identified by mail number for
	    // this update.
	    orderDoubleCheckManager.update(ibsOrderConfirmed, new String[] { "mailNo" });
	    orderDoubleCheckManager.commit();
	} catch (Exception e) {
	    if (orderDoubleCheckManager != null) {
		orderDoubleCheckManager.rollback();
	    }
	    throw e;
	}
    }

    public void deleteIBSOrderDoubleCheck(IBSOrderConfirmed ibsOrderConfirmed) throws Exception {
	try {
	    // The delete also passes mailNo as the field for identifying the record.
	    orderDoubleCheckManager.delete(ibsOrderConfirmed, new String[] { "mailNo" });
	    orderDoubleCheckManager.commit();
	} catch (Exception e) {
	    if (orderDoubleCheckManager != null) {
		orderDoubleCheckManager.rollback();
	    }
	    throw e;
	}
    }

    /**
     * Uses the same lookup order as the downloaded-order search: mail number or sub mail number
     * substring first, then reference number. There is no remote fallback, so null means nothing
     * matched in the given cache.
     */
    public static IBSOrderConfirmed getIBSOrderById(final ICacheManager cachemManager, final String number) {

	List<IBSOrderConfirmed> list = new ArrayList<>();
	if (number == null || "".equals(number)) {
	    return null;
	}
	try {
	    list = (List<IBSOrderConfirmed>) cachemManager.query(new Predicate<IBSOrderConfirmed>() {
		@Override
		public boolean match(IBSOrderConfirmed t) {
		    if (!number.equals(t.getMailNo()) && (t.getSubMailNo() == null || !t.getSubMailNo().contains(number))) {
			return false;
		    }
		    return true;
		}
	    });
	    if (list == null || list.size() == 0) {
		list = (List<IBSOrderConfirmed>) cachemManager.query(new Predicate<IBSOrderConfirmed>() {
		    @Override
		    public boolean match(IBSOrderConfirmed t) {
			if (number.equals(t.getReferenceNo1())) {
			    return true;
			}
			return false;
		    }
		});
	    }
	} catch (Exception e) {
	    logger.error(e);
	}
	if (list == null || list.size() == 0) {
	    return null;
	}

	if (list.size() > 1) {
	    logger.info("More than one order match this number : " + number);
	}

	return list.get(0);
    }

    public static PageResponse<IBSOrderConfirmed> queryData(int currentPage, Date beginDate, Date endDate, String no, String processStatus,
	    PageResponse<IBSOrderConfirmed> response, CacheManager cacheManager) {

	List<IBSOrderConfirmed> list = queryByParams(cacheManager, beginDate, endDate, no, processStatus);

	if (list == null || list.size() <= 0) {
	    return response;
	}
	ObservableList<IBSOrderConfirmed> ibsOrderList = FXCollections.observableArrayList();

	// 准备分页
	int start = (currentPage - 1) * pageSize;
	int totalSize = list.size();
	// A page past the end leaves the response unchanged. For example, page 4 of 250 gives start
	// 300, which is not below 250.
	if (totalSize > start) {
	    int end = currentPage * pageSize;
	    end = totalSize > end ? end : totalSize;
	    // 250 records give 249 / 100 + 1 = 3 pages.
	    int totalPage = (totalSize - 1) / pageSize + 1;
	    // 返回分页信息
	    response.setPageBegin(start);
	    response.setPageEnd(end);
	    response.setPageIndex(currentPage);
	    response.setPageSize(pageSize);
	    response.setTotalPage(totalPage);
	    response.setTotalSize(totalSize);
	    // 查询

	    list.subList(start, end).forEach(o -> ibsOrderList.add(o));
	    response.setData(ibsOrderList);
	}
	return response;
    }

    public static List<IBSOrderConfirmed> queryByParams(CacheManager cacheManager, final Date beginDate, final Date endDate, final String no,
	    final String processStatus) {
	List<IBSOrderConfirmed> list = new ArrayList<>();
	try {
	    Predicate pedicate = new Predicate<IBSOrderConfirmed>() {
		@Override
		public boolean match(IBSOrderConfirmed t) {
		    if (beginDate != null) {
			long createtm = t.getCreateTm().getTime();
			long beigntm = beginDate.getTime();
			// The begin date is exclusive and the end date is inclusive, as in the double-check
			// screen's filter.
			if (createtm <= beigntm) {
			    return false;
			}
		    }

		    if (endDate != null) {
			long createtm = t.getCreateTm().getTime();
			long endtm = endDate.getTime();
			if (endtm < createtm) {
			    return false;
			}
		    }
		    // The status is tested with contains on the processStatus string. So "13" accepts
		    // statuses 1 and 3, and also any status whose digits appear in that string.
		    if (CommonUtil.isNotEmpty(processStatus) && !processStatus.contains(String.valueOf(t.getStatus()))) {
			return false;
		    }

		    if (CommonUtil.isNotEmpty(no)) {
			// The free-text number matches as a substring of the mail number, the reference number
			// or the sub mail number; any one of these is enough.
			if (t != null && (CommonUtil.isNotEmpty(t.getMailNo()) && t.getMailNo().contains(no) || CommonUtil.isNotEmpty(t.getReferenceNo1())
				&& t.getReferenceNo1().contains(no) || CommonUtil.isNotEmpty(t.getSubMailNo()) && t.getSubMailNo().contains(no))) {
			    return true;
			} else {
			    return false;

			}
		    }

		    return true;

		}
	    };
	    // A failure inside the predicate or the query is logged, and the initial empty list is
	    // returned.
	    list = (List<IBSOrderConfirmed>) cacheManager.query(pedicate);
	} catch (Exception e) {
	    logger.error(e);
	}
	return list;
    }
}
