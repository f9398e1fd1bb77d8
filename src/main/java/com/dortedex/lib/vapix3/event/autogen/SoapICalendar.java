/*
 * Carries an iCalendar text value and an optional Dialect attribute between Java and a SOAP
 * element. The parsing constructor takes the element's text and attribute. getSimpleValue rebuilds
 * a primitive with the same text and, when Dialect is set, the attribute.
 */
package com.dortedex.lib.vapix3.event.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapICalendar  {
 public String value;
 public String Dialect;

public SoapICalendar()
{
}


public  SoapICalendar (Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope)
{
    if (paramObj == null)
        return;
    AttributeContainer inObj = (AttributeContainer) paramObj;
    if (inObj != null)
    {
        Object text = inObj;
        // The whole container's toString is used as the text, which for a SoapPrimitive is its
        // string content.
        value = text.toString();
    }

if (inObj.hasAttribute("Dialect"))
{
    Object text = inObj.getAttribute("Dialect");
    if (text!=null)
        	Dialect = text.toString();
}
}

  public Object getSimpleValue() 
	{
		Object text= value;
		// A null value is sent as an empty string rather than omitted.
		SoapPrimitive prim = new SoapPrimitive("http://www.dortedex.com/vapix/ws/event1","value",text != null ? text.toString() : "");
if (Dialect != null)
{
AttributeInfo info = new AttributeInfo();
info.setName("Dialect");
info.setValue(Dialect);
info.setNamespace("");
prim.addAttribute(info);
}
		return prim;
	}

}
