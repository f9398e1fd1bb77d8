/*
 * Calls a SOAP 1.2 web service that manages action templates, action configurations, recipient
 * templates, recipient configurations and action rules. Each public operation passes execute an
 * anonymous SoapIWcfMethod and a SOAP action string. execute builds a fresh transport from url and
 * timeOut, asks the callback for a request envelope, sends it with httpHeaders, and optionally
 * logs the raw traffic. It then either turns a SOAP fault into a typed exception through
 * convertToException or hands the response body back to the callback's ProcessResult. The binding
 * keeps no per-call state, so the public fields are read again on every call.
 */
package com.dortedex.lib.vapix3.action.autogen;

import android.util.Log;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;

public class SoapActionBinding  {
   /**
    * Extra HTTP headers sent with every request. They are read at call time, so a change affects
    * the next call. May be left null.
    */
   public List<HeaderProperty> httpHeaders;
   /**
    * Copied into the transport's debug flag before each call. When true, the raw request and
    * response dumps are written to the Android log after the call, even if it fails.
    */
   public boolean enableLogging;

   /**
    * Callback pair used by execute. CreateSoapEnvelope is called once per call, before sending, to
    * build the request. ProcessResult is called only when the response body is not a SOAP fault,
    * and it turns that body into the operation's return value.
    */
   interface SoapIWcfMethod {
       SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

       Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object result) throws Exception;
   }

   /**
    * Service endpoint. Only the no-argument constructor keeps this default, so real use needs one
    * of the other constructors.
    */
   String url = "http://www.example.com";
   
   /**
    * Connect/read timeout in milliseconds, passed to both transport types. 60000 is 60 seconds.
    */
   int timeOut = 60000;
   
   public SoapActionBinding() {
      super();
   }
   
   public SoapActionBinding(String url) {
      super();
      this.url = url;
   }
   
   public SoapActionBinding(String url, int timeOut) {
      super();
      this.url = url;      
      this.timeOut = timeOut;
   }
   
   /**
    * Builds the transport for a single call. For https the URL is split into host, port and path.
    * For any other scheme the whole URL string goes to HttpTransportSE. Throws
    * IllegalArgumentException, carrying the parse error as its cause, when the URL cannot be parsed.
    */
   protected Transport createTransport() {
      Transport transport;
      try {
         URI uri = new URI(url);
         // A URL without a scheme gives a null scheme here, so only URLs starting with a scheme
         // reach the transport choice.
         if (uri.getScheme().equalsIgnoreCase("https")) {
            int port = uri.getPort()>0?uri.getPort():443;
            transport = new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
         } else {
            // Plain-http (or any non-https) URLs are passed unchanged, so the port and path stay
            // inside the string.
            transport = new HttpTransportSE(url, timeOut);
         }
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
      return transport;
   }
   
   protected SoapExtendedSoapSerializationEnvelope createEnvelope() {
      // Every call gets its own SOAP 1.2 envelope, so mappings added by one operation do not carry
      // over to the next.
      SoapExtendedSoapSerializationEnvelope envelope = new SoapExtendedSoapSerializationEnvelope(SoapEnvelope.VER12);
      return envelope;
   }
   
   protected List sendRequest(String methodName, SoapExtendedSoapSerializationEnvelope envelope, Transport transport) throws Exception {
      // The response is also deserialized into the envelope's bodyIn, which is what execute
      // actually reads; the returned list is ignored there.
      return transport.call(methodName, envelope, httpHeaders);
   }
   
   /**
    * Finds the result inside a response body. Three cases are handled. A primitive whose name
    * equals resultName is converted to destObj. An object that has a child property named
    * resultName has that child converted. An object whose own name equals resultName is converted
    * as a whole. Any other shape returns null, as does a null source. For example, for
    * GetActionRules, a body holding an ActionRules child yields that child converted to
    * SoapActionRules.
    */
   Object getResult(Class destObj, Object source, String resultName, SoapExtendedSoapSerializationEnvelope __envelope) throws Exception {
      if(source == null)
          return null;
      // Any source that is not a SoapPrimitive is cast to SoapObject below. The response body is
      // expected to be one of these two types.
      if(source instanceof SoapPrimitive)
      {
         SoapPrimitive soap =(SoapPrimitive)source;
         if(soap.getName().equals(resultName))
         {
             // The envelope's get converts the raw SOAP value into an instance of destObj.
             Object instance= __envelope.get(source, destObj);
             return instance;
         }
      }
      else
      {
          SoapObject soap = (SoapObject)source;
          // The child lookup is tried before the object's own name, so a child named resultName
          // wins over a matching outer name.
          if(soap.hasProperty(resultName))
          {
              Object j =soap.getProperty(resultName);
              // A child that is present but null maps to a null result rather than a conversion.
              if(j == null)
                  return null;
              Object instance=(__envelope.get(j, destObj));
              return instance;
          }
          else if(soap.getName().equals(resultName))
          {
              Object instance= (__envelope.get(source, destObj));
              return instance;
          }
      }
      
      
      // Reached when a primitive's name does not match, or when the object has neither a matching
      // child nor a matching name.
      return null;
   }
   
   
                    
   /**
    * Sends a request with no parameters and returns the ActionTemplates part of the response as
    * SoapActionTemplates, or null if it is absent. SOAP faults arrive as exceptions from execute.
    */
   public com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates GetActionTemplates() throws Exception {
            return (com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates)execute(new SoapIWcfMethod(){
                public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                    SoapExtendedSoapSerializationEnvelope _envEl =createEnvelope();
                    // The request element carries the operation name in the service namespace and
                    // has no child properties.
                    SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "GetActionTemplates");
                    _envEl.setOutputSoapObject(__soapReq);
                    
                    return _envEl;
                }
                
                public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {                        
                    
                    // The name passed here must match the element name the service uses for the
                    // result, or getResult returns null.
                    return (com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates)getResult(com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates.class, __result, "ActionTemplates", __envelope);
                }
                
                
            },"http://www.dortedex.com/vapix/ws/action1/GetActionTemplates");
        }
        
   /**
    * Sends the new configuration and returns the ConfigurationID from the response as a
    * BigInteger. Returns null when the ID is missing or has an unexpected type.
    */
   public java.math.BigInteger AddActionConfiguration(com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration NewActionConfiguration) throws Exception {
            return (java.math.BigInteger)execute(new SoapIWcfMethod(){
                    public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                            SoapExtendedSoapSerializationEnvelope __envelope =createEnvelope();
                            // Registers the parameter class under its namespace and element name,
                            // so the envelope can serialize the object passed in and map that
                            // element back to the class.
                            __envelope.addMapping("http://www.dortedex.com/vapix/ws/action1", "NewActionConfiguration", new com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration().getClass());
                                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "AddActionConfiguration");
                            __envelope.setOutputSoapObject(__soapReq);
                            PropertyInfo __info;
                            
                            __info = new PropertyInfo();
                            __info.namespace = "http://www.dortedex.com/vapix/ws/action1";
                            __info.name = "NewActionConfiguration";
                            __info.type = com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration.class;
                            // The caller's object is sent as is. The envelope serializes it using
                            // the mapping registered above.
                            __info.setValue(NewActionConfiguration);
                            
                            __soapReq.addProperty(__info);                          
                            

                            return __envelope;
                    }
                    
                    public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                            
                            // The result is read as a SoapObject wrapper here rather than through
                            // getResult.
                            SoapObject __soapResult = (SoapObject)__result;
                        // The new ID is read as a direct child property of the response body.
                        Object obj = __soapResult.getProperty("ConfigurationID");
                        // Only an exact SoapPrimitive class matches this check; a subclass would
                        // fall through to the BigInteger check.
                        if( obj != null && obj.getClass().equals(SoapPrimitive.class))
                        {
                            SoapPrimitive j =(SoapPrimitive)obj;
                            
                            
                            // The primitive's text is parsed as a decimal integer. For example,
                            // "17" becomes 17. Text that is not an integer throws
                            // NumberFormatException to the caller.
                            return new java.math.BigInteger( j.toString());
                        }
                        else
                        {
                            // Handles the case where the envelope has already converted the value
                            // to BigInteger.
                            if(obj != null && obj instanceof java.math.BigInteger)
                            {
                                
                                return (java.math.BigInteger)obj;
                            }
                            
                            // A missing ID, or one of any other type, gives null rather than an
                            // exception.
                            return null;
                        }
                        
                        
                    }
                    
                    
            },"http://www.dortedex.com/vapix/ws/action1/AddActionConfiguration");
    }
    
    /**
     * Removes the configuration with the given ID. The response body is ignored; a SOAP fault
     * still surfaces as an exception from execute.
     */
    public void RemoveActionConfiguration(java.math.BigInteger ConfigurationID) throws Exception {
            execute(new SoapIWcfMethod(){
                    public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                            SoapExtendedSoapSerializationEnvelope __envelope =createEnvelope();
                            
                            SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "RemoveActionConfiguration");
                            __envelope.setOutputSoapObject(__soapReq);
                            PropertyInfo __info;
                            
                            __info = new PropertyInfo();
                            __info.namespace = "http://www.dortedex.com/vapix/ws/action1";
                            __info.name = "ConfigurationID";
                            // The ID is declared as a string property, so it is sent as its
                            // decimal text.
                            __info.type = PropertyInfo.STRING_CLASS;
                            java.math.BigInteger integer=  ConfigurationID;
                        // A null ID is sent as the SoapPrimitive.NullSkip marker instead of as a
                        // string.
                        __info.setValue(integer != null?integer.toString(): SoapPrimitive.NullSkip); 
                            
                            __soapReq.addProperty(__info);
                            return __envelope;                          
                    }
                    
                    public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                            // Nothing is read from a successful response, so the caller gets no
                            // return value.
                            return null;
                    }
                    
                    
            },"http://www.dortedex.com/vapix/ws/action1/RemoveActionConfiguration");
    }
        
   /**
    * Same flow as GetActionTemplates, except that the ActionConfigurations result is converted to
    * the list type SoapActionConfigurations.
    */
   public com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations GetActionConfigurations() throws Exception {
            return (com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations)execute(new SoapIWcfMethod(){
                public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                    SoapExtendedSoapSerializationEnvelope _envEl =createEnvelope();
                    SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "GetActionConfigurations");
                    _envEl.setOutputSoapObject(__soapReq);
                    
                    return _envEl;
                }
                
                public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {                        
                    
                    return (com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations)getResult(com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations.class, __result, "ActionConfigurations", __envelope);
                }
                
                
            },"http://www.dortedex.com/vapix/ws/action1/GetActionConfigurations");
        }
        
   /**
    * Parameterless request. Returns the RecipientTemplates result, or null when getResult finds
    * nothing matching that name.
    */
   public com.dortedex.lib.vapix3.action.autogen.SoapRecipientTemplates GetRecipientTemplates() throws Exception {
            return (com.dortedex.lib.vapix3.action.autogen.SoapRecipientTemplates)execute(new SoapIWcfMethod(){
                public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                    SoapExtendedSoapSerializationEnvelope _envEl =createEnvelope();
                    SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "GetRecipientTemplates");
                    _envEl.setOutputSoapObject(__soapReq);
                    
                    return _envEl;
                }
                
                public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {                        
                    
                    return (com.dortedex.lib.vapix3.action.autogen.SoapRecipientTemplates)getResult(com.dortedex.lib.vapix3.action.autogen.SoapRecipientTemplates.class, __result, "RecipientTemplates", __envelope);
                }
                
                
            },"http://www.dortedex.com/vapix/ws/action1/GetRecipientTemplates");
        }
        
   /**
    * Mirrors AddActionConfiguration for recipients. The response is also read from a child named
    * ConfigurationID.
    */
   public java.math.BigInteger AddRecipientConfiguration(com.dortedex.lib.vapix3.action.autogen.SoapNewRecipientConfiguration NewRecipientConfiguration) throws Exception {
            return (java.math.BigInteger)execute(new SoapIWcfMethod(){
                    public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                            SoapExtendedSoapSerializationEnvelope __envelope =createEnvelope();
                            // The mapping is registered before the request object is built, and it
                            // applies only to this call's envelope.
                            __envelope.addMapping("http://www.dortedex.com/vapix/ws/action1", "NewRecipientConfiguration", new com.dortedex.lib.vapix3.action.autogen.SoapNewRecipientConfiguration().getClass());
                                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "AddRecipientConfiguration");
                            __envelope.setOutputSoapObject(__soapReq);
                            PropertyInfo __info;
                            
                            __info = new PropertyInfo();
                            __info.namespace = "http://www.dortedex.com/vapix/ws/action1";
                            __info.name = "NewRecipientConfiguration";
                            __info.type = com.dortedex.lib.vapix3.action.autogen.SoapNewRecipientConfiguration.class;
                            __info.setValue(NewRecipientConfiguration);
                            
                            __soapReq.addProperty(__info);                          
                            

                            return __envelope;
                    }
                    
                    public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                            
                            // Same parsing as for action configurations: a primitive is parsed to
                            // BigInteger, an existing BigInteger is passed through, and anything
                            // else gives null.
                            SoapObject __soapResult = (SoapObject)__result;
                        Object obj = __soapResult.getProperty("ConfigurationID");
                        if( obj != null && obj.getClass().equals(SoapPrimitive.class))
                        {
                            SoapPrimitive j =(SoapPrimitive)obj;
                            
                            
                            return new java.math.BigInteger( j.toString());
                        }
                        else
                        {
                            if(obj != null && obj instanceof java.math.BigInteger)
                            {
                                
                                return (java.math.BigInteger)obj;
                            }
                            
                            return null;
                        }
                        
                        
                    }
                    
                    
            },"http://www.dortedex.com/vapix/ws/action1/AddRecipientConfiguration");
    }
    
    /**
     * Removes a recipient configuration by ID. The ID is encoded the same way as in
     * RemoveActionConfiguration.
     */
    public void RemoveRecipientConfiguration(java.math.BigInteger ConfigurationID) throws Exception {
            execute(new SoapIWcfMethod(){
                    public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                            SoapExtendedSoapSerializationEnvelope __envelope =createEnvelope();
                            
                            SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "RemoveRecipientConfiguration");
                            __envelope.setOutputSoapObject(__soapReq);
                            PropertyInfo __info;
                            
                            __info = new PropertyInfo();
                            __info.namespace = "http://www.dortedex.com/vapix/ws/action1";
                            __info.name = "ConfigurationID";
                            __info.type = PropertyInfo.STRING_CLASS;
                            java.math.BigInteger integer=  ConfigurationID;
                        // A null ID becomes the NullSkip marker rather than the text "null".
                        __info.setValue(integer != null?integer.toString(): SoapPrimitive.NullSkip); 
                            
                            __soapReq.addProperty(__info);
                            return __envelope;                          
                    }
                    
                    public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                            // A successful removal returns nothing. Only faults are reported,
                            // through execute.
                            return null;
                    }
                    
                    
            },"http://www.dortedex.com/vapix/ws/action1/RemoveRecipientConfiguration");
    }
        
   /**
    * Returns the RecipientConfigurations result converted to SoapRecipientConfigurations.
    */
   public com.dortedex.lib.vapix3.action.autogen.SoapRecipientConfigurations GetRecipientConfigurations() throws Exception {
            return (com.dortedex.lib.vapix3.action.autogen.SoapRecipientConfigurations)execute(new SoapIWcfMethod(){
                public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                    SoapExtendedSoapSerializationEnvelope _envEl =createEnvelope();
                    SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "GetRecipientConfigurations");
                    _envEl.setOutputSoapObject(__soapReq);
                    
                    return _envEl;
                }
                
                public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {                        
                    
                    return (com.dortedex.lib.vapix3.action.autogen.SoapRecipientConfigurations)getResult(com.dortedex.lib.vapix3.action.autogen.SoapRecipientConfigurations.class, __result, "RecipientConfigurations", __envelope);
                }
                
                
            },"http://www.dortedex.com/vapix/ws/action1/GetRecipientConfigurations");
        }
        
   /**
    * Sends a new action rule and returns its assigned RuleID.
    */
   public java.math.BigInteger AddActionRule(com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule NewActionRule) throws Exception {
            return (java.math.BigInteger)execute(new SoapIWcfMethod(){
                    public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                            SoapExtendedSoapSerializationEnvelope __envelope =createEnvelope();
                            __envelope.addMapping("http://www.dortedex.com/vapix/ws/action1", "NewActionRule", new com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule().getClass());
                                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "AddActionRule");
                            __envelope.setOutputSoapObject(__soapReq);
                            PropertyInfo __info;
                            
                            __info = new PropertyInfo();
                            __info.namespace = "http://www.dortedex.com/vapix/ws/action1";
                            __info.name = "NewActionRule";
                            __info.type = com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule.class;
                            __info.setValue(NewActionRule);
                            
                            __soapReq.addProperty(__info);                          
                            

                            return __envelope;
                    }
                    
                    public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                            
                            SoapObject __soapResult = (SoapObject)__result;
                        // Unlike the two configuration adders, the ID is read from a child named
                        // RuleID.
                        Object obj = __soapResult.getProperty("RuleID");
                        if( obj != null && obj.getClass().equals(SoapPrimitive.class))
                        {
                            SoapPrimitive j =(SoapPrimitive)obj;
                            
                            
                            // Non-numeric RuleID text throws NumberFormatException here.
                            return new java.math.BigInteger( j.toString());
                        }
                        else
                        {
                            if(obj != null && obj instanceof java.math.BigInteger)
                            {
                                
                                return (java.math.BigInteger)obj;
                            }
                            
                            // A missing RuleID gives null, so callers must check before using the
                            // ID.
                            return null;
                        }
                        
                        
                    }
                    
                    
            },"http://www.dortedex.com/vapix/ws/action1/AddActionRule");
    }
        
   /**
    * Returns the ActionRules result converted to SoapActionRules, or null when absent.
    */
   public com.dortedex.lib.vapix3.action.autogen.SoapActionRules GetActionRules() throws Exception {
            return (com.dortedex.lib.vapix3.action.autogen.SoapActionRules)execute(new SoapIWcfMethod(){
                public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                    SoapExtendedSoapSerializationEnvelope _envEl =createEnvelope();
                    SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "GetActionRules");
                    _envEl.setOutputSoapObject(__soapReq);
                    
                    return _envEl;
                }
                
                public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {                        
                    
                    return (com.dortedex.lib.vapix3.action.autogen.SoapActionRules)getResult(com.dortedex.lib.vapix3.action.autogen.SoapActionRules.class, __result, "ActionRules", __envelope);
                }
                
                
            },"http://www.dortedex.com/vapix/ws/action1/GetActionRules");
        }
        
   /**
    * Removes an action rule by ID, sent as a string property named RuleID.
    */
   public void RemoveActionRule(java.math.BigInteger RuleID) throws Exception {
            execute(new SoapIWcfMethod(){
                    public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                            SoapExtendedSoapSerializationEnvelope __envelope =createEnvelope();
                            
                            SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/action1", "RemoveActionRule");
                            __envelope.setOutputSoapObject(__soapReq);
                            PropertyInfo __info;
                            
                            __info = new PropertyInfo();
                            __info.namespace = "http://www.dortedex.com/vapix/ws/action1";
                            __info.name = "RuleID";
                            __info.type = PropertyInfo.STRING_CLASS;
                            java.math.BigInteger integer=  RuleID;
                        // The rule ID is sent as decimal text, for example 42 as "42".
                        __info.setValue(integer != null?integer.toString(): SoapPrimitive.NullSkip); 
                            
                            __soapReq.addProperty(__info);
                            return __envelope;                          
                    }
                    
                    public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                            // The response body is discarded. Success is signaled only by the
                            // absence of an exception.
                            return null;
                    }
                    
                    
            },"http://www.dortedex.com/vapix/ws/action1/RemoveActionRule");
    }
        

    /**
     * Shared driver for every operation. The order matters. The debug flag is set before sending
     * so that dumps are recorded. The envelope is built before the transport call. bodyIn is read
     * only after the call has returned, because that is when it holds the parsed response.
     * Transport exceptions propagate to the caller after logging.
     */
    protected Object execute(SoapIWcfMethod wcfMethod, String methodName) throws Exception {
    
       Transport __httpTransport = createTransport();
       // Must be set before the call, or the transport records no request and response dumps for
       // the logging below.
       __httpTransport.debug = enableLogging;
       // The callback builds the request, including any type mappings, on the envelope that will
       // also parse the response.
       SoapExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();      
       
       try {
          sendRequest(methodName, __envelope, __httpTransport);
       } finally {
          // The finally block logs the dumps even when the call throws, which keeps the raw
          // exchange visible for failed requests.
          if (__httpTransport.debug) {
             if (__httpTransport.requestDump != null) {
                Log.i("requestDump", __httpTransport.requestDump);
             }
             if (__httpTransport.responseDump != null) {
                Log.i("responseDump", __httpTransport.responseDump);
             }
          }
       }

       // The parsed response body. This is either a SoapFault or the operation's response element.
       Object __retObj = __envelope.bodyIn;
       if (__retObj instanceof SoapFault){
          SoapFault __fault = (SoapFault)__retObj;
          // Faults are thrown, never returned, so ProcessResult only ever sees non-fault bodies.
          throw convertToException(__fault, __envelope);
       } else{
          // The callback turns the raw body into the typed result, or into null for the remove
          // operations.
          return wcfMethod.ProcessResult(__envelope,  __retObj);
       }
    
    }
    
    /**
     * Maps a SOAP fault to a typed exception by testing the first detail child against each known
     * fault element in turn. The first match wins. Returns a plain Exception carrying the fault
     * string when the detail is missing or empty, when nothing matches, or when a lookup throws.
     */
    Exception convertToException(SoapFault fault, SoapExtendedSoapSerializationEnvelope envelope) {
        // Only the first child of the detail element is examined; any further children are
        // ignored.
        if (fault.detail != null && fault.detail.getChildCount()>0){
            Element detailsNode = (Element)fault.detail.getChild(0);
            try {
                // GetExceptionDetail returns null when the detail node is not this fault, so each
                // check falls through to the next one.
                SoapObject soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "ActionTemplateNotFoundFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapActionTemplateNotFoundFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "ParametersMissmatchFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapParametersMissmatchFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "InvalidActionConfigurationFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInvalidActionConfigurationFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "ActionConfigurationNotFoundFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapActionConfigurationNotFoundFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "ActionConfigurationIsInUseFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapActionConfigurationIsInUseFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "RecipientTemplateNotFoundFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapRecipientTemplateNotFoundFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "RecipientConfigurationNotFoundFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapRecipientConfigurationNotFoundFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "InvalidConditionFilterFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInvalidConditionFilterFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "InsufficientActivationRuleFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInsufficientActivationRuleFault(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "InvalidActivationTimeoutFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInvalidActivationTimeoutFault(soapObj, envelope);
                }      
                // The next four fault types are looked up in a second namespace rather than the
                // service namespace used by the other checks.
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://docs.oasis-open.org/wsn/b-2", "InvalidFilterFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInvalidFilterFaultType(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://docs.oasis-open.org/wsn/b-2", "TopicExpressionDialectUnknownFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapTopicExpressionDialectUnknownFaultType(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://docs.oasis-open.org/wsn/b-2", "InvalidTopicExpressionFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInvalidTopicExpressionFaultType(soapObj, envelope);
                }      
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://docs.oasis-open.org/wsn/b-2", "InvalidMessageContentExpressionFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapInvalidMessageContentExpressionFaultType(soapObj, envelope);
                }      
                // This is the last typed check. If nothing matches, control leaves the try block
                // and falls through to the generic exception.
                soapObj = (SoapObject)envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/vapix/ws/action1", "ActionRuleNotFoundFault");
                if(soapObj != null)
                {                
                
                    return (Exception)new SoapActionRuleNotFoundFault(soapObj, envelope);
                }
  
            } catch (Exception e) {
               // A failure while decoding the detail is printed and swallowed, so the caller still
               // gets the generic exception below.
               e.printStackTrace();
            }
        }
        
        // The fallback message is the fault string, which may be null if the fault carried none.
        return (Exception)new Exception(fault.faultstring);
    }
        
}
