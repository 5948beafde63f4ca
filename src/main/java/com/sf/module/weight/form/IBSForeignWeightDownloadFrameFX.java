/*
 * Hosts the screen for the downloaded order records, using the IBSForeignWeightDownload layout and
 * its controller. Before the UI is built, initOrderDownloadDB prunes old and undated records from
 * the order download cache. Closing and showing are forwarded to the controller.
 */
package com.sf.module.weight.form;

import com.db4o.query.Predicate;
import com.sf.common.domain.OrderFromBSP;
import com.sf.framework.core.content.SystemContent;
import com.sf.framework.core.model.MenuItemModel;
import com.sf.framework.core.plugin.GlobeResourceProvider;
import com.sf.framework.dbcache.ICacheManager;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.uishell.fx.FXClientSubUI;
import com.sf.framework.uishell.fx.controller.FXClientFrameCloseType;
import com.sf.framework.util.db.DBUtil;
import com.sf.module.weight.form.FXUI.IBSForeignWeightDownloadFXMLController;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class IBSForeignWeightDownloadFrameFX extends FXClientSubUI {
	/**
	 * This static logger is separate from any logger inherited from the superclass.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IBSForeignWeightDownloadFrameFX.class);
	private IBSForeignWeightDownloadFXMLController controller;
	public IBSForeignWeightDownloadFrameFX(MenuItemModel itemModel) {
		super(itemModel);
	}

	@Override
	public void beforeUIinitData() {
		initOrderDownloadDB();
	}

	@Override
	public void whenSystemClose(FXClientFrameCloseType type) {
		
	}
	
	/**
	 * 删除预加载的抓单数据中15天之前或没有创建时间的单据
	 */
	private void initOrderDownloadDB() {
		// A failure during pruning is logged and does not stop the screen from opening.
		try {
			ICacheManager cacheManager = DBUtil.getOrderDownloadManager();
			// When no order download cache is available, nothing is pruned.
			if (cacheManager != null) {
				cacheManager.delete(new Predicate<OrderFromBSP>() {
					@Override
					public boolean match(OrderFromBSP o) {
						// Records with no creation time are always deleted.
						if (o.getCreateTm() == null) {
							return true;
						}
						// The cutoff is now minus 15 calendar days and is recomputed for each
						// record. For example, at 10:00 on day 20 the cutoff is 10:00 on day 5, so
						// a record from 09:59 on day 5 is deleted and one from exactly 10:00 is
						// kept, because the comparison is strict.
						GregorianCalendar cal = new GregorianCalendar();
						cal.setTime(new Date());
						cal.add(Calendar.DATE, -15);
						return o.getCreateTm().getTime() < cal.getTimeInMillis();
					}
				});
			}
		} catch (Exception e) {
			logger.error(e, "删除预加载的抓单数据时出现异常");
		}
	}

	@Override
	protected Node initUI() throws IOException {
		// The controller is created before the loader so it can be given this sub-UI first.
		controller = new IBSForeignWeightDownloadFXMLController();
		controller.setSubUI(this);
		FXMLLoader load = new FXMLLoader();
		ResourceBundle resourceBundle = GlobeResourceProvider.getResourceBundle();
		load.setResources(resourceBundle);
		load.setController(controller);
		load.setLocation(SystemContent.getFXMLUrl("IBSForeignWeightDownload"));
		return load.load();
	}
	
    @Override
    public boolean formClosing() {
        // closing is forwarded only if initUI created the controller.
        if (controller != null) {
            controller.closing();
        }
        return true;
    }

	@Override
	public void whenShow() {
		// This dereferences the controller without a null check, so it relies on initUI having run
		// before the screen is shown.
		controller.whenShow();
	}
	
}
