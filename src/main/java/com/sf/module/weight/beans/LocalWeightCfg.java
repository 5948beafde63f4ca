/*
 * A JavaFX row model for one locally weighed shipment, extending BaseQueryCfg, in which every
 * field is a string property, including the weight, product type and parcel count. Each field has
 * a getXxxProperty accessor that returns the live property for binding and a getter/setter pair
 * that reads and writes its value. originObject keeps the WeightNation entity that the row was
 * built from. Writing the properties never writes back to that entity, so a caller that needs the
 * two kept in step must copy the values explicitly.
 */
package com.sf.module.weight.beans;

import com.sf.framework.uishell.fx.domain.BaseQueryCfg;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class LocalWeightCfg extends BaseQueryCfg {

    private StringProperty custCode = new SimpleStringProperty();

    private StringProperty mhaWbNo = new SimpleStringProperty();

    private StringProperty childWbNo = new SimpleStringProperty();

    /**
     * The weight is held as text, so this class does not check or convert its format.
     */
    private StringProperty totalWeight = new SimpleStringProperty();

    private StringProperty sourceZoneCode = new SimpleStringProperty();

    private StringProperty deptCode = new SimpleStringProperty();

    private StringProperty empCode = new SimpleStringProperty();

    private StringProperty expressType = new SimpleStringProperty();

    private StringProperty jCompany = new SimpleStringProperty();

    /**
     * Kept as a String, whereas WeightNation stores the parcel count as an Integer, so moving
     * values between the two requires parsing in the calling code.
     */
    private StringProperty parcelQuantity = new SimpleStringProperty();

    private StringProperty payMethod = new SimpleStringProperty();

    /**
     * Read and written only by value, through getProcessStatus and setProcessStatus below.
     */
    private StringProperty processStatus = new SimpleStringProperty();

    /**
     * A plain reference, not a property, so replacing it notifies no listener and does not refresh
     * the string properties.
     */
    private WeightNation originObject;

    public StringProperty getCustCodeProperty() {
        // Returns the same property instance on every call, so a binding attached to it follows
        // later setCustCode calls.
        return custCode;
    }

    public String getCustCode() {
        return this.custCode.get();
    }

    public void setCustCode(String custCode) {
        // Writing through the property notifies listeners only when the value changes, and it
        // throws if the property has been bound with bind().
        this.custCode.set(custCode);
    }

    public StringProperty getMhaWbNoProperty() {
        return mhaWbNo;
    }

    public String getMhaWbNo() {
        return this.mhaWbNo.get();
    }

    public void setMhaWbNo(String mhaWbNo) {
        this.mhaWbNo.set(mhaWbNo);
    }

    public StringProperty getChildWbNoProperty() {
        return childWbNo;
    }

    public String getChildWbNo() {
        return this.childWbNo.get();
    }

    public void setChildWbNo(String childWbNo) {
        this.childWbNo.set(childWbNo);
    }

    public StringProperty getTotalWeightProperty() {
        return totalWeight;
    }

    public String getTotalWeight() {
        return this.totalWeight.get();
    }

    public void setTotalWeight(String totalWeight) {
        this.totalWeight.set(totalWeight);
    }

    public StringProperty getSourceZoneCodeProperty() {
        return sourceZoneCode;
    }

    public String getSourceZoneCode() {
        return this.sourceZoneCode.get();
    }

    public void setSourceZoneCode(String sourceZoneCode) {
        this.sourceZoneCode.set(sourceZoneCode);
    }

    public StringProperty getDeptCodeProperty() {
        return deptCode;
    }

    public String getDeptCode() {
        return this.deptCode.get();
    }

    public void setDeptCode(String deptCode) {
        this.deptCode.set(deptCode);
    }

    public StringProperty getEmpCodeProperty() {
        return empCode;
    }

    public String getEmpCode() {
        return this.empCode.get();
    }

    public void setEmpCode(String empCode) {
        this.empCode.set(empCode);
    }

    public StringProperty getExpressTypeProperty() {
        return expressType;
    }

    public String getExpressType() {
        return this.expressType.get();
    }

    public void setExpressType(String expressType) {
        this.expressType.set(expressType);
    }

    /**
     * The capital J follows the getJCompany / setJCompany naming that WeightNation uses for the
     * same value.
     */
    public StringProperty getJCompanyProperty() {
        return jCompany;
    }

    public String getJCompany() {
        return this.jCompany.get();
    }

    public void setJCompany(String jCompany) {
        this.jCompany.set(jCompany);
    }

    public StringProperty getParcelQuantityProperty() {
        return parcelQuantity;
    }

    public String getParcelQuantity() {
        return this.parcelQuantity.get();
    }

    public void setParcelQuantity(String parcelQuantity) {
        this.parcelQuantity.set(parcelQuantity);
    }

    public StringProperty getPayMethodProperty() {
        return payMethod;
    }

    public String getPayMethod() {
        return this.payMethod.get();
    }

    public void setPayMethod(String payMethod) {
        this.payMethod.set(payMethod);
    }

    public String getProcessStatus() {
        // Null until setProcessStatus is called, because SimpleStringProperty starts with a null
        // value.
        return this.processStatus.get();
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus.set(processStatus);
    }

    public WeightNation getOriginObject() {
        return originObject;
    }

    public void setOriginObject(WeightNation originObject) {
        // Only the reference is stored; none of the string properties are filled from the entity
        // here.
        this.originObject = originObject;
    }

}
