// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2-android is not on Maven
// Central): a named element with named properties (Strings or nested SoapObjects).
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	final String namespace;
	final String name;
	final ArrayList<String> propertyNames = new ArrayList<String>();
	final ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** ksoap2's form: name{prop1=value1; prop2=value2; } */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (int i = 0; i < propertyNames.size(); i++) {
			sb.append(propertyNames.get(i)).append("=").append(propertyValues.get(i))
					.append("; ");
		}
		return sb.append("}").toString();
	}
}
