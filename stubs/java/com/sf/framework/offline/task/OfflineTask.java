/*
 * Host stand-in for the client shell's upload task for the offline push cache
 * (com.sf.framework.offline.task.OfflineTask).
 */
package com.sf.framework.offline.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.sf.framework.core.transport.ClientTransport;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.offline.domain.OfflineEntity;
import com.sf.framework.task.AbstractTask;
import com.sf.framework.task.cachemanager.ITaskCacheManager;
import com.sf.framework.util.db.DBUtil;
import com.sf.module.weight.beans.WeightNation;

/**
 * Sends the weighings waiting in the offline push cache to the company server, one call each;
 * AbstractTask then marks the ones the server took as done.
 */
public class OfflineTask extends AbstractTask<OfflineEntity> {

	private static final Logger logger = LoggerFactory.getLogger(OfflineTask.class);

	private static final String UPLOAD_URL = "/weightandorder/uploadWeight";

	@Override
	@SuppressWarnings("unchecked")
	protected ITaskCacheManager<OfflineEntity> getCacheManager() {
		return DBUtil.getOfflienPushCacheManager();
	}

	@Override
	public void dealWith(List<OfflineEntity> data) {
		List<WeightNation> weighings = new ArrayList<>();
		for (OfflineEntity entity : data) {
			if (entity instanceof WeightNation) {
				weighings.add((WeightNation) entity);
			}
		}
		sendOfflineWeightData(weighings);
	}

	/**
	 * Sends the weighings now. Each one's dealSucc tells whether the server took it (replied
	 * Boolean.TRUE), and each one taken is marked done (status 2, dealTm now; stored at the push
	 * cache's next commit); a failed call is logged and leaves it unset.
	 */
	public static void sendOfflineWeightData(List<WeightNation> data) {
		int sent = 0;
		for (WeightNation weighing : data) {
			boolean ok = false;
			try {
				ok = Boolean.TRUE.equals(ClientTransport.sendData(UPLOAD_URL, weighing));
			} catch (Exception e) {
				logger.error(e, "upload of " + weighing.getMhawbNo() + " failed");
			}
			weighing.setDealSucc(ok);
			if (ok) {
				weighing.setStatus(2);
				weighing.setDealTm(new Date());
			}
			sent += ok ? 1 : 0;
		}
		logger.info("uploaded " + sent + " of " + data.size() + " weighings");
	}
}
