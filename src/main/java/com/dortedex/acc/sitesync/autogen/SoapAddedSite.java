/*
 * Fills Id and Version from a reply element. The constructor walks the properties of a SoapObject
 * in order and picks out the two by element name. Each value is taken either from a
 * SoapPrimitive's text or from an object that already has the field's type.
 */
package com.dortedex.acc.sitesync.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The AddSiteResult: the id and version the service gave the new site.
 */
public class SoapAddedSite extends AttributeContainer
{
    public String Id;

    /**
     * Stays null when the reply has no Version element.
     */
    public Integer Version;

	/**
	 * Constructor meant to help on creating objects from a soapObject.
	 */
	public SoapAddedSite(Object soap, SoapExtendedSoapSerializationEnvelope soapEnvelope)
	{
		// A null source leaves both fields unset, so Id and Version stay null.
		if (soap == null)
			return;
		// The cast throws ClassCastException for a source that is not an AttributeContainer; an
		// AttributeContainer that is not a SoapObject leaves both fields unset.
		AttributeContainer inObj = (AttributeContainer)soap;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)inObj;
			int size = soapObject.getPropertyCount();
			for (int i = 0; i < size; i++) 
			{
				PropertyInfo info = soapObject.getPropertyInfo(i);
				Object obj = (Object)info.getValue();
                // Names are matched exactly; unknown properties are skipped, and a repeated name
                // overwrites the earlier value.
                if (info.name.equals("Id")) 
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
                else if (info.name.equals("Version")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            // Text such as "7" gives 7; text that is not a decimal int throws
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
