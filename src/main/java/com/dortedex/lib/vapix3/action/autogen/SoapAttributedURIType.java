/*
 * Wraps a single text value, taken from the element's toString when decoding and sent back as a
 * SoapPrimitive named "value" in the WS-Addressing namespace.
 */
package com.dortedex.lib.vapix3.action.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapAttributedURIType {
    public String value;
    
    ////////////////
    // Constructor
    ////////////////
    public SoapAttributedURIType()
    {
        // Intentionally blank
    }
    
    public SoapAttributedURIType(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        if (paramObj == null)
            return;
        AttributeContainer inObj = (AttributeContainer) paramObj;
        if (inObj != null) {
            Object j = inObj;
            this.value = j.toString();
           
        }
    }
    
    public Object getSimpleValue()
    {
        
        // A null value is sent as the empty string, so the element is always written.
        return new SoapPrimitive("http://www.w3.org/2005/08/addressing","value",this.value != null ? this.value.toString():"");
        
    }
}
