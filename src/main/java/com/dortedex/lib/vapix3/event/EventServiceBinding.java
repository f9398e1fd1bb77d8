/*
 * Binds the generated SOAP event service to a device reached through the CGI client, and turns
 * each SOAP failure into a VapixException. The transport comes from createTransport, which targets
 * the device's SOAP path with the cancellation token given at construction. Each overridden
 * operation delegates to the base call and applies the same two-step mapping: the four request
 * faults become InvalidRequestVapixException, and any other exception is passed to
 * SoapExceptionUtils, whose result is thrown. An instance holds one device and one token, so
 * EventClient builds a new binding for each request.
 */
package com.dortedex.lib.vapix3.event;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.event.autogen.SoapEventBinding;
import com.dortedex.lib.vapix3.event.autogen.SoapInvalidScheduleFault;
import com.dortedex.lib.vapix3.event.autogen.SoapInvalidScheduledEventIDFault;
import com.dortedex.lib.vapix3.event.autogen.SoapNewScheduledEvent;
import com.dortedex.lib.vapix3.event.autogen.SoapScheduleFilter;
import com.dortedex.lib.vapix3.event.autogen.SoapScheduledEventAlreadyExistsFault;
import com.dortedex.lib.vapix3.event.autogen.SoapScheduledEventNotFoundFault;
import com.dortedex.lib.vapix3.event.autogen.SoapScheduledEvents;
import com.dortedex.lib.vapix3.event.autogen.SoapTopicSetType;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.internal.cgi.CgiClientSoapTransport;
import com.dortedex.lib.vapix3.internal.cgi.SoapExceptionUtils;

import org.ksoap2.transport.Transport;

public class EventServiceBinding extends SoapEventBinding {

    /**
     * Path on the device that every SOAP request of this binding targets; it is passed to each
     * transport created.
     */
    private static final String SOAP_PATH = "/vapix/services";
    private final CgiClient cgiClient;
    private final VapixDevice device;
    private final CancellationToken ct;

    public EventServiceBinding(CgiClient cgiClient, VapixDevice device, CancellationToken ct) {
        this.cgiClient = cgiClient;
        this.device = device;
        this.ct = ct;
    }

    @Override
    protected Transport createTransport() {
        // Each transport is given the same client, device, path and token that this binding was
        // built with.
        return new CgiClientSoapTransport(cgiClient, device, SOAP_PATH, ct);
    }

    @Override
    public SoapTopicSetType GetEventInstances() throws VapixException {
        try {
            return super.GetEventInstances();
        } catch (SoapInvalidScheduledEventIDFault | SoapInvalidScheduleFault | SoapScheduledEventAlreadyExistsFault | SoapScheduledEventNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public String AddScheduledEvent(SoapNewScheduledEvent NewScheduledEvent) throws VapixException {
        try {
            return super.AddScheduledEvent(NewScheduledEvent);
        } catch (SoapInvalidScheduledEventIDFault | SoapInvalidScheduleFault | SoapScheduledEventAlreadyExistsFault | SoapScheduledEventNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public void RemoveScheduledEvent(String EventID) throws VapixException {
        try {
            super.RemoveScheduledEvent(EventID);
        } catch (SoapInvalidScheduledEventIDFault | SoapInvalidScheduleFault | SoapScheduledEventAlreadyExistsFault | SoapScheduledEventNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public SoapScheduledEvents GetScheduledEvents(
            SoapScheduleFilter ScheduleFilter) throws VapixException {
        try {
            return super.GetScheduledEvents(ScheduleFilter);
        } catch (SoapInvalidScheduledEventIDFault | SoapInvalidScheduleFault | SoapScheduledEventAlreadyExistsFault | SoapScheduledEventNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public Boolean ChangeVirtualInputState(Integer port, Boolean active) throws VapixException {
        try {
            return super.ChangeVirtualInputState(port, active);
        } catch (SoapInvalidScheduledEventIDFault | SoapInvalidScheduleFault | SoapScheduledEventAlreadyExistsFault | SoapScheduledEventNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

}
