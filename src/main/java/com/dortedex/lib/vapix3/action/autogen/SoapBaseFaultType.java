/*
 * Represents a fault element as a throwable Exception that ksoap2 can also read and write.
 * Decoding starts from empty any and Description lists, sets the known fields by element name,
 * appends each Description element, and keeps every unrecognised child as its original
 * PropertyInfo in any. On output the property table has four fixed slots, then one slot per
 * Description entry, then one per any entry. getProperty, getPropertyInfo and getPropertyCount
 * each compute that layout from the current list sizes.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapBaseFaultType extends Exception implements KvmSerializable {
    
    /**
     * Holds unmatched child properties, kept whole so their name, namespace, type and value can be
     * written back unchanged.
     */
    public ArrayList<PropertyInfo> any;
    public Date Timestamp;
    public SoapEndpointReferenceType Originator;
    public SoapBaseFaultType_ErrorCode ErrorCode;
    public SoapBaseFaultType_FaultCause FaultCause;
    /**
     * Description may repeat in the input, so each occurrence becomes one entry, written in list
     * order.
     */
    public ArrayList<SoapBaseFaultType_Description> Description;
    
    ////////////////
    // Constructor
    ////////////////
    public SoapBaseFaultType()
    {
        // Both lists start empty because the index arithmetic in getProperty, getPropertyInfo and
        // getPropertyCount calls size() on them.
        this.any = new ArrayList<PropertyInfo>();
        this.Description = new ArrayList<SoapBaseFaultType_Description>();
    }
    
    public SoapBaseFaultType(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        this();
        if (paramObj == null)
            return;
        AttributeContainer inObj=(AttributeContainer)paramObj;
        if (inObj != null) {
            if (inObj instanceof SoapObject) {
                SoapObject soapObject = (SoapObject)inObj;
                int size = soapObject.getPropertyCount();
                for (int i0=0; i0< size; i0++) {
                    PropertyInfo info = soapObject.getPropertyInfo(i0);
                    Object j1 = info.getValue();
                    // Timestamp text is converted by SoapHelper.ConvertFromWebService; a value
                    // already typed as Date is taken as is.
                    if (info.name.equals("Timestamp")) {
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                this.Timestamp = SoapHelper.ConvertFromWebService(j.toString());
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof Date)) {
                            this.Timestamp = (Date)j1;
                        }
                    }
                    else if (info.name.equals("Originator")) {
                        SoapEndpointReferenceType j = (SoapEndpointReferenceType)soapEnvelope.get(j1,SoapEndpointReferenceType.class);
                        this.Originator = j;
                    }
                    else if (info.name.equals("ErrorCode")) {
                        SoapBaseFaultType_ErrorCode j = (SoapBaseFaultType_ErrorCode)soapEnvelope.get(j1,SoapBaseFaultType_ErrorCode.class);
                        this.ErrorCode = j;
                    }
                    else if (info.name.equals("Description")) {
                        if (this.Description == null)
                            this.Description = new ArrayList<SoapBaseFaultType_Description>();
                        SoapBaseFaultType_Description j = (SoapBaseFaultType_Description)soapEnvelope.get(j1,SoapBaseFaultType_Description.class);
                        this.Description.add(j);
                    }
                    else if (info.name.equals("FaultCause")) {
                        SoapBaseFaultType_FaultCause j = (SoapBaseFaultType_FaultCause)soapEnvelope.get(j1,SoapBaseFaultType_FaultCause.class);
                        this.FaultCause = j;
                    }
                    else {
                        // Matching uses only the local name, so the namespace is not checked;
                        // every other name is preserved here instead of dropped.
                        this.any.add(info);
                    }
                }
            }
        }
       
    }
    
    ////////////////
    // To SoapObject
    ////////////////
    public Object getProperty(int propertyIndex)
    {

        if(propertyIndex ==0) {
            // Timestamp is written as text formatted by SoapHelper.getDateTimeFormat(), which is
            // why getPropertyInfo declares it STRING_CLASS.
            return this.Timestamp != null? SoapHelper.getDateTimeFormat().format(this.Timestamp): SoapPrimitive.NullSkip;
        }
        if(propertyIndex ==1) {
            return this.Originator== null
                ? (Object) SoapPrimitive.NullSkip
                : this.Originator;
        }
        if(propertyIndex ==2) {
            return this.ErrorCode== null
                ? (Object) SoapPrimitive.NullSkip
                : this.ErrorCode;
        }
        if(propertyIndex ==3) {
            return this.FaultCause== null
                ? (Object) SoapPrimitive.NullSkip
                : this.FaultCause;
        }
        // With D Description entries and A any entries, slots 4 to 4+D-1 hold the Description
        // entries and the next A slots hold the any entries. For example, with D=2 and A=1, index
        // 5 gives Description[1] and index 6 gives any[0].
        if( (propertyIndex >=4) && (propertyIndex < (this.Description.size()+4)) ) {
            return this.Description.get(propertyIndex-4).getSimpleValue();
        }
        if( (propertyIndex >= (this.Description.size()+4)) && (propertyIndex < (this.Description.size()+this.any.size()+4)) ) {
            // Returns the stored raw value, whose name and namespace getPropertyInfo copies from
            // the same PropertyInfo.
            return this.any.get(propertyIndex - this.Description.size() - 4).getValue();
        }
      // Indices at or past 4+D+A give null.
      return (Object) null;
    }
    public int getPropertyCount()
    {
        // Four fixed slots plus the two list sizes; with D=2 and A=1 the count is 7.
        return (int)(4 + this.Description.size() + this.any.size());
    }
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        if(propertyIndex ==0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Timestamp";
            info.namespace = "http://docs.oasis-open.org/wsrf/bf-2";
        }
        if(propertyIndex ==1) {
            info.type = SoapEndpointReferenceType.class;
            info.name = "Originator";
            info.namespace = "http://docs.oasis-open.org/wsrf/bf-2";
        }
        if(propertyIndex ==2) {
            info.type =SoapBaseFaultType_ErrorCode.class;
            info.name = "ErrorCode";
            info.namespace = "http://docs.oasis-open.org/wsrf/bf-2";
        }
        if(propertyIndex ==3) {
            info.type = SoapBaseFaultType_FaultCause.class;
            info.name = "FaultCause";
            info.namespace = "http://docs.oasis-open.org/wsrf/bf-2";
        }
        if( (propertyIndex >=4) && (propertyIndex < (this.Description.size()+4)) ) {
            info.type = SoapBaseFaultType_Description.class;
            info.name = "Description";
            info.namespace = "http://docs.oasis-open.org/wsrf/bf-2";
        }
        if( (propertyIndex >= (this.Description.size()+4)) && (propertyIndex < (this.Description.size()+this.any.size()+4)) ) {
            // The same offset as in getProperty picks the PropertyInfo, so the value and its
            // metadata come from one entry.
            PropertyInfo tempInfo = this.any.get(propertyIndex - this.Description.size() - 4);
            info.type = tempInfo.type;
            info.name = tempInfo.name;
            info.namespace = tempInfo.namespace;
        }
    }
    public void setProperty(int index, Object arg1)
    {
        
    }
    
}
