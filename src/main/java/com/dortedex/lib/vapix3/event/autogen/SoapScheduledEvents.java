/*
 * List of scheduled events that ksoap2 can read and write as repeated ScheduledEvent elements. The
 * parsing constructor converts each element child through the envelope into a SoapScheduledEvent
 * and appends it in document order. Serialization then reads the vector back by index.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapScheduledEvents extends Vector<SoapScheduledEvent>implements KvmSerializable  {
public SoapScheduledEvents()
{
}

public  SoapScheduledEvents (Object inObj, SoapExtendedSoapSerializationEnvelope __envelope)
{
    if (inObj == null)
        return;
    SoapObject content = (SoapObject) inObj;
    int size = content.getPropertyCount();
    for( int i=0; i< size; i++)
    {
		Object obj= content.getProperty(i);
		// Primitive children such as text are skipped, so the list may be shorter than the child
		// count.
		if(obj!=null && obj instanceof AttributeContainer)
		{
	        AttributeContainer j = (AttributeContainer)content.getProperty(i);
			SoapScheduledEvent j2 = (SoapScheduledEvent)__envelope.get(j,SoapScheduledEvent.class);
			add(j2);
		}
	}
  }


  public Object getProperty(int arg0) 
{
     // A null entry is written as a nil element. An index past the end throws from Vector.get.
     return (get(arg0) != null?get(arg0):SoapPrimitive.NullNilElement);
}

  public int getPropertyCount() 
{
     return size();
}

  public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) 
{
	// Every index is described with the same element name, type and namespace.
	info.name = "ScheduledEvent";
    info.type = SoapScheduledEvent.class;
    info.namespace= "http://www.dortedex.com/vapix/ws/event1";
}

    /**
     * Writes are ignored; the list is filled only by the parsing constructor.
     */
    public void setProperty(int index, Object arg1)
{
     
}
  

}
