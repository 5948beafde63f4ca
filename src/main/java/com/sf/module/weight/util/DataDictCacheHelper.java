/*
 * Loads seven lookup tables from bundled resource files once, when the class is first used, and
 * serves single values from them by table name and key.
 */
package com.sf.module.weight.util;

import com.sf.framework.util.system.SystemToolkit;

import java.util.HashMap;
import java.util.Map;

public class DataDictCacheHelper {

    /**
     * Keys are the table names Country, Currency, ExpressType, PayMethodCN, PayMethodUS,
     * TaxPayType and Tel; being public and static, the map is shared by all code.
     */
    public static Map<String, Map<String, String>> dataDictsMap = new HashMap<String, Map<String, String>>();
    
    static{
        //国家信息
        Map<String, String> dataDictCountry  = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/country",false);
        dataDictsMap.put("Country", dataDictCountry);
        //货币信息
        Map<String, String> dataDictCurrency  = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/currency.properties",true);
        dataDictsMap.put("Currency", dataDictCurrency);
        //快件信息
        Map<String, String> dataDictExpressType  = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/ibsExpressType",false);
        dataDictsMap.put("ExpressType", dataDictExpressType);
        //支付方式信息中文
        Map<String, String> dataDictPayMethodCN  = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/PayMethod_zh_CN.properties",true);
        dataDictsMap.put("PayMethodCN", dataDictPayMethodCN);
        //支付方式信息英文
        Map<String, String> dataDictPayMethodUS  = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/PayMethod_en_US.properties",true);
        dataDictsMap.put("PayMethodUS", dataDictPayMethodUS);
        //税费支付方式信息
        Map<String, String> dataDictTaxPayType = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/TaxPayType",false);
        dataDictsMap.put("TaxPayType", dataDictTaxPayType);
        //电话信息
        Map<String, String> dataDictTel  = SystemToolkit.loadLocalResource("/com/sf/module/weight/META-INF/config/ibsTel.properties",true);
        dataDictsMap.put("Tel", dataDictTel);
    }
    
    /**
     * An unknown table name yields a null map, and the following get then throws
     * NullPointerException; an unknown key returns null.
     */
    public static String getValue(String name, String key){
        Map<String, String> dataDicts = dataDictsMap.get(name);
        String resultStr = dataDicts.get(key);
        return resultStr;
    }
    

}
