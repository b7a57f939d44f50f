// Stand-in for the host program's device test step: a step of one type, run by a plug-in.
package com.telratec.st_caplink.testplan.teststeps.device;

import com.telratec.st_caplink.spi.DevicePluginProvider;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameter;
import com.telratec.st_caplink.testplan.teststeps.TestStep;

import java.util.List;

public abstract class DeviceTestStep extends TestStep {

	public enum DeviceTestType {
		HIGHVOLTAGE, INSULATIONRESISTANCE, INSULATIONRESISTANCEWITHDCMODE
	}

	private DeviceTestType deviceTestType;

	private DevicePluginProvider provider;

	private List<DeviceTestParameter> parameters;

	public static DeviceTestStep getDeviceTestStep(DeviceTestType deviceTestType, DevicePluginProvider provider) {
		DeviceTestStep testStep = deviceTestType == DeviceTestType.HIGHVOLTAGE ? new HighVoltageTest()
				: new InsulationResistanceTest();
		testStep.deviceTestType = deviceTestType;
		testStep.provider = provider;
		testStep.parameters = provider.getDeviceParameter(testStep);
		return testStep;
	}

	public DeviceTestType getDeviceTestType() {
		return deviceTestType;
	}

	public DevicePluginProvider getProvider() {
		return provider;
	}

	public List<DeviceTestParameter> getParameters() {
		return parameters;
	}

	public Object getParameterValue(String name) {
		for (DeviceTestParameter parameter : parameters) {
			if (parameter.getName().equals(name)) {
				return parameter.getValue();
			}
		}
		return null;
	}
}
