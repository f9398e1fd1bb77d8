/*
 * Asynchronous front end for a device's action service. Each public method runs its work on a
 * Bolts background thread and returns a Task. Inside, it builds a new ActionServiceBinding from
 * the shared CgiClient, the device and the cancellation token, and makes one SOAP call. Conversion
 * between library and SOAP types goes through RequestBuilder and ResponseParser. The CgiClient is
 * the only state kept between calls, and a VapixException thrown in the background becomes the
 * returned task's error.
 */
package com.dortedex.lib.vapix3.action;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRules;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.Callable;

public class ActionClient {
    /**
     * Shared by every binding this client creates; each binding hands it to its SOAP transport.
     */
    private final CgiClient cgiClient;

    /**
     * Creates an ActionClient with a default CgiClient.
     */
    public ActionClient() {
        this(new CgiClient());
    }

    /**
     * Lets callers supply their own CgiClient, for example one already used elsewhere.
     */
    public ActionClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    public Task<Integer> addActionConfigurationAsync(
            final VapixDevice device,
            final VapixActionConfiguration actionConfiguration,
            final CancellationToken ct) {
        // The token is given to the binding, not to callInBackground, so it does not stop the task
        // from starting. It only reaches the request itself.
        return Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws VapixException {
                // The SOAP request object is built before the binding exists, so any failure
                // during conversion happens before the device is contacted.
                SoapNewActionConfiguration soapNewActionConfiguration = RequestBuilder.createSoapNewActionConfiguration(actionConfiguration);
                ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                BigInteger configurationId = binding.AddActionConfiguration(soapNewActionConfiguration);
                // The device returns the new ID as a BigInteger. intValue keeps only its low 32
                // bits, so IDs are assumed to fit in an int.
                return configurationId.intValue();
            }
        });
    }

    public Task<Integer> addActionRuleAsync(
            final VapixDevice device,
            final VapixActionRule actionRule,
            final CancellationToken ct) {
        return Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws VapixException {
                // Same flow as adding a configuration: convert, bind, call, then narrow the
                // returned ID to an int.
                SoapNewActionRule soapNewActionRule = RequestBuilder.createSoapNewActionRule(actionRule);
                ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                BigInteger ruleId = binding.AddActionRule(soapNewActionRule);
                return ruleId.intValue();
            }
        });
    }

    public Task<List<VapixActionTemplate>> getActionTemplatesAsync(
            final VapixDevice device,
            final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<VapixActionTemplate>>() {
            @Override
            public List<VapixActionTemplate> call() throws VapixException {
                // A fresh binding is created for each call; nothing from earlier calls is reused
                // except the CgiClient.
                ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                SoapActionTemplates soapTemplates = binding.GetActionTemplates();
                // ResponseParser turns the SOAP template list into library objects, and anything
                // it throws fails the task.
                return ResponseParser.parseSoapActionTemplates(soapTemplates);
            }
        });
    }

    public Task<List<VapixActionRule>> getActionRulesAsync(final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<VapixActionRule>>() {
            @Override
            public List<VapixActionRule> call() throws VapixException {
                ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                // Same pattern for rules: one GetActionRules call, then parsing into
                // VapixActionRule objects.
                SoapActionRules soapRules = binding.GetActionRules();
                return ResponseParser.parseSoapActionRules(soapRules);
            }
        });
    }

    public Task<List<VapixActionConfiguration>> getActionConfigurationsAsync(
            final VapixDevice device,
            final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<VapixActionConfiguration>>() {
            @Override
            public List<VapixActionConfiguration> call() throws VapixException {
                    // Configurations follow the same fetch-then-parse pattern as templates and
                    // rules.
                    ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                    SoapActionConfigurations soapConfigurations = binding.GetActionConfigurations();
                    return ResponseParser.parseSoapActionConfigurationRules(soapConfigurations);
            }
        });
    }

    public Task<Void> removeActionRuleAsync(final int ruleId, final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws VapixException {
                ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                // The int ID is widened back to a BigInteger for the SOAP call; a negative int
                // stays negative.
                binding.RemoveActionRule(BigInteger.valueOf(ruleId));
                // Void tasks finish with null as their result.
                return null;
            }
        });
    }

    public Task<Void> removeActionConfigurationAsync(final int configId,
                                                     final VapixDevice device,
                                                     final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws VapixException {
                ActionServiceBinding binding = new ActionServiceBinding(cgiClient, device, ct);
                // Same as rule removal, but for a configuration ID.
                binding.RemoveActionConfiguration(BigInteger.valueOf(configId));
                return null;
            }
        });
    }
}
