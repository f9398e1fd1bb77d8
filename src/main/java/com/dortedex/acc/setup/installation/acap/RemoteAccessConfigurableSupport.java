/*
 * Asks the device, through ParamClient, whether the installed application is ready for its
 * one-time setup by reading a single parameter.
 */
package com.dortedex.acc.setup.installation.acap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class RemoteAccessConfigurableSupport {
	private static final String PARAM_READY_FOR_ONE_TIME_SETUP = "RemoteAccess.OneTimeSetup";
	/**
	 * Only this exact string means ready; any other value, or a missing parameter (null), makes
	 * isAcapReadyForConfiguration complete with false.
	 */
	private static final String ACAP_IS_READY_TO_BE_CONFIGURED = "0";

	private ParamClient paramClient;

	public RemoteAccessConfigurableSupport() {
		this(new ParamClient());
	}

	public RemoteAccessConfigurableSupport(ParamClient paramClient) {
		this.paramClient = paramClient;
	}

	public Task<Boolean> isAcapReadyForConfiguration(VapixDevice device, CancellationToken ct) {
		return paramClient.getParametersAsync(device, ct, PARAM_READY_FOR_ONE_TIME_SETUP)
				.onSuccess(new Continuation<Map<String, String>, Boolean>() {
					@Override
					public Boolean then(Task<Map<String, String>> task) throws Exception {
						String isReadyValue = task.getResult().get(PARAM_READY_FOR_ONE_TIME_SETUP);
						return ACAP_IS_READY_TO_BE_CONFIGURED.equals(isReadyValue);
					}
				});
	}
}
