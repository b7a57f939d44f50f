// Stand-in for the host program's numeric parameter: held in one unit, shown and typed in another.
package com.telratec.st_caplink.spi.parameter;

import javax.measure.converter.UnitConverter;
import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

public class DeviceTestParameterNumeric extends DeviceTestParameter {

	private final double min;

	private final double max;

	private final Unit<?> displayUnit;

	private final UnitConverter toDisplayUnit;

	public <Q extends Quantity> DeviceTestParameterNumeric(String name, Unit<Q> unit, double min, double max,
			double defaultValue, Unit<Q> displayUnit) {
		super(name, defaultValue);
		this.min = min;
		this.max = max;
		this.displayUnit = displayUnit;
		this.toDisplayUnit = unit.getConverterTo(displayUnit);
	}

	@Override
	public void setUserValue(String text) {
		double value = toDisplayUnit.inverse().convert(Double.parseDouble(text));
		if (value < min || value > max) {
			throw new IllegalArgumentException(getName() + " lies in " + range());
		}
		setValue(value);
	}

	@Override
	public String toString() {
		return getName() + " [" + range() + "] = " + toDisplayUnit.convert((Double) getValue()) + " " + displayUnit;
	}

	private String range() {
		return toDisplayUnit.convert(min) + ".." + toDisplayUnit.convert(max) + " " + displayUnit;
	}
}
