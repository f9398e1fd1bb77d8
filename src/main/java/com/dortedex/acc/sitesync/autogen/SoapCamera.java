/*
 * Carries one camera between the app and the site service in both directions. Reading, the
 * (Object, envelope) constructor copies the matching named properties of a SoapObject into the
 * five public fields and ignores all other names. Writing, getPropertyCount bounds the indexes,
 * getPropertyInfo names and types each one and getProperty supplies its value. A new field
 * therefore needs a branch in the constructor, the same index in both getters and a larger count.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * A camera of a site as sent to the site service (AddSite, ReplaceSite). ksoap2 writes it by
 * index: getProperty and getPropertyInfo use the same index for each field, 0 to 4.
 */
public class SoapCamera extends AttributeContainer implements KvmSerializable
{
    
	/**
	 * The no-argument constructor leaves ManualPort and VideoSource at 0 and the strings null, for
	 * the caller to fill before sending.
	 */
	public SoapCamera()
	{
	}
	
    public String ManualAddress;

    /**
     * Starts at 0, so a camera sent without a set port carries 0; the reading constructor also
     * keeps 0 when the reply lacks ManualPort.
     */
    public Integer ManualPort = 0;

    public String Name;

    public String SerialNumber;

    /**
     * Same default of 0 as ManualPort, kept when the element is missing from a reply.
     */
    public Integer VideoSource = 0;

	/**
	 * Constructor meant to help on creating objects from a soapObject.
	 */
	public SoapCamera(Object soap, SoapExtendedSoapSerializationEnvelope soapEnvelope)
	{
		// A null source keeps the defaults: null strings and 0 for the two Integer fields.
		if (soap == null)
			return;
		// The cast throws ClassCastException for a source that is not an AttributeContainer; an
		// AttributeContainer that is not a SoapObject keeps the defaults.
		AttributeContainer inObj = (AttributeContainer)soap;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)inObj;
			int size = soapObject.getPropertyCount();
			for (int i = 0; i < size; i++) 
			{
				PropertyInfo info = soapObject.getPropertyInfo(i);
				Object obj = (Object)info.getValue();
                // Each property is matched by exact element name; unknown names are skipped and a
                // repeated name overwrites the earlier value.
                if (info.name.equals("ManualAddress")) 
                {
                    // The class test is exact, so only a plain SoapPrimitive is read through its
                    // text; any other value is taken only when it already is a String.
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.ManualAddress = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.ManualAddress = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("ManualPort")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            // Text "554" gives 554; text that is not numeric, or is beyond int
                            // range, throws NumberFormatException out of the constructor.
                            this.ManualPort = Integer.parseInt(j.toString());
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.Integer)
                    {
                        this.ManualPort = (java.lang.Integer) obj;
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
                else if (info.name.equals("SerialNumber")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.SerialNumber = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.SerialNumber = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("VideoSource")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.VideoSource = Integer.parseInt(j.toString());
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.Integer)
                    {
                        this.VideoSource = (java.lang.Integer) obj;
                    }
                }
			}
		}
	}

    /**
     *  Get the properties by index.
     * @return Object
     */
    @Override
    public Object getProperty(final int propertyIndex)
    {
        // An index outside 0 to 4 returns null rather than throwing.
        if(propertyIndex==0)
        {
            return ManualAddress;
        }
        if(propertyIndex==1)
        {
            return ManualPort;
        }
        if(propertyIndex==2)
        {
            return Name;
        }
        if(propertyIndex==3)
        {
            return SerialNumber;
        }
        if(propertyIndex==4)
        {
            return VideoSource;
        }
        return null;
    }

    /**
     *  Get the number of properties.
     */
    @Override
    public int getPropertyCount()
    {
        // Must equal the number of indexes that getProperty and getPropertyInfo answer; a larger
        // count without new branches in both would write a null value under an unfilled info.
        return 5;
    }

    /**
     * Get the property information by index.
     * @param propertyIndex index of the property.
     * @param arg1 unused by this implementation
     * @param info to be filled out with the info
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        // An index outside 0 to 4 leaves info as the caller passed it. All five share one
        // namespace, so a field in another namespace would need its own value here.
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ManualAddress";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "ManualPort";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Name";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SerialNumber";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "VideoSource";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
    }

    /**
     *  Ignored; properties are only filled from a SoapObject.
     */
    @Override
    public void setProperty(int arg0, Object arg1)
    {
    }
}
