// Stand-in for the host program's step parameter: a name and a value.
package com.telratec.st_caplink.spi.parameter;

public abstract class DeviceTestParameter {

	private final String name;

	private Object value;

	protected DeviceTestParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Takes a value as a user types it.
	 */
	public abstract void setUserValue(String text);
}
