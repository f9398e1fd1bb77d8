/*
 * Maps an internet camera record between a ksoap2 SOAP object and ten public fields, both for
 * reading responses and for writing requests. The constructor walks the properties of an incoming
 * SoapObject by name and copies each recognised value into its field. getProperty, getPropertyInfo
 * and getPropertyCount expose the same ten fields by index 0 to 9, so the serializer can write
 * them back out. Those three index-based methods must agree on order and count, while the
 * constructor matches by element name and does not depend on order. setProperty does nothing, so
 * values enter only through the constructor or direct field assignment.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Extends AttributeContainer so it can carry SOAP attributes, and implements KvmSerializable so
 * ksoap2 can read its properties by index when serializing.
 */
public class SoapInternetCamera extends AttributeContainer implements KvmSerializable
{
    
	/**
	 * Leaves every field at its initializer: null, except ManualPort and VideoSource, which start
	 * at 0.
	 */
	public SoapInternetCamera()
	{
	}
	
    public String ExternalAddress;

    public Integer ExternalPort;

    public String HostName;

    public String LocalAddress;

    public Integer LocalPort;

    public String ManualAddress;

    /**
     * Starts at 0 rather than null, so getProperty index 6 yields 0 for a camera that was never
     * given a manual port.
     */
    public Integer ManualPort = 0;

    public String Name;

    public String SerialNumber;

    /**
     * Starts at 0 rather than null, so getProperty index 9 yields 0 when no VideoSource element
     * was read or assigned.
     */
    public Integer VideoSource = 0;

	
	/**
	 * Constructor meant to help on creating objects from a soapObject.
	 */
	public SoapInternetCamera(Object soap, SoapExtendedSoapSerializationEnvelope soapEnvelope)
	{
		// A null source leaves the object as the no-argument constructor would, with ManualPort
		// and VideoSource at 0 and the rest null.
		if (soap == null)
			return;
		// A non-null argument that is not an AttributeContainer throws ClassCastException here. An
		// AttributeContainer that is not a SoapObject is accepted but contributes no values.
		AttributeContainer inObj = (AttributeContainer)soap;
		if (inObj instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject)inObj;
			int size = soapObject.getPropertyCount();
			// Properties are matched by name, not position, so elements may arrive in any order.
			// Names not listed below are skipped, and if a name repeats, the last matching value
			// wins.
			for (int i = 0; i < size; i++) 
			{
				PropertyInfo info = soapObject.getPropertyInfo(i);
				Object obj = (Object)info.getValue();
                if (info.name.equals("ExternalAddress")) 
                {
                    // Each branch accepts two value shapes: a value whose class is exactly
                    // SoapPrimitive, whose text is used, or a value already of the field's Java
                    // type. A subclass of SoapPrimitive falls through to the second test, and a
                    // null value or any other type leaves the field unchanged.
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.ExternalAddress = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.ExternalAddress = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("ExternalPort")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            // Integer fields parse the primitive's text, so "8080" becomes 8080.
                            // Text such as "80a" throws NumberFormatException out of the
                            // constructor, and the remaining properties are not read.
                            this.ExternalPort = Integer.parseInt(j.toString());
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.Integer)
                    {
                        this.ExternalPort = (java.lang.Integer) obj;
                    }
                }
                else if (info.name.equals("HostName")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.HostName = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.HostName = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("LocalAddress")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.LocalAddress = j.toString();
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.String)
                    {
                        this.LocalAddress = (java.lang.String) obj;
                    }
                }
                else if (info.name.equals("LocalPort")) 
                {
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) 
                    {                
                        SoapPrimitive j = (SoapPrimitive) obj;
                        if(j.toString() != null) 
                        {
                            this.LocalPort = Integer.parseInt(j.toString());
                        }
                    }
                    else if (obj!= null && obj instanceof java.lang.Integer)
                    {
                        this.LocalPort = (java.lang.Integer) obj;
                    }
                }
                else if (info.name.equals("ManualAddress")) 
                {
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
                            // Replaces the 0 default only when a ManualPort element is present and
                            // its text parses.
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
        // The index order here must match getPropertyInfo, because the serializer pairs the value
        // at index i with the name and type given for the same i.
        if(propertyIndex==0)
        {
            // Indexes 0 to 4 substitute SoapPrimitive.NullSkip for a null field; this is a ksoap2
            // marker value used to skip the element instead of writing it as nil.
            return ExternalAddress!=null?ExternalAddress:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==1)
        {
            return ExternalPort!=null?ExternalPort:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==2)
        {
            return HostName!=null?HostName:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==3)
        {
            return LocalAddress!=null?LocalAddress:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==4)
        {
            return LocalPort!=null?LocalPort:SoapPrimitive.NullSkip;
        }
        if(propertyIndex==5)
        {
            // Indexes 5 to 9 return the field as is, so a null ManualAddress, Name or SerialNumber
            // reaches the serializer as null. ManualPort and VideoSource are returned as 0 unless
            // they have been reassigned.
            return ManualAddress;
        }
        if(propertyIndex==6)
        {
            return ManualPort;
        }
        if(propertyIndex==7)
        {
            return Name;
        }
        if(propertyIndex==8)
        {
            return SerialNumber;
        }
        if(propertyIndex==9)
        {
            return VideoSource;
        }
        // Any index outside 0 to 9 yields null.
        return null;
    }

    /**
     *  Get the number of properties.
     */
    @Override
    public int getPropertyCount()
    {
        // Must equal the number of indexes handled by getProperty and getPropertyInfo. Raising it
        // without adding cases would give null values paired with an unfilled info.
        return 10;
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
        // Fills the caller's PropertyInfo for one index. The names match those the constructor
        // looks for, so an object written out can be read back by the same code. An index outside
        // 0 to 9 leaves info as it was passed in.
        if(propertyIndex==0)
        {
            // STRING_CLASS and INTEGER_CLASS give the serializer each element's primitive type;
            // indexes 1, 4, 6 and 9 are the Integer entries.
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ExternalAddress";
            // Every property uses this same namespace, so changing it in one branch only would put
            // that element in a different namespace from its siblings.
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "ExternalPort";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "HostName";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "LocalAddress";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "LocalPort";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==5)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ManualAddress";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==6)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "ManualPort";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==7)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Name";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==8)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SerialNumber";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==9)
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
