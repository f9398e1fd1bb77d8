package com.dortedex.lib.vapix3.action.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * An action rule named in a UsedByActionRules list. Its child elements are kept as they arrived in
 * any, in document order.
 */
public class SoapUsedActionRule extends AttributeContainer implements KvmSerializable {

  public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

  public SoapUsedActionRule() {
  }

  public SoapUsedActionRule(Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    if (source == null) {
      return;
    }
    AttributeContainer inObj = (AttributeContainer) source;
    // A source that is not a SoapObject, such as a primitive, leaves any empty.
    if (inObj instanceof SoapObject) {
      SoapObject soapObj = (SoapObject) inObj;
      int sz = soapObj.getPropertyCount();
      for (int i0 = 0; i0 < sz; i0++) {
        any.add(soapObj.getPropertyInfo(i0));
      }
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

  /**
   * Out-of-range indices leave info unchanged.
   */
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
