/*
 * Checks the two tester plug-ins as the host finds them through ServiceLoader, each against a
 * simulated tester that a resistor of the given ohms loads. Most tests loop over both models:
 * prepare attaches the tester and fills in a step, run starts the step and finish waits for its
 * status to leave Running. The port list in DeviceInterface is static and shared by every test, so
 * each prepare replaces its content.
 */
package com.telratec.st_caplink_st9201s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telratec.st_caplink.communication.DeviceInterface;
import com.telratec.st_caplink.communication.SimulatedTester;
import com.telratec.st_caplink.spi.DevicePluginProvider;
import com.telratec.st_caplink.spi.parameter.DeviceTestParameter;
import com.telratec.st_caplink.testplan.teststeps.device.DeviceTestStep;
import com.telratec.st_caplink.testplan.teststeps.device.DeviceTestStep.DeviceTestType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.Test;

/**
 * Runs both plug-ins as the host loads them, on a simulated tester.
 */
public class PluginTest {

	/**
	 * Each name is matched by load against the end of a provider's device name.
	 */
	private static final List<String> MODELS = Arrays.asList("ST9201", "ST9201B");

	@Test
	public void bothPluginsAreFoundWithNameAndVersion() {
		List<String> found = new ArrayList<>();
		for (DevicePluginProvider provider : ServiceLoader.load(DevicePluginProvider.class)) {
			found.add(provider.getDeviceName() + " " + provider.getPluginVersion());
		}
		// Comparing lists also checks the order in which ServiceLoader yields the two providers.
		assertEquals(Arrays.asList("[HiPot] ST9201 0.0.1", "[HiPot] ST9201B 0.0.1"), found);
	}

	@Test
	public void stepTypesParametersAndCaptions() {
		for (String model : MODELS) {
			DevicePluginProvider provider = load(model);
			List<DeviceTestStep> steps = provider.getProvidedTests();
			// The steps come in enum order, which prepare relies on when it picks a step by
			// ordinal.
			assertEquals(Arrays.asList(DeviceTestType.values()), steps.stream().map(DeviceTestStep::getDeviceTestType).toList());
			steps.forEach(step -> assertSame(provider, step.getProvider()));
			List<DeviceTestParameter> parameters = steps.get(0).getParameters();
			assertEquals(Arrays.asList("Function", "Voltage", "Time", "Ramp Down", "Ramp Up", "ARC"),
					parameters.stream().map(DeviceTestParameter::getName).toList());
			// The numbers need the d suffix because the values are Doubles, and a boxed Integer
			// 500 would not equal a Double 500.
			assertEquals(Arrays.asList("AC", 500d, 5d, 0.2, 0.2, 0d), parameters.stream().map(DeviceTestParameter::getValue).toList());
			assertEquals("I U", provider.getFirstValCaption(steps.get(0)) + " " + provider.getSecondValCaption(steps.get(0)));
			assertEquals("R U", provider.getFirstValCaption(steps.get(1)) + " " + provider.getSecondValCaption(steps.get(1)));
		}
	}

	@Test
	public void highVoltageRunMeasuresCurrentAndJudgesIt() throws Exception {
		for (String model : MODELS) {
			// 1500 V across 1e9 ohm gives 1.5e-6 A, well under the simulated tester's 0.01 A
			// limit, so the step passes.
			DeviceTestStep step = run(load(model), model, 1e9, DeviceTestType.HIGHVOLTAGE, "Voltage=1500");
			assertEquals(1.5e-6, step.getFirstVal(), 1e-12);
			assertEquals(1500, step.getSecondVal(), 0);
			assertEquals("PASS", step.getTestStatus());
			// Each load gives a fresh provider; 1000 V DC across 5e4 ohm gives 0.02 A, above 0.01
			// A, so the step fails.
			step = run(load(model), model, 5e4, DeviceTestType.HIGHVOLTAGE, "Function=DC", "Voltage=1000");
			assertEquals(0.02, step.getFirstVal(), 1e-12);
			assertEquals("FAIL", step.getTestStatus());
		}
	}

	@Test
	public void insulationResistanceFromTheTesterAndFromDcMode() throws Exception {
		for (String model : MODELS) {
			// In IR mode the simulated tester reports the item's ohms directly and passes anything
			// from 1e6 ohm up.
			DeviceTestStep step = run(load(model), model, 2e8, DeviceTestType.INSULATIONRESISTANCE, "Voltage=1000");
			assertEquals(2e8, step.getFirstVal(), 1);
			assertEquals("PASS", step.getTestStatus());
			// 2000 V across 4e5 ohm gives 0.005 A; dividing 2000 by that current gives back about
			// 4e5, which is why a small tolerance is allowed.
			step = run(load(model), model, 4e5, DeviceTestType.INSULATIONRESISTANCEWITHDCMODE, "Voltage=2000");
			assertEquals(4e5, step.getFirstVal(), 1e-3);
			assertEquals(2000, step.getSecondVal(), 0);
			assertEquals("PASS", step.getTestStatus());
		}
	}

	@Test
	public void changedSettingsAreSentForTheNextRun() throws Exception {
		DevicePluginProvider provider = load("ST9201");
		// prepare puts a new simulated tester in place, whose settings start empty, so the second
		// voltage only comes back if the plug-in sends it again.
		assertEquals(1000, run(provider, "ST9201", 1e9, DeviceTestType.HIGHVOLTAGE, "Voltage=1000").getSecondVal(), 0);
		assertEquals(2000, run(provider, "ST9201", 1e9, DeviceTestType.HIGHVOLTAGE, "Voltage=2000").getSecondVal(), 0);
	}

	@Test
	public void testerOfAnotherModelIsNotDetected() {
		for (String model : MODELS) {
			DevicePluginProvider provider = load(model);
			// The only port holds a tester that reports the other model, so detection finds
			// nothing.
			DeviceTestStep step = prepare(provider, "ST9310", 1e9, DeviceTestType.HIGHVOLTAGE);
			assertFalse(provider.startMeasurement());
			assertEquals("Device not detected", step.getTestStatus());
		}
	}

	@Test
	public void stepWithoutTestTimeRunsUntilStopped() throws Exception {
		for (String model : MODELS) {
			DevicePluginProvider provider = load(model);
			// Time=0 comes after the default Time=0.1 that prepare applies, so it wins; the
			// simulated tester then keeps running until it is stopped.
			DeviceTestStep step = prepare(provider, model, 1e9, DeviceTestType.HIGHVOLTAGE, "Time=0");
			assertTrue(provider.startMeasurement());
			// After a second the step must still be running, which shows that a zero test time
			// sets no time limit.
			Thread.sleep(1000);
			assertEquals("Running", step.getTestStatus());
			provider.stopMeasurement();
			assertEquals("Canceled", finish(step).getTestStatus());
		}
	}

	/**
	 * Each call makes a new ServiceLoader, so it returns a new provider instance, and it fails
	 * with the model name when no provider matches.
	 */
	private static DevicePluginProvider load(String model) {
		for (DevicePluginProvider provider : ServiceLoader.load(DevicePluginProvider.class)) {
			if (provider.getDeviceName().endsWith(" " + model)) {
				return provider;
			}
		}
		throw new AssertionError(model);
	}

	/**
	 * Attaches a tester of the given model and sets up a short step, as the host does before it starts one.
	 */
	private static DeviceTestStep prepare(DevicePluginProvider provider, String tester, double itemOhm,
			DeviceTestType type, String... settings) {
		// Clearing first leaves this tester as the only one that auto-detection can find.
		DeviceInterface.serialPorts.clear();
		DeviceInterface.serialPorts.add(new SimulatedTester(tester, itemOhm));
		provider.setSelectedInterface(provider.getSupportedInterfaces().get(0));
		DeviceTestStep step = provider.getProvidedTests().get(type.ordinal());
		// The short default comes first so that any caller setting for Time, applied later,
		// overrides it.
		List<String> all = new ArrayList<>(List.of("Time=0.1"));
		all.addAll(Arrays.asList(settings));
		for (String setting : all) {
			// A name that matches no parameter is skipped without error.
			String[] nameAndValue = setting.split("=");
			step.getParameters().stream().filter(parameter -> parameter.getName().equals(nameAndValue[0]))
					.forEach(parameter -> parameter.setUserValue(nameAndValue[1]));
		}
		// The step must be handed to the provider before startMeasurement is called.
		provider.setTest(step);
		return step;
	}

	private static DeviceTestStep run(DevicePluginProvider provider, String tester, double itemOhm,
			DeviceTestType type, String... settings) throws InterruptedException {
		DeviceTestStep step = prepare(provider, tester, itemOhm, type, settings);
		assertTrue(provider.startMeasurement());
		return finish(step);
	}

	private static DeviceTestStep finish(DeviceTestStep step) throws InterruptedException {
		// This waits at most 100 × 50 ms = 5 s, treating a null status as not yet started, and
		// then returns even if the step is still running, so the following assertions fail instead
		// of hanging.
		for (int i = 0; i < 100 && (step.getTestStatus() == null || step.getTestStatus().equals("Running")); i++) {
			Thread.sleep(50);
		}
		return step;
	}
}
