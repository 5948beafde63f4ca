/*
 * Names the three sources of a weight value: hardware, manual and default, with codes 1, 2 and 3
 * returned by getWeightType.
 */
package com.sf.module.weight.util;

/**
 * 称重数据：weightType 是否手工录入：1、硬件获取数据，2、手工输入数据，3、取默认的重量值
 */
public enum WeightTypeEnum {

    hardware(1),manual(2),defaultWeight(3);

    private Integer weightType;

    WeightTypeEnum(Integer WeightType) {
        this.weightType = WeightType;
    }

    public Integer getWeightType() {
        return weightType;
    }

}
