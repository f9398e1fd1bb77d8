/*
 * Fills a site's Id, Name, Version and Cameras from a reply element. The constructor walks the
 * properties of a SoapObject and matches them by element name. Each scalar is read from a
 * SoapPrimitive's text or from an object that already has the field's type. The Cameras value is
 * passed, together with the same envelope, to the SoapArrayOfInternetCamera constructor.
 */
package com.dortedex.acc.sitesync.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The GetSiteResult: a site with its cameras and their addresses.
 */
public class SoapInternetSite extends AttributeContainer
{
    public SoapArrayOfInternetCamera Cameras;

    public String Id;

    public String Name;

    /**
     * Unlike the Version of SoapAddedSite, this starts at 0, so a reply without a Version element
     * reads as version 0 rather than null.
     */
    public Integer Version = 0;

	/**
	 * Constructor meant to help on creating objects from a soapObject.
	 */
	public SoapInternetSite(Object soap, SoapExtendedSoapSerializationEnvelope soapEnvelope)
	{
		// A null source leaves Cameras, Id and Name null and Version at 0.
		if (soap == null)
			return;
		// The cast throws ClassCastException for a source that is not an AttributeContainer; an
		// AttributeContainer that is not a SoapObject leaves the defaults.
		AttributeContainer inObj = (AttributeContainer)soap;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)inObj;
			int size = soapObject.getPropertyCount();
			for (int i = 0; i < size; i++) 
			{
				PropertyInfo info = soapObject.getPropertyInfo(i);
				Object obj = (Object)info.getValue();
                if (info.name.equals("Cameras")) 
                {
                    // Any non-null value is handed on whatever its class; a null value leaves
                    // Cameras null, so readers must check it.
                    if (obj != null)
                    {
                        this.Cameras = new SoapArrayOfInternetCamera(obj, soapEnvelope);
                    }
                }
                else if (info.name.equals("Id")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.Id = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.Id = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("Name")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.Name = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.Name = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("Version")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            // Text "3" gives 3; text that is not a decimal int throws
                            // NumberFormatException out of the constructor.
                            this.Version = Integer.parseInt(j.toString());
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.Integer)
                    {
                        this.Version = (java.lang.Integer) obj;
                    }
                }
			}
		}
	}
}
