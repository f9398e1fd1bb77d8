/*
 * Exposes the entries of any to ksoap2 as child properties: getPropertyCount gives the list size,
 * getProperty returns the value at an index, and getPropertyInfo copies that entry's type, name
 * and namespace into the caller's info. An index outside 0..size-1 gives null or leaves info
 * unchanged.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The ScheduleFilter of a GetScheduledEvents request. Its child elements are the entries of any,
 * written in list order.
 */
public class SoapScheduleFilter extends AttributeContainer implements KvmSerializable {

  /**
   * Index i in every accessor refers to any.get(i), so the order of this list is the order of the
   * children.
   */
  public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

  public SoapScheduleFilter() {
  }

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
      // The value is not copied here; it comes from getProperty at the same index.
      info.type = tmp.type;
      info.name = tmp.name;
      info.namespace = tmp.namespace;
    }
  }

  public void setProperty(int index, Object value) {
  }

}
