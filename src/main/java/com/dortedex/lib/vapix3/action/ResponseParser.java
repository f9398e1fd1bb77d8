/*
 * Converts the generated SOAP response types back into model objects: templates with their
 * parameter lists, stored action configurations with their IDs and parameter maps, and action
 * rules with their event filters. Rules take the deepest path, through parseSoapActionRules,
 * parseActionRule, parseConditions and then parseEventDescription. That last step reads the one or
 * two XML elements of each filter back into a topic filter and a message content. All methods are
 * static, share no state and return new lists.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapActionConfigurations;
import com.dortedex.lib.vapix3.action.autogen.SoapActionParameter;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRule;
import com.dortedex.lib.vapix3.action.autogen.SoapActionRules;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplate;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplateParameter;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplateParameters;
import com.dortedex.lib.vapix3.action.autogen.SoapActionTemplates;
import com.dortedex.lib.vapix3.action.autogen.SoapConditions;
import com.dortedex.lib.vapix3.action.autogen.SoapFilterType;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

class ResponseParser {

	private static final String TOPIC_EXPRESSION = "TopicExpression";

	private ResponseParser() {
	}

	static List<VapixActionTemplate> parseSoapActionTemplates(SoapActionTemplates soapActionTemplates) {
		List<VapixActionTemplate> result = new ArrayList<>(soapActionTemplates.size());
		for (SoapActionTemplate soapActionTemplate : soapActionTemplates) {
			result.add(parseSoapActionTemplate(soapActionTemplate));
		}
		return result;
	}

	static List<VapixActionRule> parseSoapActionRules(SoapActionRules soapActionRules) throws InvalidServerResponseVapixException {
		List<VapixActionRule> actionRules = new ArrayList<>(soapActionRules.size());
		for (SoapActionRule soapActionRule : soapActionRules) {
			// Null entries in the rule list are skipped rather than turned into rules, so the
			// result may be shorter than the input.
			if (soapActionRule != null) {
				actionRules.add(parseActionRule(soapActionRule));
			}
		}
		return actionRules;
	}

	private static VapixActionTemplate parseSoapActionTemplate(SoapActionTemplate soapActionTemplate) {
		return new VapixActionTemplate(soapActionTemplate.TemplateToken,
				soapActionTemplate.RecipientTemplate,
				parseSoapActionTemplateParameters(soapActionTemplate.Parameters));
	}

	public static List<VapixActionConfiguration> parseSoapActionConfigurationRules(SoapActionConfigurations soapActionConfigurations) {
		List<VapixActionConfiguration> actionConfigurations = new ArrayList<>(soapActionConfigurations.size());
		for (SoapActionConfiguration soapActionConfiguration : soapActionConfigurations) {
			// Each configuration gets a fresh map; if two of its parameters share a name, the
			// later one wins.
			Map<String, String> parameters = new HashMap<>();
			for (SoapActionParameter parameter : soapActionConfiguration.Parameters) {
				parameters.put(parameter.Name, parameter.Value);
			}
			// Unlike the three-argument constructor, this keeps the ConfigurationID reported in
			// the response.
			actionConfigurations.add(new VapixActionConfiguration(
					soapActionConfiguration.Name,
					soapActionConfiguration.ConfigurationID,
					soapActionConfiguration.TemplateToken,
					parameters
			));
		}
		return actionConfigurations;
	}

	private static List<VapixActionTemplateParameter> parseSoapActionTemplateParameters(SoapActionTemplateParameters soapActionTemplateParameters) {
		List<VapixActionTemplateParameter> parameters = new ArrayList<>(soapActionTemplateParameters.size());
		for (SoapActionTemplateParameter soapActionTemplateParameter : soapActionTemplateParameters) {
			parameters.add(new VapixActionTemplateParameter(
					soapActionTemplateParameter.Name,
					soapActionTemplateParameter.Type
			));
		}
		return parameters;
	}

	private static VapixActionRule parseActionRule(SoapActionRule soapActionRule) throws InvalidServerResponseVapixException {
		// FailoverAction is optional in the response, so null stays null and the rule records no
		// failover action.
		Integer failOverAction = soapActionRule.FailoverAction == null ? null : soapActionRule.FailoverAction.intValue();
		// A missing or empty StartEvent yields null here.
		VapixEventDescription startEvent = parseEventDescription(soapActionRule.StartEvent);
		List<VapixEventDescription> conditions = parseConditions(soapActionRule.Conditions);
		return new VapixActionRule(
				soapActionRule.RuleID.intValue(),
				soapActionRule.Name,
				soapActionRule.Enabled,
				soapActionRule.PrimaryAction.intValue(),
				failOverAction,
				startEvent,
				conditions
		);
	}

	private static List<VapixEventDescription> parseConditions(SoapConditions soapConditions) {
		// A response without Conditions gives an empty list rather than null, so callers can
		// iterate over it without a check.
		if (soapConditions == null) {
			return Collections.emptyList();
		}

		List<VapixEventDescription> conditions = new ArrayList<>();
		for (SoapFilterType filterType : soapConditions) {
			if (filterType != null) {
				conditions.add(parseEventDescription(filterType));
			}
		}
		return conditions;
	}

	private static VapixEventDescription parseEventDescription(final SoapFilterType filterType) {
		// Reads a filter by element count and order. No elements gives null, and a single element
		// is taken as the topic filter whatever its name. With two or more, the first is the topic
		// filter if its name contains TopicExpression; otherwise the first is the message content
		// and the second the topic filter. Elements past the second are ignored.
		if (filterType == null || filterType.any.isEmpty()) {
			return null;
		} else if (filterType.any.size() == 1) {
			// Each element's value is cast to SoapPrimitive and its value to String; any other
			// shape fails with ClassCastException.
			SoapPrimitive soapTopicFilter = (SoapPrimitive) filterType.any.get(0).getValue();
			String topicFilter = (String) soapTopicFilter.getValue();
			return new VapixEventDescription(topicFilter);
		} else if (filterType.any.get(0).getName().contains(TOPIC_EXPRESSION)) {
			SoapPrimitive soapTopicFilter = (SoapPrimitive) filterType.any.get(0).getValue();
			String topicFilter = (String) soapTopicFilter.getValue();
			SoapPrimitive soapMessageContent = (SoapPrimitive) filterType.any.get(1).getValue();
			String messageContent = (String) soapMessageContent.getValue();
			return new VapixEventDescription(topicFilter, messageContent);
		} else {
			SoapPrimitive soapTopicFilter = (SoapPrimitive) filterType.any.get(1).getValue();
			String topicFilter = (String) soapTopicFilter.getValue();
			SoapPrimitive soapMessageContent = (SoapPrimitive) filterType.any.get(0).getValue();
			String messageContent = (String) soapMessageContent.getValue();
			return new VapixEventDescription(topicFilter, messageContent);
		}
	}

}
