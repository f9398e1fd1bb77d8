/*
 * Holds the request element as a plain list of PropertyInfo entries that a caller fills through
 * any. Only the empty constructor exists and setProperty ignores writes, so any is the only way to
 * give it content.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The NewRecipientConfiguration of an AddRecipientConfiguration request. Its child elements are
 * the entries of any, written in list order.
 */
public class SoapNewRecipientConfiguration extends AttributeContainer implements KvmSerializable {

  /**
   * Entries are kept as given, and a duplicate entry stays a separate element in the count.
   */
  public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

  public SoapNewRecipientConfiguration() {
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

  /**
   * Copies only type, name and namespace into the caller's info. An index outside 0..size-1 leaves
   * info untouched, just as getProperty returns null for it.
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
