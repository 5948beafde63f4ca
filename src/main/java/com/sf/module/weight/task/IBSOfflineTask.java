/*
 * Sends cached confirmed orders to a remote order-confirmation web service and, at most once per
 * calendar day, purges old entries from the offline push cache. The framework base task hands
 * batches from the cache named by getCacheManager to dealWith. Both start and dealWith call
 * cleanWeighings first, so the purge runs when the task starts and again on the first batch after
 * the date changes. Sending builds one XML request for the whole batch, then flags each order
 * whose mail number came back with code "1" or "4".
 */
package com.sf.module.weight.task;

import com.db4o.query.Predicate;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.domain.OfflineEntity;
import com.sf.framework.task.AbstractTask;
import com.sf.framework.task.cachemanager.BaseTaskCacheManager;
import com.sf.framework.task.cachemanager.ITaskCacheManager;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.module.weight.beans.IBSOrderConfirmed;
import com.sf.module.weight.beans.IBSOrderInterfaceParm;
import com.sf.module.weight.util.WebServiceCall;
import com.sf.module.weight.util.XMLConvertUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IBSOfflineTask extends AbstractTask<IBSOrderConfirmed>{
    
    private static final Logger logger = LoggerFactory.getLogger(IBSOfflineTask.class);
    
    /**
     * Day of the last purge as yyyy-MM-dd text; it is null until the first purge, so that first
     * call always purges.
     */
    private String excutionDay;
    
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Entries last dealt with before midnight this many days back are purged.
     */
    private static final int NUMBER_OF_DAYS = 4;
    
    @Override
    protected ITaskCacheManager<IBSOrderConfirmed> getCacheManager() {
        return DBUtil.getIBSOrderConfirmedCacheManager();
    }
    
    
    @Override
    public void start() {
        cleanWeighings();        
        super.start();
    }
    
    @Override
    public void dealWith(List<IBSOrderConfirmed> data) {
        cleanWeighings();
        if (CommonUtil.isNotEmpty(data)) {
            sendOfflineOrderConfirmedData(data);
         }
    }
    
    /**
     * Static so it can be called outside the task loop. Result codes are matched by mail number;
     * an order whose number is absent from the reply gets null and stays unflagged. Code "1" is
     * counted as success and "4" as treated before, but both set dealSucc. Exceptions from the
     * conversion or the web call, which run before the try block, are not caught here.
     */
    public static void sendOfflineOrderConfirmedData(List<IBSOrderConfirmed> data) {
        logger.info(Thread.currentThread().getName() + " dealWith begin total: " + data.size());
        String orderList = XMLConvertUtil.convertOrderToXML(data);
        IBSOrderInterfaceParm ibsParm = new IBSOrderInterfaceParm();
        ibsParm.setServiceName("OrderConfirmService");
        ibsParm.setOrderListString(orderList);
        String resultXML = WebServiceCall.getNewInstance().callWebService(ibsParm);
        Map<String, String> resultCodes = XMLConvertUtil.convertXML2OrderConfirmedList(resultXML);
        int successNumber = 0;
        int treatedBeforeNumber = 0;
        try {
            for(IBSOrderConfirmed order: data){
                String resultCode = resultCodes.get(order.getMailNo());
                if("1".equals(resultCode)){
                    order.setDealSucc(true);
                    successNumber++;
                }
                if("4".equals(resultCode)){
                    order.setDealSucc(true);
                    treatedBeforeNumber++;
                }
            }
        } catch (Exception e) {
            logger.error(e, "sendOfflineWeightData exception");
        }
        logger.info(Thread.currentThread().getName() + " dealWith end, number of success : " + successNumber);
        logger.info(Thread.currentThread().getName() + " dealWith end, number of treated before : " + treatedBeforeNumber);
    }
    
    private void cleanWeighings() {
        if (excutionDay == null) {
            excutionDay = sdf.format(new Date());
        } else {
            String today = sdf.format(new Date());
            if (today.equals(excutionDay)) {
                return;
            }
            excutionDay = today;
        }
        // The cutoff is today's midnight minus four days: running on day D gives 00:00:00 of day
        // D-4, with milliseconds left at their current value.
        Calendar beforeDate = Calendar.getInstance();
        beforeDate.set(Calendar.HOUR_OF_DAY, 0);
        beforeDate.set(Calendar.MINUTE, 0);
        beforeDate.set(Calendar.SECOND, 0);
        beforeDate.add(Calendar.DAY_OF_MONTH, -NUMBER_OF_DAYS);
        
        BaseTaskCacheManager offlienPushCacheManager = DBUtil.getOfflienPushCacheManager();
        try {
            // Matches entries with status 2 whose deal time is before the cutoff; a null deal time
            // counts as before.
            List<OfflineEntity> list = offlienPushCacheManager.query(new Predicate<OfflineEntity> () {
                @Override
                public boolean match(OfflineEntity t) {
                    if (isBefore(t.getDealTm(), beforeDate.getTime()) && 2 == t.getStatus()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if (list != null) {
                // A failed delete is logged and skipped so the rest still go, and a single commit
                // follows all the deletes.
                for (OfflineEntity w : list) {
                    try {
                        offlienPushCacheManager.delete(w);
                    } catch (Exception e) {
                        logger.error(e,"delete err");
                    }
                }
                try {
                    offlienPushCacheManager.commit();
                } catch (Exception e) {
                    logger.error(e, "delete commit err");
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }
    
    private boolean isBefore(Date dealTm, Date beforeTm) {
        return dealTm == null ? true : dealTm.before(beforeTm);
    }
}
