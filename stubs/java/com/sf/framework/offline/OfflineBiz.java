/*
 * Host stand-in for the client shell's offline store service (com.sf.framework.offline.OfflineBiz).
 */
package com.sf.framework.offline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.sf.framework.dbcache.ICacheManager;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.domain.ResultInfo;
import com.sf.framework.task.cachemanager.BaseTaskCacheManager;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.validattion.domain.ValidateResult;
import com.sf.module.weight.beans.WeightNation;

/**
 * Keeps weighings locally: in the offline push cache until the host's OfflineTask has uploaded
 * them, or in the double-check cache until the user submits them.
 */
public final class OfflineBiz {

	private static final Logger logger = LoggerFactory.getLogger(OfflineBiz.class);

	private OfflineBiz() {
	}

	/**
	 * Checks the weighing and, when it passes, puts it in the offline push cache as pending
	 * (status 0, not dealt, createTm now unless already set) and commits. It passes when it has a
	 * waybill number or an order id, a weight above zero and an operator.
	 */
	public static ResultInfo<List<ValidateResult>> saveDate(WeightNation weighing) {
		List<ValidateResult> failures = new ArrayList<>();
		if (CommonUtil.isEmpty(weighing.getMhawbNo()) && CommonUtil.isEmpty(weighing.getOrderid())) {
			failures.add(new ValidateResult("mhawbNo", "no waybill number or order id"));
		}
		if (CommonUtil.toDouble(weighing.getActualWeight()) <= 0) {
			failures.add(new ValidateResult("actualWeight", "no weight above zero: " + weighing.getActualWeight()));
		}
		if (CommonUtil.isEmpty(weighing.getOpUser())) {
			failures.add(new ValidateResult("opUser", "no operator"));
		}
		if (!failures.isEmpty()) {
			logger.error("weighing " + weighing.getMhawbNo() + " not saved: " + failures);
			return new ResultInfo<>(false);
		}
		weighing.setStatus(0);
		weighing.setDealSucc(false);
		weighing.setDealTm(null);
		if (weighing.getCreateTm() == null) {
			weighing.setCreateTm(new Date());
		}
		BaseTaskCacheManager push = DBUtil.getOfflienPushCacheManager();
		push.save(weighing);
		push.commit();
		return new ResultInfo<>(true);
	}

	/**
	 * Stores the weighing in the double-check cache in place of any earlier one of the same
	 * operator for the same waybill (or order id when it has no waybill number), and commits.
	 */
	public static void saveDoubleCheckDate(WeightNation weighing) {
		if (weighing.getCreateTm() == null) {
			weighing.setCreateTm(new Date());
		}
		String number = CommonUtil.isNotEmpty(weighing.getMhawbNo()) ? "mhawbNo" : "orderid";
		ICacheManager doubleCheck = DBUtil.getDoubleCheckCacheManager();
		doubleCheck.delete(weighing, number, "opUser");
		doubleCheck.save(weighing);
		doubleCheck.commit();
	}
}
