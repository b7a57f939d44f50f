/*
 * Device plugin for a serial HiPot tester that reports its name, its supported interfaces, the
 * tests it provides and the settings a test needs. A caller sets the interface through
 * setSelectedInterface and the test through setTest, then calls startMeasurement. startMeasurement
 * checks the link with an identification query and runs a TestRunner on its own thread. It also
 * keeps a stored copy of the last started step. stopMeasurement cancels that runner and sends the
 * device a stop command.
 */
package com.telratec.st_caplink_st9201b;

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

public class ST9201B_Provider implements DevicePluginProvider{
	/**
	 * Query sent to check the connection; the reply is checked against testMessageResponse by the
	 * DeviceInterface connection methods.
	 */
	public final String testMessage = "*IDN?";
	public final String testMessageResponse = "ST9201B";
	DeviceInterface deviceInterface;
	/**
	 * Set by setTest and must be set before startMeasurement, which reads it.
	 */
	DeviceTestStep testStep;
	/**
	 * Copy of the last started step; the runner receives it, and it is replaced on each successful
	 * start.
	 */
	DeviceTestStep previousTeststep;
	/**
	 * Created anew on each start; stopMeasurement assumes a start has happened, since it calls
	 * this field directly.
	 */
	TestRunner testRunner;
	
	@Override
	public String getDeviceName() {
		return "[HiPot] ST9201B";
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
		List<DeviceInterface> interfaces = new ArrayList<>();
		// Only the serial interface is offered.
		interfaces.add(DeviceInterface.getDeviceCommuncation(DeviceInterface.DeviceCommuncationType.SERIAL));
		return interfaces;
	}

	@Override
	public void setDeviceSettings(List<Pair<String, String>> settingsList) {
		//Don't need Settings here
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
		List<DeviceTestStep> providedTests = new ArrayList<DeviceTestStep>();
		providedTests.add(DeviceTestStep.getDeviceTestStep(DeviceTestStep.DeviceTestType.HIGHVOLTAGE, this));
		providedTests.add(DeviceTestStep.getDeviceTestStep(DeviceTestStep.DeviceTestType.INSULATIONRESISTANCE, this));
		providedTests.add(DeviceTestStep.getDeviceTestStep(DeviceTestStep.DeviceTestType.INSULATIONRESISTANCEWITHDCMODE, this));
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
			
			// Auto-detection runs only if the plain connection test fails. If both fail, the step
			// status is set, an alert is shown and the start is refused.
			if (!deviceInterface.testConnection(msg, resp) &&  !deviceInterface.tryAutoDetect(this,msg, resp)) {
				testStep.setTestStatus("Device not detected");
				DeviceInterface.showAlertNoConnection(getDeviceName());
				return false;
			}
		} catch (Exception e) {
			System.out.println("Exception while connecting (ST9201B): " + e.getMessage());
			DeviceInterface.showAlertNoConnection(getDeviceName());
			return false;
		}
		
		// The runner works on its own thread, so this method returns without waiting for the test
		// to finish.
		testRunner = new TestRunner(testStep, previousTeststep, deviceInterface);
		Thread testThread = new Thread(testRunner);
		testThread.start();
		
		// The earlier stored copy is deleted and a fresh copy of the current step takes its place.
		// The next start then gets this run's step as its previous step.
		ST_Caplink.getTheDAOFactory().deleteTestStep(previousTeststep);
		previousTeststep = (DeviceTestStep) TestPlanManager.getInstance().createCopyOfTestStep(testStep);
		return true;
	}

	@Override
	public void stopMeasurement() {
		// The runner is flagged as canceled before the stop command is sent. If sending fails, the
		// stack trace is printed and the cancel flag stays set.
		testRunner.setTestCanceled(true);
		try {
			deviceInterface.sendMessage(":SOUR:SAFE:STOP");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<DeviceTestParameter> getDeviceParameter(TestStep testStep) {
		DeviceTestParameterList function = new DeviceTestParameterList("Function", Arrays.asList("AC", "DC"), "AC",true);
		DeviceTestParameterNumeric volt = new DeviceTestParameterNumeric("Voltage", SI.VOLT, 100, 7000, 500, SI.VOLT);
		DeviceTestParameterNumeric time = new DeviceTestParameterNumeric("Time", SI.SECOND, 0, 16383, 5, SI.SECOND);
		DeviceTestParameterNumeric ramp_up = new DeviceTestParameterNumeric("Ramp Up", SI.SECOND, 0.2, 16383, 0.2, SI.SECOND);
		DeviceTestParameterNumeric arc = new DeviceTestParameterNumeric("ARC", SI.AMPERE, 0, 0.015, 0, SI.MILLI(SI.AMPERE));
		DeviceTestParameterNumeric ramp_down = new DeviceTestParameterNumeric("Ramp Down", SI.SECOND, 0.2, 16383, 0.2, SI.SECOND);
		
		// The list order is function, voltage, time, ramp down, ramp up, ARC, which differs from
		// the order the parameters are built in.
		return new ArrayList<DeviceTestParameter>(Arrays.asList(function, volt, time,ramp_down,ramp_up,arc));
	}

	@Override
	public String getFirstValCaption(TestStep testStep) {
		if(testStep instanceof HighVoltageTest) {
			return "I";
		} else if(testStep instanceof InsulationResistanceTest) {
			return "R";
		}
		return "";
	}

	@Override
	public String getSecondValCaption(TestStep testStep) {
		// Both test kinds caption their second value U.
		if(testStep instanceof HighVoltageTest || testStep instanceof InsulationResistanceTest) {
			return "U";
		}
		return "";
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
