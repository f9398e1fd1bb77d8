/*
 * Holds an action template parameter as a fixed pair of name and type, with equals and hashCode
 * defined over both fields, either of which may be null.
 */
package com.dortedex.lib.vapix3.action;

/**
 * One parameter an action template takes: its name and its type as the device reports it.
 */
public class VapixActionTemplateParameter {
	private final String name;
	private final String type;

	public VapixActionTemplateParameter(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		VapixActionTemplateParameter that = (VapixActionTemplateParameter) o;

		// Two null names count as equal, and a null name never equals a non-null one; the type is
		// compared the same way below.
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		return type != null ? type.equals(that.type) : that.type == null;
	}

	@Override
	public int hashCode() {
		// A null field adds 0, so equal objects always give equal hashes, as equals requires.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VapixActionTemplateParameter{name='" + name + "', type='" + type + "'}";
	}
}
