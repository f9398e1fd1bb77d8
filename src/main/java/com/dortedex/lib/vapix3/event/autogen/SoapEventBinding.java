/*
 * Client for the event web service over SOAP 1.2. Each public operation builds an envelope, posts
 * it over HTTP or HTTPS and turns the reply into a Java value. Every operation supplies an
 * anonymous SoapIWcfMethod: its CreateSoapEnvelope fills the request and its ProcessResult reads
 * the reply body. execute ties these steps together with createTransport and sendRequest. A SOAP
 * fault in the reply is mapped by convertToException to one of four typed fault exceptions, or
 * else to a plain Exception carrying the fault string.
 */
package com.dortedex.lib.vapix3.event.autogen;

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

public class SoapEventBinding {
    /**
     * Endpoint used by the no-argument constructor. createTransport parses it afresh on every
     * call, so changes apply to the next request.
     */
    String url = "http://www.dortedex.com/AxisEventService/";
    /**
     * Timeout in milliseconds, passed to the transport. The default of 60000 is one minute.
     */
    int timeOut = 60000;
    /**
     * When true, execute turns on transport debugging and logs the raw request and response text
     * after each call.
     */
    public boolean enableLogging;

    /**
     * Extra HTTP headers sent with every request. It may be left null.
     */
    public List<HeaderProperty> httpHeaders;

    public SoapEventBinding() {
    }

    public SoapEventBinding(String url) {
        this.url = url;
    }

    public SoapEventBinding(String url, int timeOut) {
        this.url = url;
        this.timeOut = timeOut;
    }

    /* Creates an HTTPS transport for https URLs, otherwise a plain HTTP one. */
    protected Transport createTransport() {
        try {
            URI uri = new URI(url);
            // The URL must carry a scheme. Without one, getScheme returns null and this comparison
            // throws NullPointerException.
            if (uri.getScheme().equalsIgnoreCase("https")) {
                // Without an explicit port the HTTPS default is used. For example, an https URL
                // with a host and path but no port connects to port 443 on that path.
                int port = uri.getPort() > 0 ? uri.getPort() : 443;
                return new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
            } else {
                return new HttpTransportSE(url, timeOut);
            }
        } catch (URISyntaxException e) {
            // Malformed URLs surface as an unchecked IllegalArgumentException that wraps the parse
            // error.
            throw new IllegalArgumentException(e);
        }
    }

    protected SoapExtendedSoapSerializationEnvelope createEnvelope() {
        // All requests use SOAP 1.2 envelopes.
        SoapExtendedSoapSerializationEnvelope envelope = new SoapExtendedSoapSerializationEnvelope(SoapEnvelope.VER12);
        return envelope;
    }

    /**
     * execute ignores the returned list. It reads the parsed reply from the envelope's bodyIn
     * instead.
     */
    protected List sendRequest(String methodName, SoapExtendedSoapSerializationEnvelope envelope, Transport transport) throws Exception {
        return transport.call(methodName, envelope, httpHeaders);
    }

    /**
     * Extracts a typed value from a reply body. A primitive is converted only if its own name
     * equals resultName. An object is searched first for a child named resultName; failing that,
     * it is converted whole if its own name matches. Any other case yields null. For example,
     * GetEventInstances asks for "TopicSet", so a body holding a TopicSet child is decoded from
     * that child.
     */
    Object getResult(Class destObj, Object source, String resultName, SoapExtendedSoapSerializationEnvelope __envelope) throws Exception {
        if (source == null)
            return null;
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soap = (SoapPrimitive) source;
            if (soap.getName().equals(resultName)) {
                Object instance = __envelope.get(source, destObj);
                return instance;
            }

        } else {
            // Anything that is not a SoapPrimitive is cast to SoapObject; any other type would
            // throw ClassCastException here.
            SoapObject soap = (SoapObject) source;
            if (soap.hasProperty(resultName)) {
                Object j = soap.getProperty(resultName);
                if (j == null)
                    return null;
                Object instance = __envelope.get(j, destObj);
                return instance;
            } else if (soap.getName().equals(resultName)) {
                Object instance = __envelope.get(source, destObj);
                return instance;
            }
        }

        return null;
    }

    /**
     * Runs one operation. A fresh transport and envelope are made per call, and the request is
     * sent under the given SOAP action. The decoded body is then either handed to ProcessResult or
     * thrown as an exception.
     */
    protected Object execute(SoapIWcfMethod wcfMethod, String methodName) throws Exception {
        Transport __httpTransport = createTransport();
        __httpTransport.debug = enableLogging;
        SoapExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();

        try {
            // The return value is not used. The call fills the envelope with the parsed reply as a
            // side effect.
            sendRequest(methodName, __envelope, __httpTransport);
        } finally {
            if (__httpTransport.debug) {
                if (__httpTransport.requestDump != null) {
                    Log.i("requestDump", __httpTransport.requestDump);

                }
                if (__httpTransport.responseDump != null) {
                    Log.i("responseDump", __httpTransport.responseDump);
                }
            }
        }

        Object __retObj = __envelope.bodyIn;
        // A fault body never reaches ProcessResult; it is converted and thrown instead.
        if (__retObj instanceof SoapFault) {
            SoapFault __fault = (SoapFault) __retObj;
            Exception __result = convertToException(__fault, __envelope);
            throw __result;
        } else
            return wcfMethod.ProcessResult(__envelope, __retObj);
    }

    /**
     * Only the first child of the fault detail is inspected. It is tried against the four known
     * fault names in a fixed order, and the first match becomes the typed exception returned.
     */
    Exception convertToException(SoapFault fault, SoapExtendedSoapSerializationEnvelope envelope) {
        if (fault.detail != null) {
            if (fault.detail.getChildCount() > 0) {
                Element __exception = (Element) fault.detail.getChild(0);
                try {
                    SoapObject detailRoot = envelope.GetExceptionDetail(__exception, "http://www.dortedex.com/vapix/ws/event1", "InvalidScheduleFault");
                    if (detailRoot != null) {
                        SoapInvalidScheduleFault __result = new SoapInvalidScheduleFault(detailRoot, envelope);
                        return __result;
                    }
                    detailRoot = envelope.GetExceptionDetail(__exception, "http://www.dortedex.com/vapix/ws/event1", "InvalidScheduledEventIDFault");
                    if (detailRoot != null) {
                        SoapInvalidScheduledEventIDFault __result = new SoapInvalidScheduledEventIDFault(detailRoot, envelope);
                        return __result;
                    }
                    detailRoot = envelope.GetExceptionDetail(__exception, "http://www.dortedex.com/vapix/ws/event1", "ScheduledEventAlreadyExistsFault");
                    if (detailRoot != null) {
                        SoapScheduledEventAlreadyExistsFault __result = new SoapScheduledEventAlreadyExistsFault(detailRoot, envelope);
                        return __result;
                    }
                    detailRoot = envelope.GetExceptionDetail(__exception, "http://www.dortedex.com/vapix/ws/event1", "ScheduledEventNotFoundFault");
                    if (detailRoot != null) {
                        SoapScheduledEventNotFoundFault __result = new SoapScheduledEventNotFoundFault(detailRoot, envelope);
                        return __result;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Used when there is no detail, no child element, or no known fault name. The message is
        // the fault string, which may be null.
        Exception __result = new Exception(fault.faultstring);
        return __result;
    }

    /**
     * Per-operation strategy used by execute. CreateSoapEnvelope builds the request, and
     * ProcessResult decodes a body that is not a fault.
     */
    interface SoapIWcfMethod {
        SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

        Object ProcessResult(SoapExtendedSoapSerializationEnvelope envelope, Object result) throws Exception;
    }


    /**
     * Requests the full topic set with an empty request body and decodes the TopicSet element of
     * the reply.
     */
    public SoapTopicSetType GetEventInstances() throws Exception {
        return (SoapTopicSetType) execute(new SoapIWcfMethod() {
            @Override
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "GetEventInstances");
                __envelope.setOutputSoapObject(__soapReq);
                return __envelope;
            }

            @Override
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                return (SoapTopicSetType) getResult(SoapTopicSetType.class, __result, "TopicSet", __envelope);
            }
        }, "http://www.dortedex.com/vapix/ws/event1/GetEventInstances");
    }


    public String AddScheduledEvent(final SoapNewScheduledEvent NewScheduledEvent) throws Exception {
        return (String) execute(new SoapIWcfMethod() {
            @Override
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                // The mapping lets the envelope serialize the SoapNewScheduledEvent argument under
                // the NewScheduledEvent element name.
                __envelope.addMapping("http://www.dortedex.com/vapix/ws/event1", "NewScheduledEvent", new SoapNewScheduledEvent().getClass());
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "AddScheduledEvent");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __info.name = "NewScheduledEvent";
                __info.type = SoapNewScheduledEvent.class;
                __info.setValue(NewScheduledEvent);
                __soapReq.addProperty(__info);
                return __envelope;
            }

            @Override
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                // The reply must be a SoapObject. EventID may come back as a SoapPrimitive or
                // already as a String; a missing value or any other type yields null.
                Object j = ((SoapObject) __result).getProperty("EventID");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j1 = (SoapPrimitive) j;
                    return j1.toString();
                } else if (j != null && j instanceof String) {
                    return (String) j;
                }
                return null;
            }
        }, "http://www.dortedex.com/vapix/ws/event1/AddScheduledEvent");
    }


    /**
     * Sends the ID as a string property. The reply body is ignored, so success is signalled only
     * by no fault being thrown.
     */
    public void RemoveScheduledEvent(final String EventID) throws Exception {
        execute(new SoapIWcfMethod() {
            @Override
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "RemoveScheduledEvent");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __info.name = "EventID";
                __info.type = PropertyInfo.STRING_CLASS;
                __info.setValue(EventID);
                __soapReq.addProperty(__info);
                return __envelope;
            }

            @Override
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                return null;
            }
        }, "http://www.dortedex.com/vapix/ws/event1/RemoveScheduledEvent");
    }


    public SoapScheduledEvents GetScheduledEvents(final SoapScheduleFilter ScheduleFilter) throws Exception {
        return (SoapScheduledEvents) execute(new SoapIWcfMethod() {
            @Override
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                __envelope.addMapping("http://www.dortedex.com/vapix/ws/event1", "ScheduleFilter", new SoapScheduleFilter().getClass());
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "GetScheduledEvents");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __info.name = "ScheduleFilter";
                __info.type = SoapScheduleFilter.class;
                // A null filter is sent as SoapPrimitive.NullSkip, which ksoap2 uses to leave the
                // element out entirely rather than write a nil element.
                Object __val = ScheduleFilter;
                if (__val != null) {
                    __info.setValue(__val);
                } else
                    __info.setValue(SoapPrimitive.NullSkip);
                __soapReq.addProperty(__info);
                return __envelope;
            }

            @Override
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                // Decodes the ScheduledEvents element into a SoapScheduledEvents list.
                return (SoapScheduledEvents) getResult(SoapScheduledEvents.class, __result, "ScheduledEvents", __envelope);
            }
        }, "http://www.dortedex.com/vapix/ws/event1/GetScheduledEvents");
    }


    /**
     * port and active are both sent as typed properties. The reply's stateChanged flag is
     * returned, or null when it is absent.
     */
    public Boolean ChangeVirtualInputState(final Integer port, final Boolean active) throws Exception {
        return (Boolean) execute(new SoapIWcfMethod() {
            @Override
            public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "ChangeVirtualInputState");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __info = new PropertyInfo();
                __info.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __info.name = "port";
                __info.type = PropertyInfo.INTEGER_CLASS;
                __info.setValue(port);
                __soapReq.addProperty(__info);
                __info = new PropertyInfo();
                __info.namespace = "http://www.dortedex.com/vapix/ws/event1";
                __info.name = "active";
                __info.type = PropertyInfo.BOOLEAN_CLASS;
                __info.setValue(active);
                __soapReq.addProperty(__info);
                return __envelope;
            }

            @Override
            public Object ProcessResult(SoapExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
                Object j = ((SoapObject) __result).getProperty("stateChanged");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j1 = (SoapPrimitive) j;
                    // The Boolean(String) constructor gives true only for "true", ignoring case.
                    // Any other text, such as "1", gives false.
                    return new Boolean(j1.toString());
                } else if (j != null && j instanceof Boolean) {
                    return (Boolean) j;
                }
                return null;
            }
        }, "http://www.dortedex.com/vapix/ws/event1/ChangeVirtualInputState");
    }

}
