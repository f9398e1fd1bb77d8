/*
 * Maps one action template element to and from its token, recipient template and parameter list.
 * The decoding constructor starts from an empty Parameters list and fills fields by matching child
 * property names. Output uses a three-slot table shared by getProperty and getPropertyInfo, in the
 * order TemplateToken, RecipientTemplate, Parameters.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionTemplate extends AttributeContainer implements KvmSerializable {
    public String RecipientTemplate;
    public SoapActionTemplateParameters Parameters;
    public String TemplateToken;
    
    ////////////////
    // Constructor 
    ////////////////
    public SoapActionTemplate()
    {
        // Parameters starts as an empty list, so callers can iterate or add to it without a null
        // check unless decoding replaces it.
        Parameters = new SoapActionTemplateParameters();
    }
    
    public SoapActionTemplate(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        // Defaults are set first, so absent elements keep them.
        this();
        if (paramObj == null)
            return;
        AttributeContainer inObj = (AttributeContainer)paramObj;
        if (inObj != null) {
          if (inObj instanceof SoapObject) {
              SoapObject soapObject = (SoapObject)inObj;
              int j0 = soapObject.getPropertyCount();
              for(int i0=0;i0<j0;i0++) {
                  PropertyInfo info = soapObject.getPropertyInfo(i0);
                  Object j1=info.getValue();
                  // Names are compared exactly; unlisted names are ignored, and a repeated name
                  // keeps the last value. Text arrives as SoapPrimitive and is taken through
                  // toString, or is used directly when it is already a String.
                  if(info.name.equals("TemplateToken")) {
                      if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                          SoapPrimitive j = (SoapPrimitive)j1;
                          if (j.toString() != null) {
                              this.TemplateToken = j.toString();
                          }
                      }
                      else if ((j1 != null) && (j1 instanceof String)) {
                          this.TemplateToken = (String)j1;
                      }
                  }
                  else if(info.name.equals("RecipientTemplate")) {
                      if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                          SoapPrimitive j = (SoapPrimitive)j1;
                          if (j.toString() != null) {
                              this.RecipientTemplate = j.toString();
                          }
                      }
                      else if ((j1 != null) && (j1 instanceof String)) {
                          this.RecipientTemplate = (String)j1;
                      }
                  }
                  else if(info.name.equals("Parameters")) {
                      
                      // Parameters is rebuilt from the nested element by its own decoding
                      // constructor, replacing the default empty list.
                      SoapActionTemplateParameters j = new SoapActionTemplateParameters(j1, soapEnvelope);
                      this.Parameters = j;
                  }
              }
            }
        }
        
    }
    ////////////////
    // To SoapObject
    ////////////////
    public Object getProperty(int propertyIndex)
    {
        //list the properties which we want to transmit
        if(propertyIndex==0) {
            // Unlike the other two slots, a null token is returned as null instead of NullSkip.
            return this.TemplateToken;
        }
        if(propertyIndex==1) {
            return this.RecipientTemplate == null
                ? (Object) SoapPrimitive.NullSkip
                : this.RecipientTemplate;
        }
        if(propertyIndex==2) {
            return this.Parameters== null
                ? (Object) SoapPrimitive.NullSkip
                : this.Parameters;
        }
        // Indices beyond 2 give null; getPropertyCount keeps callers within 0 to 2.
        return (Object) null;
    }
    public int getPropertyCount()
    {
        // Must match the slot count of getProperty and getPropertyInfo.
        return (int) 3;
    }
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        
        if(propertyIndex ==0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "TemplateToken";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RecipientTemplate";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==2) {
            // Typed as a vector to match the SoapActionTemplateParameters list returned for this
            // slot.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Parameters";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
    }
    public void setProperty(int index, Object arg1)
    {
    }
}
