/*
 * Holds one action template: its token, its recipient template and its parameter descriptions,
 * with the parameters copied into a read-only list. equals and hashCode use the same three fields,
 * so two templates parsed from separate responses with the same content compare equal and hash
 * alike. List equality in turn relies on each parameter's own equals.
 */
package com.dortedex.lib.vapix3.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VapixActionTemplate {
	private final String templateToken;
	private final String recipientTemplate;
	private final List<VapixActionTemplateParameter> parameters;

	public VapixActionTemplate(String templateToken,
							   String recipientTemplate,
							   Collection<? extends VapixActionTemplateParameter> parameters) {
		this.templateToken = templateToken;
		this.recipientTemplate = recipientTemplate;
		this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
	}

	public String getTemplateToken() {
		return templateToken;
	}

	public String getRecipientTemplate() {
		return recipientTemplate;
	}

	public Collection<VapixActionTemplateParameter> getParameters() {
		return parameters;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals a plain template.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		VapixActionTemplate that = (VapixActionTemplate) o;

		if (templateToken != null ? !templateToken.equals(that.templateToken) : that.templateToken != null) {
			return false;
		}
		if (recipientTemplate != null ? !recipientTemplate.equals(that.recipientTemplate) : that.recipientTemplate != null) {
			return false;
		}
		return parameters != null ? parameters.equals(that.parameters) : that.parameters == null;

	}

	@Override
	public int hashCode() {
		// Folds the three fields with the usual multiplier of 31, using 0 for a null field, so the
		// hash covers the same fields that equals compares.
		int result = templateToken != null ? templateToken.hashCode() : 0;
		result = 31 * result + (recipientTemplate != null ? recipientTemplate.hashCode() : 0);
		result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VapixActionTemplate{"
				+ "templateToken='"
				+ templateToken
				+ '\''
				+ ", recipientTemplate='"
				+ recipientTemplate
				+ '\''
				+ ", parameters="
				+ parameters
				+ '}';
	}
}
