/*
 * Binds the action service's SOAP operations to one VAPIX device. createTransport supplies a
 * CgiClientSoapTransport built from the CgiClient, the device and the cancellation token, aimed at
 * the /vapix/services path. Each overridden operation calls the inherited implementation and
 * narrows its exceptions to VapixException. Any of the twelve listed SOAP fault types becomes an
 * InvalidRequestVapixException with the fault as its cause. Every other exception goes to
 * SoapExceptionUtils.translateSoapException, whose result is thrown. An instance holds one device
 * and one token, and ActionClient creates a new one for each call.
 */
package com.dortedex.lib.vapix3.action;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.action.autogen.SoapActionBinding;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurationIsInUseFault;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurationNotFoundFault;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRuleNotFoundFault;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRules;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplateNotFoundFault;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates;
import com.dortedex.lib.vapix3.action.autogen.SoapBaseFaultType;
import com.dortedex.lib.vapix3.action.autogen.SoapInsufficientActivationRuleFault;
import com.dortedex.lib.vapix3.action.autogen.SoapInvalidActionConfigurationFault;
import com.dortedex.lib.vapix3.action.autogen.SoapInvalidActivationTimeoutFault;
import com.dortedex.lib.vapix3.action.autogen.SoapInvalidConditionFilterFault;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule;
import com.dortedex.lib.vapix3.action.autogen.SoapNewRecipientConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapParametersMissmatchFault;
import com.dortedex.lib.vapix3.action.autogen.SoapRecipientConfigurationNotFoundFault;
import com.dortedex.lib.vapix3.action.autogen.SoapRecipientConfigurations;
import com.dortedex.lib.vapix3.action.autogen.SoapRecipientTemplateNotFoundFault;
import com.dortedex.lib.vapix3.action.autogen.SoapRecipientTemplates;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.internal.cgi.CgiClientSoapTransport;
import com.dortedex.lib.vapix3.internal.cgi.SoapExceptionUtils;

import java.math.BigInteger;

import org.ksoap2.transport.Transport;

public class ActionServiceBinding extends SoapActionBinding {
    /**
     * Only read, in createTransport.
     */
    private CgiClient cgiClient;
    private final VapixDevice device;
    /**
     * Passed unchanged to each transport this binding creates.
     */
    private final CancellationToken ct;
    /**
     * Path given to the transport for every SOAP request of this binding.
     */
    private static final String SOAP_PATH = "/vapix/services";

    /**
     * The constructor only stores its arguments.
     */
    public ActionServiceBinding(CgiClient cgiClient, VapixDevice device, CancellationToken ct) {
        this.cgiClient = cgiClient;
        this.device = device;
        this.ct = ct;
    }

    @Override
    protected Transport createTransport() {
        // A new transport is built each time the inherited code asks for one; all of them share
        // this binding's client, device, path and token.
        return new CgiClientSoapTransport(cgiClient, device, SOAP_PATH, ct);
    }

    @Override
    public SoapActionTemplates GetActionTemplates() throws VapixException {
        // Lists the templates that action configurations are based on; ActionClient parses the
        // result.
        try {
            return super.GetActionTemplates();
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            // Java rejects a multi-catch whose alternatives are subclasses of one another, so a
            // fault type that extends one already listed can't just be added here. The fault is
            // kept as the cause.
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            // This general catch must stay after the fault catch. Placed first, it would make the
            // fault catch unreachable, which Java refuses to compile.
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public BigInteger AddActionConfiguration(SoapNewActionConfiguration NewActionConfiguration) throws VapixException {
        // Returns the ID the device assigns to the new configuration; ActionClient narrows it to
        // an int.
        try {
            return super.AddActionConfiguration(NewActionConfiguration);
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            // A SoapInvalidActionConfigurationFault or SoapParametersMissmatchFault reaches
            // callers only as an InvalidRequestVapixException. The specific fault survives as
            // getCause.
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            // Anything outside the fault list, including runtime exceptions, is translated rather
            // than wrapped.
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public void RemoveActionConfiguration(BigInteger ConfigurationID) throws VapixException {
        // Success is signalled only by returning normally; every failure arrives as an exception.
        try {
            super.RemoveActionConfiguration(ConfigurationID);
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            // A SoapActionConfigurationIsInUseFault, for instance, is wrapped here like every
            // other listed fault, with no separate exception type for it.
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public SoapActionConfigurations GetActionConfigurations() throws VapixException {
        try {
            // Returns the configurations stored on the device; ActionClient hands them to
            // ResponseParser.
            return super.GetActionConfigurations();
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            // The fault list is identical in every operation. A fault type added to one operation
            // has to be added to all of them to keep the mapping uniform.
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public SoapRecipientTemplates GetRecipientTemplates() throws VapixException {
        try {
            // Recipient operations follow the same wrap-and-translate pattern as the action
            // operations.
            return super.GetRecipientTemplates();
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public BigInteger AddRecipientConfiguration(SoapNewRecipientConfiguration NewRecipientConfiguration) throws VapixException {
        try {
            // Returns the new recipient configuration's ID as the device sends it, without
            // narrowing.
            return super.AddRecipientConfiguration(NewRecipientConfiguration);
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public void RemoveRecipientConfiguration(BigInteger ConfigurationID) throws VapixException {
        try {
            // Takes the ID as a BigInteger directly; callers with int IDs convert first, as
            // ActionClient does for rules.
            super.RemoveRecipientConfiguration(ConfigurationID);
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public SoapRecipientConfigurations GetRecipientConfigurations() throws VapixException {
        try {
            // Returns the raw SOAP list; no parsing happens in this class.
            return super.GetRecipientConfigurations();
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public BigInteger AddActionRule(SoapNewActionRule NewActionRule) throws VapixException {
        try {
            // Returns the ID assigned to the new rule, which ActionClient narrows to an int after
            // RequestBuilder builds the request.
            return super.AddActionRule(NewActionRule);
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            // Wrapping with only a cause makes the exception's message the fault's toString, as
            // Throwable's cause constructor does.
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public SoapActionRules GetActionRules() throws VapixException {
        try {
            // Returns the rules on the device; ActionClient turns them into VapixActionRule
            // objects.
            return super.GetActionRules();
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }

    @Override
    public void RemoveActionRule(BigInteger RuleID) throws VapixException {
        try {
            // Like the other overrides, its signature lets out only VapixException or unchecked
            // exceptions.
            super.RemoveActionRule(RuleID);
        } catch (SoapBaseFaultType | SoapActionConfigurationIsInUseFault | SoapActionConfigurationNotFoundFault |
                SoapActionRuleNotFoundFault | SoapActionTemplateNotFoundFault | SoapInsufficientActivationRuleFault |
                SoapInvalidActionConfigurationFault | SoapInvalidActivationTimeoutFault | SoapInvalidConditionFilterFault |
                SoapParametersMissmatchFault | SoapRecipientConfigurationNotFoundFault | SoapRecipientTemplateNotFoundFault e) {
            throw new InvalidRequestVapixException(e);
        } catch (Exception e) {
            throw SoapExceptionUtils.translateSoapException(e);
        }
    }
}
