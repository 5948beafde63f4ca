/*
 * Builds JasperReports parameter maps from confirmed orders and sends each filled report to a
 * printer, a preview window or a PDF file. `startPrintOrderService` runs `printOrderService` on a
 * background JavaFX `Task`. When `pm` is "1", the code fills awb.jasper once per selected parcel
 * number. Any other `pm` fills invoice.jasper once per order. Every fill goes through `printData`,
 * which uses `whatPrint` to choose the output. The printer is resolved from user cache config, and
 * `pm` decides which config key is read.
 */
package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.date.DateUtil;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;
import com.sf.framework.util.ui.FXUtil;
import com.sf.module.weight.beans.IBSCargo;
import com.sf.module.weight.beans.IBSOrderConfirmed;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.concurrent.Task;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.view.JasperViewer;

public class IBSPrinterUtil {
	/**
	 * Maps a customer number to the value passed as the report's "customerLogo" parameter; it is
	 * read only when an order's `getCustNo()` is non-null.
	 */
	public static Properties logoProperties = new Properties();
	private static final Logger logger = LoggerFactory.getLogger(IBSPrinterUtil.class);

	/**
	 * Test entry point that fills awb.jasper with only two parameters and an empty data source,
	 * then opens the result in the preview window.
	 */
	public static void main(String[] args) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("e", "E");
		param.put("j_contact", "33");
		// Reports are loaded from the ibs_data folder under the JVM's working directory, so the
		// program must be started from the folder that holds it.
		String path = System.getProperty("user.dir") + "/ibs_data/awb.jasper";
		try {
			JasperPrint print = JasperFillManager.fillReport(path, param, new JREmptyDataSource());
			prewiew(print);
		} catch (JRException e) {
			logger.error(e);
		}

	}

	/**
	 * 启动订单打印服务 <br>
	 * 
	 * @param ibsOrderList
	 *            待打印的订单列表
	 * @param mailNoMapToPrint
	 *            必须打印的运单号，key：母运单号，value : 子单号使用逗号分隔
	 * @param pm
	 *            "1"：awb.jasper，其他：invoice.jasper
	 * @param whatPrint
	 * @param printNumber
	 */
	public static void startPrintOrderService(final List<IBSOrderConfirmed> ibsOrderList,
			final Map<String, String> mailNoMapToPrint, final String pm, final int whatPrint, final int printNumber) {
		// Runs the whole print job off the calling thread so the JavaFX UI stays responsive while
		// reports are filled and exported.
		Task<Object> task = new Task<Object>() {
			// JavaFX calls this on the FX application thread when `call()` throws, so any
			// exception that escapes `printOrderService` ends as the B0082 alert instead of
			// reaching the caller.
			@Override
			protected void failed() {
				FXUtil.showAlert(SystemToolkit.getPluginMessage("B0082"));
				return;
			}

			@Override
			protected Object call() throws Exception {
				IBSPrinterUtil.printOrderService(ibsOrderList, mailNoMapToPrint, pm, whatPrint, printNumber);
				return null;
			}
		};
		// A new thread is started on every call, so two quick calls print concurrently, with no
		// ordering between their jobs.
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * 打印waybill service单 <br>
	 * 
	 * @param ibsOrderList
	 * @param mailNoMapToPrint
	 *            key：母运单号，value : 子单号使用逗号分隔
	 * @param pm
	 *            "1"：awb.jasper，其他：invoice.jasper
	 * @param whatPrint
	 * @param printNumber
	 */
	public static void printOrderService(List<IBSOrderConfirmed> ibsOrderList, Map<String, String> mailNoMapToPrint, String pm,
			int whatPrint, int printNumber) {
		// The chosen template name keeps its leading slash and is appended after "/ibs_data/" in
		// `printData`.
		String jasper = "";
		try {
			if ("1".equals(pm)) {
				jasper = "/awb.jasper";
			} else {
				jasper = "/invoice.jasper";
			}
			// The air waybill branch produces one label per parcel. A parcel is the master waybill
			// or one of its sub waybills.
			if ("1".equals(pm)) {// awb面单
				try {
					for (IBSOrderConfirmed order : ibsOrderList) {
						List<IBSCargo> cargoList = order.getCargos();
						String MailNoStirng = order.getMailNo();
						// Sub waybill numbers are appended after the master number. For example,
						// mail number "A1" with sub numbers "S1,S2" becomes "A1,S1,S2".
						if (CommonUtil.isNotEmpty(order.getSubMailNo())) {
							MailNoStirng = MailNoStirng + "," + order.getSubMailNo();
						}
						// In that example `mailNos` is ["A1","S1","S2"], so `motherWaybill` is
						// "A1" and `printCount` is 3, which gives three labels.
						String[] mailNos = MailNoStirng.split(",");
						String motherWaybill = mailNos[0];
						long printCount = mailNos.length;
						String subMailno;
						String mailNoToPrint = null;
						// With a non-null map, an order whose master number has no entry still
						// gets every parcel printed, because `mailNoToPrint` stays null.
						if (mailNoMapToPrint != null) {
							mailNoToPrint = mailNoMapToPrint.get(order.getMailNo());
						}
						// The filter uses `String.contains` on the comma-separated value, so a
						// parcel prints when its number appears anywhere in that text.
						for (int j = 0; j < printCount; j++) {
							subMailno = mailNos[j];
							// 指定了运单号时只打印指定的运单
							if (mailNoToPrint == null || mailNoToPrint.contains(subMailno)) {
								// A fresh map is built per parcel, so keys set conditionally, such
								// as "express_type2" or "logo", never carry over from one label to
								// the next.
								Map<String, Object> param = new HashMap<String, Object>();
								param.put("j_custid", order.getSendCustId());
								// When the sender company is empty, the contact name is shown in
								// the company field; the receiver side below follows the same
								// rule.
								if (CommonUtil.isEmpty(order.getSendCompany())) {
									param.put("j_company", order.getSendContact());
								} else {
									param.put("j_company", order.getSendCompany());
								}
								param.put("j_contact", order.getSendContact());
								param.put("j_tel", order.getSendTel());
								// The address is joined as province, city, then street, with a
								// space after each non-empty part. Empty parts are skipped, so no
								// double spaces appear.
								StringBuffer jaddress = new StringBuffer();
								if (CommonUtil.isNotEmpty(order.getSendProvince())) {
									jaddress.append(order.getSendProvince());
									jaddress.append(" ");
								}
								if (CommonUtil.isNotEmpty(order.getSendCity())) {
									jaddress.append(order.getSendCity());
									jaddress.append(" ");
								}
								if (CommonUtil.isNotEmpty(order.getSendAddress())) {
									jaddress.append(order.getSendAddress());
								}
								param.put("j_address", jaddress == null ? "" : jaddress.toString());
								// 英文
								param.put("j_country", DataDictCacheHelper.getValue("Country", order.getSendCountry()));
								param.put("j_post_code", order.getSendPostCode());
								param.put("d_tax_no", order.getRecTaxNo());
								if (CommonUtil.isEmpty(order.getRecCompany())) {
									param.put("d_company", order.getRecContact());
								} else {
									param.put("d_company", order.getRecCompany());
								}
								param.put("d_contact", order.getRecContact());
								param.put("d_tel", order.getRecTel());
								StringBuffer daddress = new StringBuffer();
								if (CommonUtil.isNotEmpty(order.getRecProvince())) {
									daddress.append(order.getRecProvince());
									daddress.append(" ");
								}
								if (CommonUtil.isNotEmpty(order.getRecCity())) {
									daddress.append(order.getRecCity());
									daddress.append(" ");
								}
								if (CommonUtil.isNotEmpty(order.getRecAddress())) {
									daddress.append(order.getRecAddress());
								}
								param.put("d_address", daddress == null ? "" : daddress.toString());
								// 英文
								param.put("d_country", DataDictCacheHelper.getValue("Country", order.getRecCountry()));
								param.put("d_post_code", order.getRecPostCode());
								param.put("d_address_remark", "");
								// The literal text "null" is treated as no shipper code and
								// printed as blank.
								if ("null".equals(order.getSendShippercode())) {
									param.put("j_shippercode", "");
								} else {
									param.put("j_shippercode", order.getSendShippercode());
								}

								if ("null".equals(order.getRecShippercode())) {
									param.put("d_shippercode", "");
								} else {
									param.put("d_shippercode", order.getRecShippercode());
								}
								param.put("sub_mailno", subMailno);
								param.put("mailno", motherWaybill);
								// Type 1 and types 23 and 24 use fixed English labels. Types 23
								// and 24 also set "express_type2" to Doc or Parcel. Every other
								// type, 19 included, is read from the "ExpressType" dictionary. A
								// null type leaves "express_type" unset.
								if (order.getExpressType() != null) {
									if (order.getExpressType() == 1) {
										param.put("express_type", "Standard Express");
									} else if (order.getExpressType() == 19) {
										param.put("express_type",
												DataDictCacheHelper.getValue("ExpressType", String.valueOf(order.getExpressType())));
									} else if (order.getExpressType() == 23) {
										param.put("express_type", "Economy Express");
										param.put("express_type2", "Doc");
									} else if (order.getExpressType() == 24) {
										param.put("express_type", "Economy Express");
										param.put("express_type2", "Parcel");
									} else {
										param.put("express_type",
												DataDictCacheHelper.getValue("ExpressType", String.valueOf(order.getExpressType())));
									}
								}
								// 当前件序号/总件数
								Object parcelQuantity = (j + 1) + "/" + printCount;
								// For the second label of three, "total_nums" is "2/3" and
								// "parcel_quantity" is the count 3.
								param.put("parcel_quantity", printCount);
								param.put("total_nums", parcelQuantity);
								param.put("acc_service1", order.getAccService1());
								param.put("acc_service1_content", order.getAccService1Content());
								param.put("acc_service2", order.getAccService2());
								param.put("acc_service2_content", order.getAccService2Content());
								param.put("acc_service3", "");
								param.put("acc_service3_content", "");
								param.put("actualWeight", "");
								param.put("volWeight", "");
								param.put("chargeableWeight", "");
								param.put("freightCharges", "");
								param.put("total_charges", "");
								// The payment method is printed as the Chinese name followed by
								// the English name, each taken from its own dictionary, with the
								// same key `String.valueOf(payMethod)`.
								String enMethod = DataDictCacheHelper.getValue("PayMethodUS", String.valueOf(order.getPayMethod()));
								String zhMethod = DataDictCacheHelper.getValue("PayMethodCN", String.valueOf(order.getPayMethod()));
								param.put("pay_method", zhMethod + " " + enMethod);
								param.put("custid", order.getCustId());
								param.put("thd3_pay_area", order.getThd3PayArea());
								// Only tax pay types 1 and 2 are printed, both read from the
								// "TaxPayType" dictionary; any other value prints blank.
								if (CommonUtil.isNotEmpty(order.getTaxPayType()) && (order.getTaxPayType() == 1)) {
									param.put("tax_pay_type", DataDictCacheHelper.getValue("TaxPayType", String.valueOf(order.getTaxPayType())));
								} else if (CommonUtil.isNotEmpty(order.getTaxPayType()) && (order.getTaxPayType() == 2)) {
									param.put("tax_pay_type", DataDictCacheHelper.getValue("TaxPayType", String.valueOf(order.getTaxPayType())));
								} else {
									param.put("tax_pay_type", "");
								}
								param.put("custid1", "");
								// The remark is "DDP" when the tax pay type is 1, then the DDP
								// remark after a space. For example, type 1 with remark "X" gives
								// "DDP X", and another type with remark "X" gives " X".
								StringBuffer re = new StringBuffer();
								if (CommonUtil.isNotEmpty(order.getTaxPayType()) && (order.getTaxPayType() == 1)) {
									re.append("DDP");
								}
								if (CommonUtil.isNotEmpty(order.getDdpRemark())) {
									re.append(" ").append(order.getDdpRemark());
								}
								param.put("remark", re == null ? "" : re.toString());
								param.put("remarks1", "");
								param.put("mailno1", motherWaybill);
								// 判断电话区域码是如何打印
								String jcountry = DataDictCacheHelper.getValue("Tel", String.valueOf(order.getSendCountry()));
								String dcountry = DataDictCacheHelper.getValue("Tel", String.valueOf(order.getRecCountry()));
								String cn = DataDictCacheHelper.getValue("Tel", "CN");
								// If sender and receiver map to the same non-null Tel value, for
								// example when both countries are the same, the first field gets
								// the CN value and the second is blank.
								if (jcountry != null && jcountry.equals(dcountry)) {
									param.put("country_hotel", cn);
									param.put("country_hotel1", "");
								} else if ("CN".equals(order.getRecCountry())) {
									param.put("country_hotel", dcountry);
									param.put("country_hotel1", jcountry);
								} else if (!"null".equals(dcountry)) {
									param.put("country_hotel", jcountry);
									param.put("country_hotel1", dcountry);
								} else {
									param.put("country_hotel", jcountry);
									param.put("country_hotel1", "");
								}

								param.put("j_company1", order.getSendCompany());
								param.put("j_contact1", order.getSendContact());
								param.put("j_tel1", order.getSendTel());
								param.put("j_address1", jaddress == null ? "" : jaddress.toString());
								// 英文
								param.put("j_country1", DataDictCacheHelper.getValue("Country", order.getSendCountry()));
								param.put("j_post_code1", order.getSendPostCode());
								param.put("d_tax_no1", order.getRecTaxNo());
								param.put("d_company1", order.getRecCompany());
								param.put("d_contact1", order.getRecContact());
								param.put("jd_tel1", order.getRecTel());
								param.put("d_address1", daddress == null ? "" : daddress.toString());
								// 英文
								param.put("d_country1", DataDictCacheHelper.getValue("Country", order.getRecCountry()));
								param.put("d_post_code1", order.getRecPostCode());
								// Up to two cargo lines go straight onto the label as
								// description1/qty1 and description2/qty2, and an empty list sets
								// neither. A null list or three or more lines show "As per
								// attached invoice".
								if (cargoList != null && cargoList.size() <= 2) {
									for (int k = 0; k < cargoList.size(); k++) {
										param.put("description" + (k + 1), cargoList.get(k).getName());
										param.put("qty" + (k + 1), cargoList.get(k).getCount());
									}
								} else {
									param.put("description1", "As per attached invoice");
									param.put("qty1", "");
								}
								// 美国单位为lb
								if ("US".equals(order.getSendCountry())) {
									param.put("unit1", "(lbs)");
									param.put("unit2", "(lbs)");
									param.put("unit3", "(lbs)");
								} else {
									param.put("unit1", "(KG)");
									param.put("unit2", "(KG)");
									param.put("unit3", "(KG)");
								}
								param.put("declared_value", order.getDeclaredValue());
								param.put("currency", order.getCurrency());
								param.put("total_charges1", "");
								param.put("pay_method1", zhMethod + " " + enMethod);
								param.put("referenceid", order.getReferenceNo1());
								param.put("reference_no2", order.getReferenceNo2());
								param.put("mailno2", subMailno);
								// The "E" mark is printed for every non-null express type except
								// 1.
								if (order.getExpressType() != null && 1 != order.getExpressType()) {
									param.put("e", "E");
								} else {
									param.put("e", "");
								}
								if ("COD".equals(order.getAccService1())) {
									param.put("cod", "COD");
								} else {
									param.put("cod", "");
								}
								// The self-pickup box is ticked with "V" only when
								// `getIsSelfReceive()` is exactly 1.
								if (order.getIsSelfReceive() != null && order.getIsSelfReceive() == 1) {
									param.put("selfPickUp", "V");
								} else {
									param.put("selfPickUp", "");
								}
								param.put("selfDropOff", "");
								// The logo path is set only when the user config "is_print_logo"
								// is "Y". Otherwise the key is absent from the map.
								String isPrintLogo = SystemToolkit.getUserCacheConfig("is_print_logo");
								if ("Y".equals(isPrintLogo)) {
									param.put("logo", System.getProperty("user.dir") + "/ibs_data/logo.png");
								}
								if (order.getCustNo() != null) {
									param.put("customerLogo", logoProperties.get(order.getCustNo()));
								}
								// Each selected parcel is filled and output `printNumber` times.
								// With 3 parcels and `printNumber` 2 that is 6 fills, and zero or
								// a negative number outputs nothing.
								for (int i = 0; i < printNumber; i++) {
									printData(param, pm, whatPrint, jasper);
								}
							}
						}
					}
					// `System.gc()` runs once, after all orders in the waybill branch are done.
					System.gc();
				} catch (Exception e) {
					logger.error(e);
					throw e;
				}
			} else {// invoice
				// The invoice branch fills one invoice per order, not per parcel, and shows only
				// the first comma-separated entry of the mail number.
				try {
					for (IBSOrderConfirmed order : ibsOrderList) {
						List<IBSCargo> cargoList = order.getCargos();
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("mailno", order.getMailNo().split(",")[0]);
						// Unlike the waybill, an empty company prints a single space here and does
						// not fall back to the contact.
						if (CommonUtil.isEmpty(order.getSendCompany())) {
							param.put("j_company", " ");
						} else {
							param.put("j_company", order.getSendCompany());
						}
						param.put("j_contact", order.getSendContact());
						param.put("j_tel", order.getSendTel());
						StringBuffer jaddress = new StringBuffer();
						if (CommonUtil.isNotEmpty(order.getSendProvince())) {
							jaddress.append(order.getSendProvince());
							jaddress.append(" ");
						}
						if (CommonUtil.isNotEmpty(order.getSendCity())) {
							jaddress.append(order.getSendCity());
							jaddress.append(" ");
						}
						if (CommonUtil.isNotEmpty(order.getSendAddress())) {
							jaddress.append(order.getSendAddress());
						}
						param.put("j_address", jaddress == null ? "" : jaddress.toString());
						param.put("j_post_code", order.getSendPostCode());

						param.put("d_tax_no", order.getRecTaxNo());
						if (CommonUtil.isEmpty(order.getRecCompany())) {
							param.put("d_company", " ");
						} else {
							param.put("d_company", order.getRecCompany());
						}
						param.put("d_contact", order.getRecContact());
						param.put("d_tel", order.getRecTel());
						StringBuffer daddress = new StringBuffer();
						if (CommonUtil.isNotEmpty(order.getRecProvince())) {
							daddress.append(order.getRecProvince());
							daddress.append(" ");
						}
						if (CommonUtil.isNotEmpty(order.getRecCity())) {
							daddress.append(order.getRecCity());
							daddress.append(" ");
						}
						if (CommonUtil.isNotEmpty(order.getRecAddress())) {
							daddress.append(order.getRecAddress());
						}
						param.put("d_address", daddress == null ? "" : daddress.toString());
						param.put("d_post_code", order.getRecPostCode());
						// Cargo rows are numbered from 1 in list order. A null element is skipped
						// but keeps its slot number, so the next row is not shifted up.
						for (int j = 0; cargoList != null && j < cargoList.size(); j++) {
							if (cargoList.get(j) != null) {
								param.put("name" + (j + 1), cargoList.get(j).getName());
								param.put("quantity" + (j + 1), cargoList.get(j).getCount());
								param.put("unit" + (j + 1), cargoList.get(j).getAmount());
								param.put("total_value" + (j + 1), cargoList.get(j).getTotalValue());
								param.put("source_area" + (j + 1), cargoList.get(j).getSourceArea());
							}
						}
						if ("US".equals(order.getSendCountry())) {
							param.put("weightunit", "(lbs)");
						} else {
							param.put("weightunit", "(KG)");
						}
						// The literal text "null" as currency prints empty brackets; any other
						// value, for example "USD", prints "( USD )" in all three currency fields.
						if ("null".equals(order.getCurrency())) {
							param.put("currency", "(  )");
							param.put("currency1", "(  )");
							param.put("currency2", "(  )");
						} else {
							param.put("currency", "( " + order.getCurrency() + " )");
							param.put("currency1", "( " + order.getCurrency() + " )");
							param.put("currency2", "( " + order.getCurrency() + " )");
						}
						param.put("totalValue", order.getDeclaredValue());
						// At most one trade-condition box is ticked. An unrecognised condition
						// leaves all three keys unset.
						if ("CIF".equals(order.getTradeCondition())) {
							param.put("CIF", "V");
						} else if ("FOB".equals(order.getTradeCondition())) {
							param.put("FOB", "V");
						} else if ("CF".equals(order.getTradeCondition())) {
							param.put("CF", "V");
						}

						// Reason 1 ticks BUSINESS and reason 2 ticks NONBUSINESS; any other value
						// ticks neither.
						if (CommonUtil.isNotEmpty(order.getExpressReason()) && (order.getExpressReason() == 1)) {
							param.put("BUSINESS", "V");
						} else if (CommonUtil.isNotEmpty(order.getExpressReason()) && (order.getExpressReason() == 2)) {
							param.put("NONBUSINESS", "V");
						}
						if (CommonUtil.isNotEmpty(order.getBussRemark())) {
							param.put("remarks", order.getBussRemark());
						} else {
							param.put("remarks", "");
						}
						if (CommonUtil.isNotEmpty(order.getExpressReasonContent())) {
							param.put("nonbussiness", order.getExpressReasonContent());
						} else {
							param.put("nonbussiness", "");
						}
						// Each order's invoice is output `printNumber` times, with the same
						// parameter map each time.
						for (int i = 0; i < printNumber; i++) {
							printData(param, pm, whatPrint, jasper);
						}
					}
				} catch (Exception e) {
					logger.error(e);
					throw e;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Fills the template with the parameters and an empty data source, so every value comes from
	 * `param`. A `JRException` is logged rather than thrown, so the loops in `printOrderService`
	 * go on with the next copy or parcel.
	 */
	public static void printData(Map<String, Object> param, String pm, int whatPrint, String jasper) {
		String path = System.getProperty("user.dir") + "/ibs_data/" + jasper;
		try {
			JasperPrint print = JasperFillManager.fillReport(path, param, new JREmptyDataSource());
			// `whatPrint` 0 prints, 1 opens a preview, 2 writes a PDF, and any other value prints
			// as well.
			switch (whatPrint) {
			case 0:
				print(print, pm);// 打印机打印
				break;
			case 1:
				prewiew(print);// 预览
				break;
			case 2:
				outPDF(print);// 生成pdf文件
				break;
			default:
				print(print, pm);
			}
		} catch (JRException e) {
			logger.error(e);
		}
	}

	/**
	 * Opens a JasperViewer window for the filled report; passing false means closing it does not
	 * exit the application.
	 */
	public static void prewiew(JasperPrint jasperPrint) {
		JasperViewer view = new JasperViewer(jasperPrint, false);
		view.setVisible(true);
	}

	public static void outPDF(JasperPrint jasperPrint) {
		// The PDF is named after the current time down to the second, for example
		// 20240101120000.pdf. It is written with a relative path, so it lands in the working
		// directory.
		String name = DateUtil.getDateStr(Calendar.getInstance().getTime(), "yyyyMMddHHmmss") + ".pdf";
		try {
			JasperExportManager.exportReportToPdfFile(jasperPrint, name);
		} catch (JRException e) {
			logger.error(e);
		}
	}

	/**
	 * Sends the filled report straight to the print service chosen for `pm`. Export errors are
	 * logged and not rethrown.
	 */
	public static void print(JasperPrint jasperPrint, String pm) {
		JRAbstractExporter je = new JRPrintServiceExporter();
		je.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		// `pm` "1" selects the waybill printer and any other value selects the invoice printer,
		// matching the template choice in `printOrderService`.
		je.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, getPrintService(pm));
		try {
			je.exportReport();
		} catch (JRException e) {
			logger.error(e);
		}
	}

	/**
	 * Reads the configured printer name for `pm`. When no name is configured it falls back to the
	 * system default print service. Otherwise it looks for an installed printer with exactly that
	 * name.
	 */
	public static PrintService getPrintService(String pm) {
		String printerServerName = null;
		if ("1".equals(pm)) {
			printerServerName = SystemToolkit.getUserCacheConfig("printer_server_name");
		} else {
			printerServerName = SystemToolkit.getUserCacheConfig("ibs_invoice_printer_server_name");
		}

		if (CommonUtil.isEmpty(printerServerName)) {
			return PrintServiceLookup.lookupDefaultPrintService();
		}
		// The name test is case-sensitive and exact, so a configured name that differs only in
		// case does not match.
		PrintService[] lookupPrintServices = PrinterJob.lookupPrintServices();
		if (lookupPrintServices != null && lookupPrintServices.length > 0) {
			for (PrintService printService : lookupPrintServices) {
				if (printService.getName().equals(printerServerName)) {
					return printService;
				}
			}
		}
		// When no installed printer has the configured name, the user sees the B0096 alert and
		// null is returned.
		FXUtil.showAlert(SystemToolkit.getPluginMessage("B0096"));
		return null;

	}

	/**
	 * Returns true only when the name is non-empty and an installed printer has exactly that name.
	 * Each failure shows its own alert, and a `PrinterException` is logged and gives false.
	 */
	public static boolean isIBSPrintConfReady(String printerName) {
		boolean result = false;
		if (CommonUtil.isEmpty(printerName)) {
			FXUtil.showAlert(SystemToolkit.getPluginJarMessage("custom", "B001"));
		} else {
			try {
				if (!checkSpecifyPrinter(printerName)) {
					FXUtil.showAlert(SystemToolkit.getPluginJarMessage("framework", "B0096"));
				} else {
					result = true;
				}
			} catch (PrinterException e) {
				logger.error(e, "isPrintConfReady err");
			}
		}
		return result;
	}

	/**
	 * 
	 * <pre>
	 * 方法内容の説明:プリンタ存在チェック
	 * </pre>
	 *
	 * @param printerName 指定プリンタ名称
	 * @return boolean true：プリンタ存在、false：プリンタ存在しない
	 * @throws PrinterException
	 */
	private static boolean checkSpecifyPrinter(String printerName) throws PrinterException {
		// 1、プリンタリストの取得
		PrintService[] lookupPrintServices = PrinterJob.lookupPrintServices();

		boolean result = false;
		// An empty name or an empty printer list gives false without scanning. Otherwise the first
		// exact name match gives true.
		if (CommonUtil.isNotEmpty(printerName) && lookupPrintServices != null && lookupPrintServices.length > 0) {
			result = false;
			for (PrintService printService : lookupPrintServices) {
				if (printService.getName().equals(printerName)) {

					result = true;
					break;
				}
			}
		}

		return result;
	}

}
