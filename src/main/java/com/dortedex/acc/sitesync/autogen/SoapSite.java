package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A whole site as sent to ReplaceSite: its cameras, id, name and version. ksoap2 writes it by
 * index: getProperty and getPropertyInfo use the same index for each field, 0 to 3.
 */
public class SoapSite extends AttributeContainer implements KvmSerializable
{
    
	public SoapSite()
	{
	}
	
    public SoapArrayOfCamera Cameras;

    public String Id;

    public String Name;

    public Integer Version = 0;

    /**
     *  Get the properties by index.
     * @return Object
     */
    @Override
    public Object getProperty(final int propertyIndex)
    {
        if(propertyIndex==0)
        {
            return Cameras;
        }
        if(propertyIndex==1)
        {
            return Id;
        }
        if(propertyIndex==2)
        {
            return Name;
        }
        if(propertyIndex==3)
        {
            return Version;
        }
        return null;
    }

    /**
     *  Get the number of properties.
     */
    @Override
    public int getPropertyCount()
    {
        return 4;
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
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Cameras";
            info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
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
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Version";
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
