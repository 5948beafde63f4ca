/*
 * Lists the current user's locally cached weight records for a double-check screen, one page at a
 * time. doQuery calls queryData, which reads the filters from the controller's date pickers, text
 * field and combo boxes and runs a predicate over the double-check cache. validateQueryConditions
 * decides each record. doPageList then fills a PageResponse, updates the controller's pagination
 * control and appends the page's rows, converted to ClientWeightOperateCfg, to the controller's
 * list. Any failure reaches the caller as a ClientMessageException.
 */
package com.sf.module.weight.biz;

import com.db4o.query.Predicate;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.ui.FXUtil;
import com.sf.integration.clientrpc.exception.ClientMessageException;
import com.sf.module.weight.beans.ClientWeightOperateCfg;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.form.FXUI.DoubleCheckFXMLController;
import com.sf.module.weight.util.ConstantsWeight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoubleCheckBiz {
    private static final Logger logger = LoggerFactory.getLogger(DoubleCheckBiz.class);

    /**
     * The screen controller supplies both the filter inputs and the pagination and list widgets
     * that are written to.
     */
    private DoubleCheckFXMLController con;

    private static final int pageSize = 100;

    public DoubleCheckBiz(DoubleCheckFXMLController con) {
	this.con = con;
    }

    public void doQuery(int currentPage) throws ClientMessageException {

	try {
	    List<WeightNation> list = queryData();

	    doPageList(currentPage, list);
	} catch (Exception e) {
	    // Wrapping every exception, including runtime ones, gives callers a single checked type to
	    // handle.
	    throw new ClientMessageException(e);
	}
    }

    private void doPageList(int currentPage, List<WeightNation> list) {
	// 准备分页
	int start = (currentPage - 1) * pageSize;
	int totalSize = list.size();
	// An empty result, or a page whose start lies past the last record, returns without touching
	// the pagination control or the list.
	if (0 < list.size() && totalSize > start) {
	    int end = currentPage * pageSize;
	    end = totalSize > end ? end : totalSize;
	    // For 250 records: 250 % 100 = 50, so totalPage = 2 + 1 = 3. For exactly 200 records it is
	    // 2.
	    int totalPage = totalSize % pageSize == 0 ? totalSize / pageSize : totalSize / pageSize + 1;
	    // 返回分页信息
	    PageResponse<WeightNation> response = new PageResponse<WeightNation>();

	    response.setPageBegin(start);
	    response.setPageEnd(end);
	    response.setPageIndex(currentPage);
	    response.setPageSize(pageSize);
	    response.setTotalPage(totalPage);
	    response.setTotalSize(totalSize);
	    // The full filtered list is stored, not just the current page.
	    response.setData(list);
	    FXUtil.updatePageInfo(con.getqueryPagination(), response);
	    // 查询

	    list.subList(start, end).forEach(w -> con.getDoubleCheckList().add(getDoublecheck(w)));

	}
    }

    private ClientWeightOperateCfg getDoublecheck(WeightNation w) {
	ClientWeightOperateCfg cw = new ClientWeightOperateCfg();
	cw.setMhaWbNo(w.getMhawbNo());
	cw.setChildWbNo(w.getChildwbNo());
	cw.setEmpCode(w.getEmpCode());
	cw.setCustCode(w.getCustCode());
	cw.setClientOpDate(w.getCreateTm());
	cw.setParcelQuantity(w.getParcelQuantity());
	cw.setTotalWeight(CommonUtil.toDouble(w.getActualWeight()));
	cw.setIsVolumnWeight(CommonUtil.toString(w.getIsVolumnWeight()));
	cw.setCargoLength(CommonUtil.toDouble(w.getCargoLength()));
	cw.setCargoWidth(CommonUtil.toDouble(w.getCargoWidth()));
	cw.setCargoHeight(CommonUtil.toDouble(w.getCargoHeight()));
	cw.setExpressType(w.getExpressType());
	cw.setPayMethod(w.getPayMethod());
	cw.setJCompany(w.getJCompany());
	cw.setSourceZoneCode(w.getSourceZoneCode());
	cw.setDeptCode(w.getDestCode());
	cw.setDestName(w.getDestName());
	cw.setCustomsBatchs(w.getCustomsBatchs());
	// Keeps the source record so the row can be traced back to its WeightNation.
	cw.setOriginObject(w);
	return cw;
    }

    @SuppressWarnings("unchecked")
    private List<WeightNation> queryData() throws Exception {
	/** 查询条件 */
	final Date startTime = DateUtil.getDateByYMD(con.getStartTime().getSelectedDate(), false, false);
	final Date endTime = DateUtil.getDateByYMD(
						   DateUtil.getDateByDay(
						       con.getEndTime().getSelectedDate(),
						       0),
						   true, false);
	final String mailNo = con.getMhawbNo_tx().getText().trim();
	final String custCode = CommonUtil.toString(con.getCustCode_cb().getSelectionModel().getSelectedItem());
	final String isVolumnWeight = CommonUtil.toString(con.getIsVolumnWeight().getSelectionModel().getSelectedItem()
						.getItemValue());

	// Each cached WeightNation passes through the predicate once.
	List<WeightNation> list = (List<WeightNation>) DBUtil.getDoubleCheckCacheManager().query(new Predicate<WeightNation>() {
	    @Override
	    public boolean match(WeightNation w) {
		boolean result = false;
		try {
		    result = validateQueryConditions(w, startTime, endTime, mailNo, custCode, isVolumnWeight);

		} catch (Exception e) {
		    // An exception inside the check is logged and the record counts as unmatched. For
		    // example, a null create time drops the record instead of aborting the query.
		    logger.error("DoubleCheckBiz queryData exception :" + e);
		}
		return result;
	    }

	});
	// A null result from the cache becomes an empty list, so doPageList never sees null.
	return null == list ? new ArrayList<WeightNation>() : list;
    }

    private boolean validateQueryConditions(WeightNation w, Date startTime, Date endTime, String mailNo, String custCode,
	String isVolumnWeight) {
	// 查询必须在画面上录的人才能看到
	if (!CommonUtil.toString(UserContent.getInstance().getUser().getId()).equals(w.getOpUser())) {
	    // The user check runs first, so records saved by other users never appear, whatever the
	    // other filters say.
	    return false;
	}

	if (null != startTime) {
	    long createtm = w.getCreateTm().getTime();
	    long beigntm = startTime.getTime();
	    // The start bound is exclusive: a record created exactly at startTime is rejected.
	    if (createtm <= beigntm) {
		return false;
	    }
	}

	if (null != endTime) {
	    long createtm = w.getCreateTm().getTime();
	    long endtm = endTime.getTime();
	    // The end bound is inclusive: a record created exactly at endTime is kept.
	    if (endtm < createtm) {
		return false;
	    }
	}

	// A non-empty mail number must match exactly, not as a substring.
	if (CommonUtil.isNotEmpty(mailNo) && !mailNo.equals(w.getMhawbNo())) {
	    return false;
	}

	// An empty customer code or the queryAll value disables this filter.
	if (CommonUtil.isNotEmpty(custCode) && !ConstantsWeight.getInstance().queryAll.equals(custCode) && !custCode.equals(w.getCustCode())) {
	    return false;
	}

	// The volume-weight flag is compared as a string, after the record's value is converted with
	// CommonUtil.toString.
	if (CommonUtil.isNotEmpty(isVolumnWeight) && !ConstantsWeight.getInstance().queryAll.equals(isVolumnWeight) && !isVolumnWeight.equals(CommonUtil.toString(w.getIsVolumnWeight()))) {
	    return false;
	}

	return true;
    }

}
