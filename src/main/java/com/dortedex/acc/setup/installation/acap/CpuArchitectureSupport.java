/*
 * Reads the device's architecture parameter through ParamClient and maps the reported string to an
 * Architecture constant by substring matching.
 */
package com.dortedex.acc.setup.installation.acap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class CpuArchitectureSupport {
	/**
	 * The same key is used for the request and for the lookup in the returned map.
	 */
	private static final String PARAM_ARCHITECTURE = "Properties.System.Architecture";

	private ParamClient paramClient;

	public CpuArchitectureSupport() {
		this(new ParamClient());
	}

	public CpuArchitectureSupport(ParamClient paramClient) {
		this.paramClient = paramClient;
	}

	public Task<Architecture> getArchitectureAsync(VapixDevice device, CancellationToken ct) {
		return paramClient.getParametersAsync(device, ct, PARAM_ARCHITECTURE)
				.onSuccess(new Continuation<Map<String, String>, Architecture>() {
					@Override
					public Architecture then(Task<Map<String, String>> task) throws InvalidServerResponseVapixException {
						return Architecture.fromName(task.getResult().get(PARAM_ARCHITECTURE));
					}
				});
	}

	public enum Architecture {
		ARM_V6,
		ARM_V7_HF,
		ARM_V7,
		MIPS,
		CRIS,
		UNKNOWN;

		/**
		 * Checks run in order and use case-sensitive contains, so "armv7hf" must be tested before
		 * "armv7": "armv7hf" gives ARM_V7_HF, while "armv7" alone reaches the next branch and
		 * gives ARM_V7. A missing parameter (null) or any unmatched text, such as "ARMv7", gives
		 * UNKNOWN.
		 */
		private static Architecture fromName(String name) {
			if (name == null) {
				return UNKNOWN;
			} else if (name.contains("armv6")) {
				return ARM_V6;
			} else if (name.contains("armv7hf")) {
				return ARM_V7_HF;
			} else if (name.contains("armv7")) {
				return ARM_V7;
			} else if (name.contains("mips")) {
				return MIPS;
			} else if (name.contains("cris")) {
				return CRIS;
			} else {
				return UNKNOWN;
			}
		}
	}
}
