/*
 * Holds the weighing module's constants: service path strings, fixed codes for business type,
 * weight type and upload status, and display labels read from plugin messages. getWeightTypes
 * pairs each weight type code with its label for a selection list. It takes a fresh instance for
 * each label, because the labels are instance fields.
 */
package com.sf.module.weight.util;

import com.sf.framework.util.system.SystemToolkit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 
 * 称重模块常量类
 * 
 * 
 */
public class ConstantsWeight {
    
    /**
     * private constructor
     */
    private ConstantsWeight() {
    }
    
    /**
     * Returns a new object on each call, so its label fields are looked up again every time.
     */
    public static ConstantsWeight getInstance() {
        return new ConstantsWeight();       
    }

    
    
    /**
     * Shared by all callers and refilled on every call to getWeightTypes.
     */
    private static Map<String,String> weightTypes = new LinkedHashMap<String,String>();
    
   
    
    public static final String queryDeptCodebyEmpcode = "/electronicscale/queryDeptCodebyEmpcodeV55";

    public static final String ecWaybillBatchPost = "/innerOrder/ecWaybillBatchPostV55_5";

    public static final String getEScaleUserInfo = "/electronicscale/getEScaleUserInfo";

    /**
     * Both business type labels are read once, when the class is loaded.
     */
    public static final String SHOWBUSINESSTYPE_1 = SystemToolkit.getPluginJarMessage("framework", "F0002");

    public static final String SHOWBUSINESSTYPE_2 = SystemToolkit.getPluginJarMessage("framework", "F0003");

    public static final String BUSINESS_RUSSIA = "3";
    
    /** 业务类型:全部 */
    public String queryAll = SystemToolkit.getPluginJarMessage("framework", "A0104");
    /** 业务类型:全部:代码*/
    public static final String queryAllCode = "-1";
    
    /** 重量类型:硬件自动称重 */
    public String autoWeight = SystemToolkit.getPluginJarMessage("framework", "F0004");
    /** 重量类型:硬件自动称重：代码*/
    public static final String autoWeightCode = String.valueOf(WeightTypeEnum.hardware.getWeightType());
    
    /** 重量类型:手动输入 */
    public String inputWeight = SystemToolkit.getPluginJarMessage("framework", "F0005");
    /** 重量类型:手动输入:代码*/
    public static final String inputWeightCode = String.valueOf(WeightTypeEnum.manual.getWeightType());
    
    /** 重量类型:默认重量 */
    public String defaultWeight = SystemToolkit.getPluginJarMessage("framework", "F0006");
    /** 重量类型:默认重量:代码*/
    public static final String defaultWeightCode = String.valueOf(WeightTypeEnum.defaultWeight.getWeightType());

    /** 重量上传状态:成功 */
    public  String successWeight = SystemToolkit.getPluginJarMessage("framework", "F0007");
    /** 重量上传状态:上传成功:代码*/
    public static final String successWeightCode = "1";
    
    /** 重量上传状态:失败 */
    public  String failWeight = SystemToolkit.getPluginJarMessage("framework", "F0008");
    /** 重量上传状态:上传失败:代码*/
    public static final String failWeightCode = "0";
    


    public static Map<String,String> getWeightTypes() {
        // Insertion order gives all, automatic, manual, default, and the empty key stands for all.
        // Repeat calls overwrite the same keys. The returned map is a read-only view of the shared
        // map, not a copy, so later refills show through it.
        weightTypes.put("", getInstance().queryAll);
        weightTypes.put(autoWeightCode, getInstance().autoWeight);
        weightTypes.put(inputWeightCode, getInstance().inputWeight);
        weightTypes.put(defaultWeightCode, getInstance().defaultWeight);
        return Collections.unmodifiableMap(weightTypes);
    }
    

}
