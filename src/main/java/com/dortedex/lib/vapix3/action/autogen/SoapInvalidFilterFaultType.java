/*
 * Wraps a fault of the base fault type and adds no fields of its own. The constructor hands the
 * parsed node to the base constructor, and each KvmSerializable method forwards to the base, so
 * property indexes, counts and infos are exactly the base's.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapInvalidFilterFaultType extends SoapBaseFaultType implements KvmSerializable {

  public SoapInvalidFilterFaultType() {
  }

  public SoapInvalidFilterFaultType( Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    super(source, soapEnv);

    if( source == null) {
      return;
    }

    // A source that is not an AttributeContainer throws ClassCastException here, after the base
    // constructor has already run.
    AttributeContainer inObj = (AttributeContainer) source;

  }

  public Object getProperty(int propertyIndex) {
    int size=0;
    size += super.getPropertyCount();
    return super.getProperty(propertyIndex);
  }
  public int getPropertyCount() {
    int propCount=0;
    propCount += super.getPropertyCount();
      return propCount;
  }
  public void getPropertyInfo(int propertyIndex,@SuppressWarnings("rawtypes") Hashtable properties,PropertyInfo info) {
    int size=0;
    size += super.getPropertyCount();
    super.getPropertyInfo(propertyIndex, properties, info);
  }
  public void setProperty(int index, Object value) {
  }

}
