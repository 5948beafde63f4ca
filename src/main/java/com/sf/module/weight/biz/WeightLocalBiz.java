/*
 * Runs the local weighing-record screen: it reads filter values from the controller's controls,
 * scans the offline push cache for WeightNation records that pass them, and turns each hit into a
 * LocalWeightCfg row. doQuery fills the table's list one page of 100 at a time and reports paging
 * to the controller. doExport writes either the rows ticked in the table or, when none are ticked,
 * every record that passes the filters, as Excel files of at most 5000 rows each, using the
 * table's visible columns. delete removes records from the same cache and commits once at the end.
 */
package com.sf.module.weight.biz;

import com.db4o.query.Predicate;
import com.sf.common.domain.page.PageResponse;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.task.cachemanager.BaseTaskCacheManager;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.file.ExcelUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.integration.clientrpc.exception.ClientMessageException;
import com.sf.module.weight.beans.LocalWeightCfg;
import com.sf.module.weight.beans.WeightNation;
import com.sf.module.weight.form.FXUI.WeightLocalFXMLController;
import com.sf.module.weight.util.ConstantsWeight;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class WeightLocalBiz {
    private final static Logger logger = LoggerFactory.getLogger(WeightLocalBiz.class);

    /**
     * Controller that supplies the filter inputs, the table and its backing list, and receives
     * page info.
     */
    private WeightLocalFXMLController con;

    private final static int pageSize = 100;
    /**
     * Row limit per exported file; larger exports are split across several files.
     */
    private final static int esportSize = 5000;

    public WeightLocalBiz(WeightLocalFXMLController con) {
        this.con = con;
    }

    /**
     * Returns true only if the record passes every filter; an empty filter value, or the query-all
     * constant for customer and employee, does not restrict.
     */
    private boolean getQueryConditions(WeightNation w, Date beginDate, Date endDate,
                                 String custCode, Set<String> mailnos, String weightType, String employee, String processStatus) {
        // Records are always limited to those whose operator is the logged-in user's id.
        if (!CommonUtil.toString(UserContent.getInstance().getUser().getId()).equals(w.getOpUser())) {
            return false;
        }

        if (beginDate != null) {
            long createtm = w.getCreateTm().getTime();
            long beigntm = beginDate.getTime();
            // The begin date is midnight of the chosen day, and a record created exactly at that
            // instant is excluded because the test is strict.
            if (createtm <= beigntm) {
                return false;
            }
        }

        if (endDate != null) {
            long createtm = w.getCreateTm().getTime();
            long endtm = endDate.getTime();
            // The end date is midnight of the day after the chosen one, so the whole chosen end
            // day is included.
            if (endtm < createtm) {
                return false;
            }
        }

        if (CommonUtil.isNotEmpty(custCode) && !ConstantsWeight.getInstance().queryAll.equals(custCode) && !custCode.equals(w.getCustCode())) {
            return false;
        }

        // The weight type is parsed as an integer and compared with the record's type.
        if (CommonUtil.isNotEmpty(weightType) && !new Integer(weightType).equals(w.getWeightType())) {
            return false;
        }

        if (CommonUtil.isNotEmpty(employee) && !ConstantsWeight.getInstance().queryAll.equals(employee) && !employee.equals(w.getEmpCode())) {
            return false;
        }

        if (CommonUtil.isNotEmpty(mailnos) && !mailnos.contains(w.getMhawbNo())) {
            return false;
        }

        // Substring test against the status list, so status 1 passes "0,1" and status 2 passes
        // "2".
        if (CommonUtil.isNotEmpty(processStatus) && !processStatus.contains(String.valueOf(w.getStatus()))) {
            return false;
        }
        return true;
    }

    private List<WeightNation> queryData() throws Exception {
        Date beginDate = getBeginDate(con.getBeginDate().getSelectedDate());
        Date endDate = getEndDate(con.getEndDate().getSelectedDate());
        String custCode = con.getCustCode().getSelectionModel().getSelectedItem();
        Set<String> mailnos = getMailNoSet(con.getMailnos().getText());
        String weightType = (String) con.getWeightType().getSelectionModel().getSelectedItem().getItemValue();
        String employee = con.getEmployee().getSelectionModel().getSelectedItem();
        // The first status option selects statuses 0 and 1; any other option selects status 2.
        String processStatus = 0 == con.getProcessStatus().getSelectionModel().getSelectedIndex() ? "0,1" : "2";

        List<WeightNation> list = DBUtil.getOfflienPushCacheManager().query(new Predicate<WeightNation>() {
            @Override
            public boolean match(WeightNation t) {
                boolean result = false;
                // A record whose check throws is logged and left out instead of stopping the
                // query.
                try {
                    result = getQueryConditions(t, beginDate, endDate, custCode, mailnos, weightType, employee, processStatus);
                } catch (Exception e) {
                    logger.error(e, "query err");
                }
                return result;
            }
        });
        return null == list ? new ArrayList<>() : list;
    }

    private List<LocalWeightCfg> queryExportData() throws Exception {
        List<WeightNation> list = queryData();
        // An empty result raises message B0004 rather than exporting nothing.
        if (0 < list.size()) {
            return list.stream().map(w -> getLocalWeight(w)).collect(Collectors.toList());
        } else {
            throw new ClientMessageException("B0004");
        }
    }

    public void doQuery(int currentPage) throws ClientMessageException {
        try {
            con.getWeighingList().clear();
            List<WeightNation> list = queryData();

            // Pages are 1-based: with 250 records, page 3 gives start 200, end min(300, 250) =
            // 250, and totalPage (250 - 1) / 100 + 1 = 3.
            int start = (currentPage - 1) * pageSize;
            int totalSize = list.size();
            // A page that starts at or past the last record sends an empty PageResponse and leaves
            // the table cleared.
            if (list == null || (totalSize <= start)) {
                con.updatePageInfo(new PageResponse());
                return;
            }

            int end = currentPage * pageSize;
            end = totalSize > end ? end : totalSize;
            int totalPage = (totalSize - 1) / pageSize + 1;

            PageResponse<Object> response = new PageResponse<Object>();
            response.setPageBegin(start);
            response.setPageEnd(end);
            response.setPageIndex(currentPage);
            response.setPageSize(pageSize);
            response.setTotalPage(totalPage);
            response.setTotalSize(totalSize);
            con.updatePageInfo(response);

            // Only the records of the requested page are converted and added to the table list.
            list.subList(start, end).forEach(w-> con.getWeighingList().add(getLocalWeight(w)));

        } catch (Exception e) {
            throw new ClientMessageException(e);
        }
    }

    public void doExport(File saveFile) throws Exception {
        // An empty file name is rejected with message B0027 before any data is read.
        if (CommonUtil.isEmpty(saveFile.getName())) {
            throw new ClientMessageException(SystemToolkit.getPluginMessage("B0027"));
        }
        List<LocalWeightCfg> exportList = getExportData();
        Map<String, String> feilds = getExportColumn(con.getTableView());

        // For example 12000 rows give chunks of 5000, 5000 and 2000, written to three files.
        List<List<LocalWeightCfg>> splitedList = CommonUtil.split(exportList, esportSize);
        int count = 0;
        for (List<LocalWeightCfg> list : splitedList) {
            // The first file uses the chosen path. Later ones insert the count before the last
            // dot of the file name, so "w.xlsx" gives "w1.xlsx" and "w2.xlsx", or append it to a
            // name without a dot, so "w" gives "w1".
            File file = new File(getFileName(count, saveFile));
            ExcelUtil.exportWeightExcel(feilds, list, new FileOutputStream(file));
            count++;
        }
    }

    private Set<String> getMailNoSet(String mailnos) {
        Set<String> mailSet = new HashSet<>();
        // The controller splits the text area into waybill numbers; the set drops duplicates and
        // stays empty when none are entered.
        List<String> mailList = con.splitText(mailnos);
        if (CommonUtil.isNotEmpty(mailList)) {
            mailList.forEach(m -> mailSet.add(m));
        }
        return mailSet;
    }

    /**
     * Formatting to a yyyy-MM-dd string and parsing it back drops the time of day, giving midnight
     * in the default time zone.
     */
    private Date getBeginDate(Date date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(sdf.format(date));
    }

    private Date getEndDate(Date date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adds one day before truncating, so any time on a day becomes midnight of the next day;
        // Calendar rolls over month and year ends.
        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
        return sdf.parse(sdf.format(c.getTime()));
    }

    private String getFileName(int count, File saveFile) {
        if (count == 0) {
            return saveFile.getPath();
        }
        String path = saveFile.getPath();
        int index = path.lastIndexOf(".");
        // If the last dot lies in the directory part of the path rather than in the file name, the
        // count goes at the very end, so "d.v/w" gives "d.v/w1".
        if (index < path.length() - saveFile.getName().length()) {
            index = path.length();
        }
        String fileName = path.substring(0, index) + count + path.substring(index);
        return fileName;
    }

    private List<LocalWeightCfg> getExportData() throws Exception {
        // Rows ticked in the table take priority; the full filtered query runs only when none are
        // ticked.
        List<LocalWeightCfg> selectedList = con.getWeighingList().stream().filter(w -> w.getIsSelect()).collect(Collectors.toList());
        return CommonUtil.isNotEmpty(selectedList) ? selectedList : queryExportData();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getExportColumn(TableView<LocalWeightCfg> table) {
        Map<String, String> feilds = new LinkedHashMap<>();

        table.getColumns().stream().filter(col -> CommonUtil.isNotEmpty(col.getText()))
                .filter(col -> col.getCellValueFactory() instanceof PropertyValueFactory)
                .forEach(col -> {
                    PropertyValueFactory<LocalWeightCfg, String> pvf = (PropertyValueFactory) col.getCellValueFactory();
                    feilds.put(col.getText(), pvf.getProperty());
                });

        return feilds;
    }

    /**
     * Copies the display fields and keeps the source record as the origin object; statuses 0 and 1
     * show message F0011 and any other status shows F0012.
     */
    private LocalWeightCfg getLocalWeight(WeightNation w) {
        LocalWeightCfg lw = new LocalWeightCfg();
        lw.setCustCode(w.getCustCode());
        lw.setMhaWbNo(w.getMhawbNo());
        lw.setChildWbNo(w.getChildwbNo());
        lw.setTotalWeight(w.getActualWeight());
        lw.setSourceZoneCode(w.getSourceZoneCode());
        lw.setDeptCode(w.getDestCode());
        lw.setEmpCode(w.getEmpCode());
        lw.setExpressType(w.getExpressType());
        lw.setJCompany(w.getJCompany());
        lw.setParcelQuantity(CommonUtil.toString(w.getParcelQuantity()));
        lw.setPayMethod(w.getPayMethod());
        if ("0,1".contains("" + w.getStatus())) {
            lw.setProcessStatus(SystemToolkit.getPluginJarMessage("framework", "F0011"));
        } else {
            lw.setProcessStatus(SystemToolkit.getPluginJarMessage("framework", "F0012"));
        }
        lw.setOriginObject(w);
        return lw;
    }

    public void delete(List<WeightNation> weightNations) {
        BaseTaskCacheManager offlienPushCacheManager = DBUtil.getOfflienPushCacheManager();
        for (WeightNation n : weightNations) {
            try {
                // Only records marked as successfully dealt with are deleted; the others stay in
                // the cache.
                if (n.isDealSucc()) {
                    offlienPushCacheManager.delete(n);
                }
            } catch (Exception e) {
                // A failed delete is logged and the loop goes on with the remaining records.
                logger.error(e, "delete err");
            }
        }
        try {
            // All the deletes are committed together once, after the loop.
            offlienPushCacheManager.commit();
        } catch (Exception e) {
            logger.error(e, "delete commit err");
        }
    }
}
