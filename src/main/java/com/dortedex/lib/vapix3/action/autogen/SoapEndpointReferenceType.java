/*
 * Maps an addressing endpoint reference. The children named Address, ReferenceParameters and
 * Metadata go into typed fields, and every other child is kept in any. For sending, indexes 0 to 2
 * are the fixed fields and indexes from 3 up walk any in order; getProperty and getPropertyInfo
 * must keep that same layout.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapEndpointReferenceType extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable {

  /**
   * Children whose names match none of the three fixed fields, in arrival order.
   */
  public java.util.ArrayList<PropertyInfo> any = new java.util.ArrayList<PropertyInfo> ();
  public SoapAttributedURIType Address;
  public SoapReferenceParametersType ReferenceParameters;
  public SoapMetadataType Metadata;

  public SoapEndpointReferenceType() {
  }

  public SoapEndpointReferenceType( Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    if( source == null) {
      return;
    }

    AttributeContainer inObj = (AttributeContainer) source;
    Object testObj=null;

    if( inObj instanceof SoapObject )
    {
    SoapObject soapObj=(SoapObject)inObj;
      int sz=soapObj.getPropertyCount();
      for (int i0=0;i0< sz;i0++)
      {
        PropertyInfo info=soapObj.getPropertyInfo(i0);
        testObj = info.getValue();
        // Address is only read when the child's class is exactly SoapPrimitive; other forms leave
        // it null.
        if (info.name.equals("Address")) {
        if (testObj != null && testObj.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j=(SoapPrimitive) testObj;
            if (j.toString() != null) {
              Address = (SoapAttributedURIType) soapEnv.get(j, SoapAttributedURIType.class);
            }
          }

        } else if (info.name.equals("ReferenceParameters")) {
            ReferenceParameters = (SoapReferenceParametersType) soapEnv.get(testObj, SoapReferenceParametersType.class);
        } else if (info.name.equals("Metadata")) {
            Metadata = (SoapMetadataType) soapEnv.get(testObj, SoapMetadataType.class);
        } else {
          // Unmatched children are kept whole so they can be sent again after the fixed fields.
          any.add(info);
        }
      }
    }

  }

  public Object getProperty(int propertyIndex) {
    int size=0;
    size += 3;
    // With Address unset, index 0 matches no branch and ends up returning null.
    if(propertyIndex ==0) {
      if(null != Address) {
        return Address.getSimpleValue();
      }
    }
    if(propertyIndex ==1) {
      if( ReferenceParameters != null) {
        return ReferenceParameters;
      } else {
        // NullSkip is ksoap2's marker telling the serializer to leave this element out.
        return SoapPrimitive.NullSkip;
      }
    }
    if(propertyIndex ==2) {
        // Metadata is returned even when null, unlike ReferenceParameters.
        return Metadata;
    }
    // Extras start at index 3: with two extras, indexes 3 and 4 read any entries 0 and 1, and
    // index 5 gives null.
    if(propertyIndex >=3 && (propertyIndex < (size+any.size()))) {
      int idx=propertyIndex;
      idx-=3;
      return any.get(idx).getValue();
    }
    return null;
  }
  public int getPropertyCount() {
    int propCount=0;
    // The three fixed slots are counted even when their fields are null.
    propCount += 3;
      return propCount+any.size();
  }
  public void getPropertyInfo(int propertyIndex,@SuppressWarnings("rawtypes") Hashtable properties,PropertyInfo info) {
    int size=0;
    size += 3;
    if(propertyIndex ==0){
      info.type = SoapAttributedURIType.class;
      info.name = "Address";
      info.namespace = "http://www.w3.org/2005/08/addressing";
    }
    if(propertyIndex ==1){
      info.type = SoapReferenceParametersType.class;
      info.name = "ReferenceParameters";
      info.namespace = "http://www.w3.org/2005/08/addressing";
    }
    if(propertyIndex ==2){
        info.type = SoapMetadataType.class;
        info.name = "Metadata";
        info.namespace = "http://www.w3.org/2005/08/addressing";
    }
    if(propertyIndex >=3 && (propertyIndex < (size+any.size()))){
      int idx=propertyIndex;
      idx-=3;
      PropertyInfo tmp=any.get(idx);
      info.type = tmp.type;
      info.name = tmp.name;
      info.namespace = tmp.namespace;
    }
  }
  public void setProperty(int index, Object value) {
  }

}
