package com.telratec.st_caplink_st9201s;

import com.telratec.st_caplink.communication.DeviceInterface;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameter;
import com.telratec.st_caplink.testplan.teststeps.device.DeviceTestStep;

/**
 * Runs one step on the tester as test step 1: sends the step's settings unless the previous step
 * left the same ones on the tester, starts the test, polls until it ends or is canceled, and writes
 * the result into the step.
 */
public class TestRunner implements Runnable {

	/**
	 * Every setting and the start address step 1 of the tester, so the tester holds only one
	 * step's settings at a time.
	 */
	private static final String STEP = ":SOUR:SAFE:STEP 1:";

	DeviceTestStep testStep;

	DeviceTestStep previousTeststep;

	DeviceInterface deviceInterface;

	/**
	 * Set from another thread while run() polls; volatile makes the change visible to the polling
	 * loop.
	 */
	volatile boolean testCanceled;

	public TestRunner(DeviceTestStep testStep, DeviceTestStep previousTeststep, DeviceInterface deviceInterface) {
		this.testStep = testStep;
		this.previousTeststep = previousTeststep;
		this.deviceInterface = deviceInterface;
	}

	public void setTestCanceled(boolean testCanceled) {
		this.testCanceled = testCanceled;
	}

	@Override
	public void run() {
		try {
			testStep.setTestStatus("Running");
			String mode = getMode();
			if (!isSetOnTester()) {
				deviceInterface.sendMessage(STEP + "MODE " + mode);
				deviceInterface.sendMessage(STEP + mode + ":LEV " + testStep.getParameterValue("Voltage"));
				deviceInterface.sendMessage(STEP + mode + ":TIME:TEST " + testStep.getParameterValue("Time"));
				deviceInterface.sendMessage(STEP + mode + ":TIME:RAMP " + testStep.getParameterValue("Ramp Up"));
				deviceInterface.sendMessage(STEP + mode + ":TIME:FALL " + testStep.getParameterValue("Ramp Down"));
				// The IR mode takes no ARC limit, so that line is left out.
				if (!mode.equals("IR")) {
					deviceInterface.sendMessage(STEP + mode + ":LIM:ARC " + testStep.getParameterValue("ARC"));
				}
			}
			deviceInterface.sendMessage(":SOUR:SAFE:STAR");
			String state;
			do {
				// The sleep comes before each status query, so even a test that stops at once is
				// read after 100 ms; any state not starting with RUNNING ends the loop.
				Thread.sleep(100);
				deviceInterface.sendMessage(":SOUR:SAFE:STAT?");
				state = deviceInterface.readMessage();
			} while (state.startsWith("RUNNING") && !testCanceled);
			// A canceled step gets no values; the tester is not asked for results.
			if (testCanceled) {
				testStep.setTestStatus("Canceled");
				return;
			}
			deviceInterface.sendMessage(":SOUR:SAFE:RES:ALL?");
			// The answer must be "voltage,value,judgement"; fewer fields or a non-number throws
			// and ends in the catch below.
			String[] result = deviceInterface.readMessage().split(",");
			double voltage = Double.parseDouble(result[0]);
			double value = Double.parseDouble(result[1]);
			// In DC mode the tester measures the current; the resistance follows from it.
			boolean dcMode = testStep.getDeviceTestType() == DeviceTestStep.DeviceTestType.INSULATIONRESISTANCEWITHDCMODE;
			// Example: 2000 V over a measured 0.005 A gives 4e5 Ohm. A current of 0 gives
			// Infinity, not an exception.
			testStep.setFirstVal(dcMode ? voltage / value : value);
			testStep.setSecondVal(voltage);
			testStep.setTestStatus(result[2].trim());
		} catch (Exception e) {
			testStep.setTestStatus("Error: " + e.getMessage());
		}
	}

	private String getMode() {
		// INSULATIONRESISTANCEWITHDCMODE falls to the default "DC". The HIGHVOLTAGE Function value
		// must be a String.
		switch (testStep.getDeviceTestType()) {
		case HIGHVOLTAGE:
			return (String) testStep.getParameterValue("Function");
		case INSULATIONRESISTANCE:
			return "IR";
		default:
			return "DC";
		}
	}

	/**
	 * The tester still holds the settings when the previous step was of the same type with the same
	 * parameter values.
	 */
	private boolean isSetOnTester() {
		if (previousTeststep == null || previousTeststep.getDeviceTestType() != testStep.getDeviceTestType()) {
			return false;
		}
		for (DeviceTestParameter parameter : testStep.getParameters()) {
			// Values are compared with equals, so a name missing from the previous step gives null
			// and forces a resend.
			if (!parameter.getValue().equals(previousTeststep.getParameterValue(parameter.getName()))) {
				return false;
			}
		}
		return true;
	}
}
