// Stand-in for the host program's test plan manager: copies steps and stores the copies.
package com.telratec.st_caplink.testplan;

import com.telratec.st_caplink.ST_Caplink;
import com.telratec.st_caplink.testplan.teststeps.TestStep;
import com.telratec.st_caplink.testplan.teststeps.device.DeviceTestStep;

public class TestPlanManager {

	private static final TestPlanManager instance = new TestPlanManager();

	public static TestPlanManager getInstance() {
		return instance;
	}

	public TestStep createCopyOfTestStep(TestStep testStep) {
		DeviceTestStep original = (DeviceTestStep) testStep;
		DeviceTestStep copy = DeviceTestStep.getDeviceTestStep(original.getDeviceTestType(), original.getProvider());
		for (int i = 0; i < copy.getParameters().size(); i++) {
			copy.getParameters().get(i).setValue(original.getParameters().get(i).getValue());
		}
		ST_Caplink.getTheDAOFactory().saveTestStep(copy);
		return copy;
	}
}
