/*
 * Keeps a local copy of orders downloaded from the IBS web service, in one static cache manager
 * shared by every instance and static method. downloadOrdersFormIBS calls the service, rejects one
 * specific error code, and replaces all stored orders with the response. getIBSOrderById searches
 * the cache by mail number, then by reference number, and finally asks the remote
 * OrderQueryService. queryData pages every stored order into OrderCfgFx rows for display.
 */
package com.sf.module.weight.biz;

import com.db4o.query.Predicate;
import com.sf.common.domain.OrderCfgFx;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.dbcache.ICacheManager;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.util.WebServiceCall;
import com.sf.module.weight.util.XMLConvertUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class IBSOrderBiz {
    private static final Logger logger = LoggerFactory.getLogger(IBSOrderBiz.class);
    /**
     * Static, so deletes and saves made through any instance act on the same store.
     */
    static ICacheManager manager = DBUtil.getIBSOrderCacheManager();
    private static final int pageSize = 100;
    private WebServiceCall webServiceCall = WebServiceCall.getNewInstance();

    /**
     * The whole list is saved and committed together. On failure the uncommitted changes are
     * rolled back and the exception is rethrown.
     */
    public static void saveIBSOrderList(List<IBSOrderConfirmed> list) throws Exception {
	try {

	    manager.save(list);
	    manager.commit();
	} catch (Exception e) {

	    if (manager != null) {
		manager.rollback();
	    }
	    throw e;
	}
    }

    public static void deleteAllIBSOrder() throws Exception {
	try {
	    // A predicate that always returns true removes every stored order.
	    manager.delete(new Predicate<IBSOrderConfirmed>() {
		@Override
		public boolean match(IBSOrderConfirmed t) {
		    return true;
		}
	    });
	    manager.commit();
	} catch (Exception e) {
	    if (manager != null) {
		manager.rollback();
	    }
	    throw e;
	}
    }

    /**
     * Empty or null numbers return null at once. Otherwise the lookup runs three stages until one
     * finds something.
     */
    public IBSOrderConfirmed getIBSOrderById(final String number) {
	List<IBSOrderConfirmed> list = new ArrayList<>();
	if (number == null || "".equals(number)) {
	    return null;
	}
	try {
	    list = (List<IBSOrderConfirmed>) manager.query(new Predicate<IBSOrderConfirmed>() {
		@Override
		public boolean match(IBSOrderConfirmed t) {
		    // The sub mail number is matched with contains, so any sub mail number field
		    // containing the number as a substring matches.
		    if (!number.equals(t.getMailNo()) && (t.getSubMailNo() == null || !t.getSubMailNo().contains(number))) {
			return false;
		    }
		    return true;
		}
	    });
	    if (list == null || list.size() == 0) {
		list = (List<IBSOrderConfirmed>) manager.query(new Predicate<IBSOrderConfirmed>() {
		    @Override
		    public boolean match(IBSOrderConfirmed t) {
			if (number.equals(t.getReferenceNo1())) {
			    return true;
			}
			return false;
		    }
		});
	    }
	    
	    // The remote fallback's results are returned directly and are not saved to the cache here.
	    if (list == null || list.size() == 0) {
		IBSOrderInterfaceParm ibsParm = new IBSOrderInterfaceParm();
	    	ibsParm.setServiceName("OrderQueryService");
	    	ibsParm.setTrackingno(number);
	    	String resResult = webServiceCall.callWebService(ibsParm);
	    	list = XMLConvertUtil.convertXML2Order(resResult);	    	
	    }

	} catch (Exception e) {
	    // Failures in any stage are only logged. The method then returns null if nothing was
	    // found.
	    logger.error(e);
	}
	if (list == null || list.size() == 0) {
	    return null;
	}

	if (list.size() > 1) {
	    logger.info("More than one order match this number : " + number);
	}

	// When several orders match, the first one returned by the query is used.
	return list.get(0);
    }
    public boolean downloadOrdersFormIBS(IBSOrderInterfaceParm ibsParm) {
	String resResult = webServiceCall.callWebService(ibsParm) ;
	String errorCode	= "";
	String errorMessage = "";
	errorCode = XMLConvertUtil.convertXML2Error(resResult, errorCode,errorMessage);
	// This error code shows the B0100 plugin message and returns false before the stored orders
	// are touched.
	if(!CommonUtil.isEmpty(errorCode) && "110062".equals(errorCode)){
	    FXUtil.showAlert(SystemToolkit.getPluginMessage("B0100"));
	    return  false;
	}
	
	try{
	    List<IBSOrderConfirmed> responseEntitys = XMLConvertUtil.convertXML2Order(resResult);
	    // An empty or unparsable response leaves the stored orders unchanged.
	    if (responseEntitys != null && responseEntitys.size() > 0) {
		    // 每次下载订单时需要先删除
		    List<IBSOrderConfirmed> previous = queryAll();
		    deleteAllIBSOrder();
		    try {
			saveIBSOrderList(responseEntitys);
		    } catch (Exception e) {
			// The delete is committed already, so the previous orders are put back.
			saveIBSOrderList(previous);
			throw e;
		    }
	    }
	    
	    StringBuilder sb = new StringBuilder(" downloadOrdersFormIBS  return count:" );
	    // A null response logs a count of 0.
	    sb.append(responseEntitys == null? 0 : responseEntitys.size() ).append(" ; ");
	    sb.append(" Custid:" ).append(ibsParm.getCustid());
	    logger.info(sb.toString());
	    return true;
	}catch(Exception exception){
	    logger.error(exception);
	    // Any failure, including one that was re-thrown after the restore, ends in false rather
	    // than an exception.
	    return false;
	}
	
    }
    /**
     * Fills the caller's response in place and returns it. An empty store, or a page past the end,
     * returns it unchanged.
     */
    public static PageResponse<OrderCfgFx> queryData(int currentPage, PageResponse<OrderCfgFx> response) {
	    List<IBSOrderConfirmed> list = queryAll();
	    if (list == null || list.size() <= 0) {
		return response;
	    }
	    ObservableList<OrderCfgFx> confirmedList = FXCollections.observableArrayList();
	
	    // 准备分页
	    int start = (currentPage - 1) * pageSize;
	    int totalSize = list.size();
	    if (totalSize > start) {
		int end = currentPage * pageSize;
		end = totalSize > end ? end : totalSize;
		// This is ceiling division without a remainder test: 250 gives 249 / 100 + 1 = 3, and 200
		// gives 199 / 100 + 1 = 2.
		int totalPage = (totalSize - 1) / pageSize + 1;
		// 返回分页信息
		response.setPageBegin(start);
		response.setPageEnd(end);
		response.setPageIndex(currentPage);
		response.setPageSize(pageSize);
		response.setTotalPage(totalPage);
		response.setTotalSize(totalSize);
		// 查询
						
		list.subList(start, end).forEach(o -> confirmedList.add(getOrderCfgFx(o)));
		response.setData(confirmedList);
	    }
	    return response;
     }
    public static List<IBSOrderConfirmed> queryAll() {
	    List<IBSOrderConfirmed> list = new ArrayList<>();
	    try {
		// If the query throws, the initial empty list is returned. If the query returns null, null
		// is returned.
		list = (List<IBSOrderConfirmed>) manager.query(new Predicate<IBSOrderConfirmed>() {
		    @Override
		    public boolean match(IBSOrderConfirmed t) {
			return true;
		    }
		});
	    } catch (Exception e) {
		logger.error(e);
	    }
	    return list;
     }
    private static OrderCfgFx getOrderCfgFx(IBSOrderConfirmed o) {
	OrderCfgFx orderCfg = new OrderCfgFx();
	orderCfg.setMailNo(o.getMailNo());
	orderCfg.setCustCode(o.getCustId());
	orderCfg.setClientCode(o.getCustNo());
	orderCfg.setOrderId(o.getReferenceNo1());
	orderCfg.setChildNo(o.getSubMailNo());
	// intValue requires a non-null express type on every stored order.
	orderCfg.setExpressType(o.getExpressType().intValue());
	orderCfg.setJCompany(o.getSendCompany());
	orderCfg.setJContact(o.getSendContact());
	orderCfg.setJTel(o.getSendTel());
	orderCfg.setSourceCountryCode(o.getSendCountry());  
	orderCfg.setJProvince(o.getSendProvince());
	orderCfg.setJCity(o.getSendCity());
	orderCfg.setJAddress(o.getSendAddress());
	orderCfg.setDCompany(o.getRecCompany());
	orderCfg.setDContact(o.getRecContact());
	orderCfg.setDTel(o.getRecTel());
	orderCfg.setDestCountryCode(o.getRecCountry());
	orderCfg.setDProvince(o.getRecProvince());
	orderCfg.setDCity(o.getRecCity());
	orderCfg.setDAddress(o.getRecAddress());
	orderCfg.setDpostalCode(o.getRecPostCode());
	return orderCfg;

     }
}
