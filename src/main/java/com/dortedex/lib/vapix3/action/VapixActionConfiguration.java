/*
 * Holds one action configuration as a name, an ID, a template token and a map of parameter names
 * to string values. The constructor copies the map and wraps the copy read-only, so later changes
 * to the caller's map do not show. The three-argument constructor sets the ID to zero.
 */
package com.dortedex.lib.vapix3.action;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VapixActionConfiguration {
	private final String name;
	private final BigInteger configurationID;
	private final String templateToken;
	private final Map<String, String> actionParameters;

	public VapixActionConfiguration(String name, BigInteger configurationID, String templateToken, Map<String, String> actionParameters) {
		this.name = name;
		this.configurationID = configurationID;
		this.templateToken = templateToken;
		this.actionParameters = Collections.unmodifiableMap(new HashMap<>(actionParameters));
	}

	public VapixActionConfiguration(String name, String templateToken, Map<String, String> actionParameters) {
		this(name, BigInteger.ZERO, templateToken, actionParameters);
	}

	public String getName() {
		return name;
	}

	public BigInteger getConfigurationID() {
		return configurationID;
	}

	public String getTemplateToken() {
		return templateToken;
	}

	public Map<String, String> getActionParameters() {
		return actionParameters;
	}

}
