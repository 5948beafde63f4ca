/*
 * A JavaFX view model for one confirmed order, with an observable property for each waybill,
 * customer, sender and receiver field and a plain reference to the IBSOrderConfirmed it belongs
 * to. Each field has three accessors: a getter that reads the current value, a ...Property()
 * method that returns the live property for binding or listening, and a setter that writes through
 * that property so bound controls update. The constructor only stores the source object and copies
 * none of its data, so every string property starts as null and expressType starts as 0 until the
 * setters run.
 */
package com.sf.module.weight.beans;

import com.sf.framework.uishell.fx.domain.BaseQueryCfg;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IBSOrderConfirmedCfg extends BaseQueryCfg
{

    private StringProperty mailNo = new SimpleStringProperty();

    private StringProperty custId = new SimpleStringProperty();

    private StringProperty referenceNo1 = new SimpleStringProperty();

    private StringProperty subMailNo = new SimpleStringProperty();

    /**
     * Unlike the other fields, this is a LongProperty, so an unset value reads as 0 rather than
     * null and cannot be told apart from a real type 0.
     */
    private LongProperty expressType = new SimpleLongProperty();

    private StringProperty sendCompany = new SimpleStringProperty();

    private StringProperty sendContact = new SimpleStringProperty();

    private StringProperty sendTel = new SimpleStringProperty();

    private StringProperty sendCountry = new SimpleStringProperty();

    private StringProperty sendProvince = new SimpleStringProperty();

    private StringProperty sendCity = new SimpleStringProperty();

    private StringProperty sendAddress = new SimpleStringProperty();

    private StringProperty sendCusNo = new SimpleStringProperty();

    private StringProperty recCompany = new SimpleStringProperty();

    private StringProperty recContact = new SimpleStringProperty();

    private StringProperty recTel = new SimpleStringProperty();

    private StringProperty recAreaCode = new SimpleStringProperty();

    private StringProperty recCountry = new SimpleStringProperty();

    private StringProperty recProvince = new SimpleStringProperty();

    private StringProperty recCity = new SimpleStringProperty();

    private StringProperty recAddress = new SimpleStringProperty();

    private StringProperty recPostCode = new SimpleStringProperty();

    /**
     * A plain field rather than a property, so replacing or changing this object notifies no
     * listener and does not refresh any of the properties above.
     */
    private IBSOrderConfirmed orderConfirmed;


    public IBSOrderConfirmedCfg(IBSOrderConfirmed orderConfirmed)
    {
        // Only the reference is kept; the caller must fill the properties through the setters, for
        // example setMailNo(...), before they hold data.
        this.orderConfirmed = orderConfirmed;
    }

    public String getMailNo()
    {
        // Returns the property's current value, which stays null until setMailNo is called.
        return mailNo.get();
    }


    public StringProperty mailNoProperty()
    {
        // Returns the same property instance on every call, so a binding or listener attached to
        // it keeps tracking later setMailNo calls.
        return mailNo;
    }


    public void setMailNo(String mailNo)
    {
        // Writing through the property notifies listeners only when the value actually changes;
        // setting an equal string fires nothing, and once the property has been bound with bind(),
        // set throws instead of storing.
        this.mailNo.set(mailNo);
    }

    public String getCustId()
    {
        return custId.get();
    }


    public StringProperty custIdProperty()
    {
        return custId;
    }


    public void setCustId(String custId)
    {
        this.custId.set(custId);
    }

    public String getReferenceNo1()
    {
        return referenceNo1.get();
    }


    public StringProperty referenceNo1Property()
    {
        return referenceNo1;
    }


    public void setReferenceNo1(String referenceNo1)
    {
        this.referenceNo1.set(referenceNo1);
    }

    public String getSubMailNo()
    {
        return subMailNo.get();
    }


    public StringProperty subMailNoProperty()
    {
        return subMailNo;
    }


    public void setSubMailNo(String subMailNo)
    {
        this.subMailNo.set(subMailNo);
    }

    public long getExpressType()
    {
        // Returns a primitive long, so this getter never yields null; an unset type reads as 0.
        return expressType.get();
    }


    public LongProperty expressTypeProperty()
    {
        return expressType;
    }


    public void setExpressType(Long expressType)
    {
        // The Long argument is unboxed before it is stored, so a null argument throws
        // NullPointerException; setExpressType(2L) makes getExpressType() return 2.
        this.expressType.set(expressType);
    }

    public String getSendCompany()
    {
        // The sender fields from here through sendCusNo use the same get / property / set pattern
        // as mailNo, with the same null start value and the same change-notification rules.
        return sendCompany.get();
    }


    public StringProperty sendCompanyProperty()
    {
        return sendCompany;
    }


    public void setSendCompany(String sendCompany)
    {
        this.sendCompany.set(sendCompany);
    }

    public String getSendContact()
    {
        return sendContact.get();
    }


    public StringProperty sendContactProperty()
    {
        return sendContact;
    }


    public void setSendContact(String sendContact)
    {
        this.sendContact.set(sendContact);
    }

    public String getSendTel()
    {
        return sendTel.get();
    }


    public StringProperty sendTelProperty()
    {
        return sendTel;
    }


    public void setSendTel(String sendTel)
    {
        this.sendTel.set(sendTel);
    }

    public String getSendCountry()
    {
        return sendCountry.get();
    }


    public StringProperty sendCountryProperty()
    {
        return sendCountry;
    }


    public void setSendCountry(String sendCountry)
    {
        this.sendCountry.set(sendCountry);
    }

    public String getSendProvince()
    {
        return sendProvince.get();
    }


    public StringProperty sendProvinceProperty()
    {
        return sendProvince;
    }


    public void setSendProvince(String sendProvince)
    {
        this.sendProvince.set(sendProvince);
    }

    public String getSendCity()
    {
        return sendCity.get();
    }


    public StringProperty sendCityProperty()
    {
        return sendCity;
    }


    public void setSendCity(String sendCity)
    {
        this.sendCity.set(sendCity);
    }

    public String getSendAddress()
    {
        return sendAddress.get();
    }


    public StringProperty sendAddressProperty()
    {
        return sendAddress;
    }


    public void setSendAddress(String sendAddress)
    {
        this.sendAddress.set(sendAddress);
    }

    public String getSendCusNo()
    {
        return sendCusNo.get();
    }


    public StringProperty sendCusNoProperty()
    {
        return sendCusNo;
    }


    public void setSendCusNo(String sendCusNo)
    {
        this.sendCusNo.set(sendCusNo);
    }

    public String getRecCompany()
    {
        // The receiver fields from here through recPostCode use the same pattern; this group also
        // has an area code and a post code, which the sender group lacks.
        return recCompany.get();
    }


    public StringProperty recCompanyProperty()
    {
        return recCompany;
    }


    public void setRecCompany(String recCompany)
    {
        this.recCompany.set(recCompany);
    }

    public String getRecContact()
    {
        return recContact.get();
    }


    public StringProperty recContactProperty()
    {
        return recContact;
    }


    public void setRecContact(String recContact)
    {
        this.recContact.set(recContact);
    }

    public String getRecTel()
    {
        return recTel.get();
    }


    public StringProperty recTelProperty()
    {
        return recTel;
    }


    public void setRecTel(String recTel)
    {
        this.recTel.set(recTel);
    }

    public String getRecAreaCode()
    {
        return recAreaCode.get();
    }


    public StringProperty recAreaCodeProperty()
    {
        return recAreaCode;
    }


    public void setRecAreaCode(String recAreaCode)
    {
        this.recAreaCode.set(recAreaCode);
    }

    public String getRecCountry()
    {
        return recCountry.get();
    }


    public StringProperty recCountryProperty()
    {
        return recCountry;
    }


    public void setRecCountry(String recCountry)
    {
        this.recCountry.set(recCountry);
    }

    public String getRecProvince()
    {
        return recProvince.get();
    }


    public StringProperty recProvinceProperty()
    {
        return recProvince;
    }


    public void setRecProvince(String recProvince)
    {
        this.recProvince.set(recProvince);
    }

    public String getRecCity()
    {
        return recCity.get();
    }


    public StringProperty recCityProperty()
    {
        return recCity;
    }


    public void setRecCity(String recCity)
    {
        this.recCity.set(recCity);
    }

    public String getRecAddress()
    {
        return recAddress.get();
    }


    public StringProperty recAddressProperty()
    {
        return recAddress;
    }


    public void setRecAddress(String recAddress)
    {
        this.recAddress.set(recAddress);
    }

    public String getRecPostCode()
    {
        return recPostCode.get();
    }


    public StringProperty recPostCodeProperty()
    {
        return recPostCode;
    }


    public void setRecPostCode(String recPostCode)
    {
        this.recPostCode.set(recPostCode);
    }


    public IBSOrderConfirmed getOrderConfirmed()
    {
        // Returns whatever object was last passed to the constructor or to setOrderConfirmed; this
        // class never reads its contents.
        return orderConfirmed;
    }


    public void setOrderConfirmed(IBSOrderConfirmed orderConfirmed)
    {
        // Swapping the source object leaves every property value as it was, so callers that need
        // the new data must copy it into the properties themselves.
        this.orderConfirmed = orderConfirmed;
    }

}
