/*
 * Shared helpers for an international order form in JavaFX, reached through one eagerly created
 * instance. It fills combo boxes from bundled resource files and from the user's cached customs
 * batches and business configuration. It builds an editable cargo table whose count, amount and
 * total edits keep the row totals and the declared value field in step. It also limits and checks
 * text input, validates parcel dimensions, uppercases a destination code and looks up its city
 * name, and reports whether printers are configured. The instance keeps no per-form state:
 * everything it changes is passed in as a control or read from UserContent and SystemToolkit.
 */
package com.sf.module.weight.util;

import com.sf.common.domain.BusinesscfgFx;
import com.sf.common.domain.ClientWeightCustomsBaths;
import com.sf.common.domain.ComboBoxItem;
import com.sf.framework.core.content.UserContent;
import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.db.DBUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.framework.util.ui.combobox.ClientComboBox;
import com.sf.framework.util.ui.textfield.ClientDecimalsTextField;
import com.sf.framework.util.ui.textfield.ClientIntergerTextField;
import com.sf.module.weight.beans.IBSCargoCfg;
import com.sf.module.weight.form.FXUI.BusinessConfigCell;
import com.sf.module.weight.form.FXUI.EditingCell;
import com.sf.module.weight.form.FXUI.IBSForeignWeightVolumeController;
import com.sf.module.weight.form.FXUI.WeightCustomsBathsController;
import com.sf.module.weight.form.IUpdateVolumeValue;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

/**
 * @Description:国际件订单维护共用同步方法
 */
public class IBSForeignOrderWeightUtil
{

    // 日志
    private static final Logger logger = LoggerFactory.getLogger(IBSForeignOrderWeightUtil.class);

    /**
     * Created once when the class loads; with the private constructor this is the only instance,
     * and callers reach it through getInstance.
     */
    private static IBSForeignOrderWeightUtil ibsForeignOrderWeightUtil = new IBSForeignOrderWeightUtil();

    /**
     * Fixed prompt text for the kilogram case, handed out by getPromptText_KG and never changed.
     */
    private String promptText_KG = "Volume/6000";
    
    /**
     * Fixed prompt text for the pound case, handed out by getPromptText_LBS and never changed.
     */
    private String promptText_LBS = "Volume/166";

    private IBSForeignOrderWeightUtil()
    {
    }


    public static IBSForeignOrderWeightUtil getInstance()
    {
        return ibsForeignOrderWeightUtil;
    }

    /**
     * 功能描述：初始化国家列表
     */
    public void initCountryComboBox(ClientComboBox jCountryComboBox, ClientComboBox dCountryComboBox)
    {
        // Each key/value pair of the country resource becomes an item in both boxes, in the order
        // the loaded map iterates.
        SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/country", false).forEach((key, value) ->
        {
            // 注:国家
            jCountryComboBox.getItems().add(new ComboBoxItem(key, value));
            // A second ComboBoxItem is built for the other box, so the two boxes never share item
            // objects.
            dCountryComboBox.getItems().add(new ComboBoxItem(key, value));
        });
    }

    /**
     * 功能描述：初始化币种列表
     */
    public void initCurrencyComboBox(ClientComboBox currencyComboBox)
    {
        // Currency entries are loaded with the flag set to true, unlike the country and express
        // type resources.
        SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/currency.properties", true).forEach(
            (key, value) ->
            {
                // 注:币种
                currencyComboBox.getItems().add(new ComboBoxItem(key, value));
            });
    }

    /**
     * Adds a listener that keeps the field's text at or under maxLength characters.
     */
    public void initTextFieldListener(final TextField node, int maxLength)
    {
        node.textProperty().addListener((observable, oldValue, newValue) ->
        {
            if (!newValue.isEmpty())
            {
                int length = newValue.length();
                // Example with maxLength 50: pasting 60 characters resets the text to the first
                // 50, which fires the listener again; at 50 it is within the limit, so the
                // listener stops.
                if (length > maxLength)
                {
                    node.setText(newValue.substring(0, maxLength));
                }
            }
        });
    }

    /**
     * 功能描述：初始化快件类型列表
     */
    public void initExpressType(ClientComboBox<ComboBoxItem> expressType)
    {
        // Each key/value pair of the express type resource becomes one item, in map iteration
        // order.
        SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/ibsExpressType", false).forEach(
            (key, value) -> expressType.getItems().add(new ComboBoxItem(key, value)));
    }

    
    /**
     * 方法描述 : 功能描述 - 请输入体积计算重量
     * @param length
     * @param width
     * @param height
     * @return boolean
     */
    public boolean validateVolume4US(Double length, Double width, Double height, final String unit,boolean isVolume, final Consumer<Double> success,final Consumer<String> infoHanlder)
    {
        // A side under 1 is rejected before any volume is computed; the message goes to
        // infoHanlder and success is not called.
        if (length < 1.00 || width < 1.00 || height < 1.00)
        {
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0042"));//长、宽、高值均不能小于1
            return false;
        }
        Double volume = length * width * height;//体积
        // This ratio is used only for the minimum check that follows, and the denominator depends
        // on the unit.
        Double result = volume / WeightUtil.getUnitDenominator(unit);
        // The 0.2 minimum applies only when isVolume is true; it means the volume must be at least
        // a fifth of the unit's denominator.
        if (isVolume && result < 0.20)
        {
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0030"));//最小重量值应为0.2
            return false;
        }
        // An empty message clears any earlier warning before the result is passed on.
        infoHanlder.accept("");
        // The value given to success comes from calculationThrowingWeight, not from the ratio
        // computed above.
        result = Double.valueOf(WeightUtil.calculationThrowingWeight(length, width, height, unit));
        success.accept(result);
        return true;
    }
    /**
     *
     * 方法描述 : 功能描述 - 初始化表格并注册监听事件
     * @param cargoTable
     * @param cargoList
     * @param declaredValueText Void
     */
    public void initCargoTable(TableView<IBSCargoCfg> cargoTable, ObservableList<IBSCargoCfg> cargoList, ClientDecimalsTextField declaredValueText)
    {
        // The table shows the caller's list itself, so commits change the caller's row objects,
        // and rows the caller adds appear in the table.
        cargoTable.setItems(cargoList);
        // 设置可编辑属性
        cargoTable.setEditable(true);
        // 设置编辑接口cellFactory
        Callback<TableColumn<IBSCargoCfg, String>, TableCell<IBSCargoCfg, String>> cellFactory_string = (column) ->
        {
            // Each cell gets its own editor, cut to 50 characters by initTextFieldListener.
            TextField text = new TextField();
            this.initTextFieldListener(text, 50);
            return new EditingCell(text)
            {
                @Override
                public String getValue()
                {
                    // Returns the editor text as typed, or null when the editor has no text.
                    return text.getText() != null ? String.valueOf(text.getText()): null;
                }
            };
        };

        Callback<TableColumn<IBSCargoCfg, Double>, TableCell<IBSCargoCfg, Double>> cellFactory_double = (column) ->
        {
            // The decimal editor accepts at most 9999999.000, with at most three decimal places.
            ClientDecimalsTextField text = new ClientDecimalsTextField();
            text.setMaxValue(9999999.000);
            text.setMaxDecimalsLength(3);
            return new EditingCell(text)
            {
                @Override
                public Double getValue()
                {
                    // An empty editor gives null, which the edit handlers take as 0; other text must
                    // parse as a number, or Double.valueOf throws.
                    return CommonUtil.isNotEmpty(text.getText()) ?  Double.valueOf(text.getText()): null;
                }
            };
        };

        Callback<TableColumn<IBSCargoCfg, Long>, TableCell<IBSCargoCfg, Long>> cellFactory_long = (column) ->
        {
            // The integer editor accepts at most 9999999.
            ClientIntergerTextField text = new ClientIntergerTextField();
            text.setMaxValue(9999999);
            return new EditingCell(text)
            {
                @Override
                public Long getValue()
                {
                    // An empty editor gives 0, as the row's count cannot hold null; other text must parse
                    // as a whole number, or Long.valueOf throws.
                    return CommonUtil.isNotEmpty(text.getText()) ? Long.valueOf(text.getText()): 0L;
                }
            };
        };

        // 序号列
        TableColumn numberColumn = FXUtil.tableColRownum();
        // 设置列
        // 注:物品名称
        TableColumn<IBSCargoCfg, String> cargoName = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0064"));
        // PropertyValueFactory finds the "name" property of IBSCargoCfg by its name, so renaming
        // that property breaks this column.
        cargoName.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, String>("name"));
        cargoName.setCellFactory(cellFactory_string);
        // The committed text is written back to the row at the edited position.
        cargoName.setOnEditCommit(t -> t.getTableView().getItems().get(t.getTablePosition().getRow()).setName(t.getNewValue()));
        cargoName.setPrefWidth(100);
        // 注：数量
        TableColumn<IBSCargoCfg, Long> cargoCount = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0065"));
        cargoCount.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, Long>("count"));
        cargoCount.setCellFactory(cellFactory_long);
        cargoCount.setOnEditCommit(t ->
        {
            // Commit order matters: the count is stored first so the total below uses the new
            // count with the row's current amount.
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setCount(t.getNewValue());
            Long count = t.getTableView().getItems().get(t.getTablePosition().getRow()).getCount();
            Double cargoAmount = t.getTableView().getItems().get(t.getTablePosition().getRow()).getAmount();
            // Example: a count of 2 and an amount of 3.5 give a row total of 7.0.
            Double totalValue = count * cargoAmount;
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setTotalValue(totalValue);
            Double value = 0.0;
            // All rows are summed again rather than adjusted by the difference, so the declared
            // value always matches the current totals. With another row at 10.0, the sum is 17.0.
            for(IBSCargoCfg cargoCfig : t.getTableView().getItems())
            {
                value = value + cargoCfig.getTotalValue();
            }
            // Double.toString writes the sum, for example "17.0".
            declaredValueText.setText(value.toString());
        });
        cargoCount.setPrefWidth(50);
        // 注:单位
        TableColumn<IBSCargoCfg, String> unit = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0066"));
        unit.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, String>("unit"));
        unit.setCellFactory(cellFactory_string);
        unit.setOnEditCommit(t -> t.getTableView().getItems().get(t.getTablePosition().getRow()).setUnit(t.getNewValue()));
        unit.setPrefWidth(50);
        // 注:金额
        TableColumn<IBSCargoCfg, Double> amount = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0067"));
        amount.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, Double>("amount"));
        amount.setCellFactory(cellFactory_double);
        amount.setOnEditCommit(t ->
        {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setAmount(CommonUtil.toDouble(t.getNewValue()));
            Long count = t.getTableView().getItems().get(t.getTablePosition().getRow()).getCount();
            Double cargoAmount = t.getTableView().getItems().get(t.getTablePosition().getRow()).getAmount();
            // The row total is recomputed with the new amount and the current count, as in the
            // count handler.
            Double totalValue = count * cargoAmount;
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setTotalValue(totalValue);
            Double value = 0.0;
            for(IBSCargoCfg cargoCfig : t.getTableView().getItems())
            {
                value = value + cargoCfig.getTotalValue();
            }
            declaredValueText.setText(value.toString());
        });
        amount.setPrefWidth(50);
        // 注:总价值
        TableColumn<IBSCargoCfg, Double> totalValue = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0068"));
        totalValue.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, Double>("totalValue"));
        totalValue.setCellFactory(cellFactory_double);
        // A total typed by hand replaces count times amount for that row, until a later count or
        // amount edit computes it again.
        totalValue.setOnEditCommit(t ->
        {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setTotalValue(CommonUtil
                    .toDouble(t.getNewValue()));
            Double value = 0.0;
            for(IBSCargoCfg cargoCfig : t.getTableView().getItems())
            {
                // The declared value is summed from every row's total, including totals entered by
                // hand.
                value = value + cargoCfig.getTotalValue();
            }
            declaredValueText.setText(value.toString());
        });
        totalValue.setPrefWidth(100);
        // 注:来源地区
        TableColumn<IBSCargoCfg, String> sourceArea = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0070"));
        sourceArea.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, String>("sourceArea"));
        sourceArea.setCellFactory(cellFactory_string);
        sourceArea.setOnEditCommit(t -> t.getTableView().getItems().get(t.getTablePosition().getRow()).setSourceArea(t.getNewValue()));
        sourceArea.setPrefWidth(100);
        // 注:商品备案号
        TableColumn<IBSCargoCfg, String> productRecordNo = new TableColumn<>(SystemToolkit.getPluginJarMessage("weight", "B0071"));
        productRecordNo.setCellValueFactory(new PropertyValueFactory<IBSCargoCfg, String>("productRecordNo"));
        productRecordNo.setCellFactory(cellFactory_string);
        productRecordNo.setOnEditCommit(t -> t.getTableView().getItems().get(t.getTablePosition()
                .getRow()).setProductRecordNo(t.getNewValue()));
        productRecordNo.setPrefWidth(100);
        // Columns appear in this order: row number, name, count, unit, amount, total, source area,
        // record number.
        cargoTable.getColumns().addAll(numberColumn,cargoName, cargoCount, unit, amount, totalValue, sourceArea, productRecordNo);
    }

    
    /**
     * 
     * @Description:重量体积刻录
     * @param owner
     */
    public void openVolumeFrame(IUpdateVolumeValue owner)
    {
        //国际件重量体积刻录
        FXUtil.showWindow(SystemToolkit.getPluginJarMessage("weight", "B0159"), "IBSForeignWeightVolume", new IBSForeignWeightVolumeController(owner));

    }
    
    /**
     * 方法描述 : 功能描述 - 海关批次
     * @param customsBathsBox Void
     */
    public void ChooseCustomsBatchs( ClientComboBox<ClientWeightCustomsBaths> customsBathsBox)
    {
        //海关批次
        WeightCustomsBathsController controller = new WeightCustomsBathsController();
        // The chosen batch is read from the controller as soon as showWindow returns.
        FXUtil.showWindow(SystemToolkit.getPluginJarMessage("weight", "B0053"), "WeightCustomsBatchsEditor", controller);
        //返回选中的海关批次
        ClientWeightCustomsBaths selectBaths = controller.getSelectBaths();
        if(selectBaths != null)
        {
            customsBathsBox.getSelectionModel().select(selectBaths);
        }
        // Reloading afterwards reads the batches again from the cache and keeps the chosen batch
        // selected if its id is still present.
        this.initCustomsBaths(customsBathsBox);
    }
    
    
    /**
     * 方法描述 : 功能描述 - 根据传入的值选中对应项
     * @param comboBox
     * @param key
     */
    public void chooseComboBoxItem(ClientComboBox<ComboBoxItem> comboBox, String key)
    {
        if(CommonUtil.isNotEmpty(key))
        {
            // An empty key leaves the current value alone; otherwise the first item whose value,
            // as a string, equals the key is chosen.
            comboBox.setValue(CommonUtil.findFirst(comboBox.getItems(), t -> key.equals(CommonUtil.toString(t.getItemValue()))));
        }
    }
    
    /**
     * 方法描述 : 功能描述 - 初始化海关批次
     * @param customsBathsBox Void
     */
    public void initCustomsBaths( ClientComboBox<ClientWeightCustomsBaths> customsBathsBox)
    {
        try
        {
            // Batches are read from the user cache, and any exception is caught below.
            List<ClientWeightCustomsBaths>  customsBaths = DBUtil.getUserCacheManager().query(ClientWeightCustomsBaths.class);
            if(customsBaths!=null)
            {
                ObservableList<ClientWeightCustomsBaths> observableArrayList = FXCollections.observableArrayList(customsBaths);
                // The selection is saved before the items are replaced, so it can be matched again
                // in the new list.
                ClientWeightCustomsBaths selectedItem = customsBathsBox.getSelectionModel().getSelectedItem();
                customsBathsBox.setItems(null);
                customsBathsBox.setItems(observableArrayList);
                if(selectedItem!=null){
                    
                    // Matching is by integer id, because the reloaded list holds new objects and
                    // not the previously selected one.
                    Optional<ClientWeightCustomsBaths> findFirst = customsBaths.stream().filter(t ->t.getId().intValue()== selectedItem.getId().intValue()).findFirst();
                    if(Optional.empty().equals(findFirst)){
                        // If the saved batch is no longer in the cache, the selection is cleared.
                        customsBathsBox.getSelectionModel().clearSelection();
                    }else{
                        customsBathsBox.getSelectionModel().select(findFirst.get());
                    }
                }
            }else{
                // A null result from the cache empties the box.
                customsBathsBox.setItems(null);
            }
        }
        catch (Exception e)
        {
            // Only a message is logged, and the box stays as it was when the exception was thrown.
            logger.error(SystemToolkit.getPluginJarMessage("weight", "B0057"));
        }
        
    }
    
    /***************************************************多标识的逻辑下沉***********************************************************************/

    /**
     * @param custCodeCbx
     * void
     */
    public void initBusinessType(ClientComboBox<BusinesscfgFx> custCodeCbx)
    {
        // Items are filled first, then the same cell type draws both the dropdown rows and the
        // selected value.
        this.updateCustCodeItems(custCodeCbx);
        custCodeCbx.setCellFactory((ListView<BusinesscfgFx> listView) -> new BusinessConfigCell());
        custCodeCbx.setButtonCell(new BusinessConfigCell());
    }

    /**
     * 按月结卡号去重后设置下拉项
     * @param custCodeCbx
     */
    public void updateCustCodeItems(ClientComboBox custCodeCbx)
    {
        // Reads the business configurations shared through UserContent.
        ObservableList<BusinesscfgFx> businessConfig = UserContent.getInstance().getBusinessConfig();
        Map<String, BusinesscfgFx> itemMap = new HashMap<>();
        businessConfig.stream().filter(t -> null != t).forEach(business -> {

            // Keyed by account code, so a later configuration with the same code replaces an
            // earlier one and each code appears once.
            itemMap.put(business.getCustomerAcctCode(), business);
        });
        // The items follow HashMap order, not the order of the configuration list.
        ObservableList<BusinesscfgFx> items = FXCollections.observableArrayList(itemMap.values());
        custCodeCbx.setItems(items);
    }
    
    /**
     * <p>
     * updateEmployee:根据月结卡号更新收件人信息（寄件人只有一个寄件人信息）
     * </p>
     * void
     */
    public void updateEmployee(ClientComboBox<BusinesscfgFx> custCodeCbx,
            ClientComboBox<String> recipientEmployTxt)
    {
        // With no account selected, the recipient list is emptied.
        if (custCodeCbx.getSelectionModel().isEmpty())
        {
            recipientEmployTxt.setItems(FXCollections.observableArrayList());
        }
        else
        {
            BusinesscfgFx custCodeItem = custCodeCbx.getSelectionModel().getSelectedItem();
            String custCode = custCodeItem.getCustomerAcctCode();
            String selectedItem = recipientEmployTxt.getSelectionModel().getSelectedItem();
            // A LinkedHashSet drops repeated recipients but keeps them in configuration order.
            Set<String> employees = new LinkedHashSet<>();
            ObservableList<BusinesscfgFx> businessCfg = UserContent.getInstance().getBusinessConfig();
            businessCfg.stream().filter(t -> null != t && custCode.equals(t.getCustomerAcctCode())).forEach(
                    business -> employees.add(business.getRecipientEmploy()));
            recipientEmployTxt.setItems(FXCollections.observableArrayList(employees));
            // Example: if "A" was selected and the new list is B, A, then "A" stays selected; if A
            // is gone, the first recipient is selected.
            if (recipientEmployTxt.getItems().contains(selectedItem))
            {
                recipientEmployTxt.getSelectionModel().select(selectedItem);
            }
            else
            {
                recipientEmployTxt.getSelectionModel().selectFirst();
            }
        }

    }


    /**
     * @param destAddressCodeTxt
     * @param destAddressNameTxt
     * @param cityNameCodeMap void
     */
    public void initDestAddressCodeListener(TextField destAddressCodeTxt,
            TextField destAddressNameTxt, Map<String, String> cityNameCodeMap)
    {
        // The field's user data is used as a re-entry flag: while it is set, text changes made by
        // this code skip the lookup.
        destAddressCodeTxt.textProperty().addListener((observable, oldValue, newValue) ->
        {
            // 点击推荐项的缓存
            Object userData = destAddressCodeTxt.getUserData();
            if (null != userData)
            {
                return;
            }
            if (CommonUtil.isNotEmpty(newValue))
            {
                // Uppercasing is deferred with runLater until the current change event has
                // finished.
                Platform.runLater(() ->
                {
                    String upperCase = newValue.toUpperCase();
                    String destCity = getCityNameByCode(upperCase, cityNameCodeMap);
                    // The flag is set before setText, so the change that setText causes returns
                    // early instead of starting another round.
                    destAddressCodeTxt.setUserData(1);
                    // setText moves the caret, so the saved position is put back to let typing
                    // continue where it was.
                    int caretPosition = destAddressCodeTxt.getCaretPosition();
                    destAddressCodeTxt.setText(upperCase);
                    destAddressCodeTxt.selectRange(caretPosition, caretPosition);
                    // The flag is cleared so that the user's next change is handled again.
                    destAddressCodeTxt.setUserData(null);
                    destAddressNameTxt.setText(CommonUtil.toString(destCity));
                });
            }
            else
            {
                // An empty code clears the name at once, without runLater.
                destAddressNameTxt.setText("");
            }
        });
    }
    

    /**
     * 方法描述 : 功能描述 - 根据城市代码获取城市名称
     * @param cityCode
     * @return String
     */
    public String getCityNameByCode(String cityCode, Map<String, String> cityNameCodeMap )
    {
        // An empty code returns "" without looking anything up.
        if (CommonUtil.isEmpty(cityCode))
        {
            return "";
        }
        String cityName = null;
        if (CommonUtil.isNotEmpty(cityNameCodeMap))
        {
            // The caller's map is checked first.
            cityName = cityNameCodeMap.get(cityCode);
        }
        // The foreign district map from UserContent is used only when the caller's map gave no
        // name and the district map has values.
        if (CommonUtil.isEmpty(cityName) && CommonUtil.isNotEmpty(UserContent.getInstance().getDistrictForeignMap().values()))
        {
            cityName = UserContent.getInstance().getDistrictForeignMap().get(cityCode);
        }
        return CommonUtil.toString(cityName);
    }
    
    public String getPromptText_KG()
    {
        return promptText_KG;
    }
    
    
    public String getPromptText_LBS(){
        return promptText_LBS;
    }

    /***************************************发票打印配置**********************************************/
    /**
     * <p>
     * isInvoicePrintConfReady:查看是否配置了发票打印机
     * </p>
     * 
     * @return true:可以打印，false:不可以打印
     */
    public boolean isInvoicePrintConfReady()
    {
        // Passes the server name stored under the invoice printer key to IBSPrinterUtil.
        return IBSPrinterUtil
                .isIBSPrintConfReady(SystemToolkit.getUserCacheConfig("ibs_invoice_printer_server_name"));
    }

    // 查看是否配置了运单打印机
    public boolean isWayBillPrintConfigReady()
    {
        // Passes the server name stored under the waybill printer key to IBSPrinterUtil.
        return IBSPrinterUtil
                .isIBSPrintConfReady(SystemToolkit.getUserCacheConfig("printer_server_name"));
    }

    /**
     * 方法描述 : 功能描述 - 检查货物重量 并返回提示信息
     * @param oldValue
     * @param newValue 
     * @param txtField
     * @return String
     */
    public String checkWeightValue(String oldValue, String newValue, TextField txtField)
    {
        //如果不是数字，还原原来的值
        if (!CommonUtil.isNumeric(newValue, 1))
        {
            // Input that is not numeric brings back the old text and returns "", so no message is
            // shown.
            txtField.setText(oldValue.isEmpty() ? "" : oldValue);
            return "";
        }
        //设置现在的值
        txtField.setText(newValue);

        //最后是小数点， 略过判断
        if (newValue.endsWith("\\."))
        {
            return "";
        }
        // Float.valueOf parses the input that passed the numeric check.
        Float weightNum = Float.valueOf(newValue);
        //小于0或大于3000 提示
        if (weightNum < 0.00f || weightNum > 3000f)
        {
            txtField.setText(oldValue.isEmpty() ? "" : oldValue);
            return SystemToolkit.getPluginMessage("B0051");
        }
        return "";
    }
    
    
}
