/*
 * Helper for the weighing form. It computes billing weight from actual weight, validates typed
 * weights and parcel dimensions, derives volumetric weight with a divisor that depends on the
 * unit, and reads weights through COM. Messages are looked up by key through SystemToolkit and
 * either returned as strings or passed to callbacks. Static helpers need no instance; the instance
 * methods are reached through the lazily created getInstance singleton.
 */
package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;
import com.sf.framework.util.lang.Arith;
import com.sf.framework.util.lang.CommonUtil;
import com.sf.framework.util.system.SystemToolkit;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.scene.control.TextField;

public class WeightUtil {
	
    private static final Logger logger = LoggerFactory.getLogger(WeightUtil.class);
	/**
	 * weightPanel中的组件的变量名称
	 */
	public static String[] WEIGHTPANELTITLES =
		{ "feeAmt", "cons_name", "consignorMobile", "waybillNo", "customerAcctCode", "smsMobile", "dshk_cardNo",
		"consignorCompName", "shipperDate", "ds_phone", "waybillRemk", "actualWeight_client", "bj_value", "MSG",
		"consignorAddr", "cons_count", "addressee_recipientheading", "consignorContName", "customField_1", "isBJ",
		"dest_zone_code", "customField_3", "selfPickup", "customField_2", "addresseeContName",
		"consignor_recipientheading", "isDshk", "addresseeCompName", "userordernumber", "waybillCount",
		"addresseeAddr", "otherFee", "childWBs", "lineNo", "source_zone_code", "paymentTypeCode", "svrInfo", "ds_value",
		"barrecords", "shipperSigned", "chargeableWeight_client", "consignorPhone", "businessType_client",
		"addresseePhone", "ds_pwd", "isBackToSingle", "backToSingleNO", "payment_type" };

	/**
	 * 单例模式 SingleTon Pattern
	 */
	private static class WeightUtilHolder {
		/**
		 * The holder class initializes only on the first getInstance call, and class
		 * initialization guarantees a single instance.
		 */
		static final WeightUtil instance = new WeightUtil();
	}

	private WeightUtil() {
	}

	/**
	 * 根据业务类型编码获取显示的业务类型
	 * @param typeCode 业务类型编码
	 * @return 显示的业务类型，未匹配时为空
	 */
	public static String getBusinessType(String typeCode) {
		String businessType = "";
		// A switch on a String throws NullPointerException for null. Unmatched codes and the
		// Russia code both give an empty string.
		switch (typeCode) {
		case "1":
			businessType = ConstantsWeight.SHOWBUSINESSTYPE_1;
			break;
		case "2":
			businessType = ConstantsWeight.SHOWBUSINESSTYPE_2;
			break;
		case ConstantsWeight.BUSINESS_RUSSIA:
			businessType = "";
			break;
		default:
			break;
		}
		return businessType;
	}

	public static WeightUtil getInstance() {
		return WeightUtilHolder.instance;
	}

    /**
     *  天平名称
     */
    public String WIEGHTCOMKEY = "WieghtCOMKey";
    
    /**
     * 每次获取重量值重量：(当前的计费重量 差值小于0.5 ，则返回) 急的按照实际重量，直接向上取半）
     * @param actualWeight 实际的重量
     * @return 返回计费重量
     */
    public Double calculatorBillingWeight(Double actualWeight){
        
        // Below 100, a fractional weight rounds up to the next half: 2.3 gives 2.5, 2.7 gives 3.0,
        // and a whole 5.0 stays 5.0. From 100 up it rounds to the nearest whole, with .5 going up:
        // 100.3 gives 100.0, and 100.5 or 100.7 gives 101.0.
        Long wholeWeight = actualWeight.longValue();        
        Double billingDouble = 0D;
        if(wholeWeight < 100){
            //100公斤以下（不包括100公斤），向上取到0.5公斤            
            if(actualWeight % 1 != 0){//出现浮点数
                billingDouble = wholeWeight + 0.5D;
                if(billingDouble < actualWeight){
                    billingDouble = billingDouble + 0.5D ;
                }
            }else{
                billingDouble = actualWeight;
            }
        }else{//100公斤（包括100公斤）及以上
            billingDouble = wholeWeight + 0.5D;
            if(billingDouble > actualWeight){
                billingDouble = billingDouble - 0.5D ;
            }else{
                billingDouble = billingDouble + 0.5D ;
            }
        }
        return billingDouble;
    }
    
    /**
     * 校验重量重量，超限为空
     * @param oldValue 之前的正确值
     * @param newValue 需要判读的新值（1、校验是否是重量，2、检查重量范围，3、返回重量需要赋值的集合）
     * @param txtField 给那个测试框赋值
     * @return 提示信息
     */
    public String checkWeightValue(String oldValue,String newValue,TextField txtField){
        // Input that fails CommonUtil.isNumeric with argument 3 is rejected: the field reverts to
        // oldValue and no message is shown.
        if(!CommonUtil.isNumeric(newValue, 3)){
            txtField.setText(oldValue.isEmpty()?"":oldValue);
            return "";
        }
        txtField.setText(newValue);
        //1、校验：确认不是小数点结尾,2、指定重量范围
        if(newValue.endsWith("\\.")){
            return "";
        }
        Float weightNum = Float.valueOf(newValue);
        // Accepts 0 to 3000 inclusive; anything outside reverts the field and returns message
        // B0051.
        if(weightNum < 0.0F || weightNum  > 3000.0F){
            //1、之前是目录为空，则置为空
            //2、提示信息
            txtField.setText(oldValue.isEmpty()?"":oldValue);
            return SystemToolkit.getPluginMessage("B0051");
        }
        return "";
    }
    
    /**
     * 自动的从硬件获取重量
     * 
     * @param gToKg 秤单位是否G,true 转换为KG  
     * @return
     */
    public String getDefaultWeight(boolean gToKg){	
    	// Returns null when COM has no input and an empty string for an empty reading. Otherwise
    	// the number just before the first "kg" is used: "ST,GS  12.345kg" gives tokens ending in
    	// "12.345", so 12.345 is returned. A reading with no space before the number returns null.
    	COM c = COM.getInstance();
    	if (c.hasInput()) {

    		String w = c.readPort();

    		if (CommonUtil.isEmpty(w))
    			return "";
    		String[] kgParts = w.split("kg");
    		if (kgParts != null && kgParts.length > 0) {
    			String[] tokens = kgParts[0].split(" ");
    			if (tokens != null && tokens.length > 1) {
    				String weightText = tokens[tokens.length - 1].trim();
    				if (CommonUtil.isEmpty(weightText))
    					return "";

    				// Any leftover "k" characters are stripped before parsing.
    				if(weightText.contains("k"))
    					weightText = weightText.replaceAll("k", "");

    				Double weight = 0D;
    				try {
    					// If parsing fails, weight stays 0 and "0.0" is returned. With gToKg, the
    					// value is divided by 1000 through Arith.div.
    					weight = Double.valueOf(weightText);
    					if(gToKg){
							try {
								weight = Arith.div(weight, 1000.0, 3);
							} catch (Exception e) {
								return "";
							}
						}
    				} catch (Exception e) {
    					logger.info("获取重量数据： " + weight + "失败，数据转换异常。");
    				}
    				logger.info("获取重量数据： " + weight);
    				return weight + "";
    			}
    		}
    	}
    	return null;
    }

	/**
	 * 友声称重使用
	 * 
	 * @param gToKg
	 * @return
	 */
	public String getYouShengWeight(boolean gToKg) {
		COM c = COM.getInstance();
		if (c.hasInput()) {

			// A zero reading returns an empty string rather than "0.0"; no input returns null.
			Double weight = c.readPortForYousheng();
			if (weight == 0)
				return "";
			if (gToKg) {
				try {
					weight = Arith.div(weight, 1000.0, 3);
				} catch (Exception e) {
					return "";
				}
			}
			logger.debug("weight 友声电子秤的秤重重量数据为 ： " + weight);
			return weight + "";
		}
		return null;
	}
	
	/**
	 * 校验--计算材积
	 * 长、宽、高任一小于1，或长+宽+高>300，提示信息。
	 * @param length
	 * @param width
	 * @param height
	 * @return
	 */
	public static boolean validateVolume4ThrowingWeight(Double length,Double width,Double height,String unit,Consumer<Double> success,Consumer<String> infoHanlder){
		// Checks run in order: any side under 1 gives B0042, a sum over 300 gives B0043, and a
		// ratio under 0.2 gives B0030. Example in cm: 30×20×10 = 6000 / 6000 = 1.0, so the message
		// is cleared, success receives 1.0 and the result is true. 10×10×10 gives 0.167, which is
		// B0030.
		boolean flag = false;
        if(length < 1 || width < 1 || height < 1 ){
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0042"));
        }else if(length + width + height > 300){
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0043"));
        }else{
            Double volume = length * width * height ;            
			Double result = volume / getUnitDenominator(unit);
            if(result < 0.2){
            	infoHanlder.accept(SystemToolkit.getPluginMessage("B0030"));
            }else{
            	infoHanlder.accept("");
            	// The value passed on is recomputed and truncated by calculationThrowingWeight.
            	result = Double.valueOf(calculationThrowingWeight(length, width, height, unit));
            	success.accept(result);
            	flag = true;
            }
        }
		return flag;
	}
	
	
	/**
	 * 校验--普通件
	 * 长、宽、高任一小于1，或长+宽+高>300，提示信息。
	 * @param length
	 * @param width
	 * @param height
	 * @return
	 */
	public static boolean validateVolume4US(Double length,Double width,Double height,Consumer<Double> success,Consumer<String> infoHanlder){
		// Only reports the two range messages; it returns false in every case.
		boolean flag = false;
        if(length < 1 || width < 1 || height < 1 ){
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0042"));
        }else if(length + width + height > 300){
            infoHanlder.accept(SystemToolkit.getPluginMessage("B0043"));
        }
		return flag;
	}
	
	/***
	 * 计算普通件体积重量
	 * 
	 * @param length
	 * @param width
	 * @param height
	 * @param unit厘米或英寸 （1:6000 ;英寸1:166）
	 * @return
	 *
	 */
	public static String calculationThrowingWeight(Double length, Double width, Double height, String unit) {
		// Truncates, not rounds, to three decimals. Example: 25×17×13 = 5525 / 6000 = 0.92083
		// becomes "0.920", which prints as "0.92". 1×1×1 / 6000 becomes "0.000", then "0.0", then
		// "0". 12000 / 6000 gives "2", with no dot. Any exception, e.g. a null side, returns an
		// empty string.
		try {
			Double volume = length * width * height;
			Double result = volume / getUnitDenominator(unit);
			// 截取三位小数
			BigDecimal bd = BigDecimal.valueOf(result).stripTrailingZeros();
			String plainString = bd.toPlainString();
			int index = plainString.indexOf(".");
			if (-1 != index) {//是否有小数
				String prefix = plainString.substring(0, index);

				int end = index + 4;
				end = end > plainString.length() ? plainString.length() : end;
				String suffix = plainString.substring(index, end);

				plainString = prefix + suffix;
				plainString = Double.valueOf(plainString).toString();
				if("0.0".equals(plainString))
					plainString = "0";
			}
			return plainString;
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * 获取计算分母
	 * @param unit
	 * @return
	 */
	public static int getUnitDenominator(String unit) {
		// 单位：厘米
		int denominator = 6000;
		// 单位：英寸
		if ("LBS".equalsIgnoreCase(unit)) {
			// Only "LBS", ignoring case, switches to 166; any other unit, including null, keeps
			// 6000.
			denominator = 166;
		}
		return denominator;
	}
}
