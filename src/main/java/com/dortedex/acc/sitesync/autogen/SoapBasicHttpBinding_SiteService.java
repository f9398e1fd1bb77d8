/*
 * Calls a SOAP 1.1 site web service over HTTP or HTTPS. Each public operation builds an anonymous
 * SoapIWcfMethod, whose CreateSoapEnvelope writes the request parameters and whose ProcessResult
 * decodes the reply, and passes it to execute with a SOAPAction name. execute creates a fresh
 * transport from url and timeOut, sends the envelope with the optional httpHeaders and logs raw
 * traffic when enableLogging is set. It then either turns a SoapFault into an exception through
 * convertToException or returns the decoded result. Every call blocks the calling thread until the
 * reply arrives or the timeout expires.
 */
package com.dortedex.acc.sitesync.autogen;

import android.util.Log;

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

public class SoapBasicHttpBinding_SiteService {
       /**
        * Default endpoint for constructors that take no url; its scheme decides whether
        * createTransport uses HTTP or HTTPS.
        */
       String url = "http://siteservice.example/ws/server_site.php";
       /**
        * Passed to each transport as its timeout in milliseconds, so 60000 allows one minute.
        */
       int timeOut = 60000;
       SoapIServiceEvents callback;
    /// Optional list of http-headers to pass when making requests to the webservice
       public List<HeaderProperty> httpHeaders;
    /// Should debugging infomation be logged
       public boolean enableLogging;

    /**
     * Keeps the default url and timeOut and leaves callback null.
     */
    public SoapBasicHttpBinding_SiteService() {
        }
    /// <param name="callback" type="SoapIServiceEvents">A service callback implementation</param>
    public SoapBasicHttpBinding_SiteService(SoapIServiceEvents callback) {
        this.callback = callback;
    }
    /**
     * Replaces the endpoint while timeOut keeps its default.
     */
    public SoapBasicHttpBinding_SiteService(SoapIServiceEvents callback, String url) {
        this.callback = callback;
        this.url = url;
    }
    public SoapBasicHttpBinding_SiteService(SoapIServiceEvents callback, String url, int timeOut) {
        this.callback = callback;
        this.url = url;
        this.timeOut = timeOut;
    }
    /// Create the transport to use when sending the SOAP request to the webservice
    /// <returns>A transport instance; throws IllegalArgumentException if the url is malformed</returns>
    protected Transport createTransport() {
        try {
            // For a url with scheme https, port 8443 and path /ws/s, this gives an HTTPS transport
            // on that host, port 8443 and path /ws/s. With no port in the url, getPort returns -1,
            // so 443 is used. Only host, port and path go to the HTTPS transport. Any other scheme
            // hands the whole url to HttpTransportSE.
            URI uri = new URI(url);
            if (uri.getScheme().equalsIgnoreCase("https")) {
                int port = uri.getPort() > 0 ? uri.getPort() : 443;
                return new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
            } else {
                return new HttpTransportSE(url, timeOut);
            }
        } catch(URISyntaxException e) {
            throw new IllegalArgumentException("Malformed service url: " + url, e);
        }
    }

    /// Create the envelope to use when sending a SOAP request
    /// <returns><SoapExtendedSoapSerializationEnvelope/returns>
    protected SoapExtendedSoapSerializationEnvelope createEnvelope() {
        // Every request uses SOAP 1.1.
        return new SoapExtendedSoapSerializationEnvelope(SoapEnvelope.VER11);
    }

    /// Send the request to the server and returns the response headers
    /// <param name="methodName" type="string">The SOAPAction that represents the name of the method to execute on the webservice</param>
    /// <returns>HttpResponse headers in a Collection</returns>
    protected List sendRequest(String methodName, SoapExtendedSoapSerializationEnvelope envelope, Transport httpTransport) throws Exception {

         // Transport.call writes the envelope and posts it with methodName as the SOAPAction and
         // any httpHeaders. It then parses the reply back into the same envelope. execute ignores
         // the returned headers and reads envelope.bodyIn instead.
         return httpTransport.call(methodName, envelope, httpHeaders);
    }
    /// Extracts the named result from the response and deserializes it into an instance of destObj
    /// <returns>null if the result is missing, else the deserialized object instance</returns>
    Object getResult(Class destObj, Object source, String resultName, SoapExtendedSoapSerializationEnvelope __envelope) throws Exception {
        // Decision order: a null body gives null. A SoapPrimitive is converted only if its own
        // name equals resultName. For a SoapObject, a child named resultName is preferred, such as
        // an AddSiteResult child of the response; failing that, the object itself is converted if
        // its own name is resultName. Every other case falls through to null.
        if (source == null) {
            return null;
        }
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soap = (SoapPrimitive)source;
            if (soap.getName().equals(resultName)) {
                Object instance = __envelope.get(source, destObj);
                return instance;
            }
        } else {
            // Any source that is not a SoapPrimitive is assumed to be a SoapObject; another type
            // throws ClassCastException here.
            SoapObject soap = (SoapObject)source;
            if (soap.hasProperty(resultName)) {
                Object j = soap.getProperty(resultName);
                // A result child that is present but null gives null without being handed to the
                // envelope.
                if (j == null){
                    return null;
                }
                Object instance = __envelope.get(j, destObj);

                return instance;
            } else  if (soap.getName().equals(resultName)) {
                Object instance = __envelope.get(source, destObj);
                return instance;

            }
        }
        return null;
    }

    /// Service definition for AddSite
    /// <param name="siteName" type="string"></param>
    /// <param name="cameras" type="SoapArrayOfCamera"></param>
    /// <returns>An instance of SoapAddedSite</returns>
    public SoapAddedSite AddSite(final String siteName, final SoapArrayOfCamera cameras) throws Exception  {
    // AddSiteRequest is the SOAPAction that execute sends with this call.
    return (SoapAddedSite)execute(new SoapIWcfMethod() {
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                // Registers SoapArrayOfCamera for the element named cameras in the service
                // namespace, so the envelope maps that element to this class.
                __envelope.addMapping("http://www.dortedex.com/web/ws/InternetAccess/Sites", "cameras", new SoapArrayOfCamera().getClass());
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/web/ws/InternetAccess/Sites", "AddSite");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace="http://www.dortedex.com/web/ws/InternetAccess/Sites";
                __info.name =  "siteName";
                __info.type = PropertyInfo.STRING_CLASS;
                __info.setValue(siteName);
                __soapReq.addProperty(__info);
                __info = new PropertyInfo();
                __info.namespace="http://www.dortedex.com/web/ws/InternetAccess/Sites";
                __info.name =  "cameras";
                // VECTOR_CLASS makes ksoap2 write the Vector's elements as child elements, each
                // named and typed through SoapArrayOfCamera.getPropertyInfo.
                __info.type = PropertyInfo.VECTOR_CLASS;
                __info.setValue(cameras);
                __soapReq.addProperty(__info);
                return __envelope;
            }
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope,Object result) throws Exception {
                // Taken from the AddSiteResult child, or from the body itself if it carries that
                // name; null when neither is present.
                SoapAddedSite __result = (SoapAddedSite)getResult(SoapAddedSite.class, result, "AddSiteResult", __envelope);
                return __result;
            }
        }, "AddSiteRequest");
    }
    /// Service definition for ReplaceSite
    /// <param name="site" type="SoapSite"></param>
    public Integer ReplaceSite(final SoapSite site) throws Exception  {
    return (Integer)execute(new SoapIWcfMethod() {
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                __envelope.addMapping("http://www.dortedex.com/web/ws/InternetAccess/Sites", "site", new SoapSite().getClass());
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/web/ws/InternetAccess/Sites", "ReplaceSite");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace="http://www.dortedex.com/web/ws/InternetAccess/Sites";
                __info.name =  "site";
                __info.type = SoapSite.class;
                __info.setValue(site);
                __soapReq.addProperty(__info);
                return __envelope;
            }
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope,Object result) throws Exception {
        // This operation decodes the body itself instead of going through getResult, and it casts
        // the body straight to SoapObject.
        SoapObject r = (SoapObject)result;
                Object j = r.getProperty("ReplaceSiteResult");
        // Only the exact SoapPrimitive class matches here. Its text is parsed as a decimal int, so
        // "7" gives 7 and non-numeric text throws NumberFormatException. An Integer is returned as
        // it is, and anything else, including null, gives null.
        if (j != null && j.getClass().equals(SoapPrimitive.class)) {
            SoapPrimitive j0 = (SoapPrimitive) j;

            return Integer.parseInt(j0.toString());
        }
        else if (j != null && j instanceof Integer) {
            Integer j0 = (Integer) j;

            return j0;
        }
        else {
            return null;
        }
            }
        }, "ReplaceSiteRequest");
    }
    /// Service definition for RemoveSite
    /// <param name="siteId" type="string"></param>
    /// <param name="version" type="Integer"></param>
    public void RemoveSite(final String siteId, final Integer version) throws Exception  {
    // The response carries no value, so ProcessResult returns null; this call fails only through a
    // transport error or a SOAP fault raised in execute.
    execute(new SoapIWcfMethod() {
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/web/ws/InternetAccess/Sites", "RemoveSite");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace="http://www.dortedex.com/web/ws/InternetAccess/Sites";
                __info.name =  "siteId";
                __info.type = PropertyInfo.STRING_CLASS;
                __info.setValue(siteId);
                __soapReq.addProperty(__info);
                __info = new PropertyInfo();
                __info.namespace="http://www.dortedex.com/web/ws/InternetAccess/Sites";
                __info.name =  "version";
                __info.type = PropertyInfo.INTEGER_CLASS;
                __info.setValue(version);
                __soapReq.addProperty(__info);
                return __envelope;
            }
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope,Object result) throws Exception {
                return null;
            }
        }, "RemoveSiteRequest");
    }
    /// Service definition for GetSite
    /// <param name="siteId" type="string"></param>
    /// <returns>An instance of SoapInternetSite</returns>
    public SoapInternetSite GetSite(final String siteId) throws Exception  {
    return (SoapInternetSite)execute(new SoapIWcfMethod() {
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/web/ws/InternetAccess/Sites", "GetSite");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace="http://www.dortedex.com/web/ws/InternetAccess/Sites";
                __info.name =  "siteId";
                __info.type = PropertyInfo.STRING_CLASS;
                __info.setValue(siteId);
                __soapReq.addProperty(__info);
                return __envelope;
            }
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope,Object result) throws Exception {
                // getResult decodes the GetSiteResult child or gives null if it is absent.
                SoapInternetSite __result = (SoapInternetSite)getResult(SoapInternetSite.class, result, "GetSiteResult", __envelope);
                return __result;
            }
        }, "GetSiteRequest");
    }
    /// Service definition for ListSites
    /// <returns>An instance of SoapArrayOfSiteInfo</returns>
    public SoapArrayOfSiteInfo ListSites() throws Exception  {
    return (SoapArrayOfSiteInfo)execute(new SoapIWcfMethod() {
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                // The ListSites request has no parameters, so the body is an empty operation
                // element.
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/web/ws/InternetAccess/Sites", "ListSites");
                __envelope.setOutputSoapObject(__soapReq);
                return __envelope;
            }
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope,Object result) throws Exception {
                // Null when the response lacks ListSitesResult; otherwise the envelope converts it
                // into a SoapArrayOfSiteInfo.
                SoapArrayOfSiteInfo __result = (SoapArrayOfSiteInfo)getResult(SoapArrayOfSiteInfo.class, result, "ListSitesResult", __envelope);
                return __result;
            }
        }, "ListSitesRequest");
    }
    /**
     * Contract between each operation and execute: CreateSoapEnvelope builds the whole request
     * before anything is sent. ProcessResult decodes envelope.bodyIn and is called only when that
     * body is not a SoapFault.
     */
    interface SoapIWcfMethod {
        SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
        Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object result) throws Exception;
    }

    /// Executes the message. Any SoapFault is converted to an exception and thrown
    /// <param name="wcfMethod" type="SoapIWcfMethod">Message created by a service definition method</param>
    /// <param name="action" type="string">SoapAction for the method</param>
    /// <returns>An instance of a class that represents the result of the message execution</returns>
    protected Object execute(SoapIWcfMethod wcfMethod, String action) throws Exception  {
        // A new transport is made on every call, so changes to url or timeOut take effect from the
        // next call.
        Transport httpTransport = createTransport();
        // With debug on, the transport keeps the raw request and response text, which the finally
        // block logs.
        httpTransport.debug = enableLogging;
        // Built before the try, so a failure here throws before any send and nothing is logged.
        SoapExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();
        try {
            sendRequest(action, __envelope, httpTransport);
        } finally {
            if (httpTransport.debug) {
                if (httpTransport.requestDump != null)
                    Log.i("requestDump", httpTransport.requestDump);
                if (httpTransport.responseDump != null)
                    Log.i("responseDump", httpTransport.responseDump);
            }
        }
        // Transport.call fills bodyIn with the parsed response body.
        Object bodyIn = __envelope.bodyIn;
        if (bodyIn instanceof SoapFault) {
            SoapFault __fault = (SoapFault)bodyIn;
            // Faults are thrown and never returned, so ProcessResult only ever receives a normal
            // body.
            throw convertToException(__fault,__envelope);
        } else {
            return wcfMethod.ProcessResult(__envelope,bodyIn);
        }
    }

    /// Converts a SoapFault to known exscpetion or returns the SoapFault as an exception if the SoapFault is unknown
    /// <param name="fault" type="SoapFault">SoapFault instance</param>
    /// <param name="envelope" type="SoapExtendedSoapSerializationEnvelope"></param>
    /// <returns>a known Exception or the SoapFault</returns>
    Exception convertToException(SoapFault fault, SoapExtendedSoapSerializationEnvelope __envelope) {
        // Only the first child of the fault detail is examined, looking for a GeneralError element
        // in the service namespace; a match is wrapped in SoapGeneralError.
        if (fault.detail != null) {
            if (fault.detail.getChildCount() > 0) {
                Element detailsNode = (Element) fault.detail.getChild(0);
                try {
                    SoapObject __exception = __envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/web/ws/InternetAccess/Sites", "GeneralError");
                    if (__exception!=null){
                        return new SoapGeneralError(__exception, __envelope);
                    }
                    __exception = __envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/web/ws/InternetAccess/Sites", "GeneralError");
                    if (__exception!=null){
                        return new SoapGeneralError(__exception, __envelope);
                    }
                    __exception = __envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/web/ws/InternetAccess/Sites", "GeneralError");
                    if (__exception!=null){
                        return new SoapGeneralError(__exception, __envelope);
                    }
                    __exception = __envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/web/ws/InternetAccess/Sites", "GeneralError");
                    if (__exception!=null){
                        return new SoapGeneralError(__exception, __envelope);
                    }
                    __exception = __envelope.GetExceptionDetail(detailsNode, "http://www.dortedex.com/web/ws/InternetAccess/Sites", "GeneralError");
                    if (__exception!=null){
                        return new SoapGeneralError(__exception, __envelope);
                    }
                }catch (Exception e){
                        // Any failure while reading the detail is printed and swallowed, so the
                        // generic exception below is returned instead.
                        e.printStackTrace();
                }

            }
        }
        // Fallback for a fault with no detail, an empty detail or an unrecognised detail: a plain
        // Exception whose message is the fault string.
        return new Exception(fault.faultstring);
    }
}
