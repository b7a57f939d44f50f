/*
 * Connects a serial high-voltage tester to the plugin framework. It offers one serial interface,
 * three test types and the parameters a step can set. Callers must call setSelectedInterface and
 * setTest before startMeasurement. startMeasurement checks that the device answers the identity
 * probe, then runs a TestRunner on a new thread. It also keeps a copy of each started step, which
 * it hands to the next runner as the previous step.
 */
package com.telratec.st_caplink_st9201;

import com.telratec.st_caplink.ST_Caplink;
import com.telratec.st_caplink.bo.Command;
import com.telratec.st_caplink.communication.DeviceInterface;
import com.telratec.st_caplink.spi.DevicePluginProvider;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameter;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameterList;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameterNumeric;
import com.telratec.st_caplink.testplan.TestPlanManager;
import com.telratec.st_caplink.testplan.teststeps.TestStep;
import com.telratec.st_caplink.testplan.teststeps.device.DeviceTestStep;
import com.telratec.st_caplink.testplan.teststeps.device.HighVoltageTest;
import com.telratec.st_caplink.testplan.teststeps.device.InsulationResistanceTest;
import com.telratec.st_caplink_st9201s.TestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import javax.measure.unit.SI;

public class ST9201_Provider implements DevicePluginProvider {

	/**
	 * message to send on detection
	 */
	public final String testMessage = "*IDN?";

	/**
	 * expected response to the test message
	 */
	public final String testMessageResponse = "ST9201";

	/**
	 * Set only through setSelectedInterface. startMeasurement and stopMeasurement use it without a
	 * null check, so it must be set first.
	 */
	DeviceInterface deviceInterface;

	DeviceTestStep testStep;

	/**
	 * Holds a copy of the step from the last start. It is null before the first start and is
	 * replaced after each runner is created.
	 */
	DeviceTestStep previousTeststep;

	/**
	 * Created by startMeasurement. stopMeasurement uses it, so stop expects a start to have run
	 * first.
	 */
	TestRunner testRunner;

	@Override
	public String getDeviceName() {
		return "[HiPot] ST9201";
	}

	@Override
	public String getPluginVersion() {
		return "0.0.1";
	}

	@Override
	public List<String> getSupportedFirmwareVersions() {
		return null;
	}

	@Override
	public Map<String, Command> getSupportedCommands() {
		return null;
	}

	@Override
	public List<DeviceInterface> getSupportedInterfaces() {
		List<DeviceInterface> interfaces = new ArrayList<DeviceInterface>();

		interfaces.add(DeviceInterface.getDeviceCommuncation(DeviceInterface.DeviceCommuncationType.SERIAL));

		return interfaces;
	}

	@Override
	public void setDeviceSettings(List<Pair<String, String>> settingsList) {

	}

    @Override
    public DeviceInterface getSelectedInterface() {
        return deviceInterface;
    }

    @Override
    public void setSelectedInterface(DeviceInterface selectedInterface) {
        this.deviceInterface = selectedInterface;
    }

    @Override
    public List<DeviceTestStep> getProvidedTests() {

        List<DeviceTestStep> providedTests = new ArrayList<>();

        providedTests.add(DeviceTestStep.getDeviceTestStep(DeviceTestStep.DeviceTestType.HIGHVOLTAGE,this));

        providedTests.add(DeviceTestStep.getDeviceTestStep(DeviceTestStep.DeviceTestType.INSULATIONRESISTANCE,this));

        providedTests.add(DeviceTestStep.getDeviceTestStep(DeviceTestStep.DeviceTestType.INSULATIONRESISTANCEWITHDCMODE,this));

		return providedTests;
    }

    @Override
    public void setTest(DeviceTestStep testStep) {
        this.testStep = testStep;
    }

    @Override
    public boolean startMeasurement() {

        try {
            String msg = getTestMessage();
            String resp = getTestMessageResponse();
            // The selected interface is probed first. Auto-detection with the same probe and
            // expected reply runs only if that probe fails, because of the short-circuit. The test
            // fails only when both attempts return false.
            if (!this.deviceInterface.testConnection(msg,resp) && !deviceInterface.tryAutoDetect(this,msg,resp)) {
                this.testStep.setTestStatus("Device not detected");
                DeviceInterface.showAlertNoConnection(getDeviceName());
                return false;
            }
        } catch (Exception e) {
            System.out.println("Exception while connecting (ST9201): " + e.getMessage());
            DeviceInterface.showAlertNoConnection(getDeviceName());
            return false;
        }

		// The runner receives the previous step before it is replaced below, so it sees the step
		// from the prior start rather than a copy of the current one.
		testRunner = new TestRunner(this.testStep, this.previousTeststep, deviceInterface);
		Thread testThread = new Thread(testRunner);
		testThread.start();

		// The stored record of the earlier step is deleted before the reference is replaced with a
		// fresh copy of the step just started.
		ST_Caplink.getTheDAOFactory().deleteTestStep(this.previousTeststep);
		this.previousTeststep = (DeviceTestStep) TestPlanManager.getInstance().createCopyOfTestStep(this.testStep);

		return true;
	}

    @Override
    public void stopMeasurement() {

		// The cancel flag is set before the stop command is sent, so the runner is flagged even if
		// sending fails; a send failure is only printed.
		testRunner.setTestCanceled(true);
		try {
			this.deviceInterface.sendMessage(":SOUR:SAFE:STOP");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public List<DeviceTestParameter> getDeviceParameter(TestStep testStep) {

		// A new parameter set is built on each call, and the testStep argument is not read. For
		// example, Voltage accepts 100 to 7000 V and defaults to 500 V.
		DeviceTestParameterList function = new DeviceTestParameterList("Function", Arrays.asList("AC", "DC"), "AC");
		DeviceTestParameterNumeric volt = new DeviceTestParameterNumeric("Voltage", SI.VOLT, 100d, 7000d, 500d, SI.VOLT);
		DeviceTestParameterNumeric time = new DeviceTestParameterNumeric("Time", SI.SECOND, 0d, 16383d, 5d, SI.SECOND);
		DeviceTestParameterNumeric ramp_up = new DeviceTestParameterNumeric("Ramp Up", SI.SECOND, 0.1, 16383d, 0.2,
				SI.SECOND);
		// Unlike the other numeric parameters, the last argument here is milliampere instead of
		// the base unit ampere.
		DeviceTestParameterNumeric arc = new DeviceTestParameterNumeric("ARC", SI.AMPERE, 0.0, 0.015, 0.0, SI.MILLI(SI.AMPERE));
		DeviceTestParameterNumeric ramp_down = new DeviceTestParameterNumeric("Ramp Down", SI.SECOND, 0.1, 16383d, 0.2,
				SI.SECOND);

		// The list order is Function, Voltage, Time, Ramp Down, Ramp Up, ARC, which differs from
		// the order of the declarations above.
		return new ArrayList<DeviceTestParameter>(
				Arrays.asList(function, volt, time, ramp_down, ramp_up, arc));
    }

    @Override
    public String getFirstValCaption(TestStep testStep) {

        // Captions are chosen by runtime type. Any step that is neither type gets an empty
        // caption, here and in the second caption.
        if(testStep instanceof HighVoltageTest) {
            return "I";
        } else if (testStep instanceof InsulationResistanceTest) {
            return "R";
        } else return "";
    }

    @Override
    public String getSecondValCaption(TestStep testStep) {

        if(testStep instanceof HighVoltageTest || testStep instanceof InsulationResistanceTest) {
            return "U";
        } else return "";
    }

    @Override
    public String getTestMessage() {
        return testMessage;
    }

    @Override
    public String getTestMessageResponse() {
        return testMessageResponse;
    }
}
