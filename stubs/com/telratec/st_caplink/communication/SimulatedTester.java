// Stand-in for the tester: a simulated HiPot tester on a serial port, testing a resistive item.
package com.telratec.st_caplink.communication;

import java.util.HashMap;
import java.util.Map;

public class SimulatedTester {

	private static final String STEP = ":SOUR:SAFE:STEP 1:";

	private final String model;

	private final double itemOhm;

	private final Map<String, Double> settings = new HashMap<>();

	private String mode = "AC";

	private long startedAt;

	private boolean running;

	public SimulatedTester(String model, double itemOhm) {
		this.model = model;
		this.itemOhm = itemOhm;
	}

	/**
	 * Takes one protocol line and gives its answer, or null for a line without one.
	 */
	synchronized String answer(String line) {
		if (line.equals("*IDN?")) {
			return "Simulated," + model + ",1.0";
		} else if (line.startsWith(STEP + "MODE ")) {
			mode = line.substring(STEP.length() + 5);
		} else if (line.startsWith(STEP)) {
			String[] setting = line.substring(STEP.length()).split(" ");
			settings.put(setting[0], Double.valueOf(setting[1]));
		} else if (line.equals(":SOUR:SAFE:STAR")) {
			startedAt = System.nanoTime();
			running = true;
		} else if (line.equals(":SOUR:SAFE:STOP")) {
			running = false;
		} else if (line.equals(":SOUR:SAFE:STAT?")) {
			double testTime = setting("TIME:TEST");
			double seconds = (System.nanoTime() - startedAt) / 1e9;
			running &= testTime == 0 || seconds < setting("TIME:RAMP") + testTime + setting("TIME:FALL");
			return running ? "RUNNING" : "STOPPED";
		} else if (line.equals(":SOUR:SAFE:RES:ALL?")) {
			double voltage = setting("LEV");
			if (mode.equals("IR")) {
				return voltage + "," + itemOhm + "," + (itemOhm < 1e6 ? "FAIL" : "PASS");
			}
			double current = voltage / itemOhm;
			return voltage + "," + current + "," + (current > 0.01 ? "FAIL" : "PASS");
		}
		return null;
	}

	private double setting(String name) {
		return settings.getOrDefault(mode + ":" + name, 0d);
	}
}
