/*
 * Holds one text value taken from an incoming SOAP node and turns it back into a SOAP primitive
 * for sending.
 */
package com.dortedex.lib.vapix3.action.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapBaseFaultType_Description  {

  public  String value;

  public SoapBaseFaultType_Description() {
  }

  public SoapBaseFaultType_Description( Object source, SoapExtendedSoapSerializationEnvelope soapEnv)
  {
    if( source == null) {
      return;
    }

    // A source that is not an AttributeContainer fails this cast; otherwise value takes the node's
    // toString text.
    AttributeContainer inObj = (AttributeContainer) source;
    Object testObj=null;

    if(inObj != null) {

          testObj=inObj;

          if (testObj != null) {
            value = testObj.toString();
          }

        }

    }

    public Object getSimpleValue () {
        SoapPrimitive pri;
        // A null value is sent as an empty string.
        pri = new SoapPrimitive("http://docs.oasis-open.org/wsrf/bf-2", "value", value != null?value.toString():"");
        return pri;
    }

}
