/*
 * Models a new action rule with a name, an enabled flag, a start event filter, a condition list,
 * an activation timeout, and primary and failover action ids. The constructor copies matching
 * children of an incoming SoapObject into these fields by element name. The KvmSerializable
 * methods expose them back as seven fixed slots, 0 Name through 6 FailoverAction, all in the
 * action1 namespace, so getPropertyInfo and getProperty must agree on that order.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapNewActionRule extends org.ksoap2.serialization.AttributeContainer implements KvmSerializable {

  public String Name;
  /**
   * Defaults that stay when the source has no such child: Enabled is false, Conditions is an empty
   * list and PrimaryAction is zero.
   */
  public Boolean Enabled=false;
  public SoapFilterType StartEvent;
  public SoapConditions Conditions=new SoapConditions();
  public String ActivationTimeout;
  public BigInteger PrimaryAction=BigInteger.ZERO;
  public BigInteger FailoverAction;

  public SoapNewActionRule() {
  }

  public SoapNewActionRule( Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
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
        // Children are matched by name only, and names other than the seven fields are dropped
        // rather than stored.
        if (info.name.equals("Name")) {
        // Scalar fields accept either a SoapPrimitive, read as its text, or an already typed
        // value; anything else leaves the default.
        if (testObj != null && testObj.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j=(SoapPrimitive) testObj;
            if (j.toString() != null) {
              Name = j.toString();
            }
          } else {
              if( testObj!=null && testObj instanceof String)
            {
              Name =(String) testObj;
            }
          }

        } else if (info.name.equals("Enabled")) {
        if (testObj != null && testObj.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j=(SoapPrimitive) testObj;
            if (j.toString() != null) {
              // Boolean parsing gives true only for the text true in any letter case, so a value
              // of 1 becomes false.
              Enabled = new Boolean(j.toString());
            }
          } else {
              if( testObj!=null && testObj instanceof Boolean)
            {
              Enabled =(Boolean) testObj;
            }
          }

        } else if (info.name.equals("StartEvent")) {
            // The envelope builds the filter; a missing StartEvent stays null and is later
            // omitted.
            StartEvent = (SoapFilterType) soapEnv.get(testObj, SoapFilterType.class);
        } else if (info.name.equals("Conditions")) {
            // This replaces the default list; a null child gives an empty list because the
            // SoapConditions constructor returns early.
            Conditions = new SoapConditions(testObj, soapEnv);
        } else if (info.name.equals("ActivationTimeout")) {
        if (testObj != null && testObj.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j=(SoapPrimitive) testObj;
            if (j.toString() != null) {
              ActivationTimeout = j.toString();
            }
          } else {
              if( testObj!=null && testObj instanceof String)
            {
              ActivationTimeout =(String) testObj;
            }
          }

        } else if (info.name.equals("PrimaryAction")) {
        if (testObj != null && testObj.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j=(SoapPrimitive) testObj;
            if (j.toString() != null) {
              // Text that is not a decimal integer makes BigInteger throw NumberFormatException,
              // which escapes the constructor; the text 42 parses to 42.
              PrimaryAction = new BigInteger(j.toString());
            }
          } else {
              if( testObj!=null && testObj instanceof BigInteger)
            {
              PrimaryAction =(BigInteger) testObj;
            }
          }

        } else if (info.name.equals("FailoverAction")) {
        if (testObj != null && testObj.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j=(SoapPrimitive) testObj;
            if (j.toString() != null) {
              FailoverAction = new BigInteger(j.toString());
            }
          } else {
              if( testObj!=null && testObj instanceof BigInteger)
            {
              FailoverAction =(BigInteger) testObj;
            }
          }

        }
      }
    }

  }

  public Object getProperty(int propertyIndex) {
    if(propertyIndex ==0) {
      if( Name != null) {
        return Name;
      } else {
        // Null fields are sent as NullSkip, so the serializer leaves the element out.
        return SoapPrimitive.NullSkip;
      }
    }
    if(propertyIndex ==1) {
      // Enabled has no null check and is returned as it is.
      return Enabled;
    }
    if(propertyIndex ==2) {
      if( StartEvent != null) {
        return StartEvent;
      } else {
        return SoapPrimitive.NullSkip;
      }
    }
    if(propertyIndex ==3) {
      if( Conditions != null) {
        // Conditions starts non-null, so it is returned even when empty unless it is reassigned to
        // null.
        return Conditions;
      } else {
        return SoapPrimitive.NullSkip;
      }
    }
    if(propertyIndex ==4) {
      if( ActivationTimeout != null) {
        return ActivationTimeout;
      } else {
        return SoapPrimitive.NullSkip;
      }
    }
    if(propertyIndex ==5) {
      if (PrimaryAction != null ){
        // Action ids go out as decimal strings, matching the STRING_CLASS type given in
        // getPropertyInfo.
        return PrimaryAction.toString();
      } else {
        return SoapPrimitive.NullSkip;
      }
    }
    if(propertyIndex ==6) {
      if (FailoverAction != null ){
        return FailoverAction.toString();
      } else {
        return SoapPrimitive.NullSkip;
      }
    }
    return null;
  }
  public int getPropertyCount() {
      // Fixed at seven whether or not the fields are set; skipping is decided per value in
      // getProperty.
      return 7;
  }
  public void getPropertyInfo(int propertyIndex,@SuppressWarnings("rawtypes") Hashtable properties,PropertyInfo info) {
    if(propertyIndex ==0){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "Name";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    if(propertyIndex ==1){
      info.type = PropertyInfo.BOOLEAN_CLASS;
      info.name = "Enabled";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    if(propertyIndex ==2){
      info.type = SoapFilterType.class;
      info.name = "StartEvent";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    if(propertyIndex ==3){
      // Conditions is described as a vector; its entries then describe themselves as Condition
      // elements.
      info.type = PropertyInfo.VECTOR_CLASS;
      info.name = "Conditions";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    if(propertyIndex ==4){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "ActivationTimeout";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    if(propertyIndex ==5){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "PrimaryAction";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
    if(propertyIndex ==6){
      info.type = PropertyInfo.STRING_CLASS;
      info.name = "FailoverAction";
      info.namespace = "http://www.dortedex.com/vapix/ws/action1";
    }
  }
  public void setProperty(int index, Object value) {
  }

}
