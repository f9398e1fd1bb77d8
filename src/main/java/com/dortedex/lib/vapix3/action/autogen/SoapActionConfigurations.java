/*
 * Holds a list of action configurations that converts to and from SOAP. The constructor turns each
 * structured child of a response object into a SoapActionConfiguration through the envelope. The
 * KvmSerializable methods expose the list entries as properties for serialization.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionConfigurations  extends Vector<SoapActionConfiguration> implements KvmSerializable{
    public SoapActionConfigurations()
    {
        
    }
     public SoapActionConfigurations(Object inObj, SoapExtendedSoapSerializationEnvelope __envelope)
     {
         // A null input leaves the list empty.
         if(inObj == null)
             return;
         SoapObject soapObject = (SoapObject)inObj;
         int size = soapObject.getPropertyCount();
         for (int i0=0; i0< size;i0++)
         {
         Object obj = soapObject.getProperty(i0);
         // Children that are null or not AttributeContainer are skipped, so the list can hold
         // fewer entries than the response has children.
         if(obj!=null && obj instanceof AttributeContainer)
         {
             AttributeContainer j =(AttributeContainer)soapObject.getProperty(i0);
             
             SoapActionConfiguration type = (SoapActionConfiguration)__envelope.get(j,SoapActionConfiguration.class);
             
             
            add(type);
         }
         
         
         }
     }
     public Object getProperty(int arg0) {
         
         // Null entries are serialized as a nil element.
         return (get(arg0) != null) ? get(arg0) : SoapPrimitive.NullNilElement;
     }
 
     public int getPropertyCount() {
         return size();
     }
 
     public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
         
             // Every index reports the same element name and type, so each entry is written as an
             // ActionConfiguration element.
             info.name = "ActionConfiguration";
             info.type = com.dortedex.lib.vapix3.action.autogen.SoapActionConfiguration.class;
             info.namespace = "http://www.dortedex.com/vapix/ws/action1";
 
     }
 
     /**
      * Writes are ignored; the list is filled only by the constructor and the Vector methods.
      */
     public void setProperty(int arg0, Object arg1) {
         // intentionally ignored
         
     }

}
