// Stand-in for the host program's parameter that takes one of a list of values.
package com.telratec.st_caplink.spi.parameter;

import java.util.List;

public class DeviceTestParameterList extends DeviceTestParameter {

	private final List<String> values;

	public DeviceTestParameterList(String name, List<String> values, String defaultValue) {
		super(name, defaultValue);
		this.values = values;
	}

	// The flag's meaning lies in the host program; this stand-in has no use for it.
	public DeviceTestParameterList(String name, List<String> values, String defaultValue, boolean flag) {
		this(name, values, defaultValue);
	}

	@Override
	public void setUserValue(String text) {
		if (!values.contains(text)) {
			throw new IllegalArgumentException(getName() + " is one of " + values);
		}
		setValue(text);
	}

	@Override
	public String toString() {
		return getName() + " " + values + " = " + getValue();
	}
}
