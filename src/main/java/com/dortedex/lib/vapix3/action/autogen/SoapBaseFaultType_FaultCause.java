/*
 * Keeps the children of a fault-cause SOAP element as untyped PropertyInfo entries and serves them
 * back through ksoap2's KvmSerializable methods. The constructor fills any once. getPropertyCount,
 * getPropertyInfo and getProperty then index that list directly, since no fixed fields come before
 * it.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapBaseFaultType_FaultCause extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable {

  public java.util.ArrayList<PropertyInfo>  any = new java.util.ArrayList<PropertyInfo> ();

  public SoapBaseFaultType_FaultCause() {
  }

  public SoapBaseFaultType_FaultCause( Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    if( source == null) {
      return;
    }

    AttributeContainer inObj = (AttributeContainer) source;
    Object testObj=null;

    // Only a SoapObject has children to copy; any other AttributeContainer leaves any empty.
    if( inObj instanceof SoapObject )
    {
    SoapObject soapObj=(SoapObject)inObj;
      int sz=soapObj.getPropertyCount();
      for (int i0=0;i0< sz;i0++)
      {
        PropertyInfo info=soapObj.getPropertyInfo(i0);
        testObj = info.getValue();
        any.add(info);
      }
    }

  }

  public Object getProperty(int propertyIndex) {
    int size=0;
    size += 0;
    // An index outside the list returns null instead of throwing; with two entries, index 2 gives
    // null.
    if(propertyIndex >=0 && (propertyIndex < (size+any.size()))) {
      int idx=propertyIndex;
      idx-=0;
      return any.get(idx).getValue();
    }
    return null;
  }
  public int getPropertyCount() {
    int propCount=0;
    propCount += 0;
      return propCount+any.size();
  }
  public void getPropertyInfo(int propertyIndex,@SuppressWarnings("rawtypes") Hashtable properties,PropertyInfo info) {
    int size=0;
    size += 0;
    if(propertyIndex >=0 && (propertyIndex < (size+any.size()))){
      int idx=propertyIndex;
      idx-=0;
      PropertyInfo tmp=any.get(idx);
      // Only type, name and namespace are copied; an out-of-range index leaves info unchanged.
      info.type = tmp.type;
      info.name = tmp.name;
      info.namespace = tmp.namespace;
    }
  }
  public void setProperty(int index, Object value) {
  }

}
