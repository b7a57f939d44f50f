// Stand-in for the host program: loads the plug-ins and runs one step of one of them on a simulated tester.
package com.telratec.st_caplink;

import com.telratec.st_caplink.communication.DeviceInterface;
import com.telratec.st_caplink.communication.SimulatedTester;
import com.telratec.st_caplink.spi.DevicePluginProvider;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameter;
import com.telratec.st_caplink.testplan.teststeps.TestStep;
import com.telratec.st_caplink.testplan.teststeps.device.DeviceTestStep;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ST_Caplink {

	// Keeps the stored test steps in memory.
	public static class DAOFactory {

		private final List<TestStep> testSteps = new ArrayList<>();

		public void saveTestStep(TestStep testStep) {
			testSteps.add(testStep);
		}

		public void deleteTestStep(TestStep testStep) {
			testSteps.remove(testStep);
		}
	}

	private static final DAOFactory theDAOFactory = new DAOFactory();

	public static DAOFactory getTheDAOFactory() {
		return theDAOFactory;
	}

	// ST_Caplink MODEL STEPTYPE [Parameter=value ...], with the system properties tester and item.ohm.
	public static void main(String[] args) throws Exception {
		DeviceInterface.serialPorts.add(new SimulatedTester(System.getProperty("tester", "ST9201"),
				Double.parseDouble(System.getProperty("item.ohm", "1e9"))));
		DevicePluginProvider provider = null;
		for (DevicePluginProvider plugin : ServiceLoader.load(DevicePluginProvider.class)) {
			System.out.println(plugin.getDeviceName() + " " + plugin.getPluginVersion());
			if (plugin.getDeviceName().endsWith(" " + args[0])) {
				provider = plugin;
			}
		}
		provider.setSelectedInterface(provider.getSupportedInterfaces().get(0));
		DeviceTestStep testStep = null;
		for (DeviceTestStep providedTest : provider.getProvidedTests()) {
			if (providedTest.getDeviceTestType().name().equals(args[1])) {
				testStep = providedTest;
			}
		}
		try {
			for (int i = 2; i < args.length; i++) {
				String[] setting = args[i].split("=", 2);
				for (DeviceTestParameter parameter : testStep.getParameters()) {
					if (parameter.getName().equals(setting[0])) {
						parameter.setUserValue(setting[1]);
					}
				}
			}
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
			return;
		}
		testStep.getParameters().forEach(System.out::println);
		provider.setTest(testStep);
		if (!provider.startMeasurement()) {
			System.out.println("Device not detected");
			return;
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		while (testStep.getTestStatus() == null || testStep.getTestStatus().equals("Running")) {
			if (input.ready() && input.readLine() != null) {
				provider.stopMeasurement();
			}
			Thread.sleep(100);
		}
		System.out.println(provider.getFirstValCaption(testStep) + " = " + testStep.getFirstVal() + ", "
				+ provider.getSecondValCaption(testStep) + " = " + testStep.getSecondVal() + ": "
				+ testStep.getTestStatus());
	}
}
