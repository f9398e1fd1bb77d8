package com.dortedex.lib.vapix3.action.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The ActionConfigurationNotFoundFault element of a fault detail (action1 namespace). Its children are kept as they arrived in
 * any, and the message is the element as read. It extends Exception directly, not another fault
 * type, because the bindings catch all fault types in one multi-catch.
 */
public class SoapActionConfigurationNotFoundFault extends Exception implements KvmSerializable {

  public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

  public SoapActionConfigurationNotFoundFault(SoapObject source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    super(source != null ? source.toString() : "ActionConfigurationNotFoundFault");
    if (source == null) {
      return;
    }
    int sz = source.getPropertyCount();
    for (int i0 = 0; i0 < sz; i0++) {
      any.add(source.getPropertyInfo(i0));
    }
  }

  /**
   * Index i reads any.get(i); outside 0..any.size()-1 the result is null.
   */
  public Object getProperty(int propertyIndex) {
    if (propertyIndex >= 0 && propertyIndex < any.size()) {
      return any.get(propertyIndex).getValue();
    }
    return null;
  }

  public int getPropertyCount() {
    return any.size();
  }

  public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
    if (propertyIndex >= 0 && propertyIndex < any.size()) {
      PropertyInfo tmp = any.get(propertyIndex);
      info.type = tmp.type;
      info.name = tmp.name;
      info.namespace = tmp.namespace;
    }
  }

  public void setProperty(int index, Object value) {
  }

}
