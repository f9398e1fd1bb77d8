/*
 * Converts model objects into the generated SOAP request types. An action configuration becomes a
 * name, a template token and a list of name/value parameters. An action rule becomes a name, an
 * enabled flag, action IDs and event filters. Each event description becomes one or two XML
 * elements carried as ksoap2 PropertyInfo entries: a topic expression and an optional message
 * content filter, each with a Dialect attribute. Both entry points are static and keep no state.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.action.autogen.SoapActionParameter;
import com.dortedex.lib.vapix3.action.autogen.SoapConditions;
import com.dortedex.lib.vapix3.action.autogen.SoapFilterType;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionConfiguration;
import com.dortedex.lib.vapix3.action.autogen.SoapNewActionRule;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

class RequestBuilder {
	private static final String TOPIC_EXPRESSION_XML_ELEMENT_NAME = "TopicExpression";
	private static final String TOPIC_EXPRESSION_XML_NAMESPACE = "http://docs.oasis-open.org/wsn/b-2";
	private static final Map<String, String> TOPIC_EXPRESSION_ATTRIBUTES = Collections.singletonMap(
			"Dialect",
			"http://www.onvif.org/ver10/tev/topicExpression/ConcreteSet"
	);
	private static final String MESSAGE_CONTENT_XML_ELEMENT_NAME = "MessageContent";
	private static final String MESSAGE_CONTENT_XML_NAMESPACE = "http://docs.oasis-open.org/wsn/b-2";
	private static final Map<String, String> MESSAGE_CONTENT_ATTRIBUTES = Collections.singletonMap(
			"Dialect",
			"http://www.onvif.org/ver10/tev/messageContentFilter/ItemFilter"
	);
	private static final String ACTION_XML_NAMESPACE = "http://www.dortedex.com/vapix/ws/action1";

	private RequestBuilder() {
	}

	static SoapNewActionConfiguration createSoapNewActionConfiguration(VapixActionConfiguration actionConfiguration) {
		SoapNewActionConfiguration result = new SoapNewActionConfiguration();
		result.Name = actionConfiguration.getName();
		result.TemplateToken = actionConfiguration.getTemplateToken();
		// Parameters are appended in the map's iteration order; for the HashMap built by the
		// configuration classes that order is unspecified, so the request should not depend on it.
		for (Map.Entry<String, String> parameter : actionConfiguration.getActionParameters().entrySet()) {
			SoapActionParameter soapActionParameter = new SoapActionParameter();
			soapActionParameter.Name = parameter.getKey();
			soapActionParameter.Value = parameter.getValue();
			result.Parameters.add(soapActionParameter);
		}
		return result;
	}

	static SoapNewActionRule createSoapNewActionRule(VapixActionRule rule) {
		SoapNewActionRule result = new SoapNewActionRule();
		result.Name = rule.getName();
		result.Enabled = rule.isEnabled();
		if (rule.getStartEvent() != null) {
			result.StartEvent = toSoapFilterType(rule.getStartEvent());
		}
		// Conditions is always set, even when the list is empty, whereas StartEvent and
		// FailoverAction are left unset when the rule has none.
		result.Conditions = new SoapConditions();
		for (VapixEventDescription condition : rule.getConditions()) {
			result.Conditions.add(toSoapFilterType(condition));
		}
		// Action IDs are ints in the model and are widened to BigInteger for the SOAP type; for
		// example, primary action 3 becomes BigInteger 3.
		result.PrimaryAction = BigInteger.valueOf(rule.getPrimaryAction());
		if (rule.getFailoverAction() != null) {
			result.FailoverAction = BigInteger.valueOf(rule.getFailoverAction());
		}
		return result;
	}

	private static SoapFilterType toSoapFilterType(VapixEventDescription eventDescription) {
		SoapFilterType condition = new SoapFilterType();
		// The topic expression is added first and the message content second; ResponseParser uses
		// position and element name to tell the two apart when reading filters back.
		condition.any.add(createTopicFilterXmlElement(eventDescription.getTopicFilter()));
		if (eventDescription.getMessageContent() != null) {
			condition.any.add(createMessageContentXmlElement(eventDescription.getMessageContent()));
		}
		return condition;
	}

	/**
	 * Adds the topic filter's namespace prefix definitions as xmlns attributes, so that prefixes
	 * used inside the expression text can be resolved.
	 */
	private static PropertyInfo createTopicFilterXmlElement(String topicFilter) {
		return createTextXmlElement(TOPIC_EXPRESSION_XML_ELEMENT_NAME,
				topicFilter,
				TOPIC_EXPRESSION_XML_NAMESPACE,
				TOPIC_EXPRESSION_ATTRIBUTES,
				TopicFilter.getNamespaceDefinitions());
	}

	private static PropertyInfo createMessageContentXmlElement(String messageContent) {
		return createTextXmlElement(MESSAGE_CONTENT_XML_ELEMENT_NAME,
				messageContent,
				MESSAGE_CONTENT_XML_NAMESPACE,
				MESSAGE_CONTENT_ATTRIBUTES);
	}

	private static PropertyInfo createTextXmlElement(String elementName,
													 String textContent,
													 String elementNamespace,
													 Map<String, String> attributes) {
		return createTextXmlElement(elementName, textContent, elementNamespace, attributes, Collections.<String, String>emptyMap());
	}

	private static PropertyInfo createTextXmlElement(String elementName,
													 String textContent,
													 String elementNamespace,
													 Map<String, String> attributes,
													 Map<String, String> extraNamespaces) {
		// The primitive carries the text and the attributes, while the PropertyInfo wrapping it
		// supplies the element name and namespace; a key k with value v in extraNamespaces becomes
		// the attribute xmlns:k=v.
		SoapPrimitive soapPrimitive = new SoapPrimitive(ACTION_XML_NAMESPACE, null, textContent);
		for (String attribute : attributes.keySet()) {
			soapPrimitive.addAttribute(attribute, attributes.get(attribute));
		}
		for (String namespace : extraNamespaces.keySet()) {
			soapPrimitive.addAttribute("xmlns:" + namespace, extraNamespaces.get(namespace));
		}
		PropertyInfo result = new PropertyInfo();
		result.setName(elementName);
		result.setValue(soapPrimitive);
		result.setNamespace(elementNamespace);
		result.setType(String.class);
		return result;
	}
}
