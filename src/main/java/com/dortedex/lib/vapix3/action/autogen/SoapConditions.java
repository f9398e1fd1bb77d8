/*
 * Holds an ordered list of condition filters for an action rule. The constructor walks the
 * children of an incoming SoapObject, asks the envelope for a SoapFilterType for each child and
 * appends it. When sent, each entry is described as a Condition element in the action1 namespace.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapConditions extends Vector<SoapFilterType> implements org.ksoap2.serialization.KvmSerializable {

  public SoapConditions() {
  }

  public SoapConditions( Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    if( source == null) {
      return;
    }

    SoapObject inObj=(SoapObject)source;
    Object testObj=null;

    int sz=inObj.getPropertyCount();
    for (int i0=0;i0< sz;i0++) {
      testObj = inObj.getProperty(i0);
      // Null children and ones that are not AttributeContainers are skipped, so the list can hold
      // fewer entries than the source has children.
      if( testObj != null && testObj instanceof AttributeContainer)
      {
        AttributeContainer obj = (AttributeContainer) inObj.getProperty(i0);
        SoapFilterType type = (SoapFilterType) soapEnv.get(obj, SoapFilterType.class);
        add(type);
      }
    }
  }

  public Object getProperty(int propertyIndex) {
    // A null entry is sent as the nil-element marker.
    return (Object)(get(propertyIndex)!= null? get(propertyIndex) : SoapPrimitive.NullNilElement);
  }
  public int getPropertyCount() {
    return this.size();
  }
  public void getPropertyInfo(int propertyIndex,@SuppressWarnings("rawtypes") Hashtable properties,PropertyInfo info) {
    info.name = "Condition";
    info.type = SoapFilterType.class;
    info.namespace = "http://www.dortedex.com/vapix/ws/action1";
  }
  public void setProperty(int index, Object value) {
  }

}
